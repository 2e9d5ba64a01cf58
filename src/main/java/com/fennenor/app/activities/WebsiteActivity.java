/*
 * Hosts a single WebsiteFragment under the header layout. It loads a URL page when ARG_WEBSITE
 * holds a non-empty string and otherwise an HTML page built from ARG_HTML. The ARG_TITLE value
 * serves both as the fragment title and as the action bar title.
 */
package com.fennenor.app.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.fennenor.app.R;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.fragments.WebsiteFragment;
import com.fennenor.app.util.Constants;

public class WebsiteActivity extends HeaderActivity implements WebsiteFragment.OnFragmentInteractionListener {

    String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_child_layout); // Set Layout
        ButterKnife.bind(this); // Bind View

        mTitle = getIntent().getStringExtra(Constants.ARG_TITLE);

        String website = getIntent().getStringExtra(Constants.ARG_WEBSITE);

        // A null website and an empty string both take the HTML branch.
        if(website != null && !website.equals("")) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            BaseFragment websiteFragment = WebsiteFragment.newInstance(mTitle, website, true);

            transaction.replace(R.id.container, websiteFragment, "WebsiteFragment");

            // A plain commit is used here, which onCreate permits because the state has not been
            // saved yet.
            transaction.commit();

        } else {

            String html = getIntent().getStringExtra(Constants.ARG_HTML);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // The arguments of a URL instance with a null URL are merged into the HTML instance's
            // arguments; putAll overwrites equal keys, so any key both set takes the URL
            // instance's value.
            WebsiteFragment websiteFragment = WebsiteFragment.newHtmlInstance(html);
            // The same title bar with its close button as a page has.
            websiteFragment.getArguments().putAll(WebsiteFragment.newInstance(mTitle, null, true).getArguments());

            transaction.replace(R.id.container, websiteFragment, "WebsiteFragment");

            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns null when the intent carried no title.
     */
    @Override
    protected String getActionBarTitle() {return mTitle;}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected boolean isRootView() {

        return false;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "Website Screen";
    }
}
