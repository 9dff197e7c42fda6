package net.talvolio.bacopa.bean;

/**
 * One chat thread in the Messages list: the card it is about, with its author and text.
 */
public class Message {
    private String cardid;
    private String chatgroupid; //卡片的聊天群id
    private User author;
    private String content;
    private String pubTime;
    private boolean hasNewChatMessage = false;  //是否有新的聊天信息

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getChatgroupid() {
        return chatgroupid;
    }

    public void setChatgroupid(String chatgroupid) {
        this.chatgroupid = chatgroupid;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public boolean isHasNewChatMessage() {
        return hasNewChatMessage;
    }

    public void setHasNewChatMessage(boolean hasNewChatMessage) {
        this.hasNewChatMessage = hasNewChatMessage;
    }
}
