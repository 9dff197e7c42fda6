/*
 * Holds the server endpoint URLs as string constants, grouped into nested classes by feature. Most
 * are built by joining BASE_URL, a feature path segment and an action path. File and Nationality
 * point to a separate file host, and USER_TERM points to a static page on it. Constants ending in
 * "?userid=" or "?cardid=" expect the caller to append the id. They are static final strings built
 * only from literals, so Java inlines them into the classes that use them, and changing one means
 * recompiling those classes.
 */
package net.talvolio.bacopa.constant;

public class Api {
    /**
     * Shared prefix for every endpoint here except USER_TERM, File and Nationality.
     */
    public static final String BASE_URL = "https://api.server.example";
    /**
     * The caller appends the card id.
     */
    public static final String SHARE = BASE_URL + "/card/viewdetail?cardid=";
    public static final String USER_TERM = "http://files.cdn.example/static/agreement.html";
    public static final class Cart {
        /**
         * A field may share its class's name; where a value is expected inside the class, the
         * simple name means this field, as with EXPLORE below.
         */
        public static final String Cart = "/cart";
        public static final String LIST = BASE_URL + Cart + "/list";
        public static final String REMOVE = BASE_URL + Cart + "/remove";
        public static final String ADD = BASE_URL + Cart + "/add";
    }

    public static final class Needs {
        public static final String NEEDS = "/needs";
        public static final String SEARCH = BASE_URL + NEEDS + "/search";
        public static final String MATCHLIST = BASE_URL + NEEDS + "/matchs";
    }

    public static final class Message {
        /**
         * Built directly, without a segment constant.
         */
        public static final String Msg = BASE_URL + "/feedback/mylist";
    }
    public static final class Studio{
        public static final String STUDIO = "/studio";
        public static final String OPENSTUDIO = BASE_URL + STUDIO + "/open";
        public static final String CLOSESTUDIO = BASE_URL + STUDIO + "/close";
        public static final String ORDER = BASE_URL + STUDIO + "/order";
        public static final String AUTHORIZE = BASE_URL + STUDIO + "/authorize";
        public static final String UNAUTHORIZE = BASE_URL + STUDIO + "/unauthorize";
        public static final String RECOMMEND = BASE_URL + STUDIO + "/recommend";
        public static final String CHECK = BASE_URL + STUDIO + "/check";
        public static final String DELETE = BASE_URL + STUDIO +"/delete";
        public static final String ADD = BASE_URL + STUDIO + "/add";
        public static final String FILES = BASE_URL + STUDIO + "/files";
    }
    /**
     * This class shares its simple name with net.talvolio.bacopa.bean.User, so code that uses both
     * must qualify one.
     */
    public static final class User {
        public static final String USER = "/user";
        public static final String LOGIN = BASE_URL + USER + "/login";
        public static final String TLOGIN = BASE_URL + USER + "/tlogin";
        public static final String REGISTER = BASE_URL + USER + "/register";
        public static final String CHANGE_PWD = BASE_URL + USER + "/changePwd";
        /**
         * The caller appends the user id after the trailing "=".
         */
        public static final String DETAIL = BASE_URL + USER + "/detail?userid=" ; // 用户详情
        public static final String LATESTCARD = BASE_URL + USER + "/latestcard";
        public static final String CALLS = BASE_URL + USER + "/cards"; // 用户相关定制
        public static final String UPDATE = BASE_URL + USER+ "/update"; // 修改用户信息
        public static final String TAKED = BASE_URL + USER+ "/taked";
        public static final String SUPPORT = BASE_URL + USER+ "/support"; // 共鸣
        public static final String UNSUPPORT = BASE_URL + USER+ "/unsupport"; // 取消共鸣
        /**
         * Both list endpoints take the user id appended to the query string.
         */
        public static final String FANS = BASE_URL + USER + "/fans?userid="; // 所涉用户的粉丝列表
        public static final String FOLLOWS = BASE_URL + USER + "/follows?userid="; // 所涉用户的关注列表
        public static final String REPORT = BASE_URL+ USER+ "/report"; // 举报
        public static final String SETSCENE = BASE_URL+ USER+ "/setscene";
        public static final String QINIUTOKEN = BASE_URL+ USER+ "/qntoken"; // 获取七牛token
        public static final String NATION = BASE_URL + USER + "/nation"; // 用户的Nation设置
        public static final String SUGGEST = BASE_URL + USER + "/suggest"; //提交意见
        public static final String SUGGESTS= BASE_URL + USER + "/suggests"; //获取意见
        public static final String CLEARSEARCHWORDS = BASE_URL + USER + "/clearsearchwords"; //清空搜索词
        public static final String SEARCHWORDS = BASE_URL + USER + "/searchwords?userid="; //查看搜索词
        public static final String FOLLOWNATIONS = BASE_URL + USER + "/followNations"; //关注的国家
        public static final String FOLLOWUSER = BASE_URL + USER + "/followUser"; //关注会员
        public static final String UNFOLLOWUSER = BASE_URL + USER + "/unFollowUser"; //取关会员
        public static final String CHECKFOLLOWS = BASE_URL + USER + "/checkFollows";
        public static final String ALWAYSTRANSLATE = BASE_URL + USER + "/AlwaysTranslate"; //设定是否自动翻译
    }
    public static final class File {
        /**
         * Image paths are appended to this prefix, as TakersAdapter does with avatars; AUDIO holds
         * the same value.
         */
        public static final String IMAGE = "http://files.cdn.example/";
        public static final String AUDIO = "http://files.cdn.example/";
    }
    public static final class Nationality {
        /**
         * NATIONS names a single JSON file, while NATION and BASE end in a slash, as prefixes.
         */
        public static final String NATIONS = "http://files.cdn.example/nations/nation.json";
        public static final String NATION = "http://files.cdn.example/nations/";
        public static final String BASE = "http://files.cdn.example/";
    }
    public static final class Upload {
        public static final String UPLOAD = BASE_URL + "/upload/upload";
    }
    public static final class Chat {
        public static final String LAST_CAHT_CARDID = BASE_URL + "/card/updatechattime";
    }
    public static final class CheckUpdate {
        /**
         * Spells the user segment out instead of using User.USER, so changing that constant does
         * not change this URL.
         */
        public static final String CHECK_UPDATE = BASE_URL + "/user/androidlastversion";
    }
    public static final class Scene {
        public static final String SCENE = "/scene";
        public static final String SEARCH = BASE_URL + SCENE + "/search";
        public static final String SLIST = BASE_URL + SCENE + "/slist" ;
    }

    public static final class Card {
        public static final String CARD = "/card";
        public static final String SupportCount = BASE_URL + CARD + "/supportCount";
        /**
         * The caller appends the card id.
         */
        public static final String DETAIL = BASE_URL + CARD + "/detail?cardid=";
        public static final String COMMENTS = BASE_URL + CARD + "/comments";
        public static final String COMMENT = BASE_URL + CARD + "/comment";
        public static final String TAKE = BASE_URL + CARD + "/take";
        public static final String ADD = BASE_URL + CARD + "/add";
    }
    public static final class EXPLORE {
        public static final String EXPLORE = "/explore";
        public static final String CARDS = BASE_URL + EXPLORE + "/cards";
        public static final String APPS = BASE_URL + EXPLORE + "/apps";
        public static final String SENTENCES = BASE_URL + EXPLORE + "/sentences";
        public static final String TRANSLATE = BASE_URL + EXPLORE + "/fanyi";
        public static final String ALL = BASE_URL + EXPLORE + "/all";
    }
}
