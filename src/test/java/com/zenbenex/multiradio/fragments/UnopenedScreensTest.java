/*
 * Opens several screens from one started MainActivity and checks that their views appear and
 * respond. The screens are the premium and rate dialogs, the login form leading to registration,
 * an auto-mode sub-activity with section tabs, and the log screen. Native graphics mode makes
 * Robolectric measure text, so the line counts in the premium dialog are real. Sub-activities are
 * built by next from the intent that the previous click or start call recorded, so the steps must
 * run in this order.
 */
package com.zenbenex.multiradio.fragments;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.activities.AutoModeSubActivity;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.adapters.FragmentInfo;
import com.zenbenex.multiradio.android.common.logger.LogFragment;
import com.zenbenex.multiradio.fragments.premium.PremiumDialog;
import com.zenbenex.multiradio.fragments.sectionradio.SectionRadioFragment;
import com.zenbenex.multiradio.views.SlideView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23: the screens no code opens yet show their views when a caller opens them (drawn for real,
 * so that texts are measured).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnopenedScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity takes the most recently recorded intent off the queue. Each start
        // must therefore be followed by exactly one next call, or the wrong screen is built or the
        // intent is null.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        AppDriver.idle();
        return activity;
    }

    private static DialogFragment showDialog(MainActivity main, DialogFragment dialog) throws Exception {
        // show commits a fragment transaction, and idling runs it so that getDialog exists before
        // isShowing is checked.
        dialog.show(main.getSupportFragmentManager(), "dialog");
        AppDriver.idle();
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void screensShowTheirViewsWhenOpened() throws Exception {
        MainActivity main = AppDriver.startApp();

        DialogFragment premium = showDialog(main, new PremiumDialog());
        assertNotNull(premium.getView().findViewById(R.id.slideView));
        // Laid out as a dialog, the slide's title and the buttons' words show whole, on one line each.
        for (int id : new int[]{R.id.title, R.id.one_month, R.id.one_year}) {
            // A line count of 1 means the text fit its measured width without wrapping.
            assertEquals(1, ((TextView) premium.getView().findViewById(id)).getLineCount());
        }
        // Slides added later join the shown ones.
        ViewPager slides = (ViewPager) premium.getView().findViewById(R.id.viewPager);
        // The count is taken before adding, so the check below is relative to however many slides
        // the dialog starts with.
        int count = slides.getAdapter().getCount();
        ((SlideView) premium.getView().findViewById(R.id.slideView)).addSlides(Collections.singletonList(new FragmentInfo(ListFragment.class, "more", null, null)));
        assertEquals(count + 1, slides.getAdapter().getCount());
        // Closing removes the dialog fragment once the main looper idles, which isAdded confirms.
        premium.getView().findViewById(R.id.close).performClick();
        AppDriver.idle();
        assertFalse(premium.isAdded());

        DialogFragment rate = showDialog(main, new RateDialog());
        assertEquals(main.getString(R.string.action_rate), ((TextView) rate.getView().findViewById(R.id.rate)).getText().toString());
        // Remind dismisses the rate dialog the same way close dismissed the premium one.
        rate.getView().findViewById(R.id.remind).performClick();
        AppDriver.idle();
        assertFalse(rate.isAdded());

        // The login form (as the cloud settings open it) opens registration from its sign-up button.
        SubActivity.startSubActivity(main, LoginFormFragment.class.getName(), "login_form", null, R.string.add_account, R.drawable.ic_menu_radio);
        SubActivity login = next(main, SubActivity.class);
        // The sign-up button starts a new SubActivity, which next builds from the login screen's
        // recorded intent.
        login.findViewById(R.id.signUpBtn).performClick();
        SubActivity register = next(login, SubActivity.class);
        assertTrue(register.getSupportFragmentManager().findFragmentByTag("register_form") instanceof RegisterFormFragment);
        for (int id : new int[]{R.id.email, R.id.password, R.id.confirm_password, R.id.signUpBtn}) {
            assertEquals(View.VISIBLE, register.findViewById(id).getVisibility());
        }

        AutoModeSubActivity.startSubActivity(main, SectionRadioFragment.class.getName(), "section_radio", null, R.string.section_radio, R.drawable.ic_menu_radio);
        AutoModeSubActivity auto = next(main, AutoModeSubActivity.class);
        // In auto mode the action bar is hidden, and the tab strip is shown in its place.
        assertFalse(auto.getSupportActionBar().isShowing());
        assertNotNull(auto.findViewById(R.id.sliding_tabs));
        // The pager holds no pages until setPages is called.
        assertEquals(0, ((ViewPager) auto.findViewById(R.id.viewpager)).getAdapter().getCount());
        // A new set of pages shows its own fragments.
        SectionRadioFragment tabs = (SectionRadioFragment) auto.getSupportFragmentManager().findFragmentByTag("section_radio");
        // Pages are set twice with an idle after each. Once the second set is applied, the child
        // fragment manager must hold the fragment tagged "second".
        tabs.setPages(Collections.singletonList(new FragmentInfo(ListFragment.class, "first", null, "First")));
        AppDriver.idle();
        tabs.setPages(Collections.singletonList(new FragmentInfo(ListFragment.class, "second", null, "Second")));
        AppDriver.idle();
        assertNotNull(tabs.getChildFragmentManager().findFragmentByTag("second"));

        SubActivity.startSubActivity(main, LogFragment.class.getName(), "log", null, R.string.app_name, R.drawable.ic_menu_radio);
        SubActivity log = next(main, SubActivity.class);
        LogFragment logFragment = (LogFragment) log.getSupportFragmentManager().findFragmentByTag("log");
        // The arguments are the priority, the tag, the message and a null throwable.
        logFragment.getLogView().println(Log.INFO, "Net", "up", null);
        AppDriver.idle();
        // The view's whole text is this one entry: a leading newline, then the priority name, the
        // tag and the message, each followed by a tab.
        assertEquals("\nINFO\tNet\tup\t", logFragment.getLogView().getText().toString());
    }
}
