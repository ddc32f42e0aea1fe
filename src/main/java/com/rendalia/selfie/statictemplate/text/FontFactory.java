/*
 * Builds a font provider by source: an AssetFont from the "font" asset folder, or a FileFont from
 * ResourcePackageUtils.fontDir followed by the name. In both cases the name is passed on as the
 * font's label.
 */
package com.rendalia.selfie.statictemplate.text;

import android.content.Context;

import com.rendalia.selfie.mv.utils.reshelper.font.TypefaceProvider;
import com.cydelor.shop.extension.model.ResourcePackageUtils;

import java.io.File;

public class FontFactory {

    private static String[] cachedNames ;

    public static TypefaceProvider create(Context context, boolean isAssets, String name){
        if(isAssets){
            return new com.rendalia.selfie.statictemplate.text.AssetFont(context,"font"+ File.separator+name,name);
        }else{
            return new com.rendalia.selfie.statictemplate.text.FileFont(context,ResourcePackageUtils.fontDir+name,name);
        }
    }



}
