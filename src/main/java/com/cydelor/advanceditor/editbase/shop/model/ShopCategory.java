/*
 * Plain holder for a shop category's id, name, parent id and sort value.
 */
package com.cydelor.advanceditor.editbase.shop.model;

public class ShopCategory {
    private int id;
    private String name;
    private int parentId;
    private int sort;
}
