/*
 * Fetches the cross-promotion list with Volley, filters it, and then shows the promotions, skips
 * straight to pre-login, or asks for a retry. A call to getCrossPromotionAnnounce stores the
 * activity and, for non-async logins, the handler in the singleton, builds the signed URL and
 * queues the request. The response goes through parseCrossPromotionResponse, and failures go
 * through the dispatcheCrossPromotionError overloads, which read that stored state. In non-async
 * mode every outcome reaches the login activity as a handler message. In async mode the controller
 * itself opens a CrossPromotionDialog or calls PreLoginController with a null handler.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionController {

    private CrossPromotionModel model;

    private static final String TAG = "CrossPromotionController";
    /**
     * Lazily created in getInstance; synchronized so that two threads cannot each create one.
     */
    private static CrossPromotionController instance = null;
    private Handler handler;
    private Activity activity;
    public CrossPromotionDialog crossPromotionDialog;
    /**
     * Holds the raw "list" value of the last accepted response; it is only read inside
     * parseCrossPromotionResponse.
     */
    private Object list;
    
    private CrossPromotionController() {  
    }

    public synchronized static CrossPromotionController getInstance() {  
        if (instance == null) {  
            instance = new CrossPromotionController();  
        }  
        return instance;  
    }

    /**
     * 交叉推广公告
     * @param activity
     * @param pfHandler
     * @param isAsyncLogin 是否为异步登录
     */
    public void getCrossPromotionAnnounce(final Activity activity, final Handler pfHandler,final boolean isAsyncLogin){
        KLog.d(TAG, "getCrossPromotionAnnounce");
        // Kept for the response callbacks, which use it for preference reads and writes and as the
        // dialog's context.
        this.activity = activity;
        //非异步登录
        if (pfHandler != null && !isAsyncLogin) {
            // Async calls leave the previously stored handler in place, and the async dialog later
            // receives that older handler.
            handler = pfHandler;
        }
        // A fresh model per call, so parameters from an earlier request are not reused.
        model = new CrossPromotionModel();
        model.setBasicParams();
        model.setPackageName(KNPlatform.getInstance().getPackageName());
        // toUrl recomputes the signature through calcSig on every call, so this log line and the
        // request URL are each built separately.
        KLog.d(TAG,model.toUrl());
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {  
           @Override  
           public void onResponse(JSONObject response) {  
              KLog.d(TAG, response.toString());
              //非异步登录
              if (!isAsyncLogin) {
                  pfHandler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
              }
              parseCrossPromotionResponse(response,isAsyncLogin);
           }  
        };  
        Response.ErrorListener errorListener = new Response.ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError error) {
                //非异步登录
                if (!isAsyncLogin) {
                    pfHandler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
                    KLog.w(TAG, error.toString());
                    // A VolleyError with no networkResponse means no HTTP reply arrived, so the
                    // plain retry is offered.
                    if (error.networkResponse == null) {
                        dispatcheCrossPromotionError();
                    } else {
                        // Only HTTP 401 picks the time-retry variant; any other status code falls
                        // back to the plain retry.
                        if (error.networkResponse.statusCode == 401) {
                            dispatcheCrossPromotionError(error.networkResponse.statusCode);
                        } else {
                            dispatcheCrossPromotionError();
                        }
                    }
                } else {
                    // Async logins never show a retry; the boolean overload forwards straight to
                    // pre-login.
                    dispatcheCrossPromotionError(true);
                }
            }  
        }; 
        Map<String,String> params = new HashMap<String,String>();
        CustomVolleyRequest jsonObjRequest = new CustomVolleyRequest(model.toUrl(), params, listener, errorListener);  
        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        // The request is queued before start() so the queue has it when dispatching begins.
        mQueue.add(jsonObjRequest);
        mQueue.start();
        // The progress dialog is requested after queuing; the response and error listeners send
        // the matching hide message only for non-async logins.
        if (pfHandler != null) {
            pfHandler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG);
        }
    }

    private void parseCrossPromotionResponse(JSONObject response, boolean isAsyncLogin) {
        // A response without "list" counts as a failure and is routed by login mode.
        if(!response.has("list")){
            dispatcheCrossPromotionError(isAsyncLogin);
        }else{
            try {
                // "count" is the number of responses to skip before showing anything. spcount is a
                // persisted counter that grows by one on every accepted response. With count=2 the
                // counter reads 1 and 2 on the first two responses (skipped) and 3 on the third,
                // which shows the promotions. A missing count defaults to 0, so promotions show on
                // the first response.
                int count = response.optInt("count", 0);
                int spcount = PreferenceUtils.loadInt(activity, "cpcount", 0);
                KLog.d(TAG, "count="+count+",spcount="+spcount);
                spcount++;//保存当前次
                PreferenceUtils.saveInt(activity, "cpcount", spcount);
                if (spcount > count) {
                    list = response.get("list");
                    ArrayList<String> proList = new ArrayList<String>();
                    if (list != null) {
                        JSONArray arr = (JSONArray)list;
                        int len = arr.length();
                        JSONObject temp = null;
                		String tempStr = "";
                		JSONObject json = null;
                        // Keeps only entries with status 1 whose image URL does not map, in
                        // preferences, to today's date. CrossPromotionView saves that date when
                        // the user ticks "no prompt today". Each entry is re-serialized as a JSON
                        // string because the Bundle carries a string list.
                        for (int i = 0; i < len; i++) {
                            temp = arr.optJSONObject(i);
                            if (temp.optInt("status") == 1) {
                                tempStr = temp.optString("image");
                                //今天未选择不再提示
                                if (!AppHelper.formatDate().equals(PreferenceUtils.loadString(activity, tempStr, ""))) {
                                    json = new JSONObject();
                                    json.put("title", temp.optString("title"));
                                    json.put("image", tempStr);
                                    json.put("type", temp.optInt("type"));
                                    json.put("url", temp.optString("url"));
                                    proList.add(json.toString());
                                }
                            }
                        }
                    }
                    Bundle bundle = new Bundle();
                    //非异步登录
                    if (!isAsyncLogin) {
                        // When every entry was filtered out, the flow moves on to the pre-login
                        // request as if nothing were configured.
                        if (proList.size() == 0) {
                            handler.sendEmptyMessage(KNPlatformLoginActivity.DO_PRELOGIN_REUEST);
                        } else {
                            // The filtered entries travel under the key "cp" with
                            // SHOW_CROSS_PROMOTION.
                            bundle.putStringArrayList("cp", proList);
                            Message msg = handler.obtainMessage();
                            msg.what = KNPlatformLoginActivity.SHOW_CROSS_PROMOTION;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } else { //异步登录
                        if (proList.size() == 0) {
                            PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(), null,true);
                        } else {
                            // Each login gets its own dialog, as the last one was dismissed. It
                            // receives the stored handler field, not pfHandler.
                            crossPromotionDialog = new CrossPromotionDialog(activity,handler);
                            crossPromotionDialog.show();
                            crossPromotionDialog.showCrossPromotionView(proList,isAsyncLogin);
                        }
                    }
                } else {
                  //非异步登录
                    if (!isAsyncLogin) {
                        handler.sendEmptyMessage(KNPlatformLoginActivity.DO_PRELOGIN_REUEST);
                    } else {
                        //异步登录
                        PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(), null,true);
                    }
                }
            } catch (JSONException e) {
                // A JSON failure while reading or rebuilding entries is handled like a failed
                // request.
                dispatcheCrossPromotionError(isAsyncLogin);
                e.printStackTrace();
            }
        }
    }

    /**
     * Async login has no handler to tell, so it goes on to the pre-login as with nothing to show.
     */
    private void dispatcheCrossPromotionError(boolean isAsyncLogin){
        // Non-async errors fall through to the handler-based retry overload.
        if (isAsyncLogin) {
            PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(), null,true);
        } else {
            dispatcheCrossPromotionError();
        }
    }

    private void dispatcheCrossPromotionError(){
        // arg1 = TYPE_CROSS_PROMOTION tells the receiver which request to retry; this uses the
        // stored handler field, not the callback's pfHandler.
        Message msg = handler.obtainMessage(KNPlatformLoginActivity.SHOW_RETRY);
        msg.arg1 = KNPlatformLoginActivity.TYPE_CROSS_PROMOTION;//异步请求错误码
        handler.sendMessage(msg);
    }
    
    private void dispatcheCrossPromotionError(int status_code){
        // The same message as the plain retry except for its what code, SHOW_TIME_RETRY.
        Message msg = handler.obtainMessage(KNPlatformLoginActivity.SHOW_TIME_RETRY);
        msg.arg1 = KNPlatformLoginActivity.TYPE_CROSS_PROMOTION;//异步请求错误码
        handler.sendMessage(msg);
    }
}
