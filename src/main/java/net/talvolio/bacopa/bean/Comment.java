package net.talvolio.bacopa.bean;

/**
 * One comment on a card, or one suggestion (user/suggests).
 */
public class Comment {
    private User user; //评论者
    private String content;
    private String pubTime; //yyyy-MM-dd HH:mm:ss.SSS

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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
}
