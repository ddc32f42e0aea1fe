/*
 * Reaches non-public members by reflection, looking only in the exact class passed and not in its
 * superclasses.
 */
package com.melnetor.selfie.hook;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {


    public static void setField(final Class<?> targetClass, final Object targetObject, final String fieldName, final Object objectValue) throws Exception {

        final Field field = targetClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(targetObject, objectValue);
    }


    public static Object invokeMethod(final Class<?> targetClass, final Object targetObject, final String methodName, final Object... args) throws Exception {

        // Parameter types come from the arguments' runtime classes, so each argument must be
        // non-null and match the declared type exactly; an int parameter won't match an Integer
        // argument. With no arguments the array is empty and the no-argument method is found.
        Class<?>[] argTypes = null;
        if (args != null) {
            argTypes = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                argTypes[i] = arg.getClass();
            }
        }
        final Method method = targetClass.getDeclaredMethod(methodName, argTypes);
        method.setAccessible(true);
        return method.invoke(targetObject, args);
    }


}
