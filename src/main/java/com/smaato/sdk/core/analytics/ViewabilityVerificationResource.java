/*
 * Immutable description of one viewability verification script: vendor, script URL, API framework,
 * optional parameters and a no-browser flag.
 */
package com.smaato.sdk.core.analytics;

import com.smaato.sdk.core.util.Objects;

public final class ViewabilityVerificationResource {
    private final String vendor;
    private final String jsScriptUrl;
    private final String apiFramework;
    private final String parameters;
    private final boolean noBrowser;

    public ViewabilityVerificationResource(String vendor,
                                           String jsScriptUrl,
                                           String apiFramework,
                                           String parameters,
                                           boolean noBrowser) {
        // Vendor, script URL and API framework pass through requireNonNull, while parameters is
        // stored unchecked and may be null, so readers of getParameters must allow for that.
        this.vendor = Objects.requireNonNull(vendor);
        this.jsScriptUrl = Objects.requireNonNull(jsScriptUrl);
        this.apiFramework = Objects.requireNonNull(apiFramework);
        this.parameters = parameters;
        this.noBrowser = noBrowser;
    }

    public final String getVendor() {
        return vendor;
    }

    public final String getJsScriptUrl() {
        return jsScriptUrl;
    }

    public final String getApiFramework() {
        return apiFramework;
    }

    public final String getParameters() {
        return parameters;
    }

    public final boolean isNoBrowser() {
        return noBrowser;
    }
}
