/*
 * Global debug switches; SuiLeYoo.setDebug writes the debug flag.
 */
package com.android.suileyoo.opensdk.count;

public final class DebugConfig {
    public static boolean enabled = false;

    public static boolean debug = false;
}
