/*
 * Wraps android.util.Log and System.out so that every call is dropped while logOpen is false;
 * callers pass a tag and text just as they would to Log.
 */
package com.valvavia.common;

import android.util.Log;

/**
 * Logger
 *
 */
public class STLog {
    /**
     * Public and mutable; setting it to false silences all six methods at once, because each one
     * checks it on every call.
     */
    public static boolean logOpen = true;

    public static void d(String tag, String s) {
        if (logOpen) {
            Log.d(tag, s);
        }
    }


    public static void e(String tag, String s) {
        if (logOpen) {
            Log.e(tag, s);
        }
    }


    public static void i(String tag, String s) {
        if (logOpen) {
            Log.i(tag, s);
        }
    }


    public static void v(String tag, String s) {
        if (logOpen) {
            Log.v(tag, s);
        }
    }

    public static void print(String s) {
        if (logOpen) {
            System.out.print(s);
        }
    }

    public static void println(String s) {
        if (logOpen) {
            System.out.println(s);
        }
    }

}
