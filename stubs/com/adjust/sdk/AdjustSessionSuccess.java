/* Stand-in for Adjust's AdjustSessionSuccess: the stand-in reports none. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;
}
