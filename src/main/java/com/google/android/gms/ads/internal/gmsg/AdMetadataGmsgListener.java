/*
 * Callback that receives ad metadata as a string together with a Bundle of values.
 */
package com.google.android.gms.ads.internal.gmsg;

import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AdMetadataGmsgListener {
    void onAdMetadata(String str, Bundle bundle);
}
