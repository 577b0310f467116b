/*
 * Single-method callback that receives one int, such as a row position.
 */
package com.zendabex.businessmanager;

public interface OnLongClick {
    public void Long(int p);
}
