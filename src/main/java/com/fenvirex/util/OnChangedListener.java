/*
 * Callback that receives a string value and a boolean whenever something changes.
 */
package com.fenvirex.util;

public interface OnChangedListener {
    void OnChanged(String varValue,boolean newValue);
}
