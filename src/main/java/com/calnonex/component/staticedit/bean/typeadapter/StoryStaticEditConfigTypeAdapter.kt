/*
 * Pairs the IStoryConfig interface with the concrete StoryStaticEditConfig bean through
 * SerializeAdapter, passing that bean's class object as the concrete type.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.component.staticedit.bean.StoryStaticEditConfig

class StoryStaticEditConfigTypeAdapter:SerializeAdapter<IStoryConfig,StoryStaticEditConfig>(StoryStaticEditConfig::class.java)
