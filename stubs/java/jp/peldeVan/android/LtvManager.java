// Stand-in for the ad/LTV measurement SDK's LTV manager: collects params and records each
// conversion it would send to the measurement server in sentConversions.
package jp.peldeVan.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LtvManager {

    public static final List<Map<String, String>> sentConversions = new ArrayList<Map<String, String>>();

    private final AdManager adManager;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void sendLtvConversion(int payMoney) {
        sendLtvConversion(payMoney, null);
    }

    public void sendLtvConversion(int payMoney, String itemName) {
        Map<String, String> conversion = new LinkedHashMap<String, String>(params);
        conversion.put("package", adManager.activity.getPackageName());
        conversion.put("pay", String.valueOf(payMoney));
        if (itemName != null) {
            conversion.put("item", itemName);
        }
        sentConversions.add(conversion);
    }

    public void clearParam() {
        params.clear();
    }
}
