/*
 * Tip for a collage item, with type id 5. Its key comes from the last segment of the collage's
 * path.
 */
package com.cydelor.shop.model;

import com.melnetor.collage.CollageItem;

public class CollageTip extends TipBase{
	private CollageItem collage;
	public CollageTip(){
		typeId = 5;
	}
	public void setCollage(CollageItem e){
		collage = e;
	}
	public CollageItem getCollage(){
		return collage;
	}
	@Override
	public String key() {
		// Splits on "/" and keeps the final part, so "a/b/frame1" gives "collage_frame1". Without
		// a collage the key is empty.
		if(null != collage){
			String path = collage.getPath();
			String paths[] = path.split("/");
			return "collage_" + paths[paths.length-1];
		}
		return "";
	}

}
