/*
 * Drives the Settings section of the running app: J14 buffer sizes and reconnect, and J16 cloud
 * login, sign-up and preference forms. Buffer rows are changed through their seek-bar dialogs. The
 * test then checks the row text, the stored value, and the sizes the radio service reports for the
 * next playback, which it asks for with a service intent and reads back from broadcasts. Form
 * checks work on views and on started SubActivity intents, and each intent is built into a real
 * activity by the test. The drawer helpers and the radio teardown come from AlarmJobTest.
 */
package com.zenbenex.multiradio.fragments.sectionsettings;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.SeekBar;

import com.multiradio.R;
import com.zenbenex.multiradio.AppDriver;
import com.zenbenex.multiradio.activities.MainActivity;
import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.fragments.sectionalarm.AlarmJobTest;
import com.zenbenex.multiradio.fragments.LoginFormFragment;
import com.zenbenex.multiradio.fragments.RegisterFormFragment;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.multiradio.views.ChoseView;
import com.zenbenex.multiradio.views.SettingsBufferView;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import static com.zenbenex.multiradio.fragments.sectionalarm.AlarmJobTest.find;
import static com.zenbenex.multiradio.fragments.sectionalarm.AlarmJobTest.openSection;
import static com.zenbenex.multiradio.fragments.sectionalarm.AlarmJobTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14 radio settings and J16 cloud forms, driven in the running app's Settings section.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stopRadio() throws Exception {
        // stopRadio uses no instance state, so a new AlarmJobTest is enough to run the same
        // teardown.
        new AlarmJobTest().stopRadio();
    }

    static MainActivity openSettings() throws Exception {
        MainActivity main = AppDriver.startApp();
        openSection(main, R.string.section_settings);
        return main;
    }

    /** Opens a buffer row's dialog, checks its title and start value, and moves the seek bar. */
    static AlertDialog bufferDialog(MainActivity main, ChoseView row, int title, String shown, int progress, String label) throws Exception {
        row.performClick();
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(title), shadowOf(dialog).getTitle().toString());
        SettingsBufferView view = find(dialog.getWindow().getDecorView(), SettingsBufferView.class);
        assertEquals(shown, view.getValueView().getText().toString());
        SeekBar seekBar = view.getSeekBar();
        seekBar.setProgress(progress);
        assertEquals(label, view.getValueView().getText().toString());
        return dialog;
    }

    static void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    /**
     * Same scan as AlarmJobTest.lastStatus: the last playback-data broadcast sent so far, or null.
     */
    static RadioPlayerHandler.RadioPlaybackData lastPlaybackData(Application app) {
        RadioPlayerHandler.RadioPlaybackData data = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + RadioPlayerHandler.EVENT_RADIO_PLAYBACK_DATA).equals(intent.getAction())) {
                data = (RadioPlayerHandler.RadioPlaybackData) intent.getSerializableExtra(RadioPlayerHandler.FIELD_RADIO_PLAYBACK_DATA);
            }
        }
        return data;
    }

    /** J14: buffer rows show and save their values through the seek-bar dialogs, the next playback uses them; reconnect is saved. */
    @Test
    public void radioSettings() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        MainActivity main = openSettings();
        // The unit label is appended after a space to every shown buffer value.
        String ms = " " + main.getString(R.string.label_milliseconds);
        ChoseView audio = (ChoseView) main.findViewById(R.id.audioBuffer);
        ChoseView decode = (ChoseView) main.findViewById(R.id.decodeBuffer);
        // Starting values: 500 ms for the audio buffer and 700 ms for the decode buffer.
        assertEquals("500" + ms, audio.getChoseText().toString());
        assertEquals("700" + ms, decode.getChoseText().toString());

        AlertDialog dialog = bufferDialog(main, audio, R.string.settings_audio_buffer, "500" + ms, 40, "2000" + ms);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2000" + ms, audio.getChoseText().toString());
        assertEquals(2000, RadioPlayerHandler.getAudioBufferSizeMs(app));

        dialog = bufferDialog(main, decode, R.string.settings_decode_buffer, "700" + ms, 10, "500" + ms);
        // Cancel must keep both the row text and the stored value at 700, although the seek bar
        // showed 500.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("700" + ms, decode.getChoseText().toString());
        assertEquals(700, RadioPlayerHandler.getDecodeBufferSizeMs(app));
        dialog = bufferDialog(main, decode, R.string.settings_decode_buffer, "700" + ms, 60, "3000" + ms);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("3000" + ms, decode.getChoseText().toString());
        assertEquals(3000, RadioPlayerHandler.getDecodeBufferSizeMs(app));
        // Saving the decode size leaves the audio size as it was saved before.
        assertEquals(2000, RadioPlayerHandler.getAudioBufferSizeMs(app));

        SwitchCompat reconnect = (SwitchCompat) main.findViewById(R.id.reconnect);
        // The starting state is read from storage rather than assumed, and two clicks restore it,
        // so the setting ends the test as it began.
        boolean wasOn = ChannelHandler.isReconnectionEnabled(app);
        assertEquals(wasOn, reconnect.isChecked());
        reconnect.performClick();
        assertEquals(!wasOn, ChannelHandler.isReconnectionEnabled(app));
        reconnect.performClick();
        assertEquals(wasOn, ChannelHandler.isReconnectionEnabled(app));

        // The next playback is started with the saved sizes.
        openSection(main, R.string.section_radio);
        main.findViewById(R.id.play).performClick();
        assertTrue(AppDriver.waitFor(() -> playing(), 10000));
        // Asks the service to broadcast its current playback data; the action is prefixed with the
        // package name, and idle lets the broadcast go out.
        app.startService(new Intent(app, MultiRadioService.class)
                .setAction(app.getPackageName() + RadioPlayerHandler.ACTION_REQUEST_RADIO_PLAYBACK_DATA));
        AppDriver.idle();
        RadioPlayerHandler.RadioPlaybackData data = lastPlaybackData(app);
        // The playback started after the change uses the saved sizes, not the defaults.
        assertEquals(2000, data.audioBufferSizeMs);
        assertEquals(3000, data.decodeBufferSizeMs);
    }

    /** J16: the entrance opens the login form (checks, sign-up) and switches to the preferences (sync, exit). */
    @Test
    public void cloudForms() throws Exception {
        MainActivity main = openSettings();

        main.findViewById(R.id.add_account).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so the test builds the SubActivity from the
        // recorded intent.
        SubActivity login = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        AppDriver.idle();
        Fragment form = login.getSupportFragmentManager().findFragmentByTag("login_form");
        assertTrue(form instanceof LoginFormFragment);
        EditText email = (EditText) login.findViewById(R.id.email);
        EditText password = (EditText) login.findViewById(R.id.password);
        View signIn = login.findViewById(R.id.signInBtn);

        // An empty submit marks both fields as required.
        signIn.performClick();
        assertEquals(form.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(form.getString(R.string.error_field_required), password.getError().toString());
        email.setText("user");
        // Typing into a field clears both errors, as asserted here.
        assertNull(email.getError());
        assertNull(password.getError());
        password.setText("secret");
        signIn.performClick();
        // With "user" the email fails the format check, while "secret" passes as a password.
        assertEquals(form.getString(R.string.error_invalid_email), email.getError().toString());
        assertNull(password.getError());
        email.setText("user@example.com");
        signIn.performClick();
        assertNull(email.getError());

        login.findViewById(R.id.signUpBtn).performClick();
        next = shadowOf(login).getNextStartedActivity();
        SubActivity register = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        AppDriver.idle();
        // Sign-up opens a second SubActivity holding the register form, which adds a
        // confirm-password field.
        assertTrue(register.getSupportFragmentManager().findFragmentByTag("register_form") instanceof RegisterFormFragment);
        assertNotNull(register.findViewById(R.id.confirm_password));

        // "Log in" shows the preferences; synchronize spins the icon until clicked again; exit returns.
        main.findViewById(R.id.login).performClick();
        AppDriver.idle();
        assertNull(main.findViewById(R.id.add_account));
        View sync = main.findViewById(R.id.synchronize);
        sync.performClick();
        Animation spin = main.findViewById(R.id.syncIcon).getAnimation();
        assertNotNull(spin);
        // The same Animation object first repeats forever, then has its repeat count set to 0 by
        // the second click.
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        sync.performClick();
        assertEquals(0, spin.getRepeatCount());
        main.findViewById(R.id.exit).performClick();
        AppDriver.idle();
        // Exit removes the preferences and brings the add-account entrance back.
        assertNull(main.findViewById(R.id.exit));
        assertNotNull(main.findViewById(R.id.add_account));
    }
}
