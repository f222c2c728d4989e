/*
 * Runs AES in CBC mode with PKCS5 padding over a byte array, encrypting when encMode is 0 and
 * decrypting for any other value. A String overload turns its arguments into bytes and calls the
 * byte version. In debug-test builds the byte version first logs the mode, the key and the IV in
 * hex.
 */
package jp.cytatix.pocolondungeons.lib;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.cytatix.pocolondungeons.GRUtility;

/**
 * 暗号化復号クラス
 */
public class GRCipher {

	/**
	 * keyCode must have an AES key length and ivCode 16 bytes. Otherwise init throws inside the
	 * try, and the one-byte placeholder array is returned.
	 */
	static public byte[] crypt(int encMode, byte[] strData, byte[] keyCode, byte[] ivCode) {

		if (GRUtility.isBuildModeDebugTest()) {
            String encModeStr;
            encModeStr = (encMode == 0) ? "encrypt" : "decrypt";
			String keyStr = "";
			for(int i=0;i<keyCode.length;i++){
				// toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and only
				// the last two digits are kept. Values below 16 stay one digit, so 0x0a logs as
				// "a".
				String str = Integer.toHexString(keyCode[i]);
				int len = str.length();
				if(len > 2){
					keyStr += str.substring(len-2, len);
				}else{
					keyStr += str;
				}
			}
			String ivStr = "";
			for(int i=0;i<ivCode.length;i++){
				String str = Integer.toHexString(ivCode[i]);
				int len = str.length();
				if(len > 2){
					ivStr += str.substring(len-2, len);
				}else{
					ivStr += str;
				}
			}
            Log.d("GRCipher.crypt", encModeStr + ":key(" + keyCode.length + "):" + keyStr + " iv(" + ivCode.length + "):" + ivStr);
		}

		encMode = (encMode == 0) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        SecretKeySpec key = new SecretKeySpec(keyCode, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivCode);

        // If the cipher throws, this length-1 array is what the caller gets, not an exception.
        byte[] output = new byte[1];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encMode, key, iv);
            output = cipher.doFinal(strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
	}

	static public byte[] crypt(int encMode, String str, String key, String iv) {
		// getBytes uses the platform default charset, which on Android is UTF-8.
		return GRCipher.crypt(encMode, str.getBytes(), key.getBytes(), iv.getBytes());
	}
}
