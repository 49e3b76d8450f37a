/*
 * Gives the options drawer its click handling: one shared OptionClickListener is bound to each
 * option view a subclass names through setupOptionViewClick, and every click reaches onOptionClick
 * with the view's id. Subclasses override onOptionClick, handle their own ids and pass the rest up
 * the chain; an id nobody handles ends here and yields false.
 */
package com.zenbenex.multiradio.fragments.player.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.multiradio.R;

public class OptionBaseDrawerFragment extends Fragment {

	private View.OnClickListener clickListener = new OptionClickListener(this);
	private View drawerView;
	private View containerView;

	public static class NavigationItem {
		public int titleResId;
		public int iconResId;
		public int navigationId;
	}

	/**
	 * Ids missing from the layout are skipped, so a layout may leave out any option.
	 */
	private void bindClickListener(View v, int id, View.OnClickListener listener) {
		View optionView = v.findViewById(id);
		if (optionView != null) {
			optionView.setOnClickListener(listener);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		drawerView = view.findViewById(R.id.options_drawer);
		containerView = view.findViewById(R.id.container);
	}

	public void setupOptionViewClick(View v, int id) {
		bindClickListener(v, id, clickListener);
	}

	protected boolean onOptionClick(int id) {
		return false;
	}


}
