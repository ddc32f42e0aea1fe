/*
 * Holds named boolean flags that can only be raised one at a time or cleared all together.
 */
package com.cydelor.slideplayersdk.manager;

import java.util.HashMap;

public final class FlagRegistry {

    private final HashMap<String, Boolean> flags = new HashMap<>();

    public boolean isFlagged(String flagName){
        Boolean flag = flags.get(flagName);
        // A name that was never set, or was removed by clear, reads as false.
        return flag!=null && flag;
    }

    public void setFlag(String flagName){
        flags.put(flagName, true);
    }

    public void clear(){
        flags.clear();
    }
}
