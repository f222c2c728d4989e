/*
 * Polls the platform server every 300 seconds for the logged-in user's message counts, feature
 * flags, ad data and activity list. schedulePollAd starts or replaces a Timer whose task calls
 * pull and then pullActivity; each builds a GET request from the user id (and for pull the login
 * token) saved in preferences at login, and hands it to the shared Volley queue. Replies are
 * written to preferences and VariableManager, registered listeners are told about new messages,
 * and the floating dashboard button is hidden and shown again when it is on. clear or
 * schedulePollAd(true) stops the timer.
 */
package com.ixnovio.platform.poll;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.ad.AdManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.api.dashboard.Kick9PlantformFloatMenu;
import com.ixnovio.platform.dashboard.home.GetActivityRequestModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Single shared instance holding the poll timer and the last stored activity reply.
 */
public class PullManager {

    private static PullManager instance;
    /**
     * Poll interval in seconds; schedulePollAd multiplies by 1000, giving 300000 ms (5 minutes).
     */
    private final static long expireTime = 300;
    /**
     * Static; set to true only by clear. The schedulePollAd parameter of the same name shadows it
     * and never changes it.
     */
    private static boolean isStop = false;
    private static final String TAG = "PullManager";

    /**
     * Activity reply loaded from preferences before each activity request, compared with the new
     * reply so unchanged data is skipped.
     */
    private String localGetActivityResponse;
    /**
     * Non-daemon timer thread.
     */
    private Timer timer = new Timer(false);

    private PullManager() {}

    public static synchronized PullManager getInstance() {
        if (null == instance) {
            instance = new PullManager();
        }
        return instance;
    }

    public boolean getIsStop() {
        return isStop;
    }

