/*
 * Base bean for a feed share: the place, tagged people and content URL common to the link, photo
 * and video shares that extend it. The people list is stored by reference as given.
 */
package com.ixnovio.platform.api.share;

import java.util.ArrayList;

/**
 * Fields shared by every Facebook feed share.
 */
public class FacebookShareItem {
	private String placeId;
	private ArrayList<String> peopleIds;
	private String contentUrl;

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public ArrayList<String> getPeopleIds() {
		return peopleIds;
	}

	public void setPeopleIds(ArrayList<String> peopleIds) {
		this.peopleIds = peopleIds;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
