/*
 * Abstract player screen that hosts a content fragment and an options drawer fragment as children,
 * with the classes supplied by subclasses. It paints a blurred background: a local "set_logo"
 * broadcast names an image by URL, media file or resource id, and the image is loaded as a bitmap.
 * The bitmap is blurred on a worker thread, cached in BitmapHelper.bitmaps under "bg_" plus its
 * key, and cross-faded in on the main thread through a two-layer TransitionDrawable. Sliding the
 * drawer moves the content container sideways by the drawer's visible width.
 */
package com.zenbenex.multiradio.fragments.player.container;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zenbenex.multiradio.activities.PlayerNavigationListener;
import com.zenbenex.multiradio.adapters.helpers.BaseViewHelper;
import com.zenbenex.multiradio.domain.BitmapListener;
import com.zenbenex.multiradio.domain.ProviderRequest;
import com.zenbenex.multiradio.fragments.BaseFragment;
import com.zenbenex.multiradio.fragments.player.options.OptionBaseDrawerFragment;
import com.zenbenex.radio.utils.BitmapHelper;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.multiradio.R;

import utils.FastBlur;

public abstract class PlayerBaseContainerFragment extends BaseFragment implements PlayerNavigationListener {
    /**
     * Cross-fade length in milliseconds passed to every transitionTo call.
     */
    public static final int BACKGROUND_TRANSITION_TIME = 1600;
    public static final String CONTENT_BUNDLE = "content_bundle";
    public static final String TITLE = "title";

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View optionsDrawer;
    View container;
    private BackgroundBlurTask backgroundTask;
    Drawable defaultBackground;
    /**
     * Layer 1 is the background now shown, and the next transition starts from it.
     */
    private TransitionDrawable transitionDrawable;

    /**
     * Used only on the pre-Honeycomb path, as the start X of the next zero-length
     * TranslateAnimation.
     */
    private float lastTranslationX;

    /**
     * Key of the last accepted background. changeBackground ignores repeats of it, and
     * onDestroyView uses it to evict the cached blur.
     */
    private String currentKey;
    /**
     * Bound to the looper of the thread that constructs the fragment; the blur task posts its UI
     * work and the fallback through it.
     */
    private Handler handler = new Handler();

    /**
     * Replaced in onViewCreated by the player_background_blur_radius resource.
     */
    private int blurRadius = 10; // default value
    private ImageView backgroundImage;
    private ProviderRequest imageRequest;

    /**
     * Static, so it is shared by all instances and keeps the previous title when the arguments
     * carry no TITLE.
     */
    private static String currentTitle = "";

    protected Bitmap blur(Bitmap sentBitmap) {
        return doBlur(sentBitmap, blurRadius);
    }

