/* Stand-in for Vungle's API client: only the base address of the service. */
package com.vungle.warren;

public class VungleApiClient {
    private static String BASE_URL = "https://ads.api.vungle.com/";
}
