/*
 * Launches MainActivity with the saved user before each test, then drives the toolbar menu with
 * Robolectric's clickMenuItem. It checks the intents each item starts and the screens and menu
 * items it leaves visible. select idles the main looper after each click, so fragment changes have
 * run before views are looked up. Started intents are taken one at a time with
 * getNextStartedActivity, so each assertion reads the intent of the item just selected.
 */
package com.fenralia.astro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MainActivity activity;

    @Before
    public void launchWithSavedUser() {
        SavedUser.save(RuntimeEnvironment.getApplication());
        // A saved user makes the status screen the first one shown, which the menu checks start
        // from.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aboutShowsItsTextsAndATapSendsFeedback() {
        select(R.id.action_about);

        assertTrue(text(R.id.about_app_introduction).length() > 0);
        TextView contactUs = activity.findViewById(R.id.about_app_contact_us);
        // No '<' left in the shown text means the contact text's markup was rendered rather than
        // shown raw.
        assertFalse(contactUs.getText().toString().contains("<"));
        contactUs.performClick();
        assertFeedbackMail(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuActionsStartTheirIntentsAndSwitchTabs() {
        select(R.id.action_contact);
        assertFeedbackMail(shadowOf(activity).getNextStartedActivity());

        select(R.id.action_invite);
        // Invite starts a wrapper intent, and the share itself is the one carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_app_free), share.getStringExtra(Intent.EXTRA_TEXT));

        select(R.id.action_rate_me);
        assertEquals("market://details?id=com.fenralia.astro.adviser.free", shadowOf(activity).getNextStartedActivity().getDataString());

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Opening the setup hides day search and shows back. Back restores the status screen with
        // the reverse visibility, and back from the search also returns to the status screen.
        select(R.id.action_user_setup);
        assertNotNull(activity.findViewById(R.id.txt_birthday));
        assertFalse(menu.findItem(R.id.action_day_search).isVisible());
        assertTrue(menu.findItem(R.id.action_back).isVisible());
        select(R.id.action_back);
        assertNotNull(activity.findViewById(R.id.day_estimation_container));
        assertTrue(menu.findItem(R.id.action_day_search).isVisible());
        assertFalse(menu.findItem(R.id.action_back).isVisible());
        select(R.id.action_day_search);
        assertNotNull(activity.findViewById(R.id.run_search_btn));
        select(R.id.action_back);
        assertNotNull(activity.findViewById(R.id.day_estimation_container));
    }

    /**
     * Both the contact menu item and the about text start a chooser. It wraps a SENDTO mailto
     * intent to the feedback address, with a subject ending in the version tag shown.
     */
    private void assertFeedbackMail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(version 3.0.1-free)"));
    }

    /**
     * Idling after the click lets fragment transactions and other queued work finish before
     * assertions run.
     */
    private void select(int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
