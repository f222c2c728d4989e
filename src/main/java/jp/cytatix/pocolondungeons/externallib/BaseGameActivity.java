/*
 * Keeps one Google API client running while the activity is visible. The client is built in
 * onCreate with this activity as both its connection and its failure listener, then connected on
 * every onStart and disconnected on every onStop. A successful connection is reported as sign-in
 * success and any connection failure as sign-in failure, and subclasses react through the two
 * abstract methods.
 */
package jp.cytatix.pocolondungeons.externallib;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base activity for a game that signs in to Google Play Games: connects on start, disconnects on stop,
 * and reports the outcome through onSignInSucceeded and onSignInFailed.
 */
public abstract class BaseGameActivity extends Cocos2dxActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/** Request code of the achievements screen. */
	public static final int RC_UNUSED = 5001;

	/**
	 * Null until onCreate; every method here except isSignedIn uses it without a null check.
	 */
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	protected GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	protected boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	protected void beginUserInitiatedSignIn() {
		mGoogleApiClient.connect();
	}

	protected void signOut() {
		mGoogleApiClient.disconnect();
	}

	protected void onShowAchievementsRequested() {
		startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is reopened at once, so onSignInSucceeded can fire again after
		// each recovery.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The ConnectionResult is dropped here, so subclasses learn only that sign-in failed, not
		// why.
		onSignInFailed();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
