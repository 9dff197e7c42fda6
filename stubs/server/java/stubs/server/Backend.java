// Stand-in for the app's backend: users, cards, studio, cart, explore, the qiniu file store and the chat relay, in memory.
package stubs.server;

import static stubs.server.StubServer.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

final class Backend {
    interface H {
        Object on(Req r) throws Exception;
    }

    static final class U {
        String id, name, pwd, intro = "", avatar, nationid = "0", nations = "", os = "en", scene;
        boolean studio, trans;
        final Set<String> following = new LinkedHashSet<>();
        final LinkedList<String> words = new LinkedList<>();
    }

    static final class Card {
        String id, author, content, time, chat, location, picture, picx, picy, voice, voicelen, related;
        boolean studio;
        final Set<String> supporters = new LinkedHashSet<>(), takers = new LinkedHashSet<>();
        final List<Cmt> comments = new ArrayList<>();
    }

    static final class Cmt {
        String user, content, time;
    }

    static final class Fil {
        String id, card, title;
    }

    static final JSONObject NO_NATION = obj("nationid", "0", "CnName", "未设置", "EnName", "Not set", "CnNameSimple", "未设置", "EnNameSimple", "Not set", "Flag", "");
    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, U> users = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Fil> files = new LinkedHashMap<>();
    private final List<Cmt> suggests = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private final Map<String, Integer> searchCounts = new HashMap<>();
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final List<JSONObject> relay = new ArrayList<>();
    private final Map<String, JSONObject> nations = new LinkedHashMap<>();
    private final JSONArray sentences = StubServer.seed("sentences.json"), explore = StubServer.seed("explore.json"), scenes = StubServer.seed("scenes.json");
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final Supplier<String> base;
    private long lastMs, lastId = 1000;

