/*
 * Parses a template list JSON response and returns the groups of the first list entry whose name
 * equals StylesLoader.categoryName. A null response, a code other than 200, a missing resource or
 * list, or no matching name all give an empty list.
 */
package com.rendalia.selfie.statictemplate.cloud.aioverly

import com.melnetor.bean.TemplateGroup
import com.melnetor.bean.TemplateListResponse
import com.rendalia.selfie.statictemplate.cloud.StylesLoader
import com.google.gson.Gson

object TemplateListParser {

    fun parseGroups(server: String): List<TemplateGroup> {
        val response: TemplateListResponse? = Gson().fromJson(server, TemplateListResponse::class.java)
        if (response == null || response.code != 200) return emptyList()
        response.resource?.list?.forEach {
            if (it.name == StylesLoader.categoryName) {
                return it.groups
            }
        }
        return emptyList()
    }

}
