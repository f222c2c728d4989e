/*
 * Wraps Facebook Graph API GET and DELETE calls for friends and app requests, each made with the
 * current access token and answered asynchronously through graph and the small Result callback.
 * Friend lists take a second trip. friends turns the Graph data into FacebookFriend objects, then
 * withK9ids asks the platform server through FaceBookID2Kick9ID which Facebook ids have platform
 * ids and stores them on the friends. Only then does it run the code that calls the listener. A
 * missing or unparsable answer becomes an Error passed to the caller's listener.
 */
package com.ixnovio.platform.share.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FaceBookID2Kick9ID;
import com.ixnovio.platform.api.share.FacebookFriend;
import com.ixnovio.platform.api.share.FacebookRequestItem;
import com.ixnovio.platform.api.share.Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the user's Facebook friends and app requests through the Graph API.
 */
public class FacebookFriendInviteController {

    /**
     * Fields requested for each friend; friends reads the same names back from each entry.
     */
    private static final String FRIEND_FIELDS = "id,name,picture,link,gender,first_name,last_name,middle_name";

    /**
     * Created lazily by the synchronized getInstance; the controller keeps no other state.
     */
    private static FacebookFriendInviteController instance;

    public static synchronized FacebookFriendInviteController getInstance() {
        if (instance == null) {
            instance = new FacebookFriendInviteController();
        }
        return instance;
    }

    /**
     * One page of all friends, each with the platform id bound to it; the listener gets the
     * offset and the number of all friends.
     */
    public void facebookFriendList(String limit, final String offset, final Share.FacebookFriendListListener listener) {
        // Paging is left to Graph: limit and offset are sent as given.
        Bundle params = new Bundle();
        params.putString("limit", limit);
        params.putString("offset", offset);
        params.putString("fields", FRIEND_FIELDS);
        graph("me/friends", params, HttpMethod.GET, new Result() {
            @Override
            public void onResult(JSONObject json) {
                // total_count from the Graph summary is the number of all friends, not of this
                // page.
                final int total = json.optJSONObject("summary").optInt("total_count");
                final List<FacebookFriend> list = friends(json.optJSONArray("data"));
                withK9ids(list, listener, new Runnable() {
                    @Override
                    public void run() {
                        // The offset string is parsed here, so it must be a decimal integer; for
                        // example, "20" gives 20.
                        listener.onComplete(list, Integer.parseInt(offset), total);
                    }
                });
            }
        }, listener);
    }

    /**
     * One page of the friends who use this app, i.e. whose Facebook id is bound to a platform
     * account; the listener gets the offset and the number of such friends.
     */
    public void facebookAuthFriendList(final String limit, final String offset,
                                       final Share.FacebookFriendListListener listener) {
        // No paging parameters are sent: one Graph request fetches the friends, and paging is done
        // below after filtering, because only the server lookup tells which friends are users.
        Bundle params = new Bundle();
        params.putString("fields", FRIEND_FIELDS);
        graph("me/friends", params, HttpMethod.GET, new Result() {
            @Override
            public void onResult(JSONObject json) {
                final List<FacebookFriend> list = friends(json.optJSONArray("data"));
                withK9ids(list, listener, new Runnable() {
                    @Override
                    public void run() {
                        List<FacebookFriend> users = new ArrayList<FacebookFriend>();
                        for (FacebookFriend friend : list) {
                            // A friend counts as a user when the lookup's data had an entry for
                            // that Facebook id; all others keep a null platform id.
                            if (friend.getK9id() != null) {
                                users.add(friend);
                            }
                        }
                        // Both ends are clamped to the list size. For example, 5 users with offset
                        // "4" and limit "10" give from 4 and to 5, one friend, while offset "8"
                        // gives an empty page. The total passed on is the count of all users, not
                        // of the page.
                        int from = Math.min(Integer.parseInt(offset), users.size());
                        int to = Math.min(from + Integer.parseInt(limit), users.size());
                        // The page is copied into a new list, so the listener gets a list
                        // independent of users.
                        listener.onComplete(new ArrayList<FacebookFriend>(users.subList(from, to)),
                                Integer.parseInt(offset), users.size());
                    }
                });
            }
        }, listener);
    }

