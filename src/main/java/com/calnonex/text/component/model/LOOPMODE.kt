package com.calnonex.text.component.model

/**
 * Values are string codes as stored in config, not ordinals.
 */
enum class LOOPMODE(val value: String) {
    INFINITE("0"),//无限循环
    ONCE("1"),//播放一次
    ALWAYSTAY("2")//停留在最后
}
