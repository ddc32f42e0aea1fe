package com.cydelor.render.param;

/**
 * 空参
 *
 */
public class ParamEmpty extends ParamBase {
}
