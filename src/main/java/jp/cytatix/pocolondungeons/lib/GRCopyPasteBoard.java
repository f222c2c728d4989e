/*
 * Puts a plain-text string on the system clipboard, using the newer ClipboardManager on API 11 and
 * above and the older text ClipboardManager below that. init must run before copy, because it
 * fills the one static manager that copy uses; the other manager stays null.
 */
package jp.cytatix.pocolondungeons.lib;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import jp.cytatix.pocolondungeons.MainActivity;

public class GRCopyPasteBoard {

    /**
     * HONEYCOMB is API 11, and init and copy compare against the same boundary so they always pick
     * the same manager.
     */
    static private final int CLIPBOARD_BOARDER = Build.VERSION_CODES.HONEYCOMB; // 3.0以降かどうかの境界線

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static private ClipboardManager _clipboard;

    @SuppressWarnings("deprecation")
    static private android.text.ClipboardManager _clipboardOld;

    /**
     * 初期化
     */
    static public void init(Context context) {
        if (MainActivity.getAPILevel() >= CLIPBOARD_BOARDER) {
            _clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        } else {
            _clipboardOld = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    /**
     * クリップボードにコピーする
     */
    static public void copy(String id) {
        if (MainActivity.getAPILevel() >= CLIPBOARD_BOARDER) {
			copy_api11(id);
		} else {
			_clipboardOld.setText(id);
		}
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void copy_api11(String id) {
        // Builds a single-item clip labelled "data" with the plain-text MIME type; setPrimaryClip
        // replaces whatever the clipboard held.
        ClipData.Item clipItem = new ClipData.Item(id);
        String[] clipDesc = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData clip = new ClipData(
                "data",
                clipDesc,
                clipItem
        );
        _clipboard.setPrimaryClip(clip);
    }
}
