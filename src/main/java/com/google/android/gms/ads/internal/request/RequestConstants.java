/*
 * Declares an empty, final class carrying only the zzzc annotation.
 */
package com.google.android.gms.ads.internal.request;

import com.google.android.gms.internal.ads.zzzc;

@zzzc
public final class RequestConstants {}
