package com.calnonex.component.base.component.static_edit

/** How strictly the static editor processes a template's layers. */
enum class ProcessMode { LOOSE }
