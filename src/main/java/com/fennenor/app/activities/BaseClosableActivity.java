/*
 * Base for screens whose layout has a header title and a close button. Close acts as back with a
 * slide-down transition, and the title is reset from getActionBarTitle on every resume.
 */
package com.fennenor.app.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;

public abstract class BaseClosableActivity extends BaseActivity {

    ImageView closeButtonImageView;
    TextView headerTitleTextView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        headerTitleTextView = findViewById(R.id.header_title);
        closeButtonImageView = findViewById(R.id.close_button);

        // close_button must exist in the layout, because the listener is set without a null check.
        closeButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    protected abstract String getActionBarTitle();

    @Override
    public void onBackPressed() {
        // Set after the base handling so the slide-down replaces that transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any title set through setActionBarTitle is replaced here on the next resume.
        headerTitleTextView.setText(getActionBarTitle());
    }

    public void setActionBarTitle(String actionBarTitle) {
        if (headerTitleTextView == null) {
            return;
        }

        headerTitleTextView.setText(actionBarTitle);
    }
}
