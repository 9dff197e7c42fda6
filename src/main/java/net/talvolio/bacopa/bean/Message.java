package net.talvolio.bacopa.bean;

/**
 * One chat thread in the Messages list: the card it is about, with its author and text. Its
 * pubTime is the thread's last chat time.
 */
public class Message extends Call {
    private boolean hasNewChatMessage = false;  //是否有新的聊天信息

    public boolean isHasNewChatMessage() {
        return hasNewChatMessage;
    }

    public void setHasNewChatMessage(boolean hasNewChatMessage) {
        this.hasNewChatMessage = hasNewChatMessage;
    }
}