    /**
     * Requests message counts, flags and ad data for the saved user; the reply is handled in the
     * listener below.
     */
    private void pull() {
        PullRequestModel model = new PullRequestModel();
        model.setBasicParams();
        // Defaults to empty strings when no login has been saved.
        String uid = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "user_id", "");
        String token = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "login_token", "");
        model.setUid(uid);
        model.setToken(token);

        KLog.d(TAG, model.toUrl());
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        Map<String, String> headers = new HashMap<String, String>();
        final CustomVolleyRequest customVolleyRequest = new CustomVolleyRequest(model.toUrl(), headers, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.d(TAG, response.toString());
                // Unlike the login reply, the error code sits at the top level of this response.
                if (response.has("error")) {
                    int error = response.optInt("error");

                    if (error == 0) {
                        //读取消息提醒状态，将其保存
                        if (response.has("sys_msg_count") && response.has("cs_msg_count")) {
                            // Counts arrive as strings; parseLong throws if either is not numeric,
                            // ending the handling of this reply.
                            long sysMsgNum = Long.parseLong(response.optString("sys_msg_count"));
                            long csMsgNum = Long.parseLong(response.optString("cs_msg_count"));

                            // A zero count leaves the previously stored system message count and
                            // listener state untouched.
                            if (sysMsgNum > 0) {
                                VariableManager.getInstance().setMsgNum(sysMsgNum);
                                if (KNPlatformListener.getInstance().getPlatformSystemMessageCallback() != null) {
                                    KNPlatformListener.getInstance().getPlatformSystemMessageCallback().
                                            onNewSystemMessages(sysMsgNum);
                                }

                            }

                            if (csMsgNum > 0) {
                                //if new customer service message coming
                                VariableManager.getInstance().setCsNum(csMsgNum);
                                if (KNPlatformListener.getInstance().getPlatformCustomServiceCallback() != null) {
                                    KNPlatformListener.getInstance().getPlatformCustomServiceCallback().
                                            onNewCustomeServiceMessages(csMsgNum);
                                }
                                // Example: csMsgNum 3 stores cseventnum 3, cseventtag "1",
                                // cseventstatus 0; csMsgNum 0 stores 0, "-1", -1 in the else
                                // branch.
                                PreferenceUtils.saveInt(activity, "cseventnum", (int) csMsgNum);
                                PreferenceUtils.saveString(activity, "cseventtag", "1");
                                PreferenceUtils.saveInt(activity, "cseventstatus", 0);
                            } else {
                                PreferenceUtils.saveInt(activity, "cseventnum", 0);
                                PreferenceUtils.saveString(activity, "cseventtag", "-1");
                                PreferenceUtils.saveInt(activity, "cseventstatus", -1);
                            }

                            // menushow 1 means the floating button is on; it is hidden and shown
                            // again after the new counts are saved.
                            if (PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "menushow", 0) == 1) {
                                Kick9PlantformFloatMenu.hideDashboardButton();
                                Kick9PlantformFloatMenu.showDashboardButton();
                            }
                        }
                        // Game center and tool set flags are stored as ints under their own
                        // preference keys.
                        if( response.has("gamelist_status") ){
                            int game = response.optInt("gamelist_status");
                            PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity().getApplicationContext(), "game_center_is_hide", game);
                        }
                        if( response.has("toolset_status") ){
                            int tool = response.optInt("toolset_status");
                            PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity().getApplicationContext(), "tool_set_is_hide", tool);
                        }
                        if(response.has("cs_info")){
                            response.optJSONObject("cs_info");
                            VariableManager.getInstance().setCsType(0);
                        }

                        //获取广告的接口
                        if (response.has("xp")) {
                            final JSONObject xp = response.optJSONObject("xp");

                            // The ad fetch runs on its own thread rather than in the response
                            // listener.
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    AdManager.getInstance().getAd(xp);
                                }
                            });
                            thread.start();
                        }
                    }
                }
            }
        }, errorListener);

        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(customVolleyRequest);
        mQueue.start();
    }

    /**
     * true cancels the timer and drops it; false cancels any running timer and starts a new one,
     * because a cancelled Timer cannot be scheduled again.
     */
    public void schedulePollAd(boolean isStop) {
        if (isStop) {
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
        }else {
            long pollDelayed= expireTime * 1000;
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer(false);
            // First run is immediate (delay 0), then every 300000 ms; with fixed-rate scheduling,
            // late runs are followed by catch-up runs.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Both calls only enqueue requests, so they return quickly and replies arrive
                    // later through the queue.
                    pull();
                    //获取活动界面的Model
                    pullActivity();
                }
            }, 0, pollDelayed);
        }
    }

    /**
     * Stops polling and marks it stopped; if no timer exists, isStop is left unchanged.
     */
    public void clear() {
        if (null != timer) {
            timer.cancel();
            timer = null;
            isStop = true;
        }
    }

    /**
     * Requests the activity list for the saved user and stores it only when it differs from the
     * stored copy.
     */
    private void pullActivity(){
        GetActivityRequestModel model = new GetActivityRequestModel();

        model.setBasicParams();

        final String uid = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "user_id", "");

        model.setUid(uid);
        KLog.d(TAG, model.toUrl());
        // The stored reply is kept in preferences under the request model's path.
        localGetActivityResponse = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), model.getPath(), "");
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.d(TAG,"get activity onError");
                error.printStackTrace();
            }
        };

        Map<String, String> headers = new HashMap<String, String>();
        final CustomVolleyRequest customVolleyRequest = new CustomVolleyRequest(model.toUrl(), headers, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.d(TAG,"get activity="+response.toString());
                //如果本地的获取活动界面的响应不等于服务端的响应，则存储并使用
                if(!localGetActivityResponse.equals(response.toString())){
                    if (response.has("error")) {
                        int error = response.optInt("error");

                        if(error == 0){
                            final Activity activity = KNPlatform.getInstance().getRootActivity();

                            // A fresh model supplies the same path key used when the stored reply
                            // was loaded.
                            PreferenceUtils.saveString(activity, new GetActivityRequestModel().getPath(), response.toString());


                            if (response.has("data")) {
                                JSONObject dataJson = response.optJSONObject("data");

                                if (dataJson.has("unread_num")) {
                                    int unread_num = dataJson.optInt("unread_num");

                                    PreferenceUtils.saveInt(activity, "activityeventnum", unread_num);

                                    if(dataJson.has("status")){
                                        // Example: unread_num 2 with status 1 stores
                                        // activityeventnum 2, tag "1", status 1; unread_num 0
                                        // stores tag "-1" and status -1.
                                        if (unread_num > 0) {
                                            //if new activity message coming
                                            PreferenceUtils.saveString(activity, "activityeventtag", "1");

                                            PreferenceUtils.saveInt(activity, "activityeventstatus", dataJson.optInt("status"));
                                        } else {

                                            PreferenceUtils.saveString(activity, "activityeventtag", "-1");

                                            PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
                                        }
                                    }else {
                                        // Without status, only the status is reset; the tag keeps
                                        // its previous value.
                                        PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
                                    }
                                } else {
                                    // Without unread_num, the count, tag and status are all reset.
                                    PreferenceUtils.saveInt(activity, "activityeventnum", 0);
                                    PreferenceUtils.saveString(activity, "activityeventtag", "-1");
                                    PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
                                }

                                // Same button refresh as in pull, after the activity values are
                                // saved.
                                if (PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "menushow", 0) == 1) {
                                    Kick9PlantformFloatMenu.hideDashboardButton();
                                    Kick9PlantformFloatMenu.showDashboardButton();
                                }
                            }



                        }


                    }
                }

            }
        }, errorListener);

        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(customVolleyRequest);
        mQueue.start();
    }


}
