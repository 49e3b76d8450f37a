/*
 * Main screen that switches among numbered sections chosen from a navigation drawer: 1 radio
 * player, 2 tracks, 3 alarm, 4 open the station site, 5 settings, 6 exit. A drawer click only
 * records the identifier in currentSectionId through MainDrawerItemClickListener, and
 * MainDrawerListener calls showSection with it when the drawer closes. Each toolbar passed to
 * setToolbar becomes the action bar, hides the previous one and carries the single drawer. The
 * section id survives recreation through the saved instance state, and on a fresh start an intent
 * extra can choose the opening section.
 */
package com.zenbenex.multiradio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.NavigationItems;
import com.zenbenex.multiradio.fragments.player.container.PlayerRadioContainerFragment;
import com.zenbenex.multiradio.fragments.sectionalarm.SectionAlarmFragment;
import com.zenbenex.multiradio.fragments.sectionsettings.SectionSettings;
import com.zenbenex.multiradio.fragments.sectiontracks.SectionTracksFragment;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.multiradio.service.NotificationHandler;
import com.zenbenex.multiradio.service.helpers.AppMediaHelper;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.service.helpers.AppRadioHelper;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.multiradio.R;

import utils.BlurAndDimView;
import utils.BlurListener;

@SuppressLint("NewApi")
public class MainActivity extends AppBaseActionBarActivity implements ToolBarHandler {
    /**
     * Intent extra key whose value picks the opening section; onCreate maps track_list to section
     * 2 and radio to section 1.
     */
    public final static String EXPAND_SCREEN = "expand_screen";
    public final static String EXPAND_SCREEN_TRACK_PLAYER = "track_player";
    public final static String EXPAND_SCREEN_TRACK_LIST = "track_list";
    public final static String EXPAND_SCREEN_RADIO = "radio";

    /**
     * The toolbar from this activity's own layout, which the tracks and settings sections install.
     */
    private Toolbar mainToolbar;
    /**
     * Whichever toolbar is the action bar right now; setTitle forwards titles to it, and
     * setToolbar hides it when another toolbar takes over.
     */
    private Toolbar currentToolbar;
    /**
     * Built on the first setToolbar call and reused on every later one.
     */
    private Drawer drawer;

    private void startRadioPlayback() {
        // Playback starts only when the app has a current station; otherwise the radio section
        // opens without starting playback.
        DataModel.StationInfoData station = MultiRadioApp.getInstance().getRadio();
        if (station != null) {
            AppRadioHelper.setChannel(this, MultiRadioService.class, station.id, station);
        }
    }

    /**
     * -1 means no section. Drawer clicks set this field, sections 4 and 6 reset it to -1 when they
     * run, and showSection(-1) matches no case and does nothing.
     */
    int currentSectionId = -1;

    public int getCurrentSectionId() {
        return currentSectionId;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks the platform dimension up by name; if the resource is absent, getIdentifier
        // returns 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling, whatever that handling did, so back always
        // closes this screen.
        finish();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        mainToolbar.setCollapsible(true);
        // After a configuration change the section saved in onSaveInstanceState shows again.
        if (savedInstanceState != null) {
            // A saved value of -1 falls through to the intent and default checks below.
            currentSectionId = savedInstanceState.getInt(NavigationItems.CURRENT_CONTENT, -1);
            if (currentSectionId != -1) {
                showSection(currentSectionId);
                // Returning here skips the intent extra, so a recreated screen keeps its section
                // instead of reopening the one the launching intent asked for.
                return;
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            String screenName = intent.getStringExtra(EXPAND_SCREEN);
            if (EXPAND_SCREEN_TRACK_LIST.equals(screenName)) {
                showSection(2);
                return;
            }
            if (EXPAND_SCREEN_RADIO.equals(screenName)) {
                showSection(1);
                return;
            }
        }
        // With no saved section and no recognised extra value, the radio section opens.
        showSection(1);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the identifier last set by a drawer click or setCurrentSection; showSection
        // changes it only for sections 4 and 6.
        outState.putInt(NavigationItems.CURRENT_CONTENT, currentSectionId);
    }


    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps the visible toolbar in step with the activity title; before the first setToolbar
        // call, only the activity title changes.
        if (currentToolbar != null) {
            currentToolbar.setTitle(title);
        }
    }

