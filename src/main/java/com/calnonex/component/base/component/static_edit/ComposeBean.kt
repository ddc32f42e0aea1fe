package com.calnonex.component.base.component.static_edit

import com.google.gson.Gson

/** compose.json of an MV template: its slide and layer order. */
class ComposeBean {
    var lifetime: Long = 0
    var layers: MutableList<LayersBean> = ArrayList()

    class LayersBean {
        var type: String? = null
        var index: Int = 0
        var id: String? = null
        var path: String? = null
        var start: Int = 0
        var blend: Int = 0
    }

    fun json(): String = Gson().toJson(this)
}

/** trigger.json of an MV template: which animation plays on which layer. */
class TriggerBean {
    var layers: MutableList<ComposeBean.LayersBean> = ArrayList()
    var synchronizers: MutableList<SynchronizersBean> = ArrayList()

    class SynchronizersBean {
        var layout_id: String = ""
        var anim_index: Int = 0
        var anim_asset_id: String? = null
    }

    fun json(): String = Gson().toJson(this)
}
