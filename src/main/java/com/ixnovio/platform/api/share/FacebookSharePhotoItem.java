/*
 * Adds a list of photo paths or URLs to the inherited share fields; the list reference is stored
 * as given.
 */
package com.ixnovio.platform.api.share;

import java.util.ArrayList;

/**
 * Photos shared to the Facebook feed, as paths or URLs.
 */
public class FacebookSharePhotoItem extends FacebookShareItem {
	private ArrayList<String> photos;

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}
}
