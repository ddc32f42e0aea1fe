package com.cydelor.advanceditor.editbase.sticker;

/**
 * ㊣-四宫格拼贴-㊣
 * 用来描述一个拼图 点位, 区域整形信息
 */
public class FourGirdsInfo {
    /**
     * 水印名字
     */
    public String stickerName = null;
    /**
     * 四宫格锚点的位置
     */
    public int[] anchorPoint = {0, 0};
    /**
     * Width and height of the area for this grid cell.
     */
    public int[] areaSize = {0, 0};
}
