// Stands in for the platform's servers: the in-memory data that requests change, seeded from seed.json.
package stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import stub.server.PlatformServer.Fail;
import stub.server.PlatformServer.Json;
import stub.server.PlatformServer.Req;

/** Everything the server knows. Tests set it up and read it through these public members. */
public class State {
    public static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    public static final long SESSION_LIFE_MS = 3600L * 1000;

    public static class Account {
        public String uid, email = "", password = "", nickname = "", birthday = "", thumb = "", effect = "0";
        /** The generated name of a one-click (weak) account, and the device it was made for. */
        public String account = "", deviceId = "";
        /** sex: 1 male, 2 female, 0 other. pushStatus: 0 on, 1 off. */
        public int sex, pushStatus;
        /** thirdPartyOnly: made by a third-party login, so it has no password of its own. */
        public boolean weak, thirdPartyOnly;
        public long balance;
        public long created = System.currentTimeMillis();
        /** Bound third parties: pid to the third party's user id. */
        public final Map<String, String> partys = new LinkedHashMap<>();
        public final Map<String, String> extras = new LinkedHashMap<>();
        /** App ids of the games this account logged in to. */
        public final Set<String> played = new HashSet<>();

        /** Bit 4: has an e-mail login; 1: third-party only. */
        public int userState() {
            return (email.isEmpty() ? 0 : 4) | (thirdPartyOnly ? 1 : 0);
        }
    }

    /** A login token with the session it carries. */
    public static class Login {
        public String uid, token, session;
        public long expires, sessionExpires;
    }

    /** A system message (type 1 picture and text, 2 web page); uid null means every user. */
    public static class Message {
        public String id, uid, title, content = "", from = "Support", pic = "", url = "";
        public int type = 1;
        public long time = System.currentTimeMillis() / 1000;
        public final Set<String> readBy = new HashSet<>();
    }

    /** A support chat line. */
    public static class CsMsg {
        public long id;
        public String uid, content = "", pic = "";
        public boolean fromUser, read;
        public long time = System.currentTimeMillis();
    }

    /** A charge order: applied, paid or cancelled. */
    public static class Order {
        public String id, uid, productId, thirdOrderId, status = "applied", purchaseToken;
    }

    /** A coin transaction: applied, confirmed or cancelled. */
    public static class Txn {
        public String id, uid, status = "applied";
        public long amount;
    }

    public final String base;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Login> tokens = new HashMap<>();
    /** E-mail to the verify code last sent for a password reset. */
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** type (none, announce, web_announce, update, web_update), title, content, info, url, isforce, isskip. */
    public final Map<String, Object> preLogin;
    /** Pages: status (1 shows), image, title, type, url. */
    public final List<Map<String, Object>> crossPromotion;
    /** The dashboard tab digits, one menu entry each. */
    public String menuTabs;
    public int toolsetStatus;
    /** Hours the bind prompt of a weak account stays away. */
    public double weakPopTimeLimit;
    /** Seed lists, as the responses carry their entries. */
    public final List<Map<String, Object>> games, banners, activities, community, tools, chat, products, ads,
            topics, faq;
    public final Map<String, Object> csInfo;
    public final String forumSecret;
    public final List<Message> messages = new ArrayList<>();
    public final List<CsMsg> support = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Txn> transactions = new LinkedHashMap<>();
    /** The game's Play store public key (base64 X.509 RSA); purchases are checked against it. */
    public String storePublicKey;
    /** Non-zero: every request gets this HTTP status (401 clock error, 503 unreachable server). */
    public int forcedStatus;
    /** PATH+METHOD of every request answered, in order. */
    public final List<String> requests = new ArrayList<>();
    /** Uploaded files served at /files/NAME. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Twitter consumer key to secret. */
    public final Map<String, Object> twitterApps;
    public final List<Map<String, Object>> twitterUsers;
    /** The Twitter user id that the authenticate page signs in. */
    public String twitterUserId;
    /** Request token to {callback, verifier, secret, the Twitter user id that allowed it}. */
    public final Map<String, String[]> twitterRequests = new HashMap<>();
    /** Access token to Twitter user id. */
    public final Map<String, String> twitterAccess = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000001;

