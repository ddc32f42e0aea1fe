/*
 * Creates a MakeupEngine by reflection through the given class's no-argument constructor.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.util.Log;

public class MakeupEngineFactory {

    public static MakeupEngine createEngine(Class engineCls) {

        // Try to instantiate engine
        return instantiateEngine(engineCls);
    }

    private static MakeupEngine instantiateEngine(Class engineCls) {
        // Try to instantiate engine
        Object engine = null;
        try {
            // Access or instantiation failures are only printed. engine then stays null and fails
            // the instanceof check, so the method logs and returns null, just as it does for a
            // class that is not a MakeupEngine.
            engine = engineCls.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        if (engine instanceof MakeupEngine) {
            return (MakeupEngine) engine;
        } else {
            Log.e("MakeUpEngineFactory", "Class Illegal");
            return null;
        }
    }
}
