/*
 * A Frame carrying an optional IndexMapper, which FrameFilter hands to its index effect when this
 * frame becomes the watermark.
 */
package com.melnetor.frame;

import android.content.Context;

public class RemappedFrame extends Frame {
	
	public interface IndexMapper {
		int map(int idx);
	}
	
	private IndexMapper mapper;
	

	public RemappedFrame(Context context, String assets) {
		super(context, assets);
	}

	public IndexMapper getMapper() {
		return mapper;
	}

	public void setMapper(IndexMapper mapper) {
		this.mapper = mapper;
	}
}
