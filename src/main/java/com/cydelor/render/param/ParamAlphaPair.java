/*
 * Pairs an alpha value, which defaults to 0.5, with an optional label and value pair that starts
 * as null.
 */
package com.cydelor.render.param;

import android.util.Pair;

public class ParamAlphaPair extends ParamBase {
    public float alpha = 0.5f;
    public Pair<String, Object> labelPair = null;
}
