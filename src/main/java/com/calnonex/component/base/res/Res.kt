package com.calnonex.component.base.res

/** A downloaded resource that an effect was made with: its name, type and folder. */
data class Res(val name: String, val typeId: Int, val path: String?)
