/*
 * The events the one-day MTC and ETC rules report, from the top 10% tier (index 0) to the top 50%
 * tier (index 4).
 */
package com.cydelor.iaa.sdk

object AdUnitIds {
    @JvmStatic
    fun mtcIds(): Array<String?> = arrayOf(
        "mtc_oneday_top10percent",
        "mtc_oneday_top20percent",
        "mtc_oneday_top30percent",
        "mtc_oneday_top40percent",
        "mtc_oneday_top50percent"
    )

    @JvmStatic
    fun etcIds(): Array<String?> = arrayOf(
        "etc_oneday_top10percent",
        "etc_oneday_top20percent",
        "etc_oneday_top30percent",
        "etc_oneday_top40percent",
        "etc_oneday_top50percent"
    )
}
