/*
 * Each test builds one reusable control inside a bare FragmentActivity started by Robolectric,
 * drives it once by clicks, touch events or setters, and asserts the state that follows. The
 * helpers host and place give each test a fresh window and put the control in as full-size
 * content, then let 100 ms pass so layout can run before the checks. DownloadHost is the host that
 * keeps state, because the download fragment calls back into its activity and the test must see
 * those calls.
 */
package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennenor.app.fragments.DownloadFragment;
import com.fennenor.app.model.Gamelet;
import com.fennenor.app.ui.menu.ArcMenu;
import com.fennenor.app.ui.menu.BottomMenuLayout;
import com.fennenor.app.ui.menu.MenuItem;
import com.fennenor.app.ui.view.ContainerButton;
import com.fennenor.app.ui.view.ContainerSpinner;
import com.fennenor.app.ui.view.TabPanelView;
import com.fennenor.app.ui.widgets.PullToRefreshLayout;
import com.fennenor.app.util.ColorUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The controls made for other screens to place, each placed in a host and driven once.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /** A screen that places the download fragment, as a gamelet screen would. */
    public static class DownloadHost extends FragmentActivity implements DownloadFragment.OnFragmentInteractionListener {
        /**
         * Returned by isDownloadFinished. The download test sets it true only after checking that
         * a tap made before then does not open the gamelet.
         */
        boolean finished;
        /**
         * Counts openGamelet calls, so the test can tell a tap that opened nothing (0) from one
         * that opened the gamelet (1).
         */
        int opened;

        @Override
        public void openGamelet() {
            opened++;
        }

        @Override
        public boolean isDownloadFinished() {
            return finished;
        }

        /**
         * Left empty because the tests only need the fragment to be able to call it.
         */
        @Override
        public void hideActionBar() {
        }
    }

    /**
     * setup() takes a plain FragmentActivity through create, start and resume, so each test's
     * control lives in its own resumed window.
     */
    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Replaces the host's content with the view at full size. The waitFor condition is never true,
     * so the call lasts its whole 100 ms timeout and gives layout and posted work their turn.
     */
    private static void place(FragmentActivity host, View view) {
        host.setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AppDriver.waitFor(() -> false, 100);
    }

    @Test
    public void theArcMenuExpandsAndATapReportsItsItem() {
        FragmentActivity host = host();
        ArcMenu menu = new ArcMenu(host);
        place(host, menu);
        // A one-element array lets the anonymous listener record the tapped view, since a captured
        // local would have to be effectively final.
        View[] tapped = new View[1];
        View item = new View(host);
        // isSameModule answers true here. The test checks only that onClick receives the item's
        // own view.
        menu.addItem(item, new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view) {
                tapped[0] = view;
            }

            @Override
            public boolean isSameModule() {
                return true;
            }
        });
        // show() must expand the arc layout. Tapping an item then both reports that item to its
        // listener and, as the last assertion checks, folds the layout back.
        menu.show();
        assertTrue(menu.getArcLayout().isExpanded());
        item.performClick();
        assertSame(item, tapped[0]);
        assertFalse(menu.getArcLayout().isExpanded());
    }

    /**
     * Builds a MenuItem from an attribute set whose smallIcon and breadCrumbTitle carry resource
     * references. A generated id is set because setVisibleMenuItems picks its items by id.
     */
    private static MenuItem menuItem(FragmentActivity host, String icon, String title) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.smallIcon, icon)
                .addAttribute(android.R.attr.breadCrumbTitle, title)
                .build();
        MenuItem item = new MenuItem(host, attrs);
        item.setId(View.generateViewId());
        return item;
    }

    @Test
    public void theBottomMenuSelectsAnItem() {
        FragmentActivity host = host();
        BottomMenuLayout bottom = new BottomMenuLayout(host);
        MenuItem goals = menuItem(host, "@drawable/modules", "@string/goals");
        MenuItem learn = menuItem(host, "@drawable/modules", "@string/learn");
        bottom.addView(goals);
        bottom.addView(learn);
        place(host, bottom);
        // The title's resource reference, @string/goals, must be resolved into the shown text
        // Goals.
        assertEquals("Goals", ((TextView) goals.findViewById(R.id.menu_title)).getText().toString());

        View[] clicked = new View[1];
        // Makes both items visible with index 1 selected, so learn starts selected. The lambda
        // records whichever view a click reports.
        bottom.setVisibleMenuItems(new int[]{goals.getId(), learn.getId()}, 1, view -> clicked[0] = view);
        assertSame(learn, bottom.getSelectedMenuItem().get());
        goals.performClick();
        assertSame(goals, clicked[0]);
        // Selecting index 0 moves the selection to goals and must also clear learn's selected
        // state.
        bottom.setSelectedMenuItem(0);
        assertSame(goals, bottom.getSelectedMenuItem().get());
        assertFalse(learn.isSelected());
    }

    @Test
    public void theTabPanelSwitchesTabs() {
        FragmentActivity host = host();
        TabPanelView tabs = new TabPanelView(host);
        TabPanelView.Tab first = tabs.addTab("Feed");
        TabPanelView.Tab second = tabs.addTab("Ranking");
        place(host, tabs);
        // The highlight comes from the application's ColorUtil. The first tab added starts with it
        // as a plain ColorDrawable background, and a click moves it to the tapped tab and off the
        // first.
        int highlight = SeiMaisApplication.getInstance().getColorUtil().getHighlightColor();
        assertEquals(highlight, ((ColorDrawable) first.getBackground()).getColor());
        second.performClick();
        assertEquals(highlight, ((ColorDrawable) second.getBackground()).getColor());
        assertTrue(highlight != ((ColorDrawable) first.getBackground()).getColor());
    }

    @Test
    public void pullToRefreshStartsRefreshingOnceItHasAListener() {
        FragmentActivity host = host();
        PullToRefreshLayout pull = new PullToRefreshLayout(host);
        pull.addView(new View(host), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        place(host, pull);
        // Without a refresh listener the layout stays disabled, so pulls are ignored. Setting one
        // enables it.
        assertFalse(pull.isEnabled());
        pull.setOnRefreshListener(() -> { });
        assertTrue(pull.isEnabled());

        // A synthetic drag starts with down at y 10. It then moves every 40 px from 20 up to 1180,
        // since the next step, 1220, passes 1200, and ends with up at 1200. Event times follow the
        // y values, so the pull reads as steady.
        long now = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1200; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(pull.isRefreshing());
        // The listener itself is called when the spinner's animation ends, on a drawn frame.
    }

    @Test
    public void theDownloadScreenShowsProgressThenReportsTheFinishedDownload() {
        DownloadHost host = Robolectric.buildActivity(DownloadHost.class).setup().get();
        // Gson builds the gamelet from JSON holding only id 3 and a title, leaving the other
        // fields at their defaults.
        Gamelet gamelet = new Gson().fromJson("{\"id\":3,\"title\":\"Safety quiz\"}", Gamelet.class);
        DownloadFragment fragment = (DownloadFragment) DownloadFragment.newInstance(gamelet);
        // commitNow attaches the fragment at once, so its view exists for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.updateProgress(40);
        assertEquals(40, ((android.widget.ProgressBar) fragment.getView().findViewById(R.id.progressBar)).getProgress());
        // Before the download is reported finished, a tap on the play area must not reach
        // openGamelet.
        fragment.getView().findViewById(R.id.fl_play).performClick();
        assertEquals(0, host.opened);

        // finished is set before downloadFinished is called, so isDownloadFinished answers true
        // whenever the fragment asks from here on. The 100 ms wait lets posted work run before the
        // second tap.
        host.finished = true;
        fragment.downloadFinished();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.iv_play).getVisibility());
        AppDriver.waitFor(() -> false, 100);
        fragment.getView().findViewById(R.id.fl_play).performClick();
        assertEquals(1, host.opened);
    }

    @Test
    public void aForcedColourStaysOnItsOwnRoundedButton() {
        FragmentActivity host = host();
        // With roundedCorners true the background is a GradientDrawable, whose colour is read
        // through getColor().getDefaultColor().
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.roundedCorners, "true").build();
        ContainerButton forced = new ContainerButton(host, attrs);
        ContainerButton other = new ContainerButton(host, attrs);
        // The colour of the untouched button is read before anything is forced. It is the baseline
        // that shows the forced colour does not spread to other buttons.
        int otherColor = ((GradientDrawable) other.getBackground()).getColor().getDefaultColor();
        forced.forceBackgroundColor(0xFF123456);
        // setBackgroundColor(false) re-applies the background, and the forced 0xFF123456 must
        // survive it on this button only.
        forced.setBackgroundColor(false);
        assertEquals(0xFF123456, ((GradientDrawable) forced.getBackground()).getColor().getDefaultColor());
        assertEquals(otherColor, ((GradientDrawable) other.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aNewListClearsTheSpinnersChoice() {
        FragmentActivity host = host();
        ContainerSpinner spinner = new ContainerSpinner(host);
        spinner.setHint("Team");
        spinner.setList(Arrays.asList("North", "South", "East"));
        // Both callbacks are empty. The choice is read back through getSelectedItem instead.
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        place(host, spinner);
        // The click opens the spinner's list dialog. After 300 ms that dialog's list is taken and
        // its third row, East, is clicked with position and id 2.
        spinner.performClick();
        AppDriver.waitFor(() -> false, 300);
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The choice can land later than the click, so it is polled for up to 2 s.
        assertTrue(AppDriver.waitFor(() -> "East".equals(spinner.getSelectedItem()), 2000));

        // A new list, here holding only West, must leave nothing selected.
        spinner.setList(Arrays.asList("West"));
        assertNull(spinner.getSelectedItem());
    }

    @Test
    public void aTaggedPlainViewTakesItsColourAsBackground() {
        FragmentActivity host = host();
        View line = new View(host);
        // Tagging a plain View with the app-text-colour tag string makes replaceColorsByTag paint
        // that colour as the view's background, as a ColorDrawable.
        line.setTag(host.getString(R.string.tag_app_text_color));
        ColorUtil.replaceColorsByTag(line);
        assertEquals(SeiMaisApplication.getInstance().getColorUtil().getAppTextColor(), ((ColorDrawable) line.getBackground()).getColor());
    }
}
