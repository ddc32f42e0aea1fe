package com.calnonex.music.component

import com.calnonex.component.base.component.music.IMusicConfig

/** The music chosen for a template (what MusicComponent.newMusicConfig hands out). */
class MusicConfig(
    override var layerId: Int? = null,
    override var filePath: String? = null,
    override var name: String? = null,
    override var startTime: Long = 0,
    override var endTime: Long = 0,
    override var duration: Long = 0
) : IMusicConfig
