/*
 * An abstract base for screens that show a paged list of radio channels. It ties a
 * RadioListPresenter to the fragment's lifecycle and acts as the presenter's view. On attach it
 * builds the presenter with a new PageManager and the shared AppChannelRepository. When
 * setPageProvider receives a data source, it creates the adapter through the subclass and posts
 * its installation. The show callbacks toggle the list, the empty text and the expandable state.
 * Subclasses supply the adapter, the list attachment, the default channel and list refresh, while
 * shared click listeners and the tracked scroll state are exposed for item views.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.zenbenex.multiradio.MessageProvider;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.appimpl.AppChannelRepository;
import com.zenbenex.multiradio.appimpl.RadioListPresenter;
import com.zenbenex.multiradio.fragments.ExpandableFragment;
import com.zenbenex.multiradio.fragments.player.container.PlayerRadioContainerFragment;
import com.zenbenex.radio.adapters.PageLoadingStateListener;
import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.baseimpl.PageInitData;
import com.zenbenex.radio.pageloading.baseimpl.PageManager;
import com.multiradio.R;

import java.util.List;

public abstract class RadioContainerFragment extends ExpandableFragment implements
        PageInitData, RadioListPresenter.RadioListView {

    /**
     * Delay in milliseconds that subclasses wait before attaching an adapter to the list view.
     */
    protected static final int LIST_START_DELAY = 300;
    /**
     * The latest adapter built by createAdapter, kept so that a recreated view can be given it
     * again in onViewCreated.
     */
    PagedAdapter<DbChannel> adapter;
    RadioListPresenter presenter;
    /**
     * The last AbsListView scroll state reported through setScrollState. Any value other than
     * SCROLL_STATE_IDLE counts as scrolling.
     */
    private int scrollState;
    private Handler handler = new Handler();
    /**
     * Single listener instances shared by every item view instead of being created per row.
     */
    private View.OnClickListener playClickListener = new PlayClickListener(this);
    private View.OnClickListener favoriteClickListener = new FavoriteClickListener(this);

    protected abstract void clearData();

    /**
     * Each clearOn hook defaults to false here, and subclasses may override them.
     */
    @Override
    public boolean clearOnCustomChanged() {
        return false;
    }

    @Override
    public boolean clearOnFavoritesChanged() {
        return false;
    }

    @Override
    public boolean clearOnHistoryChanged() {
        return false;
    }

    /**
     * Passed to the presenter on attach and checked again in onViewCreated. When it is true, a
     * kept adapter is not reattached.
     */
    protected boolean clearOnStart() {
        return false;
    }

    protected abstract PagedAdapter<DbChannel> createAdapter(
            @NonNull PageDataProvider<DbChannel> providerData,
            @NonNull List<DbChannel> initData, @NonNull PageLoadingStateListener pageListener);

    protected abstract DbChannel getDefaultChannel();

    @Override
    public void expandPlayer() {
        SubActivity.startSubActivity(getActivity(), PlayerRadioContainerFragment.class.getName(),
                "radio_player", null, R.string.section_player, R.drawable.ic_menu_tracks);
    }

    protected CharSequence getEmptyText() {
        return getResources().getString(R.string.label_list_is_empty);
    }

    public View.OnClickListener getOnFavoriteClickListener() {
        return favoriteClickListener;
    }

    public View.OnClickListener getOnPlayClickListener() {
        return playClickListener;
    }

    /**
     * By default the page provider gets no extra arguments.
     */
    @Override
    public Bundle getPageProviderBundle() {
        return null;
    }

    public RadioListPresenter getRadioListPresenter() {
        return presenter;
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    protected void invalidateOptionsMenu() {
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    public boolean isScrolling() {
        return getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public void onAttach(Activity activity) {
        // The presenter is rebuilt on every attach with a fresh PageManager. This fragment serves
        // as both its list view and its PageInitData, and presenter.onAttach is called right after
        // construction.
        super.onAttach(activity);
        AppChannelRepository repository = AppChannelRepository
                .getInstance(getActivity().getApplicationContext());

        PageManager pageManager = new PageManager();
        presenter = new RadioListPresenter(activity, this, pageManager, repository, this, null,
                0,
                getPageProviderId(), clearOnStart());
        presenter.onAttach(activity);

    }

    @Override
    public void onChannelPlay() {
        notifyMessageProvider();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is detached after the superclass, and it exists here because onAttach
        // always creates it.
        presenter.onDetach();
    }

    @Override
    protected void onExpandMenuClick() {
        presenter.expandToPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Presenter start and stop follow the fragment's own lifecycle, each after the superclass
        // call.
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a recreated view, the adapter built earlier is reattached unless clearOnStart asks
        // for a fresh load. The adapter is null before the first setPageProvider call.
        if (!clearOnStart()) {
            if (adapter != null) {
                setAdapter(adapter);
            }
        }
    }

    public void reset() {
        presenter.reset(true);
    }

    protected abstract void setAdapter(PagedAdapter<DbChannel> adapter);

    @Override
    public void setPageProvider(
            @NonNull PageDataProvider<DbChannel> providerData,
            @NonNull List<DbChannel> initData, @NonNull PageLoadingStateListener pageListener) {
        // The adapter is built at once, but its installation is deferred by posting
        // SetAdapterRunnable to the handler, so it runs after this callback returns.
        adapter = createAdapter(providerData, initData, pageListener);
        handler.post(new SetAdapterRunnable(this));
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void showEmptyLoadResult() {
        // Each show method ignores calls while the fragment is not added. An empty result also
        // turns expansion off and shows the empty text.
        if (isAdded()) {
            setExpandable(false);
            setListShown(true);
            setEmptyText(getEmptyText());
        }
    }

    @Override
    public void showNotEmptyLoadResult() {
        if (isAdded()) {
            setExpandable(true);
            setListShown(true);
        }
    }

    @Override
    public void showStartLoading() {
        if (isAdded()) {
            setListShown(false);
        }
    }

    /**
     * Lets the hosting activity check its messages after a play, but only if it implements
     * MessageProvider.
     */
    private void notifyMessageProvider() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MessageProvider) {
            ((MessageProvider) activity).checkMessage();
        }
    }

    /**
     * No item selection by default, so selectItem is left empty.
     */
    @Override
    public boolean needItemSelecting() {
        return false;
    }

    @Override
    public void selectItem(int position) {

    }

    /**
     * Subclasses refresh their adapter's rows here.
     */
    @Override
    public abstract void notifyList();

}
