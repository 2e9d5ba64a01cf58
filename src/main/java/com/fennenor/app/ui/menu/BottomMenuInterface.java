/*
 * Bottom menu whose visible items and selection are addressed by id resources, exposing the
 * selection as an Optional MenuItem.
 */
package com.fennenor.app.ui.menu;

import android.view.View;

import androidx.annotation.IdRes;

import com.fennenor.app.util.Optional;

public interface BottomMenuInterface {
    void setVisibleMenuItems(@IdRes final int[] items);
    void setVisibility(int visibility);
    void clear();
    void setSelectedMenuItem(@IdRes int menuItem);
    Optional<MenuItem> getSelectedMenuItem();
    void setOnMenuItemClickListener(View.OnClickListener onMenuItemClickListener);
}
