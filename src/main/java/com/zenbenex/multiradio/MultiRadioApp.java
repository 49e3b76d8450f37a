/*
 * Application subclass that initialises Fresco, Restring, the security provider and a TLSv1.2
 * context, then builds the app settings, a dependency component and a localizer in onCreate. It
 * exposes these through a static instance. It also keeps the chosen station, held in memory and
 * saved as JSON in its own preferences file so getRadio can restore it after a restart. The
 * accessors return null until onCreate has run.
 */
package com.zenbenex.multiradio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenbenex.multiradio.dagger.ApiModule;
import com.zenbenex.multiradio.dagger.DaggerServiceComponent;
import com.zenbenex.multiradio.dagger.ServiceComponent;
import com.zenbenex.multiradio.localization.Localizer;
import com.zenbenex.radio.domain.DataModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.ice.restring.Restring;
import com.ice.restring.RestringConfig;

import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class MultiRadioApp extends Application {

    /**
     * Set in onCreate after super.onCreate, so getInstance returns null before that.
     */
    private static MultiRadioApp instance;

    public static final String RADIO_DATA = "radio_data";

    private ServiceComponent component;
    private Localizer localizer;
    private AppSettings settings;

    /**
     * In-memory copy of the selected station. After a restart it stays null until setRadio runs,
     * because getRadio does not store what loadRadio reads.
     */
    private DataModel.StationInfoData radio;
    private Gson gson = new Gson();
    /**
     * Returns the hex MD5 of the string's default-charset bytes. Each byte is masked with 0xFF so
     * negative values map to 0–255, and it is padded to two digits; for example, byte -6 becomes
     * fa and 10 becomes 0a. Returns an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
    public ServiceComponent getComponent() {
        return component;
    }

    public Localizer getLocalizer(){
        return localizer;
    }

    private SharedPreferences getPreferences() {
        return getApplicationContext().getSharedPreferences("radio_prefs", Context.MODE_PRIVATE);
    }

    /**
     * While the in-memory copy is null, this parses the saved JSON on every call. It returns null
     * when nothing is stored.
     */
    public DataModel.StationInfoData getRadio() {
        if(radio != null)
            return radio;

        return loadRadio();
    }

    public AppSettings getSettings(){
        return settings;
    }

    public String getUserAgent() {
        return "multi_radio";
    }

    @Override
    public void onCreate() {
        Fresco.initialize(getApplicationContext());

        Restring.init(getApplicationContext(), new RestringConfig.Builder().persist(false).build());

        // Updates the platform security provider through Google Play services, then builds a
        // TLSv1.2 context with the default managers. Any listed failure is printed and startup
        // continues.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        try {
            // Loads the AsyncTask class up front
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
        }

        super.onCreate();
        instance = this;

        // Constructing AppSettings reads preferences and may create the parent of the records
        // directory.
        settings = new AppSettings(getApplicationContext());
        initComponent();
        localizer = new Localizer(getApplicationContext());
    }

    public static synchronized MultiRadioApp getInstance(){
        return instance;
    }

    /**
     * Builds the component only once, so a repeated call keeps the existing graph.
     */
    private void initComponent() {
        if (component == null) {
            component = DaggerServiceComponent.builder().apiModule(
                    new ApiModule(getApplicationContext())
            ).build();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e(MultiRadioApp.class.getName(), "onTerminate");
    }

    public void setRadio(DataModel.StationInfoData info) {
        radio = info;
        saveRadio(info);
    }

    /**
     * apply writes asynchronously. The in-memory field already holds the value, so reads do not
     * wait on the write.
     */
    private void saveRadio(DataModel.StationInfoData data) {
        SharedPreferences prefs = getPreferences();
        prefs.edit().putString(RADIO_DATA, gson.toJson(data)).apply();
    }

    /**
     * Reads the radio_prefs file, which is separate from the app_prefs file used by AppSettings.
     */
    private DataModel.StationInfoData loadRadio(){
        SharedPreferences prefs = getPreferences();
        String jsonData = prefs.getString(RADIO_DATA, null);
        if(!TextUtils.isEmpty(jsonData))
            return gson.fromJson(jsonData, DataModel.StationInfoData.class);

        return null;
    }
}
