/*
 * Holds a hand-found flag and a hand rectangle; toString prints the rectangle with
 * Arrays.toString, which shows null for a missing array.
 */
package com.lanrovo.renderlite.param;

import java.util.Arrays;

public class ParamCtrl {

    public float[] handRect;

    public boolean hasHand;

    public ParamCtrl() {

    }


    @Override
    public String toString() {
        return "ParamCtrl{" +
                "hasHand = " + hasHand +
                "# rect= " + Arrays.toString(handRect) +
                '}';
    }
}
