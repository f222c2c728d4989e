/*
 * Activity that plays one video from the app's raw resources, named by the VIDEO_NAME extra, on a
 * black centered layout, and closes itself when playback completes. onCreate builds the layout
 * with a VideoView, turns the name into a raw resource URI and sets it as the path. Playback
 * starts only when the prepared listener fires.
 */
package jp.cytatix.pocolondungeons.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

/*
 * ロゴムービーを再生するためのActivity
 */
public class GRVideoActivity extends Activity{

	/**
	 * Kept as a field because both listeners below call it.
	 */
	VideoView video;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトルが出てくるのを防ぐ処理
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//レイアウト適用
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.BLACK);
		rl.setGravity(Gravity.CENTER);
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(layout);
		setContentView(rl);

		//動画用のView一つ用意
		video = new VideoView(this);
		video.requestFocus();
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		video.setLayoutParams(params);
		rl.addView(video);

		//呼び出し元からファイル名を取得
		Intent intent = getIntent();
		// The name must contain a dot, and the part before the first dot is the resource name, so
		// "logo.mp4" becomes "logo". Without a dot indexOf returns -1 and substring throws.
		String filename = intent.getStringExtra("VIDEO_NAME");

		//拡張子を削除
		int idx = filename.indexOf(".");
		filename = filename.substring(0, idx);
		// getIdentifier returns 0 when no raw resource has that name, which gives a URI ending in
		// "/0".
		int fileid = getResources().getIdentifier(filename, "raw", getPackageName());
		String uripath = "android.resource://" + getPackageName() + "/" + fileid;

		//動画再生
		video.setVideoPath(uripath);
		Log.d("video","uripath:"+uripath);

		//動画再生準備完了したことを通知
		video.setOnPreparedListener(new OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mp) {
				Log.d("video","video start");
				//動画再生開始
				video.start();
			}
		});

		//動画再生完了通知
		video.setOnCompletionListener(new OnCompletionListener() {
			// On completion the view turns white and the activity finishes, returning control to
			// the activity that started it.
			@Override public void onCompletion(MediaPlayer mp) {
				Log.d("video","video finish");
				//背景色を白に戻す、次のActivityに迷惑をかけないため
				video.setBackgroundColor(Color.WHITE);
				//動画再生完了,Activityの閉じる
				finish();
			}
		});
	}

	@Override public void onDestroy(){
		super.onDestroy();
	}

	private native int videoFinish();
}
