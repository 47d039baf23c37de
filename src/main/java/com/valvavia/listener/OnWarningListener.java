/*
 * Single-method callback contract signalling that an alarm condition was triggered.
 */
package com.valvavia.listener;

/**
 * 报警监听器
 * 
 */
public interface OnWarningListener {

    void onWarning();
}
