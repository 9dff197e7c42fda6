// Stands in for the Easemob 2.x chat SDK: the messages exchanged with one user or group, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    /**
     * Oldest first.
     */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    /**
     * Null while the conversation is empty.
     */
    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    void addMessage(EMMessage message) {
        messages.add(message);
    }
}
