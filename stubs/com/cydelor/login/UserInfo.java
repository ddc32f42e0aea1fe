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
