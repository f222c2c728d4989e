/*
 * Carries the profile fields for an upload; it extends BaseRequestModel so uploads can sign and
 * pack it, and third-party login models such as TwitterModel are handed around as this type.
 */
package com.ixnovio.platform.login.infoupload;

import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * The profile fields a user uploads: nickname, gender and avatar.
 */
public class InfoUploadModel extends BaseRequestModel {

	public enum GENDER {
		/**
		 * Order matters: InfoUploadView uses ordinal plus one as radio ids and maps ids back
		 * through values(), and uploadInfo sends name(), so reordering or renaming changes both.
		 */
		MALE, FEMALE, OTHER
	}

	private String nickname;
	private GENDER gender;
	private String avatarUrl;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public GENDER getGender() {
		return gender;
	}

	public void setGender(GENDER gender) {
		this.gender = gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
