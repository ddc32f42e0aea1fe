package com.cydelor.slideplayersdk.param;

/**
 * A param that changes nothing (type 0), for layers that have no text to apply.
 */
public class SPNoneParam extends SPResParam {
}
