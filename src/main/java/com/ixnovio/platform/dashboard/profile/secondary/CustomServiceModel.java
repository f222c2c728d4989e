/*
 * Builds the signed request URL for the FAQ list: the domain, the /api/faq/getall route, the base
 * parameters from pack(), then uid, token and a fixed isnew flag of 1. The signature is recomputed
 * on every toUrl call, and the token is part of it, so uid and token must be set before the URL is
 * built.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class CustomServiceModel extends BaseRequestModel {
	private String uid;
	private String token;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * Each value is wrapped in braces and joined in a fixed order, with the action name hashed
	 * before it enters the string; the whole string is then hashed again.
	 */
	private void calcSig() {
		String baseString =
				"{" + getImsi() + "}" +
				"{" + getImei() + "}" +
				"{" + getMac() + "}" +
				"{" + getAppid() + "}" +
				"{" + VariableManager.getInstance().getAppKey() + "}" +
				"{" + SigHelper.MD5("getall".getBytes()) + "}" +
				"{" + getNounce() + "}" +
				"{" + getToken() + "}";
		this.setSig(SigHelper.MD5(baseString.getBytes()));
	}
	
	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return sb.append(pack())
			.append("/uid/").append(uid)
			.append("/token/").append(token)
			.append("/isnew/").append("1")
			.toString();
	}
	
	public String toUrl() {
		return new StringBuilder()
		.append(Constants.PF_DOMAIN)
		.append("/api/faq/")
		.append("getall")
		.append(toPath())
		.toString();
	}
}
