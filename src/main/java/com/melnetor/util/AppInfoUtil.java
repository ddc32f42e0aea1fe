/*
 * Wraps the AppUtils version lookups so that any exception is printed and replaced by a fallback:
 * 0 for the version code and null for the version name.
 */
package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.utils.AppUtils;

/**
 * 获取app的元数据，versionCode，VersionName
 */
public class AppInfoUtil {

    /**
     * 获取app的versioncode值
     * 
     */
    public static int getAppVersionCode(Context context) {
    	try{
    		return AppUtils.getVersionCode(context);
    	} catch(Exception e){
    		e.printStackTrace();
    		return 0;
    	}
    }

    /**
     * 获取app的versionname值
     * 
     */    
    public static String getAppVersionName(Context context) {    	
    	try {
    		return AppUtils.getVersionName(context);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must handle a null name.
			return null;
		}
    }
}
