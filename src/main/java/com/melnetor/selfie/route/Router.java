package com.melnetor.selfie.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.melnetor.selfie.route.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens screens by route key: build(key) looks the key up in the route tables of each module
 * (com.melnetor.router.SelfieAnnotationRoute$Builder...), and the returned route carries the
 * extras to the screen.
 */
public class Router {
    private static final String TAG = "Router";
    private static final String[] TABLES = {
            "com.melnetor.router.SelfieAnnotationRoute$Builder",
            "com.melnetor.router.SelfieAnnotationRoute$Builder$app",
            "com.melnetor.router.SelfieAnnotationRoute$Builder$editor",
    };
    private static volatile Router instance;
    private final List<IProvider> providers = new ArrayList<>();

    private Router() {
        for (String name : TABLES) {
            try {
                providers.add((IProvider) Class.forName(name).newInstance());
            } catch (Exception e) {
                Log.w(TAG, "no route table " + name);
            }
        }
    }

    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    /** The class name the key routes to, from the first table that holds it, or null. */
    public String find(String key) {
        for (IProvider provider : providers) {
            String target = provider.build(key);
            if (!Util.isEmpty(target)) {
                return target;
            }
        }
        return null;
    }

    public Route build(String key) {
        return new Route(key, find(key));
    }

    /** One trip to a screen: its target and the extras it gets. */
    public static class Route {
        private final String key;
        private final String target;
        private final Intent extras = new Intent();

        Route(String key, String target) {
            this.key = key;
            this.target = target;
        }

        public Route putExtra(String name, String value) {
            extras.putExtra(name, value);
            return this;
        }

        public Route putExtra(String name, int value) {
            extras.putExtra(name, value);
            return this;
        }

        public Route putExtra(String name, long value) {
            extras.putExtra(name, value);
            return this;
        }

        public Route putExtra(String name, boolean value) {
            extras.putExtra(name, value);
            return this;
        }

        public Route putExtra(String name, Parcelable value) {
            extras.putExtra(name, value);
            return this;
        }

        public Route putExtra(String name, Serializable value) {
            extras.putExtra(name, value);
            return this;
        }

        public Route putParcelableArrayListExtra(String name, ArrayList<? extends Parcelable> value) {
            extras.putParcelableArrayListExtra(name, value);
            return this;
        }

        public Route setData(Uri data) {
            extras.setData(data);
            return this;
        }

        public Route setPackage(String packageName) {
            extras.setPackage(packageName);
            return this;
        }

        /** The intent that opens the screen, or null when the key has no route. */
        public Intent getIntent(Context context) {
            if (target == null) {
                Log.w(TAG, "no route for " + key);
                return null;
            }
            return new Intent(extras).setClassName(context, target);
        }

        public void exec(Context context) {
            exec(context, -1);
        }

        /** Starts the screen; from an activity, for a result with the given code when it is >= 0. */
        public void exec(Context context, int requestCode) {
            Intent intent = getIntent(context);
            if (intent == null) {
                return;
            }
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
