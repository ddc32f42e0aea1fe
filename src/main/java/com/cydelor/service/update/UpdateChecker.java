package com.cydelor.service.update;

/**
 * The app's update check: whether it asks the beta or the formal server, as HostConfig sets it at
 * start.
 */
public class UpdateChecker {
    private static boolean beta;

    public static void setBeta(boolean isBeta) {
        beta = isBeta;
    }
}
