/*
 * Channel list shown inside the player. It is driven by a RadioListPresenter that is created on
 * attach and then receives the attach, start, stop and detach lifecycle calls. The presenter
 * delivers data through setPageProvider, which builds a paged adapter loading 10 items per step.
 * It then calls back to refresh the list, select an item or report an empty result; an empty
 * result hides the list's parent view. Each row's checked state comes from
 * presenter.isChannelActive, so the single-choice list highlights the active channel.
 */
package com.zenbenex.multiradio.fragments.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenbenex.multiradio.MessageProvider;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.adapters.helpers.PlayerListViewHelper;
import com.zenbenex.multiradio.appimpl.AppChannelRepository;
import com.zenbenex.multiradio.appimpl.RadioListPresenter;
import com.zenbenex.multiradio.fragments.player.container.PlayerRadioContainerFragment;
import com.zenbenex.radio.adapters.PageLoadingStateListener;
import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.PageLoadListener;
import com.zenbenex.radio.pageloading.baseimpl.PageManager;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.multiradio.R;

import java.util.List;

public class PlayerRadioListFragment extends ListFragment implements RadioListPresenter.RadioListView {
    private ListView listView;
    private PlayerPagedAdapter adapter;
    RadioListPresenter presenter;
    private RadioPlayerHandler.RadioPlaybackStatus playbackStatus;

    @Override
    public void expandPlayer() {
        String name = PlayerRadioContainerFragment.class.getName();
        // Opens the player container in a sub activity, titled with the player section string and
        // using the tracks icon.
        SubActivity.startSubActivity(getActivity(), name, "radio_player", null, R.string.section_player, R.drawable.ic_menu_tracks);
    }

    public RadioPlayerHandler.RadioPlaybackStatus getStatus() {
        return playbackStatus;
    }

    @Override
    public void notifyList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity is already set after super.onAttach, so the repository can be taken from the
        // application context here.
        AppChannelRepository dbHelper = AppChannelRepository.getInstance(getActivity().getApplicationContext());
        PageManager pageManager = new PageManager();
        presenter = new RadioListPresenter(activity, this, pageManager, dbHelper, null, null, 0, null, false);
        presenter.onAttach(activity);
    }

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

    @Override
    public void onChannelPlay() {
        checkMessages();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetach();
    }

    @Override
    public boolean needItemSelecting() {
        // Returning true asks the presenter to drive selection, which reaches the list through
        // selectItem.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // setPageProvider may have built the adapter before this view existed, so it is attached
        // again here. Otherwise it is set when setPageProvider runs.
        if (adapter != null) {
            setListAdapter(adapter);
        }
        listView = getListView();
        // The paged adapter also receives the list's scroll events.
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(new RadioItemClickListener(this));
        listView.setDivider(null);
        // Single-choice mode is what lets setItemChecked in getView mark just one row as active.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void selectItem(int index) {
        // Calls made while the fragment is not added are ignored, since listView is found only in
        // onViewCreated.
        if (isAdded()) {
            listView.requestFocusFromTouch();
            listView.setSelection(index);
        }
    }

    @Override
    public void setPageProvider(@NonNull PageDataProvider<DbChannel> provider, @NonNull List<DbChannel> list, @NonNull PageLoadingStateListener listener) {
        // The step of 10 is passed to PagedAdapter together with the presenter's provider, initial
        // list and loading listener.
        adapter = new PlayerPagedAdapter(getActivity(), provider, list, 10, listener);
        setListAdapter(adapter);
    }

    @Override
    public void showEmptyLoadResult() {
        // getView() must be non-null here, so this should only be called after the view has been
        // created.
        View parent = (View) getView().getParent();
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNotEmptyLoadResult() {
    }

    @Override
    public void showStartLoading() {
    }

    private void checkMessages() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MessageProvider) {
            ((MessageProvider) activity).checkMessage();
        }
    }

    /**
     * An inner class rather than a static one, so that getView can reach the enclosing presenter.
     */
    public class PlayerPagedAdapter extends PagedAdapter<DbChannel> {
        public PlayerPagedAdapter(Context context, PageLoadListener<DbChannel> listener, List<DbChannel> items, int step, PageLoadingStateListener load) {
            super(context, listener, items, step, load);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An out-of-range position is only logged; getItem is still called with it.
            if (position > getCount() - 1 || position < 0) {
                Log.e("getView", position + " " + getCount());
            }
            DbChannel item = getItem(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ListView listView = (ListView) parent;
            // The checked state is reset on every bind, so recycled rows follow the presenter's
            // current active channel.
            listView.setItemChecked(position, presenter.isChannelActive(item));
            return PlayerListViewHelper.getChannelView(inflater, R.layout.list_item_station_player, convertView, parent, item);
        }
    }

}