    Backend(Supplier<String> base) {
        this.base = base;
        for (Object n : StubServer.seed("nations/nation.json")) nations.put(((JSONObject) n).getString("nationid"), (JSONObject) n);
        // users
        routes.put("/user/register", r -> {
            if (byName(r.need("username")) != null) return err("用户名已存在");
            U u = new U();
            u.id = id();
            u.name = r.need("username");
            u.pwd = r.need("password");
            if (r.get("oslanguage") != null) u.os = r.get("oslanguage");
            users.put(u.id, u);
            return ok("user", user(u, null));
        });
        routes.put("/user/login", r -> {
            U u = byName(r.need("username"));
            if (u == null) return err("用户不存在");
            if (!u.pwd.equals(r.get("password"))) return err("密码不正确");
            if (r.get("oslanguage") != null) u.os = r.get("oslanguage");
            return ok("user", user(u, null));
        });
        routes.put("/user/detail", r -> user(user(r, "userid"), r.get("cuid")));
        routes.put("/user/update", r -> {
            U u = user(r, "userid"), other = r.get("username") == null ? null : byName(r.get("username"));
            if (other != null && other != u) return err("用户名已存在");
            if (r.get("username") != null) u.name = r.get("username");
            if (r.p.containsKey("intro")) u.intro = r.p.get("intro");
            if (r.get("avatar") != null) u.avatar = r.get("avatar");
            return ok("user", user(u, null));
        });
        routes.put("/user/changePwd", r -> {
            U u = user(r, "userid");
            if (!u.pwd.equals(r.get("oldpassword"))) return err("old password is wrong");
            u.pwd = r.need("newpassword");
            return ok();
        });
        routes.put("/user/nation", r -> {
            U u = user(r, "userid");
            if (!nations.containsKey(r.need("nationid"))) return err("unknown nation");
            u.nationid = r.get("nationid");
            return ok("user", user(u, null));
        });
        routes.put("/user/followNations", r -> {
            U u = user(r, "userid");
            u.nations = String.join(",", new LinkedHashSet<>(split(r.get("nations")).stream().filter(nations::containsKey).collect(Collectors.toList())));
            return ok("user", user(u, null));
        });
        routes.put("/user/followUser", r -> {
            user(r, "sub").following.add(user(r, "obj").id);
            return ok();
        });
        routes.put("/user/unFollowUser", r -> {
            user(r, "sub").following.remove(user(r, "obj").id);
            return ok();
        });
        routes.put("/user/checkFollows", r -> obj("follow", user(r, "sub").following.contains(user(r, "obj").id) ? "True" : "False"));
        routes.put("/user/fans", r -> {
            U u = user(r, "userid");
            return users(users.values().stream().filter(f -> f.following.contains(u.id)).map(f -> f.id).collect(Collectors.toList()), u.id);
        });
        routes.put("/user/follows", r -> {
            U u = user(r, "userid");
            return users(u.following, u.id);
        });
        routes.put("/user/AlwaysTranslate", r -> {
            user(r, "userid").trans = "1".equals(r.need("trans"));
            return ok();
        });
        routes.put("/user/setscene", r -> {
            U u = user(r, "userid");
            if (scenes.stream().noneMatch(s -> r.need("sceneid").equals(((JSONObject) s).getString("sceneid")))) return err("unknown scene");
            u.scene = r.get("sceneid");
            return ok();
        });
        routes.put("/user/qntoken", r -> {
            user(r, "userid");
            String policy = b64(("{\"scope\":\"bacopa\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
            return obj("uptoken", "stub:" + sign(policy) + ":" + policy);
        });
        routes.put("/user/searchwords", r -> {
            U u = user(r, "userid");
            List<String> hot = new ArrayList<>(searchCounts.keySet());
            hot.sort((a, b) -> searchCounts.get(b) - searchCounts.get(a) != 0 ? searchCounts.get(b) - searchCounts.get(a) : a.compareTo(b));
            return obj("hot", hot.subList(0, Math.min(10, hot.size())), "recent", u.words);
        });
        routes.put("/user/clearsearchwords", r -> {
            user(r, "userid").words.clear();
            return ok();
        });
        routes.put("/user/report", r -> {
            reports.add(new String[]{user(r, "userid").id, card(r).id, now()});
            return ok();
        });
        routes.put("/user/suggest", r -> {
            Cmt c = new Cmt();
            c.user = user(r, "userid").id;
            c.content = r.need("content");
            c.time = now();
            suggests.add(c);
            return ok();
        });
        routes.put("/user/suggests", r -> page(r, reversed(suggests), c -> c.time, this::comment));
        routes.put("/user/latestcard", r -> {
            U u = user(r, "userid");
            List<Card> mine = newest(c -> c.author.equals(u.id));
            return mine.isEmpty() ? err("no card") : ok("card", card(mine.get(0), r.get("customerid")));
        });
        routes.put("/user/cards", r -> {
            U u = user(r, "userid");
            return page(r, newest(c -> !c.studio && c.author.equals(u.id)), c -> c.time, c -> card(c, u.id));
        });
        routes.put("/user/taked", r -> {
            U u = user(r, "userid");
            return page(r, newest(c -> c.takers.contains(u.id)), c -> c.time, c -> card(c, u.id));
        });
        routes.put("/user/support", r -> {
            Card c = card(r);
            c.supporters.add(user(r, "userid").id);
            return ok("supportCount", String.valueOf(c.supporters.size()));
        });
        routes.put("/user/unsupport", r -> {
            Card c = card(r);
            c.supporters.remove(user(r, "userid").id);
            return ok("supportCount", String.valueOf(c.supporters.size()));
        });
        // cards
        routes.put("/card/add", r -> ok("card", card(newCard(r, false), r.get("userid"))));
        routes.put("/card/detail", r -> card(card(r), r.get("userid")));
        routes.put("/card/take", r -> {
            U u = user(r, "userid");
            Card c = card(r);
            if (!c.author.equals(u.id)) c.takers.add(u.id);
            return ok("card", card(c, u.id));
        });
        routes.put("/card/comment", r -> {
            Cmt m = new Cmt();
            m.user = user(r, "userid").id;
            Card c = card(r);
            m.content = r.need("content");
            m.time = now();
            c.comments.add(m);
            return ok("commentCount", String.valueOf(c.comments.size()));
        });
        routes.put("/card/comments", r -> page(r, reversed(card(r).comments), m -> m.time, this::comment));
        routes.put("/card/updatechattime", r -> {
            card(r).chat = now();
            return ok();
        });
        routes.put("/needs/matchs", r -> {
            U u = user(r, "userid");
            List<String> follow = split(u.nations);
            return page(r, newest(c -> !c.studio && (follow.isEmpty() || c.author.equals(u.id) || follow.contains(users.get(c.author).nationid))), c -> c.time, c -> card(c, u.id));
        });
        routes.put("/needs/search", r -> {
            String word = r.need("content").trim(), viewer = r.get("userid");
            U u = viewer == null ? null : users.get(viewer);
            if (r.num(0, "pindex", "pageIndex") == 0) {
                searchCounts.merge(word.toLowerCase(), 1, Integer::sum);
                if (u != null) {
                    u.words.remove(word);
                    u.words.addFirst(word);
                    while (u.words.size() > 10) u.words.removeLast();
                }
            }
            List<Card> found = newest(c -> !c.studio && c.content.toLowerCase().contains(word.toLowerCase()));
            JSONArray hits = page(r, found, c -> c.time, c -> obj("_source", card(c, viewer)));
            return obj("total", found.size(), "hits", hits);
        });
        routes.put("/explore/cards", r -> {
            String t = r.need("exploretype");
            Predicate<Card> p = "picture".equals(t) ? c -> c.picture != null : "voice".equals(t) ? c -> c.voice != null
                    : "hot".equals(t) ? c -> !c.supporters.isEmpty() : c -> "new".equals(t);
            return page(r, newest(c -> !c.studio && p.test(c)), c -> c.time, c -> card(c, r.get("userid")));
        });
        routes.put("/explore/sentences", r -> sentences);
        routes.put("/explore/all", r -> JSON.parseArray(explore.toJSONString().replace("{server}", base.get())));
        routes.put("/explore/fanyi", r -> obj("translate", translate(r.need("content"), r.get("to"))));
        routes.put("/feedback/mylist", r -> {
            U u = user(r, "userid");
            List<Card> threads = newest(c -> c.author.equals(u.id) && !c.studio || c.takers.contains(u.id));
            threads.sort((a, b) -> thread(b).compareTo(thread(a)));
            return page(r, threads, this::thread, c -> {
                JSONObject j = card(c, u.id);
                j.put("pubTime", thread(c));
                return j;
            });
        });
        // studio and cart
        routes.put("/studio/open", r -> {
            user(r, "userid").studio = true;
            return ok();
        });
        routes.put("/studio/close", r -> {
            user(r, "userid").studio = false;
            return ok();
        });
        routes.put("/studio/add", r -> {
            Fil f = new Fil();
            f.title = r.get("title");
            f.card = newCard(r, true).id;
            f.id = id();
            files.put(f.id, f);
            return ok("fileid", f.id, "cardid", f.card);
        });
        routes.put("/studio/files", r -> {
            U u = user(r, "userid");
            String viewer = r.get("cuid") == null ? u.id : r.get("cuid");
            List<Fil> list = files.values().stream().filter(f -> cards.get(f.card).author.equals(u.id)).collect(Collectors.toList());
            Collections.reverse(list);
            return page(r, list, f -> cards.get(f.card).time, f -> {
                JSONObject j = card(cards.get(f.card), viewer);
                j.put("fileid", f.id);
                j.put("title", f.title);
                j.put("createtime", j.get("pubTime"));
                j.put("user", j.get("author"));
                j.put("shoppingCount", String.valueOf(carts.getOrDefault(viewer, Collections.emptyMap()).getOrDefault(f.card, 0)));
                return j;
            });
        });
        routes.put("/studio/delete", r -> {
            U u = user(r, "userid");
            Fil f = files.get(r.need("fileid"));
            if (f == null) throw new Fail(404, "file not found");
            if (!cards.get(f.card).author.equals(u.id)) return err("not your file");
            files.remove(f.id);
            cards.remove(f.card);
            return ok();
        });
        routes.put("/cart/add", r -> cart(r, 1));
        routes.put("/cart/remove", r -> cart(r, -1));
        routes.put("/scene/slist", r -> {
            U u = user(r, "userid");
            JSONArray a = new JSONArray();
            for (Object s : scenes) {
                JSONObject j = new JSONObject(new LinkedHashMap<>((JSONObject) s));
                j.put("followed", j.getString("sceneid").equals(u.scene));
                a.add(j);
            }
            return a;
        });
        // chat relay
        routes.put("/relay/send", r -> {
            relay.add(obj("seq", relay.size() + 1, "from", r.need("from"), "to", r.need("to"), "msgid", r.need("msgid"),
                    "time", Long.parseLong(r.need("time")), "chattype", r.get("chattype") == null ? "chat" : r.get("chattype"), "text", r.p.get("text"),
                    "attrs", r.get("attrs") == null ? new JSONObject() : JSON.parseObject(r.get("attrs"))));
            return ok();
        });
        routes.put("/relay/poll", r -> {
            String to = r.need("user");
            long since = Long.parseLong(r.get("since") == null ? "0" : r.get("since"));
            return relay.stream().filter(m -> to.equals(m.getString("to")) && m.getLongValue("seq") > since).collect(Collectors.toCollection(JSONArray::new));
        });
    }

    Object handle(Req r) throws Exception {
        H h = routes.get(r.path);
        if (h != null) return h.on(r);
        if (r.path.equals("/") && "POST".equals(r.method)) return upload(r);
        String key = r.path.substring(1);
        byte[] b = blobs.get(key);
        if (b == null && (key.startsWith("nations/") || key.startsWith("static/")) && !key.contains("..")) b = StubServer.resource(key);
        if (b == null) throw new Fail(404, "not found: " + r.path);
        return new Reply(200, type(key), b);
    }

    /** qiniu's form upload: fields token, key, file; the token must be one that qntoken signed and not expired. */
    private Object upload(Req r) throws Exception {
        // Only the signature and the deadline are checked: the first token part, which qiniu
        // treats as the access key, is ignored, and the policy's scope is not compared with any
        // bucket.
        String[] t = r.p.getOrDefault("token", "").split(":");
        if (t.length != 3 || !sign(t[2]).equals(t[1])) return new Reply(401, "application/json", StubServer.json(obj("error", "bad token")));
        if (JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getLongValue("deadline") < System.currentTimeMillis() / 1000)
            return new Reply(401, "application/json", StubServer.json(obj("error", "expired token")));
        byte[] data = r.files.get("file");
        if (data == null) return new Reply(400, "application/json", StubServer.json(obj("error", "file is empty")));
        // This hash is the URL-safe Base64 of a plain SHA-1 of the data, not the block-based etag
        // that qiniu returns.
        String hash = b64(MessageDigest.getInstance("SHA-1").digest(data));
        String key = r.get("key") == null ? hash : r.get("key");
        blobs.put(key, data);
        return obj("key", key, "hash", hash);
    }

    private Card newCard(Req r, boolean studio) throws Exception {
        Card c = new Card();
        c.author = user(r, "userid").id;
        c.content = r.need("content");
        c.id = id();
        c.time = now();
        c.studio = studio;
        c.location = r.get("location");
        c.picture = r.get("picture");
        c.voice = r.get("voice");
        c.voicelen = r.get("voicelen");
        c.related = r.get("related_cardid");
        byte[] b = c.picture == null ? null : blobs.get(c.picture);
        BufferedImage im = b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
        if (im != null) {
            c.picx = String.valueOf(im.getWidth());
            c.picy = String.valueOf(im.getHeight());
        }
        cards.put(c.id, c);
        return c;
    }

    private JSONObject cart(Req r, int delta) {
        Card c = card(r);
        Map<String, Integer> cart = carts.computeIfAbsent(user(r, "userid").id, k -> new HashMap<>());
        cart.put(c.id, Math.max(0, cart.getOrDefault(c.id, 0) + delta));
        return ok("count", String.valueOf(cart.get(c.id)));
    }

    private JSONObject user(U u, String viewer) {
        JSONObject j = obj("userid", u.id, "chatid", u.id, "name", u.name, "intro", u.intro, "avatar", u.avatar,
                "nationid", u.nationid, "nation", nations.getOrDefault(u.nationid, NO_NATION), "FollowNations", u.nations,
                "FollowNationsShow", split(u.nations).stream().map(nations::get).collect(Collectors.toList()),
                "fansCount", (int) users.values().stream().filter(f -> f.following.contains(u.id)).count(), "followsCount", u.following.size(),
                "cardsCount", String.valueOf(cards.values().stream().filter(c -> !c.studio && c.author.equals(u.id)).count()),
                "takedCount", String.valueOf(cards.values().stream().filter(c -> c.takers.contains(u.id)).count()),
                "StudioIsOpen", u.studio, "AlwaysTranslate", u.trans, "OsLanguage", u.os);
        if (viewer != null && users.containsKey(viewer)) j.put("isFollowed", users.get(viewer).following.contains(u.id));
        return j;
    }

    private JSONArray users(Iterable<String> ids, String viewer) {
        JSONArray a = new JSONArray();
        for (String id : ids) a.add(user(users.get(id), viewer));
        return a;
    }

    private JSONObject card(Card c, String viewer) {
        JSONObject j = obj("cardid", c.id, "author", user(users.get(c.author), null), "content", c.content, "pubTime", c.time,
                "location", c.location, "pictures", c.picture == null ? new String[0] : new String[]{c.picture}, "picx", c.picx, "picy", c.picy,
                "voices", c.voice == null ? new String[0] : new String[]{c.voice}, "voicelen", c.voicelen,
                "supportCount", String.valueOf(c.supporters.size()), "supporters", users(c.supporters, null), "supported", c.supporters.contains(viewer),
                "takenCounts", c.takers.size(), "takers", users(c.takers, null), "taked", c.takers.contains(viewer),
                "chatgroupid", "g" + c.id, "commentCount", String.valueOf(c.comments.size()));
        if (c.related != null) j.put("related_cardid", c.related);
        return j;
    }

    private JSONObject comment(Cmt m) {
        return obj("user", user(users.get(m.user), null), "content", m.content, "pubTime", m.time);
    }

    /** A thread's time: its last chat time, else its card's pubTime. */
    private String thread(Card c) {
        return c.chat == null ? c.time : c.chat;
    }

    /** One page, newest first: items strictly older than the time cursor, else page index * size skipped. */
    private static <T> JSONArray page(Req r, List<T> newestFirst, Function<T, String> time, Function<T, Object> out) {
        int size = r.num(10, "pageSize", "psize");
        String cursor = r.first("lastcardPubTime", "ptime", "lastTime", "lastChatTime");
        int skip = cursor == null ? r.num(0, "pageIndex", "pindex") * size : 0;
        JSONArray a = new JSONArray();
        for (T t : newestFirst) {
            if (a.size() >= size) break;
            if (cursor != null && time.apply(t).compareTo(cursor) >= 0 || skip-- > 0) continue;
            a.add(out.apply(t));
        }
        return a;
    }

    private List<Card> newest(Predicate<Card> p) {
        return reversed(cards.values().stream().filter(p).collect(Collectors.toList()));
    }

    private static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    /** Replaces the phrases known from the sentences (longest first, any case) by their text in the target language (zh, jp, else en); the rest stays. */
    private String translate(String text, String to) {
        String target = to != null && to.startsWith("zh") ? "CnText" : "jp".equals(to) ? "JpText" : "EnText";
        List<String[]> pairs = new ArrayList<>();
        for (Object o : sentences) {
            JSONObject s = (JSONObject) o;
            for (String from : new String[]{"EnText", "CnText", "JpText"})
                if (!from.equals(target)) pairs.add(new String[]{trim(s.getString(from)), trim(s.getString(target))});
        }
        pairs.sort((a, b) -> b[0].length() - a[0].length());
        for (String[] p : pairs)
            if (!p[0].isEmpty())
                text = Pattern.compile(Pattern.quote(p[0]), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).replaceAll(Matcher.quoteReplacement(p[1]));
        return text;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim().replaceAll("[.?!。？！]+$", "");
    }

    private U byName(String name) {
        for (U u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    private U user(Req r, String key) {
        U u = users.get(r.need(key));
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    private Card card(Req r) {
        Card c = cards.get(r.need("cardid"));
        if (c == null) throw new Fail(404, "card not found");
        return c;
    }

    private static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    private String id() {
        return String.valueOf(++lastId);
    }

    /** The current time; strictly later than any time given out before, so time cursors never tie. */
    private String now() {
        lastMs = Math.max(System.currentTimeMillis(), lastMs + 1);
        return fmt.format(new Date(lastMs));
    }

    private String sign(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return b64(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static String type(String key) {
        String k = key.toLowerCase();
        return k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : k.endsWith(".gif") ? "image/gif"
                : k.endsWith(".json") ? "application/json; charset=utf-8" : k.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
    }

    static JSONObject ok(Object... kv) {
        JSONObject j = obj("status", "ok");
        j.putAll(obj(kv));
        return j;
    }

    static JSONObject err(String message) {
        return obj("status", "error", "message", message);
    }
}