    /**
     * Runs on the blur worker thread. It centre-crops the bitmap to the view's size unless the
     * view is FIT_XY, then scales the radius to the crop's shorter side. For example, blurRadius
     * 10 on a 1080x1920 crop gives 10*1080/512 = 21.09, so radius 21, while a 40 px crop gives
     * 0.78, so radius 0 and no blur. Running out of memory returns null.
     */
    protected Bitmap buildBackground(Bitmap bitmap) {
        try {
            ImageView.ScaleType scaleType = backgroundImage.getScaleType();

            bitmap = BitmapHelper.crop(
                    bitmap,
                    scaleType != ImageView.ScaleType.FIT_XY ? backgroundImage.getWidth() : bitmap.getWidth(),
                    scaleType != ImageView.ScaleType.FIT_XY ? backgroundImage.getHeight() : bitmap.getHeight(),
                    0.5f,
                    0.5f);

            int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int radius = (int) (blurRadius * minSize / 512f);

            if (radius > 0) {
                int iterations = 2;
                NativeBlurFilter.iterativeBoxBlur(bitmap, iterations, radius);
            }
        } catch (OutOfMemoryError error) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Null bitmaps and a key equal to the current one are ignored. Cancelling the old task only
     * sets its flag, which run checks once at the start, so a task already blurring still finishes
     * and posts its result. Each accepted change starts a new thread.
     */
    public void changeBackground(Bitmap bitmap, String key) {
        if (!key.equals(currentKey) && bitmap != null) {
            currentKey = key;
            if (backgroundTask != null) {
                backgroundTask.cancel();
            }

            backgroundTask = new BackgroundBlurTask(bitmap, "bg_" + key);
            new Thread(backgroundTask).start();
        }
    }

    /**
     * On OutOfMemoryError the radius is halved and the blur retried. A radius of 10 goes 10, 5, 2,
     * 1, and a failure at 1 returns null.
     */
    protected Bitmap doBlur(Bitmap srcBitmap, int radius) {
        try {
            return FastBlur.doBlur(srcBitmap, radius, true);
        } catch (OutOfMemoryError error) {
            // retry with a smaller radius
            if (radius > 1) {
                return doBlur(srcBitmap, radius / 2);
            }
        }

        return null;
    }

    /**
     * Looks the layout up in the current view on each call, so it needs the view to exist, unlike
     * the drawerLayout field.
     */
    public DrawerLayout getDrawerLayout() {
        return (DrawerLayout) getView().findViewById(R.id.drawer_layout);
    }

    public boolean isDrawerOpen() {
        // False until onViewCreated has set the field.
        return drawerLayout != null && drawerLayout.isDrawerOpen(optionsDrawer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is created in setupDrawer during onViewCreated, so this relies on the view
        // having been created.
        drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.section_radio, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_with_optons, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the 30 s fallback and any transition still posted for this view.
        handler.removeCallbacksAndMessages(null);
        // The cache key is rebuilt with the same "bg_" prefix BackgroundBlurTask used, so the blur
        // for the current key is removed from the shared map and recycled.
        if (currentKey != null) {
            Bitmap bitmap = BitmapHelper.bitmaps.remove("bg_" + currentKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        // Pairs with the registration at the end of onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contentReceiver);
    }

    @Override
    public void onOptionsClick() {
        open();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the expand item and Home toggle the right-hand drawer. Only expand returns true;
        // Home also falls through to the superclass.
        if (item.getItemId() == R.id.expand) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }

            return true;
        } else if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops a pending image load and flags the blur task when the fragment stops.
        if (imageRequest != null) {
            imageRequest.cancel();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        blurRadius = getResources().getInteger(R.integer.player_background_blur_radius);
        backgroundImage = (ImageView) view.findViewById(R.id.player_background_image);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString(TITLE);
            if (title != null) {
                currentTitle = title;
            }
        }

        // Children are added only on first creation; after a restore the child FragmentManager
        // brings them back itself.
        if (savedInstanceState == null) {
            setupContentFragment();
            setDrawerFragment();
        }

        // Shown when a blur fails, when a recycled bitmap is met, or when the 30 s fallback fires.
        defaultBackground = new ColorDrawable(getResources().getColor(android.R.color.black));

        // Both layers start black, so the first cross-fade always begins from black.
        ColorDrawable black = new ColorDrawable(Color.BLACK);
        transitionDrawable = new TransitionDrawable(new Drawable[]{
                black, black
        });
        transitionDrawable.setId(0, 0);
        transitionDrawable.setId(1, 1);
        showDrawable(transitionDrawable);

        // fall back to the default background after 30 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // BackgroundBlurTask.run clears the handler's callbacks, so this fires only if no
                // blur has finished within 30 s.
                transitionTo(defaultBackground, BACKGROUND_TRANSITION_TIME);
            }
        }, 30000L);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        optionsDrawer = view.findViewById(R.id.options_drawer);
        container = view.findViewById(R.id.container);

        setupDrawer(optionsDrawer);

