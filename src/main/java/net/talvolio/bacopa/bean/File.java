/*
 * Adds a studio entry's own id, owner, title, creation time and cart count to the card fields. Two
 * methods step the cart count up or down in place.
 */
package net.talvolio.bacopa.bean;

/**
 * One item of a user's studio (studio/files): a card put into the studio, with its cart count.
 */
public class File extends Call {
    private String fileid;
    private User user; //工作室主人
    private String title;
    private String createtime; //yyyy-MM-dd HH:mm:ss.SSS
    private String shoppingCount; //加入购物车的次数

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getShoppingCount() {
        return shoppingCount;
    }

    public void setShoppingCount(String shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    /**
     * shoppingCount must hold a decimal integer, or parseInt throws NumberFormatException. For
     * example, "4" becomes "5".
     */
    public void addCart() {
        shoppingCount = String.valueOf(Integer.parseInt(shoppingCount) + 1);
    }

    /**
     * Floored at zero: "0" stays "0", and "3" becomes "2".
     */
    public void removeCart() {
        shoppingCount = String.valueOf(Math.max(0, Integer.parseInt(shoppingCount) - 1));
    }
}
