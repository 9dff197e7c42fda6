/*
 * Plain data holder for one card, with a getter and setter per field and no checking or
 * conversion. Counts other than takenCounts are kept as strings as received, so callers parse them
 * before any arithmetic, as File does for its cart count. Message and File reuse these fields by
 * extending it.
 */
package net.talvolio.bacopa.bean;

import java.util.List;

/**
 * One card as the server sends it (matchs, explore/cards, card/detail, search hits' _source).
 */
public class Call {
    private String cardid;
    private User author; //发布者
    private String chatgroupid; //聊天群组id
    private String content;
    private String location; //"纬度 经度"
    /**
     * Null until set. The getter hands back the held array itself, so a caller that changes an
     * element changes the card.
     */
    private String[] pictures;
    private String picx;
    private String picy;
    private String[] voices;
    private String voicelen;
    private String pubTime; //yyyy-MM-dd HH:mm:ss.SSS
    /**
     * Both counts are strings, unlike the int takenCounts, so code that bumps them must parse and
     * format them again.
     */
    private String commentCount;
    private String supportCount;
    /**
     * The supporters and takers lists are returned as held, so adding to a returned list changes
     * the card.
     */
    private List<User> supporters;
    private boolean supported; //当前用户是否已共鸣
    /**
     * Nothing here keeps takenCounts, takers and taked consistent with one another, so a caller
     * that changes one must update the others.
     */
    private int takenCounts;
    private List<User> takers;
    private boolean taked; //当前用户是否已接单

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getChatgroupid() {
        return chatgroupid;
    }

    public void setChatgroupid(String chatgroupid) {
        this.chatgroupid = chatgroupid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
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

    public int getTakenCounts() {
        return takenCounts;
    }

    public void setTakenCounts(int takenCounts) {
        this.takenCounts = takenCounts;
    }

    public List<User> getTakers() {
        return takers;
    }

    public void setTakers(List<User> takers) {
        this.takers = takers;
    }

    public boolean isTaked() {
        return taked;
    }

    public void setTaked(boolean taked) {
        this.taked = taked;
    }
}
