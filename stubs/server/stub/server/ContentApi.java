// Stands in for the platform's servers: dashboard content, profile, system messages, support chat, pages, users and ads.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stub.server.PlatformServer.Fail;
import stub.server.PlatformServer.Json;
import stub.server.PlatformServer.Page;
import stub.server.PlatformServer.Req;
import stub.server.State.Account;
import stub.server.State.CsMsg;
import stub.server.State.Login;
import stub.server.State.Message;

final class ContentApi {
    private ContentApi() {
    }

    static void register(PlatformServer s) {
        State st = s.state;
        s.on('T', r -> {
            st.auth(r);
            int num = r.num("num", st.games.size());
            int from = Math.min(r.num("page", 0) * num, st.games.size());
            return Json.ok("game", Json.map("count", String.valueOf(st.games.size()),
                    "game", st.games.subList(from, Math.min(from + num, st.games.size()))));
        }, "/game/game/get_list");
        s.on('T', r -> {
            st.auth(r);
            return Json.ok("banners",
                    Json.map("count", String.valueOf(st.banners.size()), "banner", st.banners));
        }, "/game/game/get_glist");
        s.on('T', r -> {
            st.auth(r);
            Map<String, Object> game = st.find(st.games, "app_id", r.or("gid", ""));
            if (game == null) {
                throw new Fail(40, "This game was not found");
            }
            return Json.ok("game", game);
        }, "/game/game/get");
        s.on('T', r -> {
            st.auth(r);
            return list(st.activities);
        }, "/activity/get_list");
        s.on('T', r -> list(st.community), "/community/get_list");
        s.on('T', r -> list(st.tools), "/tools/get_list");
        s.on('T', r -> list(st.chat), "/chat/get_message");
        s.on('T', r -> {
            Account a = st.auth(r);
            return Json.ok("platform_time", (System.currentTimeMillis() - a.created) / 60000);
        }, "/api/user/get_userinfo");
        s.on('T', r -> {
            Account a = st.auth(r);
            List<Object> played = new ArrayList<>();
            for (Map<String, Object> g : st.games) {
                if (a.played.contains(String.valueOf(g.get("app_id")))) {
                    played.add(Json.map("icon", g.get("icon"), "app_id", g.get("app_id"), "name", g.get("name")));
                }
            }
            Map<String, Object> user = Json.map("user_id", a.uid, "partys", new ArrayList<>(a.partys.keySet()),
                    "party_id", a.partys.isEmpty() ? "" : a.partys.keySet().iterator().next(), "birthday", a.birthday,
                    "thumb", a.thumb, "nickname", AccountApi.enc(a.nickname), "effect", a.effect,
                    "account", AccountApi.enc(a.account), "email", AccountApi.enc(a.email),
                    "user_state", String.valueOf(a.userState()), "sex", String.valueOf(a.sex));
            return Json.ok("charge_mode", 0, "msg_num", st.unreadMessages(a.uid),
                    "cs_num", st.unreadSupport(a.uid), "push_status", a.pushStatus, "balance", a.balance, "user", user,
                    "played_games", Json.map("games", played));
        }, "/user/profile/get");
        s.on('T', r -> {
            Account a = st.auth(r);
            return Json.ok("user", Json.map("user_id", a.uid, "nickname", a.nickname,
                    "email", a.email, "account", a.account, "sex", a.sex, "birthday", a.birthday, "thumb", a.thumb,
                    "effect", a.effect, "isweak", a.weak ? 1 : 0, "user_state", a.userState(),
                    "partys", a.partys, "extras", a.extras));
        }, "/user/get");
        s.on('T', r -> {
            Account a = st.auth(r);
            r.p.forEach((k, v) -> {
                if (k.startsWith("game")) {
                    a.extras.put(k, v);
                }
            });
            return AccountApi.ok("");
        }, "/user/submit_extras");
        s.on('T', r -> {
            Account a = st.auth(r);
            String name = r.p("nickname");
            if (name == null || name.isBlank()) {
                throw new Fail(35, "The nickname can not be empty");
            }
            a.nickname = name.trim();
            return AccountApi.ok("Your nickname was changed");
        }, "/user/conf/reset_name");
        s.on('T', r -> {
            Account a = st.auth(r);
            String birth = r.p("birthday");
            if (birth == null || !birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Fail(35, "Please enter a valid birthday");
            }
            a.birthday = birth;
            return AccountApi.ok("Your birthday was changed");
        }, "/user/conf/reset_birth");
        s.on('T', r -> {
            st.auth(r).sex = AccountApi.sex(r.p("sex"));
            return AccountApi.ok("Your gender was changed");
        }, "/user/conf/reset_sex");
        s.on('T', r -> {
            st.auth(r).pushStatus = r.num("status", 0) == 1 ? 1 : 0;
            return AccountApi.ok("");
        }, "/api/user_effect/set_push_status");
        s.on('T', r -> {
            Account a = st.auth(r);
            a.effect = r.or("effect", "0");
            Map<String, Object> out = AccountApi.ok("");
            out.put("effect", a.effect);
            return out;
        }, "/api/user_effect/set_user_effect");
        s.on('T', r -> {
            Account a = st.auth(r);
            a.nickname = r.or("nickname", a.nickname);
            a.birthday = r.or("birthday", a.birthday);
            if (r.p("gender") != null) {
                a.sex = AccountApi.sex(r.p("gender"));
            }
            if (!r.files.isEmpty()) {
                a.thumb = save(st, "avatar", r);
            }
            Map<String, Object> out = AccountApi.ok("Your profile was saved");
            out.putAll(Json.map("thumb", a.thumb, "nickname", a.nickname));
            return out;
        }, "/user/info_upload/upload");
        s.on('T', r -> {
            Account a = st.auth(r);
            List<Message> all = st.messagesOf(a.uid);
            int num = Math.max(1, r.num("num", 4));
            int page = r.num("page", 0);
            List<Object> list = new ArrayList<>();
            for (Message m : all.subList(Math.min(page * num, all.size()), Math.min(page * num + num, all.size()))) {
                list.add(Json.map("id", m.id, "title", m.title, "is_read", m.readBy.contains(a.uid) ? "1" : "0",
                        "publish_time", String.valueOf(m.time), "content", m.content));
            }
            return Json.ok("msgs", Json.map("unread_num", st.unreadMessages(a.uid),
                    "msg", list, "total_num", all.size(), "page", page));
        }, "/sys/msg/get_list");
        s.on('T', r -> {
            Account a = st.auth(r);
            Message m = message(st, a, r.p("msgid"));
            m.readBy.add(a.uid);
            return Json.map("error", 0, "msg", Json.map("id", m.id, "type", String.valueOf(m.type), "title", m.title,
                    "publish_time", String.valueOf(m.time), "from", m.from, "pic", m.pic, "content", m.content,
                    "url", m.url));
        }, "/sys/msg/get");
        s.on('T', r -> {
            Account a = st.auth(r);
            long before = Long.parseLong(r.or("timestamp", String.valueOf(System.currentTimeMillis())));
            List<CsMsg> mine = new ArrayList<>();
            for (CsMsg m : st.support) {
                if (a.uid.equals(m.uid) && m.time <= before) {
                    mine.add(m);
                }
            }
            List<Object> list = new ArrayList<>();
            for (CsMsg m : mine.subList(Math.max(0, mine.size() - r.num("limit", 20)), mine.size())) {
                m.read = true;
                list.add(Json.map("id", m.id, "pic", m.pic, "content", m.content, "is_sender", m.fromUser ? "1" : "0",
                        "time", m.time));
            }
            return Json.map("error", 0, "msg", list);
        }, "/sys/cs/get_msg");
        s.on('T', r -> {
            Account a = st.auth(r);
            // The chat sends its text fields URL-encoded inside the form.
            String text = PlatformServer.dec(r.or("msg", ""));
            if (text.isBlank() && r.files.isEmpty()) {
                throw new Fail(35, "The message is empty");
            }
            r.p.forEach((k, v) -> {
                if (k.startsWith("game") && !v.isEmpty()) {
                    a.extras.put(k, PlatformServer.dec(v));
                }
            });
            CsMsg m = st.addSupportReply(a.uid, text);
            m.fromUser = true;
            m.pic = r.files.isEmpty() ? "" : save(st, "cs", r);
            return Json.ok("id", m.id, "pic", m.pic);
        }, "/sys/cs/send_msg");
        s.on('T', r -> {
            StringBuilder b = new StringBuilder("<h1>FAQ</h1>");
            for (Map<String, Object> q : st.faq) {
                b.append("<h3>").append(q.get("q")).append("</h3><p>").append(q.get("a")).append("</p>");
            }
            return html("FAQ", b.toString());
        }, "/api/faq/getall");
        s.on('T', r -> forum(st, r), "/api.php");
        s.on('T', r -> {
            Map<String, Object> t = st.find(st.topics, "id", r.or("tid", ""));
            return t == null ? new Page(404, "text/plain", "No such topic".getBytes())
                    : html((String) t.get("title"), "<h1>" + t.get("title") + "</h1><p>" + t.get("content") + "</p>");
        }, "/forum/topic");
        s.on('T', r -> html((String) st.preLogin.get("title"), "<h1>" + st.preLogin.get("title") + "</h1><p>"
                + st.preLogin.get("content") + "</p>"), "/page/notice");
        s.on('T', r -> new Page(200, "image/png", PlatformServer.png(r.or("c", "888888"))), "/img");
        s.on('T', r -> {
            byte[] f = st.files.get(r.or("n", ""));
            return f == null ? new Page(404, "text/plain", new byte[0]) : new Page(200, "image/png", f);
        }, "/files");
        s.on('T', r -> {
            String type = r.or("type", "banner");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> ad : st.ads) {
                if (type.startsWith(String.valueOf(ad.get("type")))) {
                    list.add(ad);
                }
            }
            return list(list);
        }, "/ad/banner");
    }

    /** The popup ads, as the poll's "xp" carries them. */
    static Map<String, Object> xp(State st) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> ad : st.ads) {
            if ("popup".equals(ad.get("type"))) {
                list.add(ad);
            }
        }
        return list(list);
    }

    static Map<String, Object> list(List<?> list) {
        return Json.ok("count", list.size(), "list", list);
    }

    private static Message message(State st, Account a, String id) {
        for (Message m : st.messagesOf(a.uid)) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new Fail(40, "This message was not found");
    }

    /** Keeps the request's first file and answers the URL it is served at. */
    private static String save(State st, String prefix, Req r) {
        String name = prefix + "_" + st.newId() + ".png";
        st.files.put(name, r.files.values().iterator().next());
        return st.base + "/files/n/" + name;
    }

    static Page html(String title, String body) {
        return Page.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>");
    }

    /** The forum front page, signed in when the token and key check out. */
    private static Page forum(State st, Req r) throws Exception {
        String token = r.or("token", "");
        String name = r.or("username", "");
        String key = r.or("key", "");
        Login l = st.tokens.get(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5")
                .digest((token + name + r.or("appid", "") + st.forumSecret).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        if (l == null || l.expires < System.currentTimeMillis() || !hex.toString().equalsIgnoreCase(key)) {
            return html("Forum", "<h1>Forum</h1><p>Your sign-in could not be checked. Please log in again.</p>");
        }
        StringBuilder b = new StringBuilder("<h1>Forum</h1><p>Signed in as " + st.accounts.get(l.uid).nickname + "</p>");
        if ("1".equals(r.p("isguest"))) {
            b.append("<button id=\"register\" onclick=\"window.android.jsMethod('isguest')\">Register to post</button>");
        }
        for (Map<String, Object> t : st.topics) {
            b.append("<p><a href=\"").append(t.get("url")).append("\">").append(t.get("title")).append("</a></p>");
        }
        return html("Forum", b.toString());
    }
}
