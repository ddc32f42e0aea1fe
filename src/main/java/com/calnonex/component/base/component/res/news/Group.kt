/*
 * Declares the Gson-mapped record for one resource group, which pairs its display, version and
 * timing fields with the RemoteResource entries it holds.
 */
package com.calnonex.component.base.component.res.news

import com.google.gson.annotations.SerializedName
import com.calnonex.component.base.component.res.ConfigJsonObject
import com.calnonex.component.base.component.res.RemoteResource

/**
 * Gson fills each field from the JSON key of the same name, except jsonObject and jsonUrl, which
 * come from the configJsonObject and jsonConfigUrl keys set in their annotations.
 */
data class Group(
    val chargeLevel: String,
    val createTime: Int,
    val detailImgUrl: String,
    val groupName: String,
    val groupType: Int,
    val id: Int,
    val priority: Int,
    val resourceList: List<RemoteResource>,
    @SerializedName("configJsonObject")
    val jsonObject: ConfigJsonObject,
    @SerializedName("jsonConfigUrl")
    val jsonUrl: String,
    val shopImgUrl: String,
    val showName: String,
    val smallImgUrl: String,
    val subscriptTypeHot: Int,
    val subscriptTypeNew: Int,
    val supportHighVersion: Int,
    val supportLowVersion: Int,
    val updateTime: Int,
    val videoPreviewUrl: String
)
