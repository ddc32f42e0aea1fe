package com.melnetor.bean

/** Template category: how a template's content is made; DYNAMIC when the server names none. */
enum class CategoryType(val value: Int) {
    DYNAMIC(0)
}
