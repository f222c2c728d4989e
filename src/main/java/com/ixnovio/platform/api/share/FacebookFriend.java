/*
 * Plain bean for one Facebook friend, with getters and setters for the profile fields and for
 * k9id. Every field starts null and changes only through its setter. The snake_case field names
 * carry into the accessor names, such as getFirst_name.
 */
package com.ixnovio.platform.api.share;

/**
 * A Facebook friend with the platform user id bound to it, if any.
 */
public class FacebookFriend {
	private String id;
	private String name;
	private String picture;
	private String link;
	private String gender;
	private String first_name;
	private String last_name;
	private String middle_name;
	/**
	 * Stays null unless a setter supplies the platform id bound to this friend.
	 */
	private String k9id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getMiddle_name() {
		return middle_name;
	}

	public void setMiddle_name(String middle_name) {
		this.middle_name = middle_name;
	}

	public String getK9id() {
		return k9id;
	}

	public void setK9id(String k9id) {
		this.k9id = k9id;
	}
}
