// Stand-in for Facebook's Graph API: an in-memory graph of users and of the objects that requests post to it.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /{id} reads a node, DELETE /{id} removes it. GET /{id}/{edge} lists
 * the edge (limit, offset, fields) with a total count; POST /{id}/{edge} creates a node from the
 * parameters, from the token's user, and answers its id. A node posted to "friends" is a new user
 * and a friend both ways; "scores" keep one score per user for the app and list highest first.
 */
public final class Graph {

    private static final Map<String, JSONObject> nodes = new HashMap<String, JSONObject>();
    private static final Map<String, List<String>> edges = new HashMap<String, List<String>>();
    private static final List<String> scores = new ArrayList<String>();
    private static long nextId = 100000000000001L;
    private static String standInUserId;

    private Graph() {
    }

    /** The user that a login signs in when no token is current, created on first use. */
    public static synchronized String standInUser() {
        if (standInUserId == null) {
            standInUserId = create(null, null, null, "Stand-in User");
        }
        return standInUserId;
    }

    static synchronized GraphResponse execute(AccessToken token, String path, Bundle params, HttpMethod method) {
        if (token == null) {
            return error(2500, "An active access token must be used to query information about the current user.");
        }
        String me = token.getUserId();
        if (!nodes.containsKey(me)) {
            // A token whose user is not in the graph gets a user node made for it here; the real
            // Graph API rejects a token it did not issue.
            nodes.put(me, user(me, "User " + me));
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("me")) {
                parts[i] = me;
            }
        }
        try {
            if (parts.length == 1) {
                JSONObject node = nodes.get(parts[0]);
                if (node == null) {
                    return error(803, "Some of the aliases you requested do not exist: " + parts[0]);
                }
                if (method == HttpMethod.DELETE) {
                    remove(parts[0]);
                    return new GraphResponse(new JSONObject().put("success", true), null);
                }
                if (method == HttpMethod.GET) {
                    return new GraphResponse(fields(node, params), null);
                }
            }
            if (parts.length == 2 && method == HttpMethod.GET) {
                return new GraphResponse(list(parts[0], parts[1], params), null);
            }
            if (parts.length == 2 && method == HttpMethod.POST) {
                if (!nodes.containsKey(parts[0])) {
                    return error(803, "Some of the aliases you requested do not exist: " + parts[0]);
                }
                return new GraphResponse(new JSONObject().put("id", create(me, parts[0], parts[1], params)), null);
            }
        } catch (JSONException e) {
            return error(1, e.toString());
        }
        return error(100, "Unsupported " + method + " request: " + path);
    }

    private static JSONObject user(String id, String name) {
        try {
            return new JSONObject().put("id", id).put("name", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates a node; with an owner it goes on owner/edge, with a name it is a user. */
    private static String create(String from, String owner, String edge, Object fieldsOrName) {
        try {
            if ("scores".equals(edge)) {
                for (String id : scores) {
                    if (nodes.get(id).getJSONObject("user").getString("id").equals(from)) {
                        nodes.get(id).put("score", Long.parseLong(((Bundle) fieldsOrName).getString("score")));
                        return id;
                    }
                }
            }
            String id = String.valueOf(nextId++);
            JSONObject node;
            if (fieldsOrName instanceof String) {
                node = user(id, (String) fieldsOrName);
            } else {
                node = new JSONObject().put("id", id);
                Bundle params = (Bundle) fieldsOrName;
                for (String key : params.keySet()) {
                    node.put(key, String.valueOf(params.get(key)));
                }
            }
            nodes.put(id, node);
            if ("friends".equals(edge)) {
                link(id, "friends", owner);
                link(owner, "friends", id);
            } else if ("scores".equals(edge)) {
                node.put("score", Long.parseLong(node.getString("score")));
                node.put("user", new JSONObject(nodes.get(from).toString()));
                scores.add(id);
            } else if (edge != null) {
                node.put("from", new JSONObject(nodes.get(from).toString()));
                node.put("to", new JSONObject(nodes.get(owner).toString()));
                node.put("created_time", System.currentTimeMillis() / 1000);
                link(owner, edge, id);
            }
            return id;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void link(String owner, String edge, String id) {
        String key = owner + "/" + edge;
        if (!edges.containsKey(key)) {
            edges.put(key, new ArrayList<String>());
        }
        edges.get(key).add(id);
    }

    private static void remove(String id) {
        nodes.remove(id);
        scores.remove(id);
        for (List<String> ids : edges.values()) {
            ids.remove(id);
        }
    }

    private static JSONObject list(String owner, String edge, Bundle params) throws JSONException {
        List<String> ids;
        if (edge.equals("scores")) {
            ids = new ArrayList<String>(scores);
            Collections.sort(ids, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Long.compare(nodes.get(b).optLong("score"), nodes.get(a).optLong("score"));
                }
            });
        } else {
            ids = edges.containsKey(owner + "/" + edge) ? edges.get(owner + "/" + edge) : new ArrayList<String>();
        }
        int offset = Integer.parseInt(params.getString("offset", "0"));
        int limit = Integer.parseInt(params.getString("limit", String.valueOf(ids.size())));
        JSONArray data = new JSONArray();
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            data.put(fields(nodes.get(ids.get(i)), params));
        }
        // No paging object comes back, so a caller cannot follow next or previous links as with
        // the Graph API.
        return new JSONObject().put("data", data)
                .put("summary", new JSONObject().put("total_count", ids.size()));
    }

    /** A copy of the node, cut to the "fields" parameter when one is given. */
    private static JSONObject fields(JSONObject node, Bundle params) throws JSONException {
        JSONObject copy = new JSONObject(node.toString());
        String fields = params.getString("fields");
        if (fields == null) {
            return copy;
        }
        JSONObject cut = new JSONObject().put("id", copy.get("id"));
        for (String field : fields.split(",")) {
            if (copy.has(field.trim())) {
                cut.put(field.trim(), copy.get(field.trim()));
            }
        }
        return cut;
    }

    private static GraphResponse error(int code, String message) {
        try {
            // Errors carry only code and message here; the Graph API also gives a type and an
            // fbtrace_id.
            return new GraphResponse(null, new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
