package com.cydelor.baseevent

/**
 * Host of the event server, set through the event service.
 */
object RetrofitClient {
  @Volatile
  var baseUrl: String? = null
    private set

  fun setBaseUrl(host: String) {
    baseUrl = host
  }
}
