/*
 * Wraps the content service behind this app's ContentResolver in a proxy. It reflectively calls
 * getContentService on the resolver's superclass and builds a dynamic proxy over every interface
 * of the returned object. It then stores the proxy in that superclass's sContentService field. Any
 * reflection failure is logged and leaves the original service in place.
 */
package com.melnetor.selfie.hook;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Proxy;

public class ContentResolverHook {

    public static void installHook(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        try {
            //仅作用于当前app
            Object ob = ReflectionUtils.invokeMethod(contentResolver.getClass().getSuperclass(), contentResolver, "getContentService");


            Log.e("AppManager", "ob==========" + ob);

            if (ob == null) {
                return;
            }
            Object proxy = Proxy.newProxyInstance(ob.getClass().getClassLoader(), ob.getClass().getInterfaces(), new ProxyInvocationHandler(ob));
            if (proxy != null) {
                ReflectionUtils.setField(contentResolver.getClass().getSuperclass(), contentResolver, "sContentService", proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppManager", "hook crash");
        }

    }

}
