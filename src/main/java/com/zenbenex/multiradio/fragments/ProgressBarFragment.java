/*
 * Builds its whole view in code: a FrameLayout holding a centered large progress bar and, on top
 * of it, a frame with the empty text under the subclass's list. setListShown swaps the visibility
 * of these two parts, and setEmptyText links the text to the list. The view references exist from
 * onCreateView to onDestroyView, where they are cleared and a pending focus request is removed;
 * setEmptyText and setListShown must be called between the two.
 */
package com.zenbenex.multiradio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListFragment-like base over any AbsListView. The view is built in code: a progress container
 * and a list container holding the list from createMainListView and its empty text. The list is
 * shown from the start; setListShown(false) swaps in the progress view.
 */
public abstract class ProgressBarFragment extends Fragment {

    /**
     * Null outside the view's lifetime; package-private so other classes in this package can reach
     * it.
     */
    AbsListView listView;
    private View progressContainer;
    private View listContainer;
    private TextView emptyView;
    /**
     * Not cleared in onDestroyView, unlike the view fields, so a text set once is applied again to
     * every new view.
     */
    private CharSequence emptyText;
    /**
     * True while the list container is visible, so repeated calls with the same value can return
     * early; false while there is no view.
     */
    private boolean listShown;

    /**
     * A plain Handler binds to the looper of the thread that creates the fragment, normally the
     * main thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();
    private final Runnable requestFocus = new ProgressBarFocusRunnable(this);

    /**
     * Called once for each view creation. Subclasses build and set up their list here.
     */
    protected abstract AbsListView createMainListView(Context context);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();

        FrameLayout root = new FrameLayout(context);

        LinearLayout progress = new LinearLayout(context);
        progress.setOrientation(LinearLayout.VERTICAL);
        progress.setGravity(Gravity.CENTER);
        // Hidden at first, matching listShown = true below.
        progress.setVisibility(View.GONE);
        progress.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);

        TextView empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        // Stays hidden until the list takes it as its empty view; the list then shows it only
        // while its adapter is empty.
        empty.setVisibility(View.GONE);
        lframe.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        AbsListView list = createMainListView(context);
        lframe.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(lframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        listView = list;
        progressContainer = progress;
        listContainer = lframe;
        emptyView = empty;
        listShown = true;
        // An empty text set before the view existed is applied now.
        if (emptyText != null) {
            emptyView.setText(emptyText);
            listView.setEmptyView(emptyView);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted rather than run here, so the focus request runs on the handler's thread after
        // this callback has returned.
        handler.post(requestFocus);
    }

    @Override
    public void onDestroyView() {
        // Drops a focus request that has not run yet, so it cannot reach the views after they are
        // cleared below.
        handler.removeCallbacks(requestFocus);
        listView = null;
        progressContainer = null;
        listContainer = null;
        emptyView = null;
        // onCreateView sets this back to true together with the new views.
        listShown = false;
        super.onDestroyView();
    }

    /**
     * Shown by the list whenever its adapter is empty. Needs the view to exist.
     */
    public void setEmptyText(CharSequence text) {
        emptyView.setText(text);
        // Only the first text links the empty view to the list; later calls just change the text
        // of the view that is already linked.
        if (emptyText == null) {
            listView.setEmptyView(emptyView);
        }
        emptyText = text;
    }

    /**
     * Swaps the list and the progress view, fading them when the fragment is resumed. Needs the
     * view to exist.
     */
    public void setListShown(boolean shown) {
        // Example: calling setListShown(false) twice starts the fades only once and leaves the
        // second call without effect.
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        // Before the fragment is resumed, for example while the view is first being set up, the
        // swap is instant.
        boolean animate = isResumed();
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
            // Visibility is set after the fade starts; a ViewGroup keeps drawing a child that has
            // a running animation, so the fade-out still plays on a view marked GONE.
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }
}