    /**
     * Passes no friend listener to graph, so a failed request reaches this Result's onError and
     * from there the listener.
     */
    public void getCurrentFacebookRequestList(final Share.FacebookGetRequestListListener listener) {
        // Each entry of data becomes a FacebookRequestItem; a missing data array gives an empty
        // list.
        graph("me/apprequests", null, HttpMethod.GET, new Result() {
            @Override
            public void onResult(JSONObject json) {
                List<FacebookRequestItem> list = new ArrayList<FacebookRequestItem>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    list.add(new FacebookRequestItem(data.optJSONObject(i)));
                }
                listener.onComplete(list);
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        }, null);
    }

    public void deleteFacebookRequestById(String requestId, final Share.FacebookDeleteRequestListener listener) {
        // The request id is the whole Graph path, and any answer with a JSON body counts as
        // deleted, whatever it holds.
        graph(requestId, null, HttpMethod.DELETE, new Result() {
            @Override
            public void onResult(JSONObject json) {
                listener.onComplete();
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        }, null);
    }

    public void getFacebookRequestDetailById(String requestId, final Share.FacebookGetRequestDetailListener listener) {
        // The whole answer object is handed to FacebookRequestItem.
        graph(requestId, null, HttpMethod.GET, new Result() {
            @Override
            public void onResult(JSONObject json) {
                listener.onComplete(new FacebookRequestItem(json));
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        }, null);
    }

    /** Where a Graph answer goes. */
    private abstract static class Result {
        /**
         * Called only with a non-null JSON body.
         */
        abstract void onResult(JSONObject json);

        /**
         * Does nothing by default; the friend-list results leave it that way, because graph sends
         * their failures to the friend listener instead.
         */
        void onError(Error error) {
        }
    }

    /**
     * Runs a Graph request with the current token; a failed one goes to the friend listener when
     * one is given, else to the result's onError.
     */
    private void graph(String path, Bundle params, HttpMethod method, final Result result,
                       final Share.FacebookFriendListListener friendListener) {
        // The outcome is judged only by whether a JSON body came back; an answer without one takes
        // the error path with code -3 and the fixed text "null response".
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, method, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response != null && response.getJSONObject() != null) {
                    result.onResult(response.getJSONObject());
                } else if (friendListener != null) {
                    friendListener.onError(new Error(-3, "null response"));
                } else {
                    result.onError(new Error(-3, "null response"));
                }
            }
        }).executeAsync();
    }

    /**
     * Builds one FacebookFriend per entry, in Graph order, reading missing fields as "" through
     * optString; a null array gives an empty list.
     */
    private static List<FacebookFriend> friends(JSONArray data) {
        List<FacebookFriend> list = new ArrayList<FacebookFriend>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            FacebookFriend friend = new FacebookFriend();
            friend.setId(json.optString("id"));
            friend.setName(json.optString("name"));
            friend.setPicture(json.optString("picture"));
            friend.setLink(json.optString("link"));
            friend.setGender(json.optString("gender"));
            friend.setFirst_name(json.optString("first_name"));
            friend.setLast_name(json.optString("last_name"));
            friend.setMiddle_name(json.optString("middle_name"));
            list.add(friend);
        }
        return list;
    }

    /** Sets each friend's platform id from the server's lookup, then hands the list on. */
    private static void withK9ids(final List<FacebookFriend> list, final Share.FacebookFriendListListener listener,
                                  final Runnable then) {
        // The ids are sent in list order; an empty friend list still makes the lookup call.
        ArrayList<String> ids = new ArrayList<String>();
        for (FacebookFriend friend : list) {
            ids.add(friend.getId());
        }
        FaceBookID2Kick9ID.getK9IdsFromFacebookIds(ids, new Share.FindKick9IDsFromFaceBookIDsListener() {
            @Override
            public void onComplete(String friendInfo) {
                JSONObject data;
                try {
                    // The answer must be a JSON object with an object under "data"; anything else,
                    // including text that is not JSON, becomes error -2, and then is not run.
                    data = new JSONObject(friendInfo).getJSONObject("data");
                } catch (Exception e) {
                    listener.onError(new Error(-2, "Json Exception"));
                    return;
                }
                for (FacebookFriend friend : list) {
                    // data maps a Facebook id to a platform id; a friend missing from it gets
                    // null, which is how facebookAuthFriendList tells users apart.
                    friend.setK9id(data.has(friend.getId()) ? data.optString(friend.getId()) : null);
                }
                // Runs only after every friend's platform id is set, so the listener always sees
                // the filled-in list.
                then.run();
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        });
    }
}