    State(String base, String seedText) {
        this.base = base;
        Map<String, Object> s = Json.obj(Json.parse(seedText.replace("{host}", base)));
        preLogin = Json.obj(s.get("prelogin"));
        crossPromotion = Json.list(s.get("cross_promotion"));
        menuTabs = (String) s.get("menu_tabs");
        weakPopTimeLimit = ((Number) s.get("weak_pop_time_limit")).doubleValue();
        games = Json.list(s.get("games"));
        banners = Json.list(s.get("banners"));
        activities = Json.list(s.get("activities"));
        community = Json.list(s.get("community"));
        tools = Json.list(s.get("tools"));
        chat = Json.list(s.get("chat"));
        products = Json.list(s.get("products"));
        ads = Json.list(s.get("ads"));
        topics = Json.list(s.get("topics"));
        faq = Json.list(s.get("faq"));
        csInfo = Json.obj(s.get("cs_info"));
        forumSecret = (String) s.get("forum_secret");
        twitterApps = Json.obj(s.get("twitter_apps"));
        twitterUsers = Json.list(s.get("twitter_users"));
        twitterUserId = String.valueOf(twitterUsers.get(0).get("id"));
        for (Map<String, Object> m : Json.list(s.get("messages"))) {
            Message msg = addMessage((String) m.get("title"), (String) m.get("content"));
            msg.type = ((Number) m.get("type")).intValue();
            msg.pic = (String) m.get("pic");
            msg.url = (String) m.get("url");
        }
        for (Map<String, Object> m : Json.list(s.get("accounts"))) {
            Account a = addAccount((String) m.get("email"), (String) m.get("password"), (String) m.get("nickname"));
            a.balance = ((Number) m.get("balance")).longValue();
        }
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public String randomHex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            b.append(String.format("%02x", random.nextInt(256)));
        }
        return b.toString();
    }

    /** A new account with an e-mail login. */
    public Account addAccount(String email, String password, String nickname) {
        Account a = new Account();
        a.uid = newId();
        a.email = email;
        a.password = password;
        a.nickname = nickname;
        accounts.put(a.uid, a);
        return a;
    }

    /** The account whose e-mail or generated account name this is, else null. */
    public Account byName(String name) {
        for (Account a : accounts.values()) {
            if (name != null && !name.isEmpty() && (name.equalsIgnoreCase(a.email) || name.equals(a.account))) {
                return a;
            }
        }
        return null;
    }

    /** The account bound to this third-party user, else null. */
    public Account byParty(String pid, String puid) {
        for (Account a : accounts.values()) {
            if (puid != null && puid.equals(a.partys.get(pid))) {
                return a;
            }
        }
        return null;
    }

    /** Signs the account in: a new login token and session. */
    public Login login(Account a) {
        Login l = new Login();
        l.uid = a.uid;
        l.token = randomHex(16);
        l.expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
        tokens.put(l.token, l);
        newSession(l);
        return l;
    }

    /** Replaces the session the login token carries. */
    public void newSession(Login l) {
        l.session = randomHex(12);
        l.sessionExpires = System.currentTimeMillis() + SESSION_LIFE_MS;
    }

    /** Makes a login token expired, as time would. */
    public void expireToken(String token) {
        tokens.get(token).expires = System.currentTimeMillis() - 1;
    }

    /** The valid login of this uid and token, else error 1 (the client logs out on 1..19). */
    public Login check(String uid, String token) {
        Login l = tokens.get(token);
        if (l == null || l.expires < System.currentTimeMillis() || (uid != null && !uid.equals(l.uid))) {
            throw new Fail(1, "Your login has expired, please log in again");
        }
        return l;
    }

    /** The signed-in account of a request (uid and token under the names the models use). */
    Account auth(Req r) {
        Login l = check(r.p("uid"), r.p("token"));
        return accounts.get(l.uid);
    }

    /**
     * Sets what the pre-login step answers. flag: forced for updates, skippable for announcements.
     */
    public void setPreLogin(String type, String title, String text, String url, boolean flag) {
        preLogin.put("type", type);
        preLogin.put("title", title);
        preLogin.put("content", text);
        preLogin.put("info", text);
        preLogin.put("url", url);
        preLogin.put("isforce", flag ? 1 : 0);
        preLogin.put("isskip", flag ? 1 : 0);
    }

    /**
     * What the authenticate page does when the user allows the app: the callback URL with a new
     * verifier, or null for an unknown request token. Tests deliver it as the browser would.
     */
    public String twitterAuthorize(String requestToken) {
        String[] req = twitterRequests.get(requestToken);
        if (req == null) {
            return null;
        }
        req[1] = randomHex(8);
        req[3] = twitterUserId;
        return req[0] + (req[0].contains("?") ? "&" : "?") + "oauth_token=" + requestToken + "&oauth_verifier=" + req[1];
    }

    /** A new picture-and-text system message for every user. */
    public Message addMessage(String title, String content) {
        Message m = new Message();
        m.id = newId();
        m.title = title;
        m.content = content;
        messages.add(0, m);
        return m;
    }

    /** A support answer to the user, unread until the chat fetches it. */
    public CsMsg addSupportReply(String uid, String text) {
        CsMsg m = new CsMsg();
        m.id = support.size() + 1;
        m.uid = uid;
        m.content = text;
        support.add(m);
        return m;
    }

    public List<Message> messagesOf(String uid) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.uid == null || m.uid.equals(uid)) {
                out.add(m);
            }
        }
        return out;
    }

    public int unreadMessages(String uid) {
        int n = 0;
        for (Message m : messagesOf(uid)) {
            n += m.readBy.contains(uid) ? 0 : 1;
        }
        return n;
    }

    public int unreadSupport(String uid) {
        int n = 0;
        for (CsMsg m : support) {
            n += uid.equals(m.uid) && !m.fromUser && !m.read ? 1 : 0;
        }
        return n;
    }

    public Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (String.valueOf(m.get(key)).equals(value)) {
                return m;
            }
        }
        return null;
    }
}