        // Broadcasts may carry "url", "file" and "drawable" extras, which the receiver below
        // handles.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contentReceiver, new IntentFilter("set_logo"));
    }

    private final BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            String file = intent.getStringExtra("file");
            // 0 serves as "absent", since a valid resource id is never 0.
            int drawable = intent.getIntExtra("drawable", 0);

            // Each extra that is present starts its own load. Every accepted load cancels the
            // previous blur task, so the last one accepted usually wins.
            if (!TextUtils.isEmpty(url)) {
                loadImageBackground(url);
            }
            if (!TextUtils.isEmpty(file)) {
                loadMediaBackground(file);
            }

            if (drawable != 0) {
                loadResourceBackground(drawable);
            }
        }
    };

    public void open() {
        drawerLayout.openDrawer(optionsDrawer);
    }

    /**
     * Reuses an options fragment already registered under the tag, or creates the subclass's class
     * with no arguments.
     */
    protected void setDrawerFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();

        String optionsTag = "player_options";
        OptionBaseDrawerFragment fragment = (OptionBaseDrawerFragment) fragmentManager.findFragmentByTag(optionsTag);
        if (fragment == null) {
            fragment = (OptionBaseDrawerFragment) Fragment.instantiate(getContext(), getOptionsFragmentClass().getName(), null);
        }

        fragmentManager.beginTransaction()
                .replace(R.id.options_drawer, fragment, optionsTag)
                .commit();
    }

    /**
     * The content fragment receives this fragment's own arguments, such as TITLE.
     */
    protected void setupContentFragment() {

        FragmentManager fragmentManager = getChildFragmentManager();

        String contentTag = "player_content";
        Fragment fragment = fragmentManager.findFragmentByTag(contentTag);
        if (fragment == null) {
            Bundle arguments = getArguments();
            fragment = Fragment.instantiate(getContext(), getContentFragmentClass().getName(), arguments);
        }

        fragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment, contentTag)
                .commit();
    }

    abstract Class<?> getContentFragmentClass();

    abstract Class<?> getOptionsFragmentClass();

    /**
     * The bitmap is returned directly, so the media file is read on the calling thread, here the
     * broadcast receiver's.
     */
    private void loadMediaBackground(String path) {
        Bitmap icon = BaseViewHelper.getMediaBitmap(path);
        changeBackground(icon, backgroundKeyPrefix() + path);
    }

    /**
     * A drawable whose bitmap is recycled would fail when drawn, so it is swapped for the default
     * background.
     */
    private Drawable resolveDrawable(Drawable drawable) {
        if (drawable != null && (drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            drawable = defaultBackground;
            Log.e("changeBackground", "using default");
        }

        return drawable;
    }

    private void loadImageBackground(final String url) {
        // Only the latest request is kept for onStop to cancel, so an earlier one is cancelled here.
        if (imageRequest != null) {
            imageRequest.cancel();
        }
        // A null bitmap from the provider is dropped by changeBackground.
        imageRequest = getImageProvider().getImage(url, new BitmapListener() {
            @Override
            public void onResponse(Bitmap bitmap, boolean isCached) {
                changeBackground(bitmap, backgroundKeyPrefix() + url);
            }
        });
    }

    private void loadResourceBackground(int drawable) {
        // decodeResource returns null when the resource cannot be decoded; changeBackground then
        // does nothing.
        Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), drawable);
        changeBackground(icon, backgroundKeyPrefix() + drawable);
    }

    @NonNull
    final String backgroundKeyPrefix() {
        // Adds the orientation so portrait and landscape crops are cached apart. For example,
        // portrait (1) turns a URL u into "img_1_u", cached as "bg_img_1_u".
        return "img_" + getResources().getConfiguration().orientation + "_";
    }

    /**
     * Must run on the main thread because it changes the ImageView. Both the old target layer and
     * the new drawable pass through resolveDrawable before a fresh two-layer drawable is built.
     */
    final void transitionTo(Drawable drawable, int time) {
        System.gc();
        Drawable from = transitionDrawable.getDrawable(1);
        from = resolveDrawable(from);

        drawable = resolveDrawable(drawable);

        transitionDrawable = new TransitionDrawable(new Drawable[]{
                from, drawable
        });
        transitionDrawable.setId(0, 0);
        transitionDrawable.setId(1, 1);

        showDrawable(transitionDrawable);
        transitionDrawable.startTransition(time);
    }

    private void showDrawable(Drawable drawable) {
        backgroundImage.setImageDrawable(drawable);
    }

    /**
     * A transparent scrim leaves the content undimmed; the toggle's slide callback shifts the
     * content container instead.
     */
    private void setupDrawer(final View drawerView) {
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_left, Gravity.END);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                applyDrawerSlide(drawerView, container, slideOffset);
            }


            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        // Posted so the drawer has a measured width when the shift is restored for a drawer that
        // is already open, such as after recreation.
        drawerView.post(new Runnable() {
            @Override
            public void run() {
                if (isDrawerOpen()) {
                    applyDrawerSlide(drawerView, container, 1);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    final void applyDrawerSlide(View drawerView, View container, float slideOffset) {
        // Moves the content left by the drawer's visible width: a 300 px drawer at offset 0.5
        // gives -150.
        float translation = -(drawerView.getWidth() * slideOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            container.setTranslationX(translation);
        } else {
            // A zero-length animation with fillAfter holds the shift, starting from the last
            // position it left.
            TranslateAnimation anim = new TranslateAnimation(lastTranslationX, translation, 0, 0);
            anim.setDuration(0);
            anim.setFillAfter(true);
            container.startAnimation(anim);
            lastTranslationX = translation; // remember last position
        }
    }


    /**
     * Implemented by each subclass to give its main icon as a bitmap.
     */
    public abstract Bitmap getMainIconBitmap();

    /**
     * Runs on its own thread. It reuses a cached blur when one is live, otherwise builds and
     * caches one, then posts the cross-fade to the handler.
     */
    class BackgroundBlurTask implements Runnable {
        /**
         * Volatile so that a cancel made on the main thread is seen by the worker thread.
         */
        private volatile boolean cancelled;

        private Bitmap bitmap;
        private String key;

        public BackgroundBlurTask(Bitmap bitmap, String key) {
            this.bitmap = bitmap;
            this.key = key;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            if (!isCancelled()) {
                Bitmap blur = BitmapHelper.bitmaps.get(key);
                // A recycled cache entry is treated as missing and rebuilt.
                if (blur == null || blur.isRecycled()) {
                    blur = buildBackground(bitmap);
                    if (blur != null) {
                        BitmapHelper.bitmaps.put(key, blur);
                    }
                }
                // Drops the 30 s fallback and any earlier task's pending cross-fade before posting
                // this one.
                handler.removeCallbacksAndMessages(null);
                final Bitmap result = blur;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached before this runs, and getResources
                        // needs it attached.
                        if (isAdded()) {
                            Drawable newBackground = result != null ? new BitmapDrawable(getResources(), result) : defaultBackground;
                            transitionTo(newBackground, BACKGROUND_TRANSITION_TIME);
                        }
                    }
                });
            }
        }
    }
}
