package com.melnetor.collage;

/**
 * A collage of the list, known by the folder it is stored in (the shop's CollageTip keys it by the
 * folder's last name).
 */
public interface CollageItem {
	String getPath();
}
