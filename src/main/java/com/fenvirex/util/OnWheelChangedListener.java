package com.fenvirex.util;

import com.fenvirex.ui.view.WheelView;

/**
 * 滚轮变化监听器接口
 */
public interface OnWheelChangedListener {
    /**
     * 在当前值被改变时调用
     * @param wheel 滚轮对象
     * @param oldValue 旧的值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
