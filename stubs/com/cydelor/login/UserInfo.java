/*
 * Stand-in for the signed-in user of the sign-in service, which is not rebuilt here: the id and
 * session token its callers read, and the profile the community screens show and edit.
 */
package com.cydelor.login;

import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Cloneable {
	public String uid;
	public String token;
	public String userName = "";
	public String description = "";
	public int beLikedNum;
	public List<String> galleryList = new ArrayList<>();
	/** 0 while not given, 1 male, 2 female. */
	public int gender;
	/** Birthday in seconds, 0 while not given. */
	public long birthday;

	/** The head image at an index of the gallery, "" where there is none. */
	public String getHeadImageUrl(int index) {
		return index < galleryList.size() ? galleryList.get(index) : "";
	}

	public void updateGalleryList(List<String> urls) {
		galleryList = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
	}

	@Override
	public UserInfo clone() {
		try {
			UserInfo copy = (UserInfo) super.clone();
			copy.galleryList = new ArrayList<>(galleryList);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
