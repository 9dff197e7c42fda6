// Stands in for the Easemob 2.x chat SDK: a chat message (text only) with string attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    /**
     * Only TXT is defined here, unlike the SDK, whose Type also has image, voice, video, location,
     * file and command kinds.
     */
    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private TextMessageBody body;
    final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Type type) {
        this.type = type;
    }

    /**
     * A new outgoing message from the logged-in user.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.msgId = UUID.randomUUID().toString();
        m.from = EMChatManager.getInstance().getCurrentUser();
        m.msgTime = System.currentTimeMillis();
        return m;
    }

    static EMMessage createReceived(String msgId, String from, String to, long time, ChatType chatType, String text) {
        EMMessage m = new EMMessage(Type.TXT);
        m.msgId = msgId;
        m.from = from;
        m.to = to;
        m.msgTime = time;
        m.chatType = chatType;
        m.body = new TextMessageBody(text);
        return m;
    }

    /**
     * Takes only a TextMessageBody, while the SDK's addBody takes any MessageBody subclass.
     */
    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws EaseMobException {
        String value = attributes.get(name);
        if (value == null) {
            throw new EaseMobException("attribute " + name + " not found");
        }
        return value;
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
