package com.rendalia.selfie.statictemplate.request

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.melnetor.bean.TemplateListResponse
import com.rendalia.selfie.statictemplate.http.StNetWorkEntity

/**
 * Asks the resource server for one template list (the resource group that getUrl names) through
 * StNetWorkEntity, and hands back the parsed list, or why there is none.
 */
class TemplateRequest private constructor() {

    fun request(context: Context, url: String, onError: (String) -> Unit, onSuccess: (TemplateListResponse) -> Unit) {
        StNetWorkEntity.INSTANCE.requestAlgoListByGroupId(context, url) { result ->
            val response = try {
                Gson().fromJson(result, TemplateListResponse::class.java)
            } catch (e: JsonParseException) {
                null
            }
            if (response == null || response.code != 200) {
                onError("no template list: ${response?.code}")
            } else {
                onSuccess(response)
            }
        }
    }

    companion object {
        private val instance = TemplateRequest()

        @JvmStatic
        fun getInstance(): TemplateRequest = instance

        /** The avatar styles' resource group. */
        @JvmStatic
        fun getUrl(): String = "1833"
    }
}
