package com.fenvirex.util;

import com.fenvirex.ui.view.WheelView;

/**
 * 滚轮滑动监听器接口
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用
     * @param wheel 滚轮对象
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束时调用
     * @param wheel 滚轮对象
     */
    void onScrollingFinished(WheelView wheel);
}
