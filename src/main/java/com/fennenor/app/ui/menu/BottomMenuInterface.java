package com.fennenor.app.ui.menu;

import android.view.View;

import com.fennenor.app.util.Optional;

public interface BottomMenuInterface {
    void setVisibleMenuItems(@MenuItem final int[] items);
    void setVisibility(int visibility);
    void clear();
    void setSelectedMenuItem(@MenuItem int menuItem);
    Optional<MenuItem> getSelectedMenuItem();
    void setOnMenuItemClickListener(View.OnClickListener onMenuItemClickListener);
}
