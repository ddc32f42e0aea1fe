/*
 * Plain data holder that the native processOutline returns through getOutLineByMask.
 */
package com.cydelor.facesegment;

public class GetOutlLine {
    public int num;
    public float[][] point;
}
