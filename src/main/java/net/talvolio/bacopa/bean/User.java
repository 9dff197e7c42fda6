/*
 * Stores user profiles through Sugar ORM, looked up by the string userid rather than the ORM row
 * id. FindOneByUserid loads one user and deletes duplicate rows. It then attaches the home Nation
 * from nationid and rebuilds FollowNationsShow from the comma-separated FollowNations string,
 * which is the stored form. Update(User) first saves the user's nation and followed nations
 * through Nation.Update, then inserts the user or copies profile fields onto the stored row.
 * CurrentUserID and CurrentUserName take the current id from Apptools with the application
 * instance.
 */
package net.talvolio.bacopa.bean;

import android.text.TextUtils;
import android.util.Log;

import com.easemob.chatuidemo.BacopaApplication;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.utils.Apptools;

public class User extends SugarRecord<User> implements Serializable {
    private String name; //用户昵称
    private String userid; //用户id
    private String intro;//用户说明
    private String cardsCount;//定制数
    private String takedCount;
    private String avatar;

    public String getOsLanguage() {
        return OsLanguage;
    }

    public void setOsLanguage(String osLanguage) {
        OsLanguage = osLanguage;
    }

    public boolean isAlwaysTranslate() {
        return AlwaysTranslate;
    }

    public void setAlwaysTranslate(boolean alwaysTranslate) {
        AlwaysTranslate = alwaysTranslate;
    }

    private String OsLanguage;//用户系统默认语言
    private boolean AlwaysTranslate;//用户是否自动翻译
    private String chatid; //用户聊天id

    public boolean isStudioIsOpen() {
        return StudioIsOpen;
    }

    public void setStudioIsOpen(boolean studioIsOpen) {
        StudioIsOpen = studioIsOpen;
    }

    private boolean StudioIsOpen;//工作室是否开放
    public List<Nation> getFollowNationsShow() {
        return FollowNationsShow;
    }

    public void setFollowNationsShow(List<Nation> followNationsShow) {
        FollowNationsShow = followNationsShow;
    }

    @Ignore
    private List<Nation> FollowNationsShow; //用户关注的国家

    public String getFollowNations() {
        return FollowNations;
    }

    public void setFollowNations(String followNations) {
        FollowNations = followNations;
    }

    /**
     * Holds ids joined by commas, for example "3,7"; FindOneByUserid splits it to fill
     * FollowNationsShow.
     */
    private String FollowNations; //用户关注的国家信息串

    private Nation nation; //用户关联的国家，由nationid查得
    private String nationid; //用户国家id

    public Nation getNation() {
        return nation;
    }

    public void setNation(Nation nation) {
        this.nation = nation;
    }

    private String studio; //工作室
    private int fansCount; //粉丝
    private int followsCount; //关注
    private boolean isFollowed; //是否被关注
    /**
     * Starts false on every new instance; TakersAdapter shows its unread dot from this flag.
     */
    private  boolean hasNewChatMessage = false;  //是否有新的聊天信息
    public String getNationid() {
        return nationid;
    }

    public void setNationid(String nationid) {
        this.nationid = nationid;
    }


    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public boolean isHasNewChatMessage() {
        return hasNewChatMessage;
    }

    public void setHasNewChatMessage(boolean hasNewChatMessage) {
        this.hasNewChatMessage = hasNewChatMessage;
    }

    public String getCardsCount() {
        return cardsCount;
    }

    public void setCardsCount(String cardsCount) {
        this.cardsCount = cardsCount;
    }

    public String getTakedCount() {
        return takedCount;
    }

    public void setTakedCount(String takedCount) {
        this.takedCount = takedCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static User FindOneByUserid(String userid) {
        List<User> result = User.find(User.class, "userid = ?", userid);
        User user = null;
        if (result.size() == 0) {
            user = null;
        } else {
            user = result.get(0);
            // Only the first row is kept; with two rows for one userid, the second is deleted
            // here.
            if (result.size() > 1) { //check for duplicated
                for (int i=1;i<result.size();i++) {
                    result.get(i).delete();
                }
            }
            // nation stays unset when nationid has no stored Nation.
            Nation nation = Nation.FindOneByNationid(user.getNationid());
            if (nation != null) {
                user.setNation(nation);
            }

            // The list is rebuilt before parsing, so a null FollowNations yields an empty list,
            // not a null one.
            user.FollowNationsShow = new ArrayList<Nation>();
            if (user.FollowNations != null) {
                // Example: "3,7" looks up 3 and 7. An id with no stored Nation is logged as a
                // warning and skipped, so the list can be shorter than the string.
                for (String nid : user.FollowNations.split(",")) {
                    Nation followNation = Nation.FindOneByNationid(nid);
                    if (followNation!= null)
                        user.FollowNationsShow.add(followNation);
                    else
                        Log.w("foooo",nid);
                }
            }
        }
        return user;
    }
    public void Update() {
        this.Update(this);
    }
    public static String CurrentUserName() {
        // Loads the full stored user for the current id and returns its name.
        return FindOneByUserid(Apptools.getCurrentUserId(BacopaApplication.getInstance())).getName();
    }
    public static String CurrentUserID() {
        return Apptools.getCurrentUserId(BacopaApplication.getInstance());
    }
    public void Update(User user) {

        // Nations are saved before the user, so later loads can resolve nationid and FollowNations
        // to stored rows.
        user.getNation().Update();

        for (Nation nt: user.getFollowNationsShow()) {
            // Nations without an id are logged as errors and not saved.
            if ((nt.getNationid() != null)) nt.Update(); else Log.e("whatsthefuck","怎么nation都是null");
        }

        // This lookup also deletes duplicate rows for the userid.
        User result = User.FindOneByUserid(user.getUserid());
        if (result == null)
            user.save();
        else {
            // Fields are copied only when this object's userid matches the argument's, as holds
            // for Update() with no argument. followsCount, isFollowed and hasNewChatMessage are
            // not copied, so the stored row keeps its own values for them.
            if (TextUtils.equals(this.userid, user.getUserid())) {
                result.setName(user.getName());
                result.setChatid(user.getChatid());
                result.setIntro(user.getIntro());
                result.setCardsCount(user.getCardsCount());
                result.setTakedCount(user.getTakedCount());
                result.setAvatar(user.getAvatar());
                result.setFansCount(user.getFansCount());
                result.setStudio(user.getStudio());
                result.setNation(user.getNation());
                result.setStudioIsOpen(user.isStudioIsOpen());
                result.setNationid(user.getNationid());
                result.setFollowNations(user.getFollowNations());
                result.setOsLanguage(user.getOsLanguage());
                result.setAlwaysTranslate(user.isAlwaysTranslate());
                result.save();
            }
        }
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }
}
