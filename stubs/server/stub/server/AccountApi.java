// Stands in for the platform's servers: login, sign-up, sessions, polling, pre-login, third parties and Twitter's OAuth.
package stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stub.server.PlatformServer.Fail;
import stub.server.PlatformServer.Json;
import stub.server.PlatformServer.Page;
import stub.server.PlatformServer.Req;
import stub.server.State.Account;
import stub.server.State.Login;

final class AccountApi {
    private AccountApi() {
    }

    static void register(PlatformServer s) {
        State st = s.state;
        s.on('S', r -> {
            Account a = st.byName(r.p("username"));
            if (a == null) {
                throw new Fail(31, "This account does not exist");
            }
            if (!a.password.equals(r.p("password"))) {
                throw new Fail(32, "Wrong password");
            }
            return reply(st, r, a, st.login(a), null);
        }, "/api/lg/lg_np");
        s.on('S', r -> {
            Login l = st.check(r.p("uid"), r.p("login_token"));
            st.newSession(l);
            return reply(st, r, st.accounts.get(l.uid), l, null);
        }, "/api/lg/lg_t");
        s.on('S', r -> {
            String device = r.or("deviceid", "");
            Account a = null;
            for (Account x : st.accounts.values()) {
                a = x.weak && !device.isEmpty() && device.equals(x.deviceId) ? x : a;
            }
            if (a == null) {
                a = st.addAccount("", st.randomHex(4), "");
                a.account = "k" + st.randomHex(4).substring(1);
                a.nickname = "Guest" + a.uid.substring(4);
                a.weak = true;
                a.deviceId = device;
            }
            Map<String, Object> out = reply(st, r, a, st.login(a), null);
            status(out).put("isweak", "1");
            status(out).put("account", a.account);
            status(out).put("pwd", a.password);
            return out;
        }, "/api/elg/easy_lg");
        s.on('S', r -> {
            String pid = r.or("pid", "twitter");
            String puid = r.or("puid", "");
            if (puid.isEmpty() || puid.equals("null")) {
                throw new Fail(35, "No third-party user id");
            }
            Account a = st.byParty(pid, puid);
            boolean isNew = a == null;
            if (isNew) {
                a = st.addAccount("", "", r.or("nickname", "Player"));
                a.thumb = avatar(r);
                a.sex = sex(r.p("gender", "sex"));
                a.thirdPartyOnly = true;
                a.partys.put(pid, puid);
            }
            Map<String, Object> out = reply(st, r, a, st.login(a), null);
            if (isNew) {
                status(out).put("isnew", 1);
            }
            return out;
        }, "/api/plg/lg");
        s.on('S', r -> {
            String email = r.p("email");
            checkEmail(st, email, null);
            Account a = st.addAccount(email, password(r.p("password")), r.or("nickname", email.split("@")[0]));
            return reply(st, r, a, st.login(a), "Welcome, " + a.nickname);
        }, "/api/reg/email_reg");
        s.on('S', r -> {
            String email = r.p("email");
            if (st.byName(email) == null) {
                throw new Fail(31, "This account does not exist");
            }
            st.verifyCodes.put(email, String.valueOf(100000 + (int) (Math.random() * 900000)));
            return ok("A verify code was sent to " + email);
        }, "/api/pwd/get_verify_code");
        s.on('S', r -> {
            String code = r.p("code");
            Account a;
            if (code != null) {
                String email = r.p("email");
                if (!code.equals(st.verifyCodes.get(email))) {
                    throw new Fail(34, "Wrong verify code");
                }
                a = st.byName(email);
            } else {
                a = st.auth(r);
                if (!a.password.equals(r.p("old_password"))) {
                    throw new Fail(32, "Wrong password");
                }
            }
            a.password = password(r.p("new_password", "password"));
            st.verifyCodes.remove(a.email);
            return ok("Your password was changed");
        }, "/api/pwd/reset_pwd", "/user/conf/reset_pwd");
        s.on('T', r -> {
            Login l = st.check(r.p("uid"), r.p("login_token"));
            st.tokens.remove(l.token);
            return ok("Logged out");
        }, "/api/lg/logout");
        s.on('T', r -> {
            Login l = st.check(r.p("uid"), r.p("login_token"));
            st.newSession(l);
            return Json.ok("session_id", l.session, "expire_t", String.valueOf(l.sessionExpires / 1000));
        }, "/api/auth/update_session");
        s.on('S', r -> {
            Account a = st.auth(r);
            String pid = r.or("pid", "facebook");
            String puid = r.or("puid", "");
            Account other = st.byParty(pid, puid);
            if (puid.isEmpty() || puid.equals("null")) {
                throw new Fail(35, "No third-party user id");
            }
            if (other != null && other != a) {
                throw new Fail(29, "This account is already bound to another user");
            }
            a.partys.put(pid, puid);
            a.weak = false;
            if (a.thumb.isEmpty()) {
                a.thumb = avatar(r);
            }
            Map<String, Object> out = ok(enc("Bound successfully"));
            status(out).put("uid", a.uid);
            status(out).put("nickname", enc(a.nickname));
            return out;
        }, "/api/bind/bind_party");
        s.on('S', r -> {
            Account a = st.auth(r);
            String email = r.p("email");
            checkEmail(st, email, a);
            a.password = password(r.p("password"));
            a.email = email;
            a.weak = false;
            return ok("Your account is now " + email);
        }, "/api/bind/bind_user", "/user/conf/reset_email");
        s.on('T', r -> {
            st.auth(r);
            return ok("");
        }, "/api/bind/save_tp_info");
        s.on('T', r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String id : r.or("fb_ids", "").replaceAll("[\\[\\]\" ]", "").split(",")) {
                for (Account a : st.accounts.values()) {
                    if (!id.isEmpty() && a.partys.containsValue(id)) {
                        data.put(id, a.uid);
                    }
                }
            }
            Map<String, Object> out = ok("");
            out.put("data", data);
            return out;
        }, "/api/fb/get_k9ids");
        s.on('T', r -> {
            Map<String, Object> out = ok("");
            out.putAll(st.preLogin);
            return out;
        }, "/sys/prelg/get");
        s.on('T', r -> Json.ok("count", 0, "list", st.crossPromotion),
                "/sys/cross_promotion/get");
        s.on('T', r -> {
            st.auth(r);
            List<Object> tabs = new ArrayList<>();
            for (char c : st.menuTabs.toCharArray()) {
                tabs.add(Json.map("tag", String.valueOf(c)));
            }
            return Json.ok("ext_menu", tabs);
        }, "/menu/get_list");
        s.on('T', r -> {
            Account a = st.auth(r);
            return Json.ok("sys_msg_count", String.valueOf(st.unreadMessages(a.uid)),
                    "cs_msg_count", String.valueOf(st.unreadSupport(a.uid)), "gamelist_status", 0,
                    "toolset_status", st.toolsetStatus, "cs_info", st.csInfo, "xp", ContentApi.xp(st));
        }, "/sys/data/get");
        s.on('T', r -> {
            user(st, r);
            int unread = st.activities.size();
            return Json.ok("data",
                    Json.map("unread_num", unread, "status", unread > 0 ? 1 : 0));
        }, "/activity/get_unread_activity");
        s.on('T', r -> ok(""), "/api/start/init");
        twitter(s, st);
    }

    /** Twitter's OAuth 1.0a and users/show as twitter4j 4.0.7 calls them. */
    private static void twitter(PlatformServer s, State st) {
        s.on('T', r -> {
            // Only the consumer key is checked and the OAuth signature is never verified, whereas
            // Twitter rejects a request whose signature does not match.
            if (!st.twitterApps.containsKey(r.oauth.get("oauth_consumer_key"))) {
                return text(401, "Invalid consumer key");
            }
            String token = st.randomHex(12);
            String secret = st.randomHex(12);
            String callback = r.oauth.getOrDefault("oauth_callback", r.or("oauth_callback", "oob"));
            st.twitterRequests.put(token, new String[] {callback, null, secret, null});
            return text(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        }, "/oauth/request_token");
        s.on('T', r -> {
            String callback = st.twitterAuthorize(r.or("oauth_token", ""));
            return callback == null ? text(401, "Unknown request token") : new Page(302, "text/plain", callback.getBytes());
        }, "/oauth/authenticate");
        s.on('T', r -> {
            String token = r.oauth.getOrDefault("oauth_token", "");
            String[] req = st.twitterRequests.get(token);
            String verifier = r.oauth.getOrDefault("oauth_verifier", r.or("oauth_verifier", ""));
            if (req == null || !verifier.equals(req[1])) {
                return text(401, "Invalid request token or verifier");
            }
            st.twitterRequests.remove(token);
            String userId = req[3];
            String access = userId + "-" + st.randomHex(12);
            st.twitterAccess.put(access, userId);
            Map<String, Object> user = st.find(st.twitterUsers, "id", userId);
            return text(200, "oauth_token=" + access + "&oauth_token_secret=" + st.randomHex(12) + "&user_id=" + userId
                    + "&screen_name=" + user.get("screen_name"));
        }, "/oauth/access_token");
        s.on('T', r -> {
            if (!st.twitterAccess.containsKey(r.oauth.getOrDefault("oauth_token", ""))) {
                return new Page(401, "application/json",
                        "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}".getBytes());
            }
            // Only user_id is read, while Twitter's users/show also looks users up by screen_name.
            Map<String, Object> user = st.find(st.twitterUsers, "id", r.or("user_id", ""));
            return user != null ? user
                    : new Page(404, "application/json", "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}".getBytes());
        }, "/1.1/users/show.json");
    }

    /** {error:0,msg} with the same in "status", the login family's shape. */
    static Map<String, Object> ok(String msg) {
        return Json.map("error", 0, "msg", msg, "status", Json.map("error", 0, "msg", msg));
    }

    static Map<String, Object> status(Map<String, Object> reply) {
        return Json.obj(reply.get("status"));
    }

    /** A login reply: the account, its login token and session. Times are unix seconds. */
    static Map<String, Object> reply(State st, Req r, Account a, Login l, String msg) {
        a.played.add(r.or("appid", ""));
        Map<String, Object> out = ok(msg != null ? msg : "Welcome back, " + a.nickname);
        status(out).putAll(Json.map("uid", a.uid, "nickname", a.nickname, "login_token", l.token,
                "expire_t1", String.valueOf(l.expires / 1000), "session_id", l.session,
                "expire_t2", String.valueOf(l.sessionExpires / 1000), "isweak", a.weak ? 1 : 0,
                "weak_pop_time_limit", st.weakPopTimeLimit, "user_state", String.valueOf(a.userState())));
        return out;
    }

    /** The account named by uid alone (requests that carry no token), else error 3. */
    static Account user(State st, Req r) {
        Account a = st.accounts.get(r.p("uid"));
        if (a == null) {
            throw new Fail(3, "Unknown user");
        }
        return a;
    }

    static void checkEmail(State st, String email, Account self) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(35, "Please enter a valid e-mail address");
        }
        Account other = st.byName(email);
        if (other != null && other != self) {
            throw new Fail(33, "This e-mail is already registered");
        }
    }

    static String password(String pwd) {
        if (pwd == null || pwd.length() < 6) {
            throw new Fail(35, "The password needs at least 6 characters");
        }
        return pwd;
    }

    /** 1 male, 2 female, 0 other, from "1"/"2", MALE/FEMALE or male/female. */
    static int sex(String g) {
        g = String.valueOf(g).toLowerCase();
        return g.equals("1") || g.startsWith("m") ? 1 : g.equals("2") || g.startsWith("f") ? 2 : 0;
    }

    static String avatar(Req r) {
        String url = r.p("avatar", "thumb");
        return url == null || url.equals("null") ? "" : url;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static Page text(int status, String body) {
        return new Page(status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }
}
