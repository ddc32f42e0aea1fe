package com.cydelor.advanceditor.editbase.shop.mvp.model;

/**
 * 商店内元素模型的标记接口
 */
public interface ShopModelMarker {
}
