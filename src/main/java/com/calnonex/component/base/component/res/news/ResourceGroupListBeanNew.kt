package com.calnonex.component.base.component.res.news

data class ResourceGroupListBeanNew(
    val c: Int,
    val d: D,
    val m: String
) {
    // d may still be null when the bean is filled by Gson
    val resourceCategoryList: List<Category>? get() {
        // The safe call turns a null d into a null list.
        return d?.categoryList
    }
}
