/*
 * Builds the signed GET URL for the cross-promotion endpoint. toUrl calls toPath, which calls
 * calcSig before pack(), so the signature is set before the path is packed, and the package name
 * is appended last.
 */
package com.ixnovio.platform.prelogin;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class CrossPromotionModel extends BaseRequestModel {
    
    private String packageName;
    
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    private void calcSig() {
        // Each field is wrapped in braces and joined in a fixed order, together with the app key
        // and an MD5 of "get". Changing the order or the braces changes the resulting signature.
        String baseString = 
                "{" + getImsi() + "}" + "{" + getImei() + "}" + 
                        "{" + getMac() + "}" + "{" + getAppid() + "}" + 
                        "{" + VariableManager.getInstance().getAppKey() + "}" + "{" + 
                        SigHelper.MD5("get".getBytes()) + "}" + 
                        "{" + getNounce() + "}";
        setSig(SigHelper.MD5(baseString.getBytes()));
    }
    
    private String toPath(){
        calcSig();
        return pack() + "/pkg/" + packageName;
    }
    
    public String toUrl() {
        return new StringBuilder(Constants.PF_DOMAIN).append("/sys/cross_promotion/").append("get").append(toPath()).toString();
    }
    
}
