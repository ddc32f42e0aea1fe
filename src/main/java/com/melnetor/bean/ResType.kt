package com.melnetor.bean

/** Resource type of a template item; DYNAMIC when the server names none. */
enum class ResType(val value: Int) {
    DYNAMIC(0)
}
