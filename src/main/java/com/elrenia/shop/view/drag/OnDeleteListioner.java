/*
 * Callback that deletes a category by position, checks whether a position may be deleted, and
 * handles going back.
 */
package com.elrenia.shop.view.drag;

public interface OnDeleteListioner {

    // 删除某个分类
    public void onDelete(int position);

    // 判断某个分类是否能够删除
    public boolean isCandelete(int position);

    public void onBack();

}
