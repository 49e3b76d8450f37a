/*
 * The grid form of the radio list. The main list view is an auto-fitting GridView with 400 dp
 * columns, and the adapter is a paged StationListAdapter with a page size of 20. Its rows are
 * built by ChannelViewHelper using the shared play and favourite listeners. The adapter reaches
 * the grid after LIST_START_DELAY, and item clicks go to GridItemClickListener.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.zenbenex.multiradio.adapters.helpers.ChannelViewHelper;
import com.zenbenex.radio.adapters.PageLoadingStateListener;
import com.zenbenex.radio.adapters.PagedAdapter;
import com.zenbenex.radio.domain.DbChannel;
import com.zenbenex.radio.pageloading.PageDataProvider;
import com.zenbenex.radio.pageloading.PageLoadListener;
import com.multiradio.R;

import java.util.List;

public abstract class RadioContainerGridFragament extends RadioContainerFragment {

	GridView gridView;

	private StationListAdapter stationAdapter;

	@Override
	protected void clearData() {
		// Clears only the most recently built adapter, and does nothing before one exists.
		if (stationAdapter != null) {
			stationAdapter.clear();
		}
	}

	@Override
	protected PagedAdapter<DbChannel> createAdapter(
			@NonNull PageDataProvider<DbChannel> providerData,
			@NonNull List<DbChannel> initData,
			@NonNull PageLoadingStateListener pageListener) {
		stationAdapter = new StationListAdapter(getActivity(), providerData,
				initData, 20, pageListener);

		return stationAdapter;

	}

	@Override
	protected AbsListView createMainListView(Context context) {
		gridView = new GridView(context);
		configureGrid(gridView);
		return gridView;
	}

	@Override
	protected DbChannel getDefaultChannel() {
		DbChannel station = null;
		// Returns the first channel, or null when the adapter is empty. stationAdapter must
		// already exist, since it is not null-checked.
		if (stationAdapter.getCount() > 0) {
			station = stationAdapter.getItem(0);
		}
		return station;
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

	@Override
	protected void setAdapter(PagedAdapter<DbChannel> adapter) {
		// If the grid does not exist yet, the adapter is not attached here. Otherwise
		// GridAdapterRunnable is posted to the grid with a 300 ms delay.
		if (gridView != null) {
			gridView.postDelayed(new GridAdapterRunnable(this, adapter),
					LIST_START_DELAY);

		}
	}

	private void configureGrid(GridView view) {
		view.setNumColumns(GridView.AUTO_FIT);

		// Converts 400 dp to pixels for this screen, for example 800 px at a density of 2.0.
		// AUTO_FIT then fits as many columns of that width as the grid allows.
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 400, getResources()
						.getDisplayMetrics());
		view.setColumnWidth(width);

		view.setOnItemClickListener(new GridItemClickListener(this));

	}

	/**
	 * An inner class, so its rows can reach the fragment's presenter and shared listeners.
	 */
	public class StationListAdapter extends PagedAdapter<DbChannel> {

		public StationListAdapter(Context context,
				PageLoadListener<DbChannel> pageData, List<DbChannel> items,
				int pageSize, PageLoadingStateListener pageListener) {
			super(context, pageData, items, pageSize, pageListener);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			DbChannel channel = getItem(position);
			// Each row asks the presenter whether its channel is the active one and passes that
			// flag, along with convertView for reuse, to ChannelViewHelper.
			boolean isCurrent = getRadioListPresenter().isChannelActive(
					channel);
			View.OnClickListener playClickListener = getOnPlayClickListener();
			View.OnClickListener favoriteClickListener = getOnFavoriteClickListener();
			return ChannelViewHelper.getChannelView(inflater,
					R.layout.list_item_station, convertView, parent, position,
					channel.channelData, isCurrent, true, playClickListener,
					favoriteClickListener, getRadioListPresenter());
		}
	}
}
