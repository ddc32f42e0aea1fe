package com.calnonex.component.base.component.res.news

/** A category of the resource server, with its groups. */
data class Category(val id: Int, val name: String?, val groupList: List<Group>)

/** The data part of a category-list reply. */
data class D(val categoryList: List<Category>?)
