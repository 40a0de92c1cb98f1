/*
 * Callback that receives a current progress value together with its maximum.
 */
package com.elrenia.shop.view.progress;

public interface OnProgressBarListener {
	public void onProgressChange(int current,int max);
}
