/*
 * Hands out shared PushRegServer and ServiceClient instances through one ServiceLocator built with
 * double-checked locking on a volatile field. Each service is created on first request and reused
 * after that, but the service getters do no locking of their own.
 */
package com.melnetor.selfie;

import android.content.Context;

import com.cydelor.service.client.ServiceClient;
import com.cydelor.service.user.PushRegServer;

public class ServiceLocator {

    private PushRegServer pushRegServer = null;
    private ServiceClient serviceClient = null;

    private volatile static ServiceLocator instance;

    private ServiceLocator() {}

    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }

        return instance;
    }

    public PushRegServer getPushRegServer(Context context) {
        if (pushRegServer == null) {
            // Once the server exists, the context passed on later calls is ignored.
            pushRegServer = new PushRegServer(context);
        }
        return pushRegServer;
    }

    public ServiceClient getServiceClient() {
        if (serviceClient == null) {
            serviceClient = new ServiceClient();
        }
        return serviceClient;
    }
}
