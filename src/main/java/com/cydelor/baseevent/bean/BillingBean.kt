/*
 * Carries one purchase record between processes as a Parcelable. writeToParcel writes sixteen
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * lets the framework rebuild instances from a parcel. The alias properties delegate to the stored
 * fields, so reading or setting sku, revenue or eventToken reads or changes productId, price or
 * adjustEventToken.
 */
package com.cydelor.baseevent.bean

import android.os.Parcel
import android.os.Parcelable

class BillingBean : Parcelable {

  constructor()

  /**
   * Reads in exactly the order writeToParcel writes, so adding, removing or reordering a field on
   * one side only shifts every later read onto the wrong value.
   */
  constructor(parcel: Parcel): this() {
    appsflyerId = parcel.readString()
    orderId = parcel.readString()
    productId = parcel.readString()
    price = parcel.readString()
    productNum = parcel.readInt()
    eventCurrency = parcel.readString()
    // The boolean travels as one byte, so any nonzero byte reads back as true.
    ifBuyOut = parcel.readByte() != 0.toByte()
    purchaseTime = parcel.readLong()
    purchaseToken = parcel.readString()
    token = parcel.readString()
    afContentId = parcel.readString()
    afContentType = parcel.readString()
    afRevenue = parcel.readString()
    afQuantity = parcel.readString()
    adjustEventToken = parcel.readString()
    idfa = parcel.readString()
  }
  /**
   * AppsFlyer获取的ID
   */
  var appsflyerId: String? = null

  /**
   * 订单ID
   */
  var orderId: String? = null

  /**
   * 卖出商品的ID
   */
  var productId: String? = null

  /**
   * 商品购买的价格
   */
  var price: String? = null

  /**
   * 商品数量
   */
  var productNum = 0

  /**
   * 购买时的货币单位
   */
  var eventCurrency: String? = null

  /**
   * 商品是否为一次性商品,true 一次性商品 false 订阅制商品
   */
  var ifBuyOut = false

  /**
   * 订单的生成时间
   */
  var purchaseTime: Long = 0

  /**
   * Google play purchase的token值
   */
  var purchaseToken: String? = null

  /**
   * Token值
   */
  var token: String? = null

  /**
   * AppsFlyer上报ID
   */
  var afContentId: String? = null

  /**
   * AppsFlyer上报type
   */
  var afContentType: String? = null

  /**
   * AppsFlyer上报revenue
   */
  var afRevenue: String? = null

  /**
   * AppsFlyer上报 productNum
   */
  var afQuantity: String? = null

  /**
   * Adjust上报购买使用的Token
   */
  var adjustEventToken: String? = null

  /** idfa  */
  var idfa: String? = null

  /**
   * The names the purchase reporters use for the fields above. orderIdHash, displayPrice and
   * version are not parcelled.
   */
  var eventToken: String? by this::adjustEventToken
  var sku: String? by this::productId
  /**
   * quantity is an Int view of productNum; afQuantity is a separate String and is not changed when
   * quantity is set.
   */
  var quantity: Int by this::productNum
  var currency: String? by this::eventCurrency
  var inApp: Boolean by this::ifBuyOut
  /**
   * revenue writes price, not afRevenue, so the two can hold different values.
   */
  var revenue: String? by this::price
  /**
   * productType and contentType both delegate to afContentType, so setting either one overwrites
   * the other.
   */
  var productType: String? by this::afContentType
  var contentType: String? by this::afContentType
  var orderIdHash: String? = null
  var displayPrice: String? = null
  var version: String? = null

  /**
   * adjustEventToken is printed first even though it is the second-to-last field written to the
   * parcel; the alias properties and orderIdHash, displayPrice and version are not printed.
   */
  override fun toString(): String {
    return ("{" + "adjustEventToken:" + adjustEventToken +
        ",appsflyerId:" + appsflyerId +
        ",orderId:" + orderId +
        ",productId:" + productId +
        ",price:" + price +
        ",productNum:" + productNum +
        ",eventCurrency:" + eventCurrency +
        ",ifBuyOut:" + ifBuyOut +
        ",purchaseTime:" + purchaseTime +
        ",purchaseToken:" + purchaseToken +
        ",token:" + token +
        ",afContentId:" + afContentId +
        ",afContentType:" + afContentType +
        ",afRevenue:" + afRevenue +
        ",afQuantity:" + afQuantity +
        ",idfa:" + idfa + "}")
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(appsflyerId)
    parcel.writeString(orderId)
    parcel.writeString(productId)
    parcel.writeString(price)
    parcel.writeInt(productNum)
    parcel.writeString(eventCurrency)
    // Writes 1 or 0, which the != 0 check in the Parcel constructor turns back into true or false.
    parcel.writeByte(if (ifBuyOut) 1 else 0)
    parcel.writeLong(purchaseTime)
    parcel.writeString(purchaseToken)
    parcel.writeString(token)
    parcel.writeString(afContentId)
    parcel.writeString(afContentType)
    parcel.writeString(afRevenue)
    parcel.writeString(afQuantity)
    parcel.writeString(adjustEventToken)
    parcel.writeString(idfa)
  }

  /**
   * Returns 0 because every parcelled field is a string or a primitive, none of them a file
   * descriptor.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<BillingBean> {
    override fun createFromParcel(parcel: Parcel): BillingBean {
      return BillingBean(parcel)
    }

    /**
     * Returns an array of size nulls, as the Parcelable.Creator contract expects for reading typed
     * arrays.
     */
    override fun newArray(size: Int): Array<BillingBean?> {
      return arrayOfNulls(size)
    }
  }
}
