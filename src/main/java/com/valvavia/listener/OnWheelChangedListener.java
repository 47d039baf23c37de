package com.valvavia.listener;

import com.valvavia.views.WheelView;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * Wheel View 当前位置的改变 此方法被调用
 * 
 */
public interface OnWheelChangedListener {
    /**
     * oldValue and newValue are the wheel positions before and after the change.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
