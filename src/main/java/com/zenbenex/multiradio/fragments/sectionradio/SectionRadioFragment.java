/*
 * Tabbed radio section that remembers which tab was open between sessions. When the view is
 * created it sets an empty page list and restores the saved page index from the private
 * "section_radio" preferences file. On detach it writes the current page index back to that file.
 * It adds the section_radio menu to the options menu but handles none of its items itself.
 */
package com.zenbenex.multiradio.fragments.sectionradio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zenbenex.multiradio.android.slidingtabsbasic.SlidingTabsBasicFragment;
import com.multiradio.R;

import java.util.ArrayList;

/**
 * Radio main section
 */

@SuppressLint("DefaultLocale")
public class SectionRadioFragment extends SlidingTabsBasicFragment {

    private void saveLastPage(int lastPage) {

        SharedPreferences sectionPreferences = getSectionPreferences();
        // commit writes synchronously, so the index is on disk by the time this returns.
        sectionPreferences.edit().putInt("last_page", lastPage).commit();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        saveLastPage(getCurrentPage());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setPages(new ArrayList<>());
        // Falls back to page 0 when no index has been saved yet.
        setCurrentPage(loadLastPage());
    }

    private int loadLastPage() {

        SharedPreferences sharedPreferences = getSectionPreferences();
        return sharedPreferences.getInt("last_page", 0);
    }

    private SharedPreferences getSectionPreferences() {
        return getActivity().getSharedPreferences("section_radio", Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu below would never be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.section_radio, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item to the activity or to other fragments.
        return false;
    }
}
