/*
 * Launches MainActivity under different device states and checks the prompts it raises. These are
 * the ad banner with and without an active network, and the rate-me dialog driven by a launch
 * counter in the "MainActivity" shared preferences. They also include the update dialog driven by
 * a system property named after the remote-config key, and the uninstall offer when both flavors'
 * packages are installed. launch idles the main looper so that dialogs queued during setup exist
 * before ShadowDialog is read. latestDialog checks a dialog's title before its buttons are used.
 */
package com.fenralia.astro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenralia.astro.android.util.WidgetUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Ads, the rate prompt, the update prompt, the free version's uninstall, Play services. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * Tests set this property to publish a version, and unpublish clears it after each test so one
     * test's value does not reach the next.
     */
    private static final String PUBLISHED_VERSION = "firebase.remoteconfig." + WidgetUtils.REMOTE_CONFIG_KEY_NEW_VERSION;

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void unpublish() {
        System.clearProperty(PUBLISHED_VERSION);
    }

    @Test
    public void adBannerTakesSpaceOnlyWithANetwork() {
        MainActivity online = launch();
        assertEquals(View.VISIBLE, online.findViewById(R.id.admob_view).getVisibility());

        // With no active network, the next launch must remove the banner (GONE), not merely leave
        // it empty.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launch().findViewById(R.id.admob_view).getVisibility());
    }

    @Test
    public void rateMeIsAskedOnTheThirtiethLaunchOnly() {
        // The counter is preset to 28, so the first launch below shows no dialog and the second,
        // the thirtieth, asks for a rating.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt(WidgetUtils.SHARED_PREF_APP_COUNT_OF_LAUNCHES, 28).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = launch();
        AlertDialog rateMe = latestDialog(R.string.rate_me_title);
        // The positive button opens the store page of the free package.
        rateMe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.fenralia.astro.adviser.free", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateIsOfferedOnceWhenANewerVersionIsPublished() {
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // A version published as "16" makes the next launch offer the update.
        System.setProperty(PUBLISHED_VERSION, "16");
        launch();
        latestDialog(R.string.update_app_title).dismiss();
        // The reset leaves only dialogs from the third launch. With the property still set, none
        // appears, so the offer is made once.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void freeVersionIsOfferedForUninstallWhenTheFullOneIsInstalled() {
        // The package ids of both the free and the full flavor are registered as installed before
        // the launch.
        for (String flavor : new String[] {WidgetUtils.FLAVOR_APP_FREE, WidgetUtils.FLAVOR_APP_FULL}) {
            PackageInfo info = new PackageInfo();
            info.packageName = WidgetUtils.getApplicationId(flavor);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainActivity activity = launch();

        latestDialog(R.string.uninstall_free_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.fenralia.astro.adviser.free", uninstall.getDataString());
    }

    @Test
    public void playServicesCheckFailsWithTheFixUpDialogWhenTheyAreMissing() {
        MainActivity activity = launch();
        // Play services are not available here, so the check returns false and shows its fix-up
        // dialog.
        assertFalse(WidgetUtils.checkGooglePlayServices(activity, 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the latest dialog and compares its appcompat title, so a wrong prompt fails here
     * rather than at a button click.
     */
    private AlertDialog latestDialog(int title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }
}
