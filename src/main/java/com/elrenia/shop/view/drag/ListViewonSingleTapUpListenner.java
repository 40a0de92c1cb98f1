/*
 * Callback invoked on a single tap-up, taking no arguments and returning nothing.
 */
package com.elrenia.shop.view.drag;

public interface ListViewonSingleTapUpListenner{
 public void onSingleTapUp();
}
