/*
 * Track settings screen with a split-tracks switch and a records storage row, both filled from the
 * app's AppSettings. Tapping the storage row opens a list dialog of external storages, and a pick
 * there reaches setStorage, which saves it. The row is hidden when at most one external storage
 * exists, leaving no alternative to choose.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenbenex.multiradio.AppSettings;
import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.views.ChoseView;
import com.multiradio.R;

import java.util.List;

public class SectionSettingsTracksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_settings_tracks, container, false);
    }

    /**
     * Package-private field set in onViewCreated.
     */
    ChoseView recordsView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SwitchCompat splitTracks = (SwitchCompat) view.findViewById(R.id.splitTracks);
        recordsView = (ChoseView) view.findViewById(R.id.records);

        AppSettings settings = MultiRadioApp.getInstance().getSettings();
        String recordsStorage = settings.getRecordsStorage();
        boolean splitTracksValue = settings.getSplitTracks();

        Log.e("recordsStorage", recordsStorage);

        recordsView.setChoseText(recordsStorage);

        List<String> externalStorages = MultiRadioApp.getInstance().getSettings().getExternalStorages();

        recordsView.setOnClickListener(new TracksActionClickListener(this, externalStorages));

        // Zero or one storage hides the row, so its click listener cannot be reached.
        if (externalStorages.size() <= 1) {
            recordsView.setVisibility(View.GONE);
        }


        // The saved value is applied before the listener is attached, so restoring it does not
        // write the setting back.
        splitTracks.setChecked(splitTracksValue);
        splitTracks.setOnCheckedChangeListener(new SplitTracksCheckListener(this, settings));
    }

    protected void setStorage(String storage) {
        Log.i("setStorage", "" + storage);
        MultiRadioApp.getInstance().getSettings().saveRecordsStorage(storage);
    }

    final void showStoragePicker(List<String> externalStorages) {

        // An empty list shows no dialog at all.
        if (externalStorages.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, externalStorages);

            // StorageChoiceListener gets the same adapter that backs the dialog list, so the
            // tapped index refers to that adapter.
            builder.setAdapter(adapter, new StorageChoiceListener(this, adapter));

            builder.setTitle(getResources().getString(R.string.label_devices));
            builder.setNegativeButton(getResources().getString(R.string.action_cancel), null);

            builder.show();
        }
    }
}
