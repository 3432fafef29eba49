package com.dorvofen.core;

/**
 * Settings of the core. The analytics server's URL comes from the system property
 * dorvofen.core.analyticsUrl, so that a run can point it at the stand-in server of stubs/.
 */
public final class Config {
    /** Version of the core, kept on the device to tell a fresh install or an update. */
    public static final int SDK_VERSION = 1;

    public static final boolean DEBUG = true;

    public static final String BASE_ANALYTICS_URL =
            System.getProperty("dorvofen.core.analyticsUrl", "http://localhost:8089");
}
