/*
 * Ties the IMusicConfig interface to its concrete MusicConfig class by passing that class to the
 * shared SerializeAdapter base.
 */
package com.calnonex.music.component.typeadapter

import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.music.component.MusicConfig

class MusicConfigTypeAdapter : SerializeAdapter<IMusicConfig, MusicConfig>(MusicConfig::class.java)
