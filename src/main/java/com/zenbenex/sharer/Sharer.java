/*
 * Static helpers that share plain text through the system app picker and check whether a package
 * is installed.
 */
package com.zenbenex.sharer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Text sharing through the system chooser, and an installed-package check.
 */
public class Sharer {

    /**
     * subject and link may be null.
     */
    public static class ShareData {
        public String text;
        public String subject;
        public String link;

        public ShareData(String text, String subject, String link) {
            this.text = text;
            this.subject = subject;
            this.link = link;
        }
    }

    /**
     * Offers an ACTION_SEND text to every app that takes one. The link follows the text on its own
     * line; the subject goes where apps show one, such as mail.
     */
    public static void shareBroadcast(Context context, ShareData data, String chooserTitle) {
        String text = data.text;
        // A null or empty link adds nothing; text "Hi" with link "x" becomes "Hi\nx".
        if (!TextUtils.isEmpty(data.link)) {
            text = text + "\n" + data.link;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Only a null subject is left out; an empty one is still put in the intent.
        if (data.subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, data.subject);
        }
        // Wrapping in createChooser makes the system show the app picker with the given title, not
        // go straight to a default app.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, so
            // reaching the next line means the package is there; flags 0 asks for no extra
            // details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
