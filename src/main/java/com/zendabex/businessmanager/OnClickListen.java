/*
 * Callback that receives the adapter position of a tapped list row.
 */
package com.zendabex.businessmanager;

public interface OnClickListen {
    public void onClick(int position);
}
