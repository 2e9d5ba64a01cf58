/*
 * Adds behavior to a sidebar inflated from XML. onFinishInflate fills the privacy-policy link
 * list, shows or hides the backoffice and voucher rows, and wires the profile and settings clicks.
 * The nested SectionView and LinkSectionView classes provide the rows with their icon, title,
 * count badge, spinner and link handling. Navigation goes through a SidebarInteractionListener set
 * by the host. Later calls can append rows, toggle the coin spinner, set coins and load the unread
 * notification count. These lookups need ids such as privacy_policy_links, profile_button,
 * voucher_button, backoffice_url and settings_button in the inflated layout.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.v2.SettingsActivity;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.ui.view.ContainerLinearLayout;
import com.fennenor.app.util.Optional;

import java.util.ArrayList;

public class SidebarLayout extends ContainerLinearLayout {

    /**
     * May be null. Each click handler reads it at click time, so a listener set after inflation
     * still gets clicks, and a click made while it is null does nothing.
     */
    private SidebarInteractionListener mListener;

    /**
     * Callbacks the sidebar hands navigation to: settings is launched through startBottomActivity
     * and the backoffice URL through startActivity.
     */
    public interface SidebarInteractionListener {
        void startBottomActivity(Intent intent);

        void startActivity(Intent intent);

        void openMyProfile();

        void openRedeemVoucher();

        void onNotificationsClick();
    }

    public SidebarLayout(Context context) {
        super(context);
        init(context);
    }

    public SidebarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SidebarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Does no setup in either mode; child lookups wait for onFinishInflate, when the XML children
     * exist.
     */
    private void init(Context context) {
        if (this.isInEditMode()) {
            return;
        }
    }

    public void setSidebarInteractionListener(SidebarInteractionListener listener) {
        mListener = listener;
    }

    /**
     * This is the first point where findViewById can resolve the sidebar's rows, so all wiring
     * lives here instead of in the constructors.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (this.isInEditMode()) {
            return;
        }

        ArrayList<PrivacyPolicyLink> privacyPolicyLinks = SeiMaisApplication.getInstance().getAppPreferences()
                .getPrivacyPolicyLinks();
        LinearLayout linksContainer = findViewById(R.id.privacy_policy_links);
        // Clearing first leaves the container with exactly one row per stored link and drops any
        // children declared in XML.
        linksContainer.removeAllViews();
        for (PrivacyPolicyLink link : privacyPolicyLinks) {
            LinkSectionView linkSectionView = new LinkSectionView(this.getContext());
            // The large bottom padding spaces consecutive link rows apart.
            linkSectionView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.margin_large));
            linkSectionView.setTitle(link.getName());
            linkSectionView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            linkSectionView.setUrl(new Optional<String>(link.getUrl()));
            linksContainer.addView(linkSectionView);
        }

        final Optional<String> backofficeUrl = SeiMaisApplication.getInstance().getAppPreferences().getBackofficeUrl();
        // The backoffice row is visible only when a URL is stored. The value is final so the click
        // lambda can capture it.
        if (!backofficeUrl.isEmpty()) {
            findViewById(R.id.backoffice_url).setOnClickListener((v) -> {
                if (mListener != null) {
                    // Builds a generic view intent for the URL and lets the host launch it instead
                    // of starting it from this view.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backofficeUrl.get()));
                    mListener.startActivity(intent);
                }
            });
            findViewById(R.id.backoffice_url).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.backoffice_url).setVisibility(View.GONE);
        }

        findViewById(R.id.profile_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.openMyProfile();
                }
            }
        });

        // The voucher row exists in the layout but is shown and clickable only while the Vouchers
        // feature is enabled.
        if (SeiMaisApplication.getInstance().getAppPreferences().getFeatures()
                .hasFeature(FeaturesPreferences.Feature.Vouchers)) {
            findViewById(R.id.voucher_button).setOnClickListener((v) -> {
                if (mListener != null) {
                    mListener.openRedeemVoucher();
                }
            });
            findViewById(R.id.voucher_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.voucher_button).setVisibility(View.GONE);
        }

        findViewById(R.id.settings_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The intent is built with this sidebar's context and launched through
                    // startBottomActivity, not startActivity.
                    Intent intent = SettingsActivity.getIntent(SidebarLayout.this.getContext());
                    mListener.startBottomActivity(intent);
                }
            }
        });
    }

    /**
     * Adds a row to the container that holds the settings button, deduplicated by an icon-and-text
     * tag. For example, icon 42 with text "Help" gives tag "42:Help", and a second call with the
     * same pair returns the existing row instead of adding another.
     */
    public SectionView appendSectionView(int drawableResId, String text) {
        // The settings button's parent must be a LinearLayout, or this cast throws. New rows go
        // after that container's existing children.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.settings_button).getParent();
        String tag = drawableResId + ":" + text;
        if (linearLayout.findViewWithTag(tag) != null) {
            // findViewWithTag is generic, so the result is cast to SectionView; another view type
            // carrying the same tag would throw ClassCastException.
            return linearLayout.findViewWithTag(tag);
        }
        SectionView view = SectionView.create(getContext(), drawableResId, text);
        view.setTag(tag);
        linearLayout.addView(view);
        return view;
    }

    /**
     * profile_button must be declared as a SectionView in the layout, because it is cast directly
     * to toggle the spinner.
     */
    public void setLoadingCoins(boolean loadingCoins) {
        ((SectionView) findViewById(R.id.profile_button)).setLoading(loadingCoins);
    }

    /**
     * Stops the spinner and shows the formatted label. Because the String overload of setCount is
     * used, a count of 0 still appears as text rather than hiding the badge.
     */
    public void setCoins(int numberOfCoins) {
        SectionView view = findViewById(R.id.profile_button);
        view.setLoading(false);
        view.setCount(String.format(getResources().getString(R.string.sidebar_coins), numberOfCoins));
    }

    public void loadNotificationsSection(NotificationsFeedResponse notificationsFeed) {
        SectionView view = findViewById(R.id.notifications_button);
        loadSection(view, notificationsFeed);
    }

    /**
     * Makes the row visible and sets its unread count; notificationsFeed is dereferenced at once,
     * so it must not be null. The click always reports onNotificationsClick, whichever row is
     * passed.
     */
    protected void loadSection(SectionView sectionView, NotificationsFeedResponse notificationsFeed) {
        sectionView.setVisibility(View.VISIBLE);
        sectionView.setCount(notificationsFeed.getUnread());
        sectionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNotificationsClick();
                }
            }
        });
    }

    /**
     * Sidebar row inflated from sidebar_item_button with an icon, title, count badge and loading
     * spinner, configured from XML attributes or through create.
     */
    public static class SectionView extends LinearLayout {

        /**
         * Factory for appendSectionView. A new row starts with its badge hidden because
         * setCount(0) hides it.
         */
        private static SectionView create(Context context, int iconResourceId, String name) {
            SectionView view = new SectionView(context);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconResourceId);
            ((TextView) view.findViewById(R.id.title)).setText(name);
            view.setCount(0);
            return view;
        }

        public SectionView(Context context) {
            super(context);
            start(context);
        }

        public SectionView(Context context, AttributeSet attrs) {
            super(context, attrs);
            start(context);
            applyAttrs(attrs);
        }

        public SectionView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            start(context);
            applyAttrs(attrs);
        }

        /**
         * Inflates the row's children into this view, which is what lets the setters find icon,
         * title, count and spinning with findViewById.
         */
        private void start(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.sidebar_item_button, this);

            setOrientation(VERTICAL);

            if (this.isInEditMode()) {
                return;
            }
        }

        /**
         * Reads the SectionView styleable. A missing title falls back to app_name and a missing
         * icon to modules. noSystemIcon makes the icon INVISIBLE, so it still takes up its space
         * in the layout.
         */
        private void applyAttrs(AttributeSet attrs) {
            if (attrs != null) {
                TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.SectionView, 0, 0);

                int titleId = a.getResourceId(R.styleable.SectionView_title, R.string.app_name);
                String title = this.getContext().getString(titleId);
                ((TextView) findViewById(R.id.title)).setText(title);

                boolean noSystemIcon = a.getBoolean(R.styleable.SectionView_noSystemIcon, false);
                if (!noSystemIcon) {
                    int iconId = a.getResourceId(R.styleable.SectionView_icon, R.drawable.modules);
                    ((ImageView) findViewById(R.id.icon)).setImageResource(iconId);
                } else {
                    findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                }

                int count = a.getInteger(R.styleable.SectionView_count, 0);
                setCount(count);

                // Recycled only after every read, since a TypedArray must not be used once
                // recycled.
                a.recycle();
            }
        }

        public void setLoading(boolean loading) {
            findViewById(R.id.spinning).setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        /**
         * Zero hides the badge. Any other value, negatives included, is shown as decimal text; for
         * example, 5 shows "5".
         */
        public void setCount(int count) {
            if (count == 0) {
                findViewById(R.id.count).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.count)).setText("" + count);
                findViewById(R.id.count).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only null hides the badge; an empty string or "0" is still shown.
         */
        public void setCount(String count) {
            if (count == null) {
                findViewById(R.id.count).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.count)).setText(count);
                findViewById(R.id.count).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row for an external link, inflated from sidebar_link_button, with an underlined title and a
     * click that opens its URL.
     */
    public static class LinkSectionView extends LinearLayout {
        public LinkSectionView(Context context) {
            super(context);
            start(context);
        }

        public LinkSectionView(Context context, AttributeSet attrs) {
            super(context, attrs);
            start(context);
            applyAttrs(attrs);
        }

        public LinkSectionView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            start(context);
            applyAttrs(attrs);
        }

        private void start(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.sidebar_link_button, this);

            setOrientation(VERTICAL);
        }

        public void setImageResource(int resourceId) {
            ((ImageView) findViewById(R.id.icon)).setImageResource(resourceId);
            // Forces the icon visible, which undoes the INVISIBLE state applyAttrs sets for
            // noSystemIcon.
            findViewById(R.id.icon).setVisibility(View.VISIBLE);
        }

        public void setTitle(String title) {
            SpannableString content = new SpannableString(title);
            // The underline spans the whole title; title must not be null because its length is
            // read.
            content.setSpan(new UnderlineSpan(), 0, title.length(), 0);
            ((TextView) findViewById(R.id.title)).setText(content);
        }

        /**
         * An empty Optional leaves the row without a click listener. Otherwise the click starts a
         * view intent straight from this view's context, bypassing the sidebar listener. A second
         * call replaces the earlier listener.
         */
        public void setUrl(final Optional<String> url) {
            if (url.isEmpty()) {
                return;
            }

            setOnClickListener((view) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url.get()));
                getContext().startActivity(intent);
            });
        }

        /**
         * Uses the SectionView styleable plus its url attribute; a missing url makes getString
         * return null, which is wrapped as is. The URL is applied before setTitle.
         */
        private void applyAttrs(AttributeSet attrs) {
            if (attrs != null) {
                TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.SectionView, 0, 0);

                int titleId = a.getResourceId(R.styleable.SectionView_title, R.string.app_name);
                String title = this.getContext().getString(titleId);

                boolean noSystemIcon = a.getBoolean(R.styleable.SectionView_noSystemIcon, false);
                if (!noSystemIcon) {
                    int iconId = a.getResourceId(R.styleable.SectionView_icon, R.drawable.modules);
                    ((ImageView) findViewById(R.id.icon)).setImageResource(iconId);
                } else {
                    findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                }

                String url = a.getString(R.styleable.SectionView_url);
                setUrl(new Optional<String>(url));
                setTitle(title);

                a.recycle();
            }
        }
    }
}
