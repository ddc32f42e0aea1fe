/*
 * Plain holder for one named codec parameter, its allowed values and its fallback.
 */
package com.cydelor.codecsdk.base.param;

import java.util.List;

public class CodecParams {
  public String key; // 标识
  public String value; // 参数
  public List<String> values; // 该参数的范围
  public String fallback = null; // 参数项出错时的后备方案
}
