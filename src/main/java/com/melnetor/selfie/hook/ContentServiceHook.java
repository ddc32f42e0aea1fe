/*
 * Replaces the ContentResolver's content-service object with a dynamic proxy. It gets the current
 * service reflectively, wraps it in a ContentServiceHandler, and writes the proxy back into the
 * resolver's sContentService field. Any failure is logged and the resolver keeps its original
 * service.
 */
package com.melnetor.selfie.hook;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Proxy;

public class ContentServiceHook {
    public static void hookContentService(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // The lookup goes through the superclass because ReflectUtils uses getDeclaredMethod,
            // which only sees methods declared on that exact class.
            Object oContentService = ReflectUtils.invokeMethod(contentResolver.
                    getClass().getSuperclass(), contentResolver, "getContentService");
            Log.e("AppManager", "ob==========" + oContentService);
            if (null != oContentService) {
                // The proxy implements every interface of the service's runtime class, so it can
                // replace the original object wherever one of those interfaces is expected; calls
                // go to ContentServiceHandler, which holds the original.
                Object proxy = Proxy.newProxyInstance(oContentService.getClass()
                                .getClassLoader(), oContentService.getClass().getInterfaces(),
                        new ContentServiceHandler(oContentService));

                if (null != proxy) {
                    // From here on, resolver calls that read sContentService get the proxy instead
                    // of the original service.
                    ReflectUtils.setField(contentResolver.getClass().getSuperclass(),
                            contentResolver, "sContentService", proxy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppManager", "hook crash");
        }
    }
}
