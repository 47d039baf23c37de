/*
 * Shared app-wide values: a mutable debug flag, channel label and download folder.
 */
package com.valvavia.common;

public class Constants {

    public static boolean DEBUG = true;

    public static final String APP_CHANNEL = "示例渠道";

    public static final String DOWNLOAD_PATH = "/phonetheft/";
}
