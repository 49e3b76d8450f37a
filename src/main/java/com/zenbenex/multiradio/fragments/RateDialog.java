/*
 * Shows a dialog with no title and three buttons whose listeners call back into onRateClick,
 * onRemindClick and onCancelClick. Only rate does more than dismiss: it opens a market details
 * link built from the app's package name and then closes the dialog. Remind and cancel act the
 * same here.
 */
package com.zenbenex.multiradio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.multiradio.R;

/**
 * "Rate the app" dialog. Rate opens the app's store page; remind-later and cancel close it.
 */
public class RateDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must run before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dlg_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rate).setOnClickListener(new RateDialogRateClickListener(this));
        view.findViewById(R.id.remind).setOnClickListener(new RateDialogRemindClickListener(this));
        view.findViewById(R.id.cancel).setOnClickListener(new RateDialogCancelClickListener(this));
    }

    /**
     * Opens the store on this package.
     */
    void onRateClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        // Runs after the store activity is started, so the dialog is gone when the user comes
        // back.
        dismiss();
    }

    void onRemindClick() {
        dismiss();
    }

    void onCancelClick() {
        dismiss();
    }
}
