/*
 * Holds the current user's profile as plain fields set by whoever parses the profile answer.
 * ProfileView clones one instance per row of the profile list and sets item and itemName on each
 * clone, so the rows share every other value while keeping their own tag.
 */
package com.ixnovio.platform.dashboard.profile;

import com.ixnovio.platform.dashboard.gamelist.GameListModel;

import java.util.List;

/**
 * The current user's profile. ProfileView gives each row of the profile list its own clone,
 * tagged with the row's item and label.
 */
public class ProfileModel implements Cloneable {

	/**
	 * The rows of the profile list, from platform info down to logout.
	 */
	public static enum PROFILE_ITEM {
		PLATFORM_INFO, ACCOUNT, NICKNAME, GENDER, BIRTH, PASSWORD, PUSHNOTIFICATION, LOGOUT
	}

	/**
	 * item and itemName are the per-row tag set on each clone; on the source profile they may stay
	 * null.
	 */
	private PROFILE_ITEM item;
	private String itemName;
	private String userId;
	private String userName;
	private String account;
	private String gender;
	private int sex;
	/** "MM/DD/YYYY", or "" when unknown. */
	private String birth;
	private String thumb;
	private int msgNum;
	private int csNum;
	/** 1 means push notifications are off. */
	private int pushStatus;
	private long balance;
	/**
	 * The user's games, set by setter only. A clone shares this same list object with its source.
	 */
	private List<GameListModel> models;

	/**
	 * Object.clone() makes a shallow copy. Strings and numbers are copied over, but the models
	 * list is the same object in every clone.
	 */
	@Override
	public ProfileModel clone() {
		try {
			return (ProfileModel) super.clone();
		} catch (CloneNotSupportedException e) {
			// This catch cannot fire, because the class implements Cloneable; it is turned into an
			// AssertionError only to satisfy the checked exception.
			throw new AssertionError(e);
		}
	}

	public PROFILE_ITEM getItem() {
		return item;
	}

	public void setItem(PROFILE_ITEM item) {
		this.item = item;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	public void setCsNum(int csNum) {
		this.csNum = csNum;
	}

	public int getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(int pushStatus) {
		this.pushStatus = pushStatus;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public void setModels(List<GameListModel> models) {
		this.models = models;
	}
}
