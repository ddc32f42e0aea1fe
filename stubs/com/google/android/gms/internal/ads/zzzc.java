/* Stand-in for Play services' marker annotation on its ads classes; it carries nothing. */
package com.google.android.gms.internal.ads;

public @interface zzzc {}
