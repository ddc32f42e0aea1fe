/*
 * Reflection helpers that call a declared method or set a declared field by name, after calling
 * setAccessible(true). Both search only the given class and not its superclasses, and every
 * reflection error is passed on to the caller.
 */
package com.melnetor.selfie.hook;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object invokeMethod(Class refClass, Object ref, String method,
                     Object... args) throws Exception {
        // Parameter types come from each argument's exact runtime class, so the target's declared
        // parameter types must match those classes. With no varargs, args is an empty array and a
        // no-argument method is matched.
        Class[] paramTypes = null;
        if (null != args) {
            paramTypes = new Class[args.length];

            for (int i = 0; i < args.length; i++) {
                paramTypes[i] =args[i].getClass();
            }
        }

        Method declaredMethod = refClass.getDeclaredMethod(method, paramTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(ref, args);
    }

    public static void setField(Class refClass, Object ref, String name,
                                Object value) throws Exception{
        Field field = refClass.getDeclaredField(name);
        field.setAccessible(true);
        // For a static field, Field.set ignores ref.
        field.set(ref, value);
    }
}
