/*
 * Marker type: a main-page ad callback is an AdGate with no added methods.
 */
package com.melnetor.ads.mainpage;

import com.melnetor.ads.AdGate;

public interface MainPageAdCallback extends AdGate {

}
