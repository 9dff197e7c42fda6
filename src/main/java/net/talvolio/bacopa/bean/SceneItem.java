/*
 * Plain holder for one scene's id, name, address, picture and followed flag, with a getter and
 * setter for each. Nothing here keeps only one scene followed, so whoever sets the flag must clear
 * it on the other items.
 */
package net.talvolio.bacopa.bean;

/**
 * One hotel (scene) of scene/slist; followed when it is the user's chosen scene.
 */
public class SceneItem {
    private String sceneid;
    private String name;
    private String address;
    private String picture;
    private boolean followed;

    public String getSceneid() {
        return sceneid;
    }

    public void setSceneid(String sceneid) {
        this.sceneid = sceneid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
