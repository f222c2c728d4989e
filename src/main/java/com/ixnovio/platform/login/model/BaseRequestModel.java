/*
 * Holds the device and app fields that every request model shares, signs them with the app key and
 * writes them as URL path segments. Callers run setBasicParams first. A subclass's toUrl then
 * calls calcSig, then pack(), then appends its own segments. Running pack() after calcSig is what
 * puts a filled-in sig at the end of the URL.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

/**
 * Device and app parameters that every request carries. pack() writes them as "/key/value"
 * path segments, each value URI-encoded, with the signature last.
 */
public class BaseRequestModel {
	private String imei;
	private String imsi;
	private String androidId;
	private String mac;
	private String osVer;
	private String ver;
	private String appid;
	private String chcode;
	private String deviceid;
	private String devicename;
	/**
	 * Set once when the model is built, so one model uses the same nounce in its signature and in
	 * its URL; a new nounce needs a new model.
	 */
	private String nounce = String.valueOf(System.currentTimeMillis());
	private String sig;

	/**
	 * Copies every field from KNPlatform, and imei and deviceid both come from getDeviceId.
	 * Without this call the fields stay null, and pack() writes them as empty segments.
	 */
	public void setBasicParams() {
		KNPlatform platform = KNPlatform.getInstance();
		imei = platform.getDeviceId();
		imsi = platform.getIMSI();
		androidId = platform.getAndroidId();
		mac = platform.getMacAddress();
		osVer = platform.getOsver();
		ver = String.valueOf(platform.getAppVer());
		appid = platform.getAppId();
		chcode = platform.getChcode();
		deviceid = platform.getDeviceId();
		devicename = platform.getDeviceName();
	}

	/**
	 * Signs the request as the platform's models do: device, app key, MD5 of the method, nounce.
	 */
	protected void calcSig(String method) {
		sign(method, "");
	}

	/**
	 * Signs as calcSig(method) with "{" + extra + "}" (the user's token, as a rule) after the nounce.
	 */
	public void calcSig(String method, String extra) {
		sign(method, "{" + extra + "}");
	}

	private void sign(String method, String tail) {
		// Each part is wrapped in braces in a fixed order. With imsi 1, imei 2, mac 3 and appid 4
		// the string is {1}{2}{3}{4}{app key}{MD5 of method}{nounce}, followed by the tail.
		// Changing the order or the braces changes every signature.
		String baseString = "{" + imsi + "}" + "{" + imei + "}" + "{" + mac + "}" + "{" + appid + "}"
				+ "{" + VariableManager.getInstance().getAppKey() + "}"
				+ "{" + SigHelper.MD5(method.getBytes()) + "}" + "{" + nounce + "}" + tail;
		sig = SigHelper.MD5(baseString.getBytes());
	}

	public String pack() {
		// Names and values alternate, so the loop steps by two. sig comes last and stays null,
		// written as an empty segment, until calcSig has run.
		String[] pairs = {"imei", imei, "imsi", imsi, "androidid", androidId, "mac", mac,
				"osver", osVer, "ver", ver, "appid", appid, "chcode", chcode, "deviceid", deviceid,
				"devicename", devicename, "nounce", nounce, "sig", sig};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// For example, devicename "My Phone" becomes /devicename/My%20Phone.
			sb.append('/').append(pairs[i]).append('/').append(encode(pairs[i + 1]));
		}
		return sb.toString();
	}

	/**
	 * @return the value URI-encoded for a path segment, "" for null
	 */
	protected static String encode(String value) {
		return value == null ? "" : Uri.encode(value);
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setChcode(String chcode) {
		this.chcode = chcode;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getNounce() {
		return nounce;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}
}
