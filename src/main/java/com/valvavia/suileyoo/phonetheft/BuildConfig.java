package com.valvavia.suileyoo.phonetheft;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
