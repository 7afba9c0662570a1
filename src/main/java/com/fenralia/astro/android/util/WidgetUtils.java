/*
 * Static helpers for the app's screens: validating input, mapping a RelativeRating to image and
 * string resources, detecting the free and full packages, and building store, email, share and
 * uninstall intents. The rate, uninstall, update and Play-services prompts are AlertDialogs with
 * the same lilac window background. State lives in the calling activity's private preferences as
 * ints: a launch counter drives the rate prompt, and a remembered app version keeps
 * checkForNewVersion from prompting again. Build facts come from the hard-coded getters at the end
 * of the class.
 */
package com.fenralia.astro.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.fenralia.astro.android.R;
import com.fenralia.astro.bean.estimation.RelativeRating;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WidgetUtils {

    /**
     * Suffixes that getApplicationId puts in place of the last package segment to name each
     * flavor's package.
     */
    public static final String FLAVOR_APP_FREE = "free";
    public static final String FLAVOR_APP_FULL = "full";
    /**
     * Key of the launch counter that incrementAndGetNumberOfAppLaunches reads and rewrites.
     */
    public static final String SHARED_PREF_APP_COUNT_OF_LAUNCHES = "SHARED_PREF_APP_COUNT_OF_LAUNCHES";
    /**
     * Key of the highest version code known; while it exceeds getCodeVersion, checkForNewVersion
     * returns early.
     */
    public static final String PREFERRED_APP_VERSION = "PREFERRED_APP_VERSION";
    /**
     * Passed to fetch as the cache expiration in seconds: 12 * 60 * 60 = 43200.
     */
    public static final int REMOTE_CONFIG_FETCH_TIMEOUT = 12 * 60 * 60; // 12 hours in seconds.
    /**
     * Remote config key read as a long version code; its local default is this build's code
     * version.
     */
    public static final String REMOTE_CONFIG_KEY_NEW_VERSION = "FENRALIA_ADVISER_LATEST_VERSION_TO_UPDATE";

    public static final String FIREBASE_EVENT_SEND_FEEDBACK = "send_feedback";
    public static final String FIREBASE_EVENT_APP_OPEN = "app_open";
    public static final String FIREBASE_EVENT_OPEN_ABOUT_APP = "open_about_app";
    public static final String FIREBASE_EVENT_OPEN_SEARCH_DIALOG = "open_search_dialog";
    public static final String FIREBASE_EVENT_LAUNCH_GOOGLE_PLAY = "launch_google_play";

    /**
     * Only a zero-length string fails, so whitespace passes; on success, clearing the error
     * removes any earlier error.
     */
    public static boolean validateUserInput(TextView inputField, String errorMessage) {
        if (inputField.getText().toString().isEmpty()) {
            inputField.setError(errorMessage);
            return false;
        }

        inputField.setError(null);
        return true;
    }

    public static int getImageForRelativeRating(RelativeRating rating) {
        // 0 is returned for null or any other rating, and Android never assigns 0 to a resource.
        int imageResource = 0;

        // Calling equals on the constant keeps a null rating on the fallback path without
        // throwing.
        if (RelativeRating.BAD.equals(rating)) {
            imageResource = R.mipmap.smile_bad;
        } else if (RelativeRating.NEUTRAL.equals(rating)) {
            imageResource = R.mipmap.smile_neutral;
        } else if (RelativeRating.GOOD.equals(rating)) {
            imageResource = R.mipmap.smile_good;
        } else if (RelativeRating.UNPREDICTABLE.equals(rating)) {
            imageResource = R.mipmap.smile_unpredictable;
        }
        return imageResource;
    }

    public static int getNotificationForRelativeRating(RelativeRating rating) {
        // The error template is the fallback for null or any rating not listed below.
        int notificationResource = R.string.notification_error_template;

        if (RelativeRating.BAD.equals(rating)) {
            notificationResource = R.string.notification_bad_template;
        } else if (RelativeRating.NEUTRAL.equals(rating)) {
            notificationResource = R.string.notification_neutral_template;
        } else if (RelativeRating.GOOD.equals(rating)) {
            notificationResource = R.string.notification_good_template;
        } else if (RelativeRating.UNPREDICTABLE.equals(rating)) {
            notificationResource = R.string.notification_unpredictable_template;
        }
        return notificationResource;
    }

    public static int getDescriptionForRelativeRating(RelativeRating rating) {
        // The unknown-status text is the fallback for null or any rating not listed below.
        int descriptionResource = R.string.day_estimation_status_unknown;

        if (RelativeRating.BAD.equals(rating)) {
            descriptionResource = R.string.day_estimation_status_bad;
        } else if (RelativeRating.NEUTRAL.equals(rating)) {
            descriptionResource = R.string.day_estimation_status_neutral;
        } else if (RelativeRating.GOOD.equals(rating)) {
            descriptionResource = R.string.day_estimation_status_good;
        } else if (RelativeRating.UNPREDICTABLE.equals(rating)) {
            descriptionResource = R.string.day_estimation_status_unpredictable;
        }

        return descriptionResource;
    }

    /**
     * Swaps the last package segment for the suffix, e.g. "full" gives
     * "com.fenralia.astro.adviser.full". The null result is only possible if the constant had
     * no dot.
     */
    public static String getApplicationId(String flavorSuffix) {
        String packageName = null;
        final String CURRENT_VERSION = "com.fenralia.astro.adviser.free";
        int subStringIndex = CURRENT_VERSION.lastIndexOf(".");
        if (subStringIndex > 0) {
            packageName = CURRENT_VERSION.substring(0, subStringIndex + 1) + flavorSuffix;
        }

        return packageName;
    }

    public static boolean isFreeApplicationInstalled(Context context) {
        return isApplicationInstalled(context, FLAVOR_APP_FREE);
    }

    public static boolean isFullApplicationInstalled(Context context) {
        return isApplicationInstalled(context, FLAVOR_APP_FULL);
    }

    /**
     * Installation is judged only by whether getPackageInfo throws NameNotFoundException; the
     * returned info is discarded.
     */
    public static boolean isApplicationInstalled(Context context, String flavor) {
        String packageName = getApplicationId(flavor);
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public static void askForRateIfNeeded(final Activity activity) {
        // Each call counts as one launch; the prompt appears only when the count is exactly 30 or
        // 150, so it is shown twice at most.
        int rateCount = incrementAndGetNumberOfAppLaunches(activity);
        if (rateCount == 30 || rateCount == 150) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(R.string.rate_me_title);
            alert.setMessage(R.string.rate_me_message);
            alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Opens the store page of the flavor this build reports through isFullVersion.
                    WidgetUtils.launchGooglePlayStore(activity, isFullVersion());
                }
            });
            alert.setNegativeButton(R.string.LATER, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alert.create();
            // The background resource is set on the window after create and before show.
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.colorLightLilac);
            alertDialog.show();
        }
    }

    public static void uninstallFreeVersionIfNeeded(final Activity activity) {
        // The prompt needs both packages present, so it never appears on a device with only one
        // flavor.
        if (WidgetUtils.isFullApplicationInstalled(activity)
                && WidgetUtils.isFreeApplicationInstalled(activity)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(R.string.uninstall_free_title);
            alert.setMessage(R.string.uninstall_free_message);
            alert.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    WidgetUtils.uninstallFreeApplication(activity);
                }
            });
            alert.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.colorLightLilac);
            alertDialog.show();
        }
    }

    public static void uninstallFreeApplication(Context context) {
        // ACTION_UNINSTALL_PACKAGE with a "package" URI hands removal of the free package to the
        // system's own uninstall flow.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                Uri.fromParts("package", getApplicationId(FLAVOR_APP_FREE), null));
        context.startActivity(intent);
    }

    public static int incrementAndGetNumberOfAppLaunches(Activity activity) {
        // The count defaults to 0, so the first call stores and returns 1.
        int value = getIntPreference(activity, SHARED_PREF_APP_COUNT_OF_LAUNCHES, 0);
        // The pre-increment makes the stored value and the returned value the same number.
        storePreference(activity, SHARED_PREF_APP_COUNT_OF_LAUNCHES, ++value);

        return value;
    }

    public static void sendFeedback(final Context context) {
        // The analytics event is logged with an empty Bundle before the email chooser opens.
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(FIREBASE_EVENT_SEND_FEEDBACK, params);

        String uriText = context.getResources().getString(R.string.feedback_email);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", uriText, null));
        // With the getters below, the subject reads as the app name followed by " (version
        // 3.0.1-free)".
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                String.format(Locale.getDefault(), "%s (version %s-%s)",
                        context.getResources().getString(R.string.app_name), getAppVersion(),
                        isFullVersion()? FLAVOR_APP_FULL : FLAVOR_APP_FREE));
        context.startActivity(Intent.createChooser(emailIntent,
                context.getResources().getString(R.string.contact_astro_adviser_team)));
    }

    public static void launchGooglePlayStore(Activity activity, boolean isFullVersion) {
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(FIREBASE_EVENT_LAUNCH_GOOGLE_PLAY, params);

        // The package id is built from the flavor suffix and placed in a market details URI for
        // the store app.
        String applicationId = getApplicationId(isFullVersion ? FLAVOR_APP_FULL : FLAVOR_APP_FREE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(Locale.getDefault(),
                "market://details?id=%s", applicationId)));
        activity.startActivity(intent);
    }

    public static Spanned getResourceStringAsHtml(String resourceString) {
        Spanned spannedResource;
        // From Android N on, the two-argument form with legacy mode is used because the
        // one-argument form is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedResource = Html.fromHtml(resourceString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedResource = Html.fromHtml(resourceString);
        }

        return spannedResource;
    }

    public static void invite(Activity activity) {
        Resources resources = activity.getResources();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_app_title));
        // The shared text is the free-version string for both flavors.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_app_free));
        sharingIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sharingIntent, resources.getText(R.string.action_share)));
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected;
        // Any exception, such as a missing connectivity service, makes the result false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            isConnected = false;
        }

        return isConnected;
    }

    public static void checkForNewVersion(final Activity activity) {
        // Without a network the fetch could not succeed, so the check is skipped.
        if (!isNetworkConnected(activity)) {
            return;
        }

        // The stored version is larger only after an earlier check found a newer release and
        // prompted, so the prompt is not repeated. Example: code 15 with a stored 16 returns here.
        boolean gotNotified = getPreferredAppVersion(activity) > getCodeVersion();
        if (gotNotified) {
            return;
        }

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        // Defaulting to this build's code means a missing remote value compares as equal, so no
        // update is reported.
        remoteConfigDefaults.put(REMOTE_CONFIG_KEY_NEW_VERSION, getCodeVersion());
        remoteConfig.setDefaults(remoteConfigDefaults);

        long timeout = REMOTE_CONFIG_FETCH_TIMEOUT;
        // Debug builds refetch after 5 seconds instead of 12 hours.
        if (isDebug()) {
            timeout = 5;
        }

        remoteConfig.fetch(timeout).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed fetch is ignored, so an unreachable remote config never shows a prompt.
                if (!task.isSuccessful()) {
                    return;
                }

                // Fetched values only become visible to getLong after activate; otherwise the
                // older values or the defaults are read.
                remoteConfig.activate();
                long latestVersionOnStore = remoteConfig.getLong(REMOTE_CONFIG_KEY_NEW_VERSION);
                boolean isUpdateAvailable = getCodeVersion() < latestVersionOnStore;
                if (isUpdateAvailable) {
                    // The value is narrowed to int to fit the int preference. Once the app is
                    // updated to that code, the stored value no longer exceeds it and checks
                    // resume.
                    storePreference(activity, PREFERRED_APP_VERSION, (int) latestVersionOnStore);
                    askToUpdateApp(activity);
                }
            }
        });
    }

    public static boolean getBooleanPreference(Activity activity, String key, boolean defvalue) {
        // Booleans are stored as 1 or 0, and any positive stored int reads back as true.
        return getIntPreference(activity, key, (defvalue) ? 1 : 0) > 0;
    }

    public static int getIntPreference(Activity activity, String key, int defvalue) {
        // Activity.getPreferences keeps a file per activity class, so values stored from one
        // activity are not seen from another.
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defvalue);
    }

    public static void storePreference(Activity activity, String name, boolean value) {
        storePreference(activity, name, value ? 1 : 0);
    }

    public static void storePreference(Activity activity, String name, int value) {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(name, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    private static int getPreferredAppVersion(Activity activity) {
        // The default is this build's code. A stored value left from an older install is raised to
        // the current code and saved, so only a truly newer value can exceed it.
        int version = getIntPreference(activity, PREFERRED_APP_VERSION, getCodeVersion());
        if (version < getCodeVersion()) {
            version = getCodeVersion();
            storePreference(activity, PREFERRED_APP_VERSION, version);
        }

        return version;
    }

    public static void askToUpdateApp(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.update_app_title);
        alert.setMessage(R.string.update_app_message);
        alert.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                WidgetUtils.launchGooglePlayStore(activity, isFullVersion());
            }
        });
        alert.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.colorLightLilac);
        alertDialog.show();
    }

    /**
     * Returns true only when Play services report SUCCESS; every other result shows a dialog and
     * returns false.
     */
    public static boolean checkGooglePlayServices(final Activity activity, int requestCode) {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(activity);
        boolean isOkay = false;
        if (result == ConnectionResult.SUCCESS) {
            isOkay = true;
        } else if (api.isUserResolvableError(result)) {
            // Google's resolution dialog returns its outcome to the activity under requestCode.
            Dialog errorDialog = api.getErrorDialog(activity, result, requestCode);
            errorDialog.show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(R.string.play_service_title);
            alert.setMessage(R.string.play_service_device_is_not_supported);
            alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.colorLightLilac);
            alertDialog.show();
        }

        return isOkay;
    }

    /**
     * Fixed version name used in the feedback email subject.
     */
    public static String getAppVersion() {
        return "3.0.1";
    }

    /**
     * Fixed version code compared against the remote config value and the stored preferred
     * version.
     */
    public static int getCodeVersion() {
        return 15;
    }

    /**
     * Fixed false, so fetches use the 12-hour cache expiration.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * Fixed false, so store links, the rate and update prompts, and the feedback subject all use
     * the free flavor.
     */
    public static boolean isFullVersion() {
        return false;
    }
}
