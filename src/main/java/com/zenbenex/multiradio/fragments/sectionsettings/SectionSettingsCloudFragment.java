/*
 * Cloud settings screen that swaps between two child fragments in its content area: an entrance
 * form with add-account and login, and a preferences form with exit and synchronize. The entrance
 * form is installed only on first creation; after a restore, the child fragment manager brings
 * back whichever form was showing. Child forms switch by casting getParentFragment to this class
 * and calling setEntranceForm or setPreferencesForm, so they must only be nested inside it. Both
 * setters reuse a fragment already registered under the same tag before they create a new one.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.fragments.LoginFormFragment;
import com.multiradio.R;

public class SectionSettingsCloudFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_settings_cloud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skipped on restore, so a restored preferences form is not replaced by the entrance form.
        if (savedInstanceState == null) {
            setEntranceForm();
        }
    }

    public void setEntranceForm() {

        FragmentManager childFragmentManager = getChildFragmentManager();
        // Looking up the tag first reuses an instance the child manager still holds instead of
        // always creating a new one.
        Fragment entranceFragment = childFragmentManager.findFragmentByTag("entrance");
        if (entranceFragment == null) {
            entranceFragment = new CloudEntranceFragment();
        }
        // replace removes whatever occupies R.id.content, so only one form shows at a time; the
        // commit runs asynchronously.
        childFragmentManager.beginTransaction().replace(R.id.content, entranceFragment, "entrance").commit();
    }

    public void setPreferencesForm() {

        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment preferencesFragment = childFragmentManager.findFragmentByTag("preferences");
        if (preferencesFragment == null) {
            preferencesFragment = new CloudPreferencesFragment();
        }
        childFragmentManager.beginTransaction().replace(R.id.content, preferencesFragment, "preferences").commit();
    }

    /**
     * Public and static, so the framework can recreate it by class name after a restore.
     */
    public static class CloudEntranceFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fmt_settings_cloud_entrance, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Both views must exist in the entrance layout, or the listener calls below fail with
            // a null reference.
            View addAccount = view.findViewById(R.id.add_account);
            View login = view.findViewById(R.id.login);

            addAccount.setOnClickListener(new AddAccountClickListener(this));
            login.setOnClickListener(new LoginClickListener(this));

        }

        final void openLoginForm() {

            // The login form opens in its own sub-activity with no arguments, not as a child of
            // this screen.
            SubActivity.startSubActivity(getActivity(), LoginFormFragment.class.getName(), "login_form", null, R.string.add_account, R.drawable.ic_menu_radio);
        }

        protected void onLoginClick() {
            // The cast holds only while this fragment is hosted by SectionSettingsCloudFragment.
            SectionSettingsCloudFragment parentFragment = (SectionSettingsCloudFragment) getParentFragment();
            parentFragment.setPreferencesForm();
        }
    }

    /**
     * Public and static for the same reason as the entrance form, so it can be recreated by class
     * name.
     */
    public static class CloudPreferencesFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fmt_settings_cloud_preferences, container, false);
        }

        protected void onExitClick() {
            SectionSettingsCloudFragment parentFragment = (SectionSettingsCloudFragment) getParentFragment();
            parentFragment.setEntranceForm();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            View exit = view.findViewById(R.id.exit);
            exit.setOnClickListener(new ExitClickListener(this));

            View sync = view.findViewById(R.id.synchronize);
            ImageView syncIcon = (ImageView) view.findViewById(R.id.syncIcon);

            // A fresh animation is loaded each time the view is created and set to one second per
            // cycle; SyncClickListener starts and stops this single instance.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
            animation.setDuration(1000);
            sync.setOnClickListener(new SyncClickListener(this, animation, syncIcon));

        }
    }


}
