/*
 * Holds one attribution result as nullable strings; AttributionReporter turns it into JSON with
 * Gson for the stored adjust_attribution value, and toString prints all eight fields as name:value
 * pairs joined by commas.
 */
package com.cydelor.baseevent.bean

class AdjustAttributionBean {
  var trackerToken: String? = null
  var trackerName: String? = null
  var network: String? = null
  var campaign: String? = null
  var adgroup: String? = null
  var creative: String? = null
  var clickLabel: String? = null

  /**
   * 单个设备ID
   */
  var adid: String? = null

  override fun toString(): String {
    return ("trackerToken:" + trackerToken + ",trackerName:"
        + trackerName + ",network:" + network
        + ",campaign:" + campaign + ",adgroup:"
        + adgroup + ",creative:" + creative + ",clickLabel"
        + ":" + clickLabel + ",adid:" + adid)
  }
}
