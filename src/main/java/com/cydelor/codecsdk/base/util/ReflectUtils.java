package com.cydelor.codecsdk.base.util;

import com.cydelor.common.utils.Logger;

import java.lang.reflect.Method;

/**
 * Calls a static method of a class named at run time; null when the class or method is missing or
 * the call throws.
 */
public final class ReflectUtils {

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            Logger.error("ReflectUtils", "invoke " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
