/*
 * Pairs a name with a condition bean, which starts empty rather than null.
 */
package com.cydelor.advanceditor.editbase.sticker;

public class PipeLineInfo {

    public String name = null;

    public PipeConditionBean conditionBean = new PipeConditionBean();

}
