/*
 * Exposes LTV conversion tracking to an AIR runtime through FREFunction classes that read their
 * arguments from the FREObject array. Each function makes sure the shared AdManager and the
 * LtvManager wrapping it exist before using them. It then either adds a parameter or sends a
 * conversion. Parameters added with AddParamFunction accumulate on the static LtvManager and are
 * cleared after each conversion, so they apply only to the next one sent. Exceptions are printed
 * and swallowed, and every function returns null to the caller.
 */
package jp.peldeVan.android.ane.bridge;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;

public final class LtvBridge {

    public static LtvManager ltvManager;

    /**
     * Resets both shared managers, including the AdManager held by AdManagerBridge, so the next
     * call builds new ones.
     */
    private static void clear() {
    	AdManagerBridge.adManager = null;
    	ltvManager = null;
    }

    // The AdManager is shared with AdManagerBridge and created on first use.
    private static void initLtvManager(FREContext context) {
        if(AdManagerBridge.adManager == null) {
        	// The context must be a PeldeVanContext, since its activity is needed to build the
        	// AdManager.
        	AdManagerBridge.adManager = new AdManager(((PeldeVanContext) context).getActivity());
        }
    	if(ltvManager == null){
        	ltvManager = new LtvManager(AdManagerBridge.adManager);
        }
    }

    public final class AddParamFunction implements FREFunction {
        public final FREObject call(FREContext context, FREObject[] arg) {
            try {
                initLtvManager(context);

    	        // Expects at least two arguments, a key and a value, both read as strings.
    	        String key = arg[0].getAsString();
    	        String value = arg[1].getAsString();
    	        LtvBridge.ltvManager.addParam(key, value);

            } catch (Exception e) {
                e.printStackTrace();
                if (e.getCause() != null) { e.getCause().printStackTrace(); }
            }
            return null;
        }
    }

    private static void sendLtvConversion(FREContext context, int payMoney, String itemName) {
        initLtvManager(context);

        // A null itemName selects the untagged overload.
        if(itemName == null) {
        	LtvBridge.ltvManager.sendLtvConversion(payMoney);
        } else {
        	LtvBridge.ltvManager.sendLtvConversion(payMoney, itemName);
        }

        // Clearing after sending keeps parameters from carrying over into the next conversion.
        LtvBridge.ltvManager.clearParam();
    }

    public final class SendLtvConversionFunction implements FREFunction {
        public final FREObject call(FREContext context, FREObject[] arg) {
            try {
    	        int payMoney = arg[0].getAsInt();
    	        LtvBridge.sendLtvConversion(context, payMoney, null);

            } catch (Exception e) {
                e.printStackTrace();
                if (e.getCause() != null) { e.getCause().printStackTrace(); }
            }
            return null;
        }
    }

    public final class SendLtvConversionWithTagFunction implements FREFunction {
        public final FREObject call(FREContext context, FREObject[] arg) {
            try {

    	        int payMoney = arg[0].getAsInt();
    	        String itemName = arg[1].getAsString();

    	        LtvBridge.sendLtvConversion(context, payMoney, itemName);

            } catch (Exception e) {
                e.printStackTrace();
                if (e.getCause() != null) { e.getCause().printStackTrace(); }
            }
            return null;
        }
    }
}
