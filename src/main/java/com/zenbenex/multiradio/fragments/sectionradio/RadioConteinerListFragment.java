/*
 * Shows radio channels in a plain ListView fed by a paged adapter, as the list variant of the
 * radio container fragment. The base class has it build the list view in createMainListView and
 * the adapter in createAdapter. Both are kept in fields, so appendData, clearData, notifyList and
 * getDefaultChannel can work on them later. The adapter reaches the list only through a delayed
 * post in setAdapter. Each row is drawn by ChannelViewHelper with the channel's active and
 * scrolling state, and a row tap asks the presenter to expand that channel.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.adapters.helpers.ChannelViewHelper;
import com.zenbenex.multiradio.fragments.player.container.PlayerRadioContainerFragment;
import com.zenbenex.radio.adapters.PageLoadingStateListener;
import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.PageLoadListener;
import com.multiradio.R;

import java.util.List;

public abstract class RadioConteinerListFragment extends RadioContainerFragment {

    /**
     * Package-private so ListAdapterRunnable can bind to it; null until createMainListView runs.
     */
    ListView listView;

    /**
     * Set by createAdapter. appendData and getDefaultChannel use it without a null check, while
     * clearData and notifyList check for null first.
     */
    private StationListAdapter stationAdapter;

    /**
     * Inner, non-static class, so getView can reach the enclosing fragment's presenter, scrolling
     * flag and click listeners.
     */
    public class StationListAdapter extends PagedAdapter<DbChannel> {

        public StationListAdapter(Context context, PageLoadListener<DbChannel> dataProvider, List<DbChannel> data, int pageSize, PageLoadingStateListener stateListener) {
            super(context, dataProvider, data, pageSize, stateListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            final DbChannel channel = getItem(position);

            // Active and scrolling state are read each time a row is bound, so a row shows a
            // change only after the list is notified again, for example through notifyList.
            boolean isActive = getRadioListPresenter().isChannelActive(channel);
            boolean scrolling = RadioConteinerListFragment.this.isScrolling();

            View.OnClickListener onPlayClickListener = getOnPlayClickListener();
            View.OnClickListener onFavoriteClickListener = getOnFavoriteClickListener();

            // Every row uses the wide station layout, and the recycled convertView is passed on
            // unchanged to the helper.
            return ChannelViewHelper.getChannelView(layoutInflater, R.layout.list_item_station_wide, convertView, parent, position, channel.channelData, isActive, scrolling, onPlayClickListener, onFavoriteClickListener, getRadioListPresenter());
        }
    }

    /**
     * Adds one loaded page to the adapter and refreshes the list; this needs createAdapter to have
     * run first.
     */
    public void appendData(List<DbChannel> data) {

        stationAdapter.append(data);
        stationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void clearData() {

        if (stationAdapter != null) {
            stationAdapter.clear();
        }
    }

    @Override
    protected PagedAdapter<DbChannel> createAdapter(@NonNull PageDataProvider<DbChannel> dataProvider, @NonNull List<DbChannel> data, @NonNull PageLoadingStateListener stateListener) {

        // Page size is fixed at 10 items, and the hosting activity serves as the adapter's
        // context.
        stationAdapter = new StationListAdapter(getActivity(), dataProvider, data, 10, stateListener);
        return stationAdapter;
    }

    @Override
    protected AbsListView createMainListView(Context context) {

        // Stored in the field so that setAdapter, which checks it for null, can post to it later.
        listView = new ListView(context);
        setupList(listView);

        return listView;
    }

    @Override
    public void expandPlayer() {

        // The player sub-activity is started with no arguments.
        Bundle playerArgs = null;

        SubActivity.startSubActivity(getActivity(), PlayerRadioContainerFragment.class.getName(), "radio_player", playerArgs, R.string.section_player, R.drawable.ic_menu_tracks);
    }

    public StationListAdapter getAdapter() {

        return stationAdapter;
    }

    @Override
    protected DbChannel getDefaultChannel() {

        // Returns the first loaded channel, or null while the adapter is empty, for example before
        // the first page arrives.
        if (stationAdapter.getCount() > 0) {
            return stationAdapter.getItem(0);
        } else {
            return null;
        }
    }

    @Override
    public void notifyList() {

        if (stationAdapter != null) {
            stationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected void setupList(ListView listView) {

        // Dividers are removed, and row taps go through ListItemClickListener to onListItemClick.
        listView.setDivider(null);
        listView.setOnItemClickListener(new ListItemClickListener(this));
    }

    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

        getRadioListPresenter().expandChannelItem(position);
    }

    @Override
    protected void setAdapter(PagedAdapter<DbChannel> adapter) {

        // If createMainListView has not run yet, nothing is posted and this adapter is never
        // attached. Otherwise ListAdapterRunnable binds it on the list view's UI thread after
        // LIST_START_DELAY milliseconds.
        if (listView != null) {
            // attach the adapter after a short delay
            listView.postDelayed(new ListAdapterRunnable(this, adapter), LIST_START_DELAY);
        }
    }
}
