/*
 * Adds a list of ShopResThumb entries to the newer reply holder. The first getUrlList call turns
 * that list into a list of image URLs, which later calls return unchanged.
 */
package com.cydelor.advanceditor.editbase.shop.server.response;

import com.cydelor.advanceditor.editbase.shop.model.ShopResThumb;

import java.util.LinkedList;
import java.util.List;

public class ThumbMapResponse extends ResponseV2 {
    private String TAG = "ThumbMapResponse";

    // filled in by Gson from the "d" key
    private List<ShopResThumb> d;
    /**
     * Separate from the flag in Response, which this class does not extend; here it only marks
     * that mUrlList has been built.
     */
    protected boolean mIsLoaded = false;
    private List<String> mUrlList = new LinkedList<>();

    public List<String> getUrlList() {
        if(mIsLoaded){
            return mUrlList;
        }
        // With no entries, the empty list is returned and marked as built.
        if(d == null){
            mIsLoaded = true;
            return mUrlList;
        }
        for(ShopResThumb t : d){
            mUrlList.add(t.getImgurl());
        }

        mIsLoaded = true;
        return mUrlList;
    }
}
