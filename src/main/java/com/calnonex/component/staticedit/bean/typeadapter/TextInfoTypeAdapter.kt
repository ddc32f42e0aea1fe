/*
 * Pairs the ITextInfo interface with its concrete TextInfo bean through SerializeAdapter, passing
 * TextInfo's class object.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.component.staticedit.bean.TextInfo

class TextInfoTypeAdapter:SerializeAdapter<ITextInfo, TextInfo>(TextInfo::class.java)
