/*
 * Carries the settings the game supplies before init. Through initHost, it also rewrites the
 * shared host strings in Constants that the request models build their URLs from. The getters and
 * setters only store values. initHost reads serverMode and region, so both must be set before it
 * runs, and in sandbox mode it also needs the platform's root activity to look up the host string.
 */
package com.ixnovio.platform;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * What the game passes to KNPlatform.init: app id and key, region and server mode.
 */
public class KNInitConfiguration {

	public enum KNPlatformRegion {
		US, CN, JP, TC, KR
	}

	public enum KNPlatformServerMode {
		PRODUCTION, SANDBOX
	}

	/** Party ids of the third-party accounts, as stored in the "pid" preference. */
	public static final String facebookPid = "facebook";
	public static final String twitterPid = "twitter";
	public static final String googlePlusPid = "googleplus";

	/**
	 * Stored as given and never validated; the game must supply it.
	 */
	private String appId;
	private String appKey;
	private KNPlatformRegion region;
	private KNPlatformServerMode serverMode;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public KNPlatformRegion getRegion() {
		return region;
	}

	public void setRegion(KNPlatformRegion region) {
		this.region = region;
	}

	public KNPlatformServerMode getServerMode() {
		return serverMode;
	}

	public void setServerMode(KNPlatformServerMode serverMode) {
		this.serverMode = serverMode;
	}

	/**
	 * Points the Constants domains at the region's production hosts, or, in sandbox mode, all of
	 * them at the host named by the string resource k9_sandbox_host. The payment pages follow the
	 * charge host.
	 */
	public void initHost() {
		// Any mode other than SANDBOX, including a null serverMode, takes the production branch,
		// and that branch needs a non-null region.
		if (serverMode == KNPlatformServerMode.SANDBOX) {
			String host = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_sandbox_host");
			Constants.PF_DOMAIN = host;
			Constants.PF_LOGIN_DOMAIN = host;
			Constants.CHARGE_DOMAIN = host;
			Constants.OPEN_PF_DOMAIN = host;
			Constants.FORUM_DOMAIN = host;
			Constants.CHAT_DOMAIN = host;
		} else {
			// The enum name, lowercased, becomes the region label in each host; for example,
			// region JP puts jp into every host except chat.
			String r = region.name().toLowerCase();
			Constants.PF_DOMAIN = "https://pf." + r + ".gameplatform.example";
			Constants.PF_LOGIN_DOMAIN = "https://lg." + r + ".gameplatform.example";
			Constants.CHARGE_DOMAIN = "https://charge." + r + ".gameplatform.example";
			Constants.OPEN_PF_DOMAIN = "https://openpf." + r + ".gameplatform.example";
			// The forum and chat hosts use plain http, and the chat host has no region label, so
			// every region gets the same chat host.
			Constants.FORUM_DOMAIN = "http://forum." + r + ".gameplatform.example";
			Constants.CHAT_DOMAIN = "http://chat.gameplatform.example";
		}
		// Done last so Config.SERVER mirrors whichever charge host the branch above chose. Strings
		// read from Config.SERVER earlier keep their old value.
		Config.SERVER = Constants.CHARGE_DOMAIN;
	}
}
