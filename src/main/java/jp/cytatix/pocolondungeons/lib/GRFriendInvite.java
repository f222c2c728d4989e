/*
 * Sends an invite message over a channel chosen by an index into a fixed table. Index 0 hands the
 * message to MainActivity.sendMail. Any other index passes that row's URL and package name, plus
 * the message, to MainActivity.sendMessage. For index 2 the message is URL-encoded and appended to
 * the URL first.
 */
package jp.cytatix.pocolondungeons.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.cytatix.pocolondungeons.MainActivity;

/**
 * 友達招待
 */
public class GRFriendInvite {

	private static final int SMS = 0;
	private static final int INSTALLED = 1;
	private static final int NOT_INSTALLED = 0;
	private static final int TWITTER = 2;

	/*
	 * 配列定義
	 *  [][0] -> google_play_url, openURL
	 *  [][1] -> packageName
	 */
	private static final String APP_PATH[][] = {
		//SMS                            0
		{"mailto:", "mailto:"},
		//LINE                           1
		{"https://play.google.com/store/apps/details?id=jp.naver.line.android&hl=ja", "jp.naver.line.android"},
		//twitter                        2
		{"https://twitter.com/intent/tweet?text=", "twitter"},
		//pocolondungeons                3
		{"https://play.google.com/store/apps/details?id=jp.cytatix.pocolondungeons&hl=ja", "pocolondungeons"}
	};

	/**
	 * アプリが存在した場合は対応のアプリが起動されるようになる
	 * @param appId 配列対応ID
	 */
	static public void sendInviteMessage(int appId, String message){

		//SMS
		if(appId == SMS){
			MainActivity.sendMail(message);

		//その他
		} else {

			//TWITTER
			if(appId == TWITTER){
				//URLエンコード処理
				try {
					// UTF-8 is a charset every Java platform must support, so the catch branch is
					// not expected to run. The unencoded message is passed as well.
					MainActivity.sendMessage(APP_PATH[appId][0] + URLEncoder.encode(message, "UTF-8"), APP_PATH[appId][1], message);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				// An appId outside 0..3 throws ArrayIndexOutOfBoundsException at this table
				// lookup.
				MainActivity.sendMessage(APP_PATH[appId][0], APP_PATH[appId][1], message);
			}

		}
	}
}
