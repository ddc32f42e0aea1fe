/*
 * Plain data holder for one condition: type, detail, count and repeat.
 */
package com.cydelor.advanceditor.editbase.sticker;

public class PipeConditionBean {

    public int type;

    public String detail;

    public int count; // 需要的数量

    public int repeat; // 可以重复使用的次数

}
