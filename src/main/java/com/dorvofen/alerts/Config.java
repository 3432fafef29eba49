package com.dorvofen.alerts;

/**
 * Settings of the alerts module. The URLs of the alerts service and of its file store come from
 * the system properties dorvofen.alerts.baseUrl and dorvofen.alerts.s3Url, so that a run can
 * point them at the stand-in server of stubs/.
 */
final class Config {
    static final int SDK_VERSION = 1;
    static final int CORE_REQUIRED_VERSION = 1;
    static final String ENVIRONMENT = "production";

    /** The alerts service. */
    static final String BASE_URL = System.getProperty("dorvofen.alerts.baseUrl", "http://localhost:8089");
    /** The file store of the alerts service: settings, subscription groups and alert extras. */
    static final String S3_URL = System.getProperty("dorvofen.alerts.s3Url", "http://localhost:8089");
}
