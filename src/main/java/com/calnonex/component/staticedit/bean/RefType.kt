/*
 * Pairs each ref kind with the lowercase string that names it.
 */
package com.calnonex.component.staticedit.bean

enum class RefType(val string: String) {
    REF_IMAGE("image"),
    REF_TRANSITION("transition")
}