    /**
     * Hides the previous toolbar and makes this one the action bar. On API 21+ it is padded down
     * by the status bar height. The drawer is built on the first call and moved to each later one.
     */
    @Override
    public void setToolbar(Toolbar toolbar) {
        if (currentToolbar != null) {
            currentToolbar.setVisibility(View.GONE);
        }
        currentToolbar = toolbar;
        if (Build.VERSION.SDK_INT >= 21) {
            // setPadding replaces the top padding rather than adding to it, so repeated calls on
            // the same toolbar do not stack the offset.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.VISIBLE);
        setupDrawer(toolbar);
    }

    /**
     * Package-private hook for MainDrawerItemClickListener; it records the section but does not
     * show it.
     */
    final void setCurrentSection(int currentSection) {
        this.currentSectionId = currentSection;
    }

    private void setupDrawer(Toolbar toolbar) {
        if (drawer != null) {
            // Later calls only move the existing drawer and its toggle to the new toolbar; the
            // items and listeners built below stay as they were.
            drawer.setToolbar(this, toolbar, true);
            return;
        }
        DataModel.StationInfoData station = MultiRadioApp.getInstance().getRadio();
        // These identifiers are the section numbers that showSection switches on, so a clicked
        // item's identifier can be stored and later passed to it unchanged.
        final IDrawerItem sectionRadio = new PrimaryDrawerItem().withIdentifier(1).withName(R.string.section_radio)
                .withIcon(getResources().getDrawable(R.drawable.ic_section_radio));
        final IDrawerItem sectionTracks = new PrimaryDrawerItem().withIdentifier(2).withName(R.string.section_my_records)
                .withIcon(getResources().getDrawable(R.drawable.ic_section_tracks));
        final IDrawerItem sectionAlarmClock = new PrimaryDrawerItem().withIdentifier(3).withName(R.string.section_alarm_clock)
                .withIcon(getResources().getDrawable(R.drawable.ic_section_alarm));
        final IDrawerItem sectionSettings = new PrimaryDrawerItem().withIdentifier(5).withName(R.string.section_settings)
                .withIcon(getResources().getDrawable(R.drawable.ic_section_settings));
        // The site and exit items are not selectable, so after either is used the highlight stays
        // on the last real section.
        final IDrawerItem sectionExit = new PrimaryDrawerItem().withIdentifier(6).withName(R.string.action_exit)
                .withSelectable(false).withIcon(getResources().getDrawable(R.drawable.ic_section_exit));
        boolean drawerBorderShadow = getResources().getBoolean(R.bool.navigation_drawer_border_shadow);
        final BlurAndDimView blurView = new BlurAndDimView(this);
        final BlurListener blurListener = new BlurListener(this, blurView);
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withInnerShadow(drawerBorderShadow)
                .withToolbar(toolbar);
        drawerBuilder.addDrawerItems(sectionRadio);
        drawerBuilder.addDrawerItems(sectionTracks);
        drawerBuilder.addDrawerItems(sectionAlarmClock);
        // The site entry exists only if the station at build time has a non-empty site; since the
        // drawer is built once, a site that appears later never adds it.
        if (station != null && !TextUtils.isEmpty(station.site)) {
            final IDrawerItem sectionSite = new PrimaryDrawerItem().withIdentifier(4).withName(R.string.section_go_to_site)
                    .withSelectable(false)
                    .withIcon(getResources().getDrawable(R.drawable.ic_section_site));
            drawerBuilder.addDrawerItems(sectionSite);
        }
        drawerBuilder
                .addDrawerItems(sectionSettings)
                .addStickyDrawerItems(new DividerDrawerItem(), sectionExit)
                .withOnDrawerItemClickListener(new MainDrawerItemClickListener(this))
                .withTranslucentStatusBar(false)
                .withStickyHeaderShadow(false)
                .withStickyFooterShadow(false)
                .withHeader(R.layout.navigation_header)
                .withHeaderDivider(true)
                .withOnDrawerListener(new MainDrawerListener(this, blurListener));
        drawer = drawerBuilder.build();
        // This can be set only after build, because the drawer layout does not exist before then.
        blurListener.setDrawerLayout(drawer.getDrawerLayout());
        // The transparent scrim leaves the visual effect to blurView, which is inserted into the
        // drawer layout as the child at index 1.
        drawer.getDrawerLayout().setScrimColor(getResources().getColor(android.R.color.transparent));
        drawer.getDrawerLayout().addView(blurView, 1);
        drawer.getDrawerLayout().setFitsSystemWindows(false);
        if (currentSectionId != -1) {
            // On recreation the restored section is highlighted; passing false keeps the click
            // listener from running for it.
            drawer.setSelection(currentSectionId, false);
        }
        Handler handler = new Handler();
        // Posted to the current thread's handler, so DrawerOpenNotifier runs only after this call
        // and the rest of the current message have finished.
        handler.post(new DrawerOpenNotifier(this, drawer, blurListener));
    }

    void showSection(int section) {
        // Sections 1 and 3 install no toolbar here and leave that to any later setToolbar call;
        // sections 2 and 5 put the main toolbar back.
        switch (section) {
            case 1:
                startRadioPlayback();
                showFragment(PlayerRadioContainerFragment.class.getName(), "radio_fragment", section);
                // A null title also clears the current toolbar's title, through the setTitle
                // override.
                setTitle(null);
                break;
            case 2:
                showFragment(SectionTracksFragment.class.getName(), "tracks_fragment", section);
                setToolbar(mainToolbar);
                setTitle(getString(R.string.section_tracks));
                break;
            case 3:
                showFragment(SectionAlarmFragment.class.getName(), "alarm_fragment", section);
                setTitle(getString(R.string.app_name));
                break;
            case 4:
                // Sections 4 and 6 act once and reset the id, so a later drawer close or saved
                // state does not repeat them.
                currentSectionId = -1;
                openSiteInBrowser();
                break;
            case 5:
                showFragment(SectionSettings.class.getName(), "settings_fragment", section);
                setToolbar(mainToolbar);
                setTitle(getString(R.string.section_settings));
                break;
            case 6:
                currentSectionId = -1;
                exitApp();
                break;
        }
    }

    private void showFragment(String fragmentName, String tag, int section) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment already kept under this tag is reused; a new fragment receives the section
        // number as its "position" argument.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("position", section);
            fragment = Fragment.instantiate(this, fragmentName, arguments);
        }
        // The transaction is not added to the back stack, so back does not step between sections.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    private void exitApp() {
        // Stops radio and media playback and closes the notification before this activity
        // finishes.
        AppRadioHelper.stopPlayback(this, MultiRadioService.class);
        AppMediaHelper.stopMediaPlayback(this);
        NotificationHandler.sendNotificationClose(this, MultiRadioService.class);
        finish();
    }

    private void openSiteInBrowser() {
        DataModel.StationInfoData station = MultiRadioApp.getInstance().getRadio();
        if (station != null && !TextUtils.isEmpty(station.site)) {
            String site = station.site;
            if (!site.contains("http://") && !station.site.contains("https://")) {
                site = "http://" + site;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
            startActivity(i);
        }
    }
}
