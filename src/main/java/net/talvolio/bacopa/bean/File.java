package net.talvolio.bacopa.bean;

import java.util.List;

/**
 * One item of a user's studio (studio/files): a card put into the studio, with its cart count.
 */
public class File {
    private String fileid;
    private String cardid;
    private User user; //工作室主人
    private String title;
    private String content;
    private String createtime; //yyyy-MM-dd HH:mm:ss.SSS
    private String[] pictures;
    private String picx;
    private String picy;
    private String[] voices;
    private String voicelen;
    private String commentCount;
    private String supportCount;
    private List<User> supporters;
    private boolean supported;
    private String shoppingCount; //加入购物车的次数

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String[] getPictures() {
        return pictures;
    }

    public void setPictures(String[] pictures) {
        this.pictures = pictures;
    }

    public String getPicx() {
        return picx;
    }

    public void setPicx(String picx) {
        this.picx = picx;
    }

    public String getPicy() {
        return picy;
    }

    public void setPicy(String picy) {
        this.picy = picy;
    }

    public String[] getVoices() {
        return voices;
    }

    public void setVoices(String[] voices) {
        this.voices = voices;
    }

    public String getVoicelen() {
        return voicelen;
    }

    public void setVoicelen(String voicelen) {
        this.voicelen = voicelen;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(String supportCount) {
        this.supportCount = supportCount;
    }

    public List<User> getSupporters() {
        return supporters;
    }

    public void setSupporters(List<User> supporters) {
        this.supporters = supporters;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public String getShoppingCount() {
        return shoppingCount;
    }

    public void setShoppingCount(String shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    public void addCart() {
        shoppingCount = String.valueOf(Integer.parseInt(shoppingCount) + 1);
    }

    /** The server keeps a count at 0 when an empty cart is removed from, and so does this. */
    public void removeCart() {
        shoppingCount = String.valueOf(Math.max(0, Integer.parseInt(shoppingCount) - 1));
    }
}
