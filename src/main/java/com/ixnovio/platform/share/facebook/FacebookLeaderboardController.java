/*
 * Posts a player's score to the Graph API "/me/scores" edge and reads the app's "/{appid}/scores"
 * leaderboard, reporting results through listeners. setLeaderboardScore checks the configured app
 * id, the score and the current access token. It then either posts directly, or first requests the
 * "publish_actions" permission and posts from the login callback. Posting results go to the static
 * Share.facebookSetLeaderboardScoreListener, while reads report to the listener passed in. Both
 * requests run asynchronously, so every outcome arrives later through callbacks.
 */
package com.ixnovio.platform.share.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FacebookScoreItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookLeaderboardController {


    private static final String TAG = "FacebookLeaderboardController";

    /**
     * Created lazily by getInstance and returned again by later calls.
     */
    private static FacebookLeaderboardController instance;

    /**
     * Null until setLeaderboardScore has to ask for the publish permission, and each such request
     * replaces it. With the Facebook SDK, the login result reaches the registered callback only
     * once the activity's onActivityResult is forwarded to this manager.
     */
    private CallbackManager callbackManager;

    public static synchronized FacebookLeaderboardController getInstance(){
        if(instance == null){
            instance = new FacebookLeaderboardController();
        }
        return instance;
    }

    public CallbackManager getCallbackManager(){
        return this.callbackManager;
    }

    /**
     * Failures found before any request are reported with code -1005 to
     * Share.facebookSetLeaderboardScoreListener, and are dropped if no listener is set. The
     * activity is finished when there is no token and after a direct post, but it is left open on
     * the login path while the permission request runs.
     */
    public void setLeaderboardScore(Activity activity,final String score){
        KLog.d(TAG,"setLeaderboardScore");

        // The app id is only checked for presence here; the post targets "/me/scores" and does not
        // use it.
        final String appid = KNPlatformResource.getInstance().getString(activity,"k9_facebook_login_appid");
        if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(score)){
            Error err = new Error();
            err.setCode(-1005);
            err.setMessage("facebook appid or score is null");
            if(Share.facebookSetLeaderboardScoreListener != null){
                Share.facebookSetLeaderboardScoreListener.onError(err);
            }
            return;
        }

        // Without a logged-in user there is nothing to post with, so the caller's activity is
        // closed before the error is reported.
        if(AccessToken.getCurrentAccessToken()==null){
            activity.finish();
            Error err = new Error();
            err.setCode(-1005);
            err.setMessage("facebook accesstoken is null");
            if(Share.facebookSetLeaderboardScoreListener != null){
                Share.facebookSetLeaderboardScoreListener.onError(err);
            }
            return;
        }


        // If the token lacks "publish_actions", a login asking for it is started and this call
        // returns, leaving the post to onSuccess.
        if(!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
            // A fresh manager is made for each request. Registering after the login has started
            // still works because the result comes back later through the activity result.
            this.callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    KLog.d(TAG,"logInWithPublishPermissions onSuccess");
                    doSetLeaderboardScore(score);
                }

                @Override
                public void onCancel() {
                    Error err = new Error();
                    err.setCode(-1005);
                    err.setMessage("facebook canceled");
                    if(Share.facebookSetLeaderboardScoreListener != null){
                        Share.facebookSetLeaderboardScoreListener.onError(err);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    Error err = new Error();
                    err.setCode(-1005);
                    err.setMessage(error.toString());
                    if(Share.facebookSetLeaderboardScoreListener != null){
                        Share.facebookSetLeaderboardScoreListener.onError(err);
                    }
                }
            });
            return;
        }
        // The post is asynchronous, so finishing the activity here does not wait for its result.
        doSetLeaderboardScore(score);
        activity.finish();

    }


    /**
     * Any response carrying a JSON object counts as success and calls onComplete, and its content
     * is not examined. A null response, or one without a JSON body, reports code -3 with "null
     * response".
     */
    private void doSetLeaderboardScore(String score){
        KLog.d(TAG,"doSetLeaderboardScore");
        Bundle params = new Bundle();
        params.putString("score", score);
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/scores", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(response!=null){
                    KLog.d(TAG,response.toString());
                    if(response.getJSONObject()!=null){
                        if(Share.facebookSetLeaderboardScoreListener != null){
                            Share.facebookSetLeaderboardScoreListener.onComplete();
                        }
                    }else{
                        Error err = new Error();
                        err.setCode(-3);
                        err.setMessage("null response");
                        if(Share.facebookSetLeaderboardScoreListener != null){
                            Share.facebookSetLeaderboardScoreListener.onError(err);
                        }
                    }
                }else{
                    Error err = new Error();
                    err.setCode(-3);
                    err.setMessage("null response");
                    if(Share.facebookSetLeaderboardScoreListener != null){
                        Share.facebookSetLeaderboardScoreListener.onError(err);
                    }
                }
            }
        });
        graphRequest.executeAsync();
    }

    /**
     * The current token is passed as is and is not checked here. Unlike setLeaderboardScore,
     * errors go to the listener argument, which is called without a null check.
     */
    public void getLeaderboardScores(Activity activity, final Share.FacebookGetLeaderboardScoresListener facebookGetLeaderboardScoresListener){

        KLog.d(TAG,"getLeaderboardScores");

        final String appid = KNPlatformResource.getInstance().getString(activity,"k9_facebook_login_appid");
        if(TextUtils.isEmpty(appid)){
            Error err = new Error();
            err.setCode(-1005);
            err.setMessage("appid is null");
            facebookGetLeaderboardScoresListener.onError(err);
            return;
        }

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/"+appid +"/scores", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(response!=null){
                    KLog.d(TAG,response.toString());
                    if(response.getJSONObject()!=null){

                        // Each element of "data" becomes one item, in the order returned. An empty
                        // array gives an empty list, which is still passed to onComplete.
                        List<FacebookScoreItem> leaderboardList = new ArrayList<FacebookScoreItem>();
                        try{
                            // If "data" is missing or cannot be parsed, the listener gets an error.
                            JSONArray data  = response.getJSONObject().getJSONArray("data");
                            for(int i=0;i<data.length();i++){
                                FacebookScoreItem scoreItem = new FacebookScoreItem();
                                // The test looks for "user" anywhere in the element's JSON text,
                                // not only as a key. Items that fail it keep name and id unset but
                                // are still added.
                                if(data.getJSONObject(i).toString().contains("user")){
                                    scoreItem.setName(data.getJSONObject(i).optJSONObject("user").optString("name"));
                                    scoreItem.setId(data.getJSONObject(i).optJSONObject("user").optString("id"));
                                }
                                if(data.getJSONObject(i).toString().contains("score")){
                                    scoreItem.setScore(data.getJSONObject(i).optString("score"));
                                }
                                leaderboardList.add(scoreItem);
                            }
                            facebookGetLeaderboardScoresListener.onComplete(leaderboardList);
                        }catch (JSONException e){
                            e.printStackTrace();
                            Error err = new Error();
                            err.setCode(-3);
                            err.setMessage(e.getMessage());
                            facebookGetLeaderboardScoresListener.onError(err);
                        }

                    }else{
                        Error err = new Error();
                        err.setCode(-3);
                        err.setMessage("null response");
                        facebookGetLeaderboardScoresListener.onError(err);
                    }
                }else{
                    Error err = new Error();
                    err.setCode(-3);
                    err.setMessage("null response");
                    facebookGetLeaderboardScoresListener.onError(err);
                }
            }
        });
        graphRequest.executeAsync();

    }
}
