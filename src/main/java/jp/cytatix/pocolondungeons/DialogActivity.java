/*
 * Shows one alert, drawn over the lock screen, with the text from the launching intent's "message"
 * extra, then either brings up MainActivity or ends the whole process. onCreate wakes the screen,
 * requests dialog 0 (built by onCreateDialog) and schedules a 13-second timeout. The timeout and
 * the two button listeners share m_isAct as a one-shot guard. All three run on the main thread, so
 * they never race. Choosing "起動する" sets the guard without finishing, so the timeout no longer
 * exits the process.
 */
package jp.cytatix.pocolondungeons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.ixnovio.platform.sdk.R;

public class DialogActivity extends Activity {
    /**
     * 起動処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	    // スクリーンロック解除
		Window window = getWindow();
		// FLAG_SHOW_WHEN_LOCKED lets this window appear above the keyguard, and
		// FLAG_TURN_SCREEN_ON wakes the display when it is shown.
		window.addFlags(
		                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
		                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	
	    // ダイアログ表示
		showDialog(0);

		// 13秒後に終了処理を呼ぶ
		Handler handler = new Handler();
		Runnable runnable = new Runnable(){
			@Override
			public void run(){
				// The first of the timeout or either button wins and the others do nothing.
				if (!m_isAct)
				{
					m_isAct = true;
					try {
						// dismissDialog throws IllegalArgumentException if dialog 0 was never
						// shown; catching it lets finish and exit still run.
						DialogActivity.this.dismissDialog(0);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					finish();
					
					// プロセス強制終了
					System.exit(0);
				}
			}
		};
		// 13*1000 = 13000 ms. The Handler is created in onCreate on the main thread, so the
		// runnable runs on the same looper as the click listeners.
		handler.postDelayed(runnable, 13*1000);
	}
	
	/**
	 * ダイアログの作成 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		
		switch (id) {
		case 0:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setIcon(com.ixnovio.platform.sdk.R.drawable.icon);
			alertDialogBuilder.setTitle(us.ixnovio.k3000000025.c3101000001.R.string.app_long_name);
	
			Intent intent = getIntent();
			// This extra is the dialog body; the sender must put it under the key "message".
			String message =  intent.getStringExtra("message");
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setNegativeButton("起動する",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!m_isAct)
							{
								m_isAct = true;
								// Asks the system to dismiss a non-secure keyguard so the activity
								// started next can be seen.
								DialogActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					
								Intent i = new Intent(getApplicationContext(), MainActivity.class);
								// NEW_TASK is needed because the intent is built on the
								// application context. CLEAR_TOP reuses an existing MainActivity
								// and removes activities above it.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								DialogActivity.this.startActivity(i);
							}
						}
					});
			alertDialogBuilder.setPositiveButton("閉じる",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if (!m_isAct)
							{
								m_isAct = true;
								
								try {
									DialogActivity.this.dismissDialog(0);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}
								finish();
								
								// プロセス強制終了
								System.exit(0);
							}
						}
					});
			
			alertDialog  = alertDialogBuilder.create();
			break;
		}
		// Any id other than 0 gets null.
		return alertDialog;
	}
	
	/**
	 * Set by whichever of the timeout or a button acts first, and never reset.
	 */
	private boolean m_isAct = false;
}
