package net.talvolio.bacopa.bean;

/**
 * One Discover entry. type is "cards", "web" or "sentence"; content is the explore type of the
 * cards or the URL of the page.
 */
public class Explore {
    private String picture;
    private String text; //中文
    private String entext; //English
    private String type;
    private String content;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEntext() {
        return entext;
    }

    public void setEntext(String entext) {
        this.entext = entext;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
