/*
 * Forwards every proxied call to the wrapped target unchanged. If the call throws, the exception
 * is printed and logged, and null is returned in place of a result.
 */
package com.melnetor.selfie.hook;

import com.cydelor.common.utils.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ProxyInvocationHandler implements InvocationHandler {

    private Object target;

    public ProxyInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        try {
            return method.invoke(target, objects);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("GmsHandler", "获取provider失败");
        }

        return null;
    }
}
