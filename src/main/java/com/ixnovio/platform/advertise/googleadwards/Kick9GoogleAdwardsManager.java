/*
 * Reports ad conversions through the AdWords conversion reporter, but only when an app string
 * resource switches this on. The single shared instance comes from getInstance. onCreate must run
 * before the report methods, because it stores the Context and reads the enable flag. onRegister
 * and onPay then read a conversion id and secret from string resources through that stored
 * Context. A registration reports a fixed zero value, while a payment converts the map's "amount"
 * from cents into a decimal value string.
 */
package com.ixnovio.platform.advertise.googleadwards;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;

public class Kick9GoogleAdwardsManager {
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares the same
	 * context and enable flag.
	 */
	private static Kick9GoogleAdwardsManager manager;
	private Context context;
	/**
	 * Set only in onCreate, and never reset to false by this class, so a later onCreate without
	 * the resource leaves it as it was.
	 */
	private boolean isAdwardsEnable = false;
	
	private Kick9GoogleAdwardsManager() {};
	private static final String TAG = "Kick9GoogleAdwardsManager";
	
	public static Kick9GoogleAdwardsManager getInstance(){
		if(manager==null){manager = new Kick9GoogleAdwardsManager();}
		return manager;
	}
	
	public void onCreate(Context context){
		this.context = context;
		// getIdentifier returns 0 when no string of that name exists, so the check below skips the
		// lookup; any text other than exactly "1" leaves reporting off.
		int enable = context.getResources().getIdentifier("k9_google_adwards_enable", "string", context.getPackageName());
		if(enable>0){
			if(context.getString(enable).equals("1")){
				isAdwardsEnable = true;
			}
		}
		
	}
	
	public void onDestry(Context context){
		this.context = null;
	}
	
	public void onRegister(HashMap<String, Object> hashMap){
		if(isAdwardsEnable){
			int registerId = context.getResources().getIdentifier("k9_google_adwards_register_id", "string", context.getPackageName());
			int registerSecret = context.getResources().getIdentifier("k9_google_adwards_register_secret", "string", context.getPackageName());
			// Both the id and the secret resource must exist, otherwise nothing is reported and
			// the call returns silently.
			if(registerId>0&&registerSecret>0){
				String adwardsRgisterId = context.getString(registerId);
				String adwardsRegisterSecret = context.getString(registerSecret);
				// A registration carries no money value, so "0.00" is sent; the final true marks
				// the conversion as repeatable.
				AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(), adwardsRgisterId, adwardsRegisterSecret, "0.00", true);	
			}
			
		}
		
		
	}
	public void onPay(HashMap<String, Object> hashMap){
		if(isAdwardsEnable){
			int payId = context.getResources().getIdentifier("k9_google_adwards_pay_id", "string", context.getPackageName());
			int paySecret = context.getResources().getIdentifier("k9_google_adwards_pay_secret", "string", context.getPackageName());
			if(payId>0&&paySecret>0){
				String adwardsPayId = context.getString(payId);
				String adwardsPaySecret = context.getString(paySecret);
				Object amount = hashMap.get("amount");
				// The amount is read as text and treated as cents, for example "499" becomes
				// 499.0, and 499.0 / 100 gives the value string "4.99"; non-numeric text throws
				// NumberFormatException, which is not caught here.
				float amountInCents = Float.parseFloat(amount.toString());
				KALog.e("ltp", amountInCents/100.0F+"");
				AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(), adwardsPayId, adwardsPaySecret, amountInCents/100.0F+"", true);
			}
			
		}
	}

}
