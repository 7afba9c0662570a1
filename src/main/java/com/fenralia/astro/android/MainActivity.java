/*
 * The activity hosts one container whose content is swapped among tab fragments, and
 * currentFragment decides which tab is shown and which menu buttons appear. At creation it loads
 * the saved user profile. With a profile it schedules notification alarms and opens the day status
 * tab; without one it opens the profile setup tab. Day statuses for today and tomorrow are
 * computed on the UI thread on resume and after a profile is saved, while day searches run in an
 * AsyncTask that fills the search tab when done. Ads load on start and on each menu selection, but
 * only for non-full versions with network access.
 */
package com.fenralia.astro.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenralia.astro.DayEstimator;
import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.service.alarm.DayStatusAlarmReceiver;
import com.fenralia.astro.android.service.notification.FirebaseNotificationService;
import com.fenralia.astro.android.util.FileUtils;
import com.fenralia.astro.android.util.TimeUtils;
import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.bean.estimation.DayEstimationReport;
import com.fenralia.astro.engine.analyser.DayAnalyzer;
import com.fenralia.astro.engine.settings.ResourceManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One DayEstimator serves both the synchronous daily statuses and the background searches, so both
 * work against the same report cache folder.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This field is responsible for managing daily day analyzer notifications.
     */
    private DayStatusAlarmReceiver dayStatusAlarm;

    /**
     * Preference key that stores whether the legend is visible or not.
     */
    public static final String PREFERENCE_DAY_STATUS_LEGEND_VISIBLE = "day_status_legend_visible";

    /**
     * This field keeps the ids of estimations whose reports keep their descriptions.
     * <p>
     * To avoid literals in code it is used {@link R#array#more_info_for_estimations}.
     */
    private Set<Integer> moreInfoForEstimations = new HashSet<>();

    /**
     * This field is responsible for displaying all tabs in the app.
     * At startup it should take {@link UserInfoFragment} otherwise {@link DayStatusFragment}
     */
    private Fragment currentFragment;

    /**
     * This field is responsible for displaying information about the app
     */
    private AboutAppFragment aboutAppFragment;

    /**
     * Profile setup tab; it is shown at startup when no profile is stored, and the back action
     * saves its contents.
     */
    private UserInfoFragment userInfoFragment;

    /**
     * Default tab once a profile exists; it is refreshed only while it is the current tab.
     */
    private DayStatusFragment dayStatusFragment;

    /**
     * This field is responsible for displaying dialog to search for most productive days
     */
    private SearchDayFragment searchDayFragment;

    /**
     * Shows a single report that the status tab passes through its show-more-info listener.
     */
    private DayDescriptionFragment dayDescriptionFragment;

    /**
     * Initialised in onCreate and closed in onDestroy, so its lifetime follows the activity.
     */
    private FirebaseNotificationService firebaseNotificationService;

    /**
     * The entry point of Firebase analytics.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * This field indicates the user of this application
     */
    private UserInfo userInfo;

    /**
     * Built once in onCreate by createDayEstimator; calculateDayEstimationStatuses and
     * DayEstimatorAsynch both call analyze on it.
     */
    private DayEstimator dayEstimator;

    /**
     * Recreated on every onStart, and null until the first start.
     */
    private InterstitialAd interstitialAd;

    /**
     * Set in onCreateOptionsMenu and read by updateMenuButtons to toggle the back and search
     * items.
     */
    private Menu rootMenu;


    /**
     * Order matters here: the fragments must exist before the init helpers attach listeners and
     * legend state, and userInfo must be loaded before setupCurrentFragment picks the first tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setSubtitle(String.format(Locale.getDefault(), "%s %s", getResources().getString(R.string.app_name_subtitle), WidgetUtils.getAppVersion()));
        // Estimation ids listed in this resource array keep their analysing descriptors in
        // calculateDayEstimationStatuses; reports for all other ids have them cleared.
        int[] needMoreDescriptionIds = getResources().getIntArray(R.array.more_info_for_estimations);
        for (int needMoreDescriptionId : needMoreDescriptionIds) {
            moreInfoForEstimations.add(needMoreDescriptionId);
        }

        dayStatusAlarm = new DayStatusAlarmReceiver();
        aboutAppFragment = new AboutAppFragment();
        userInfoFragment = new UserInfoFragment();
        dayStatusFragment = new DayStatusFragment();
        dayDescriptionFragment = new DayDescriptionFragment();

        initDayStatusFragment();
        initSearchDayFragment();

        dayEstimator = createDayEstimator(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());

        firebaseNotificationService = new FirebaseNotificationService();
        firebaseNotificationService.initFirebaseNotifications(this);

        userInfo = FileUtils.loadUserInfo(this);
        if (userInfo != null) {
            // The setup tab gets UserInfo.clone of the profile rather than the held instance, so
            // userInfo is only replaced when the back action saves.
            userInfoFragment.setUserInfo(UserInfo.clone(userInfo));
            // Alarms are scheduled from the profile's per-estimation notification times on each
            // creation; with no profile, no alarms are set.
            dayStatusAlarm.setUpAlarms(this, userInfo.getEstimationIdsTimeNotification());
        }

        WidgetUtils.uninstallFreeVersionIfNeeded(this);

        setupCurrentFragment();
    }

    /**
     * Legend visibility is restored from preferences and defaults to visible. Show-more-info
     * clicks switch to the description tab carrying the chosen report.
     */
    private void initDayStatusFragment() {
        dayStatusFragment.setEstimationLegendVisible( WidgetUtils.getBooleanPreference(this, PREFERENCE_DAY_STATUS_LEGEND_VISIBLE, true) );

        dayStatusFragment.setShowMoreInfoListener(new DayStatusFragment.ShowMoreInfoListener() {
            @Override
            public void onShowMoreInfo(DayEstimationReport report) {
                dayDescriptionFragment.setReport(report);

                currentFragment = dayDescriptionFragment;
                showCurrentFragment();
            }
        });
    }

    /**
     * A search runs only after the fragment validates its input. Parameters are passed as Objects
     * in the fixed order id, birth day, from, till, which DayEstimatorAsynch reads back by index.
     */
    private void initSearchDayFragment() {
        searchDayFragment = new SearchDayFragment();
        searchDayFragment.setOnRunSearchDayListener(new SearchDayFragment.OnRunSearchDayListener() {
            @Override
            public void execute() {
                if (searchDayFragment.validateUserInput()) {
                    showProgressBar();
                    // A new task is created for each run because an AsyncTask instance can execute
                    // only once.
                    new DayEstimatorAsynch().execute(
                            searchDayFragment.getEstimationId(),
                            userInfo.getBirthDay(),
                            searchDayFragment.getSearchFromDay(),
                            searchDayFragment.getSearchTillDay()
                    );
                }
            }
        });
    }

    /**
     * Menu buttons are not updated here; onCreateOptionsMenu does that once the menu exists and
     * rootMenu is set.
     */
    private void setupCurrentFragment() {
        if (userInfo != null) {
            currentFragment = dayStatusFragment;
        } else {
            currentFragment = userInfoFragment;
        }
        showFragment(currentFragment);
    }

    @Override
    protected void onStop() {
        // Legend visibility is stored on every stop so that initDayStatusFragment can restore it
        // on the next creation.
        WidgetUtils.storePreference(this, PREFERENCE_DAY_STATUS_LEGEND_VISIBLE, dayStatusFragment.isEstimationLegendVisible());

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        firebaseNotificationService.close();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // AdMob is initialised and a fresh interstitial is created on each start. initAdMob then
        // requests ads, and showAdMobInterstitial shows the interstitial only if its loading has
        // already finished.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));

        initAdMob();
        WidgetUtils.askForRateIfNeeded(this);
        WidgetUtils.checkForNewVersion(this);
        showAdMobInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statuses are recomputed on each resume so the today/tomorrow window follows the current
        // date.
        refreshDayEstimationStatuses();
    }

    private void refreshDayEstimationStatuses() {
        // Skipped when there is no profile, because calculateDayEstimationStatuses reads userInfo,
        // and skipped when another tab is showing.
        if (userInfo != null && dayStatusFragment == currentFragment) {
            calculateDayEstimationStatuses();
            dayStatusFragment.displayEstimations();
        }
    }

    private void initAdMob() {
        AdView adView = findViewById(R.id.admob_view);
        // Full versions and offline devices get the banner hidden and no interstitial request.
        if (!WidgetUtils.isFullVersion() && WidgetUtils.isNetworkConnected(this)) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(createAdRequest());
            interstitialAd.loadAd(createAdRequest());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private AdRequest createAdRequest() {
        // Debug builds register test devices so that requests return test ads.
        if (WidgetUtils.isDebug()) {
            return new AdRequest.Builder()
                    .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                    .addTestDevice(getString(R.string.admob_test_device_id))
                    .build();
        }
        return new AdRequest.Builder().build();
    }

    private void showAdMobInterstitial() {
        // The null check covers calls made before the first onStart has created the interstitial.
        if (WidgetUtils.isNetworkConnected(this) && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Static so it can be used with any Context. The analyzer receives the report cache directory,
     * named by ResourceManager and resolved through FileUtils, along with the code version and the
     * debug flag.
     */
    public static DayEstimator createDayEstimator(Context context) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        String mainFolder = resourceManager.getCacheFolderForReports();
        return new DayAnalyzer(FileUtils.getDir(mainFolder, context), WidgetUtils.getCodeVersion(), WidgetUtils.isDebug());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that later tab changes can toggle items through updateMenuButtons.
        rootMenu = menu;

        updateMenuButtons();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection requests ads again, subject to the same version and network checks.
        initAdMob();
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
                currentFragment = aboutAppFragment;
                showCurrentFragment();

                firebaseAnalytics.logEvent(WidgetUtils.FIREBASE_EVENT_OPEN_ABOUT_APP, new Bundle());
                return true;
            case R.id.action_contact:
                WidgetUtils.sendFeedback(this);
                return true;
            case R.id.action_invite:
                WidgetUtils.invite(this);
                return true;
            case R.id.action_rate_me:
                WidgetUtils.launchGooglePlayStore(this, WidgetUtils.isFullVersion());
                return true;
            case R.id.action_user_setup:
                currentFragment = userInfoFragment;
                showCurrentFragment();
                return true;
            case R.id.action_day_search:
                // Opening the search tab shows an interstitial if one has loaded.
                showAdMobInterstitial();
                currentFragment = searchDayFragment;
                showCurrentFragment();

                firebaseAnalytics.logEvent(WidgetUtils.FIREBASE_EVENT_OPEN_SEARCH_DIALOG, new Bundle());
                return true;
            case R.id.action_back:
                // Back from the setup tab commits the profile. A null result from getUserInfo
                // keeps the user on the setup tab and saves nothing.
                if (currentFragment == userInfoFragment) {
                    UserInfo newUserInfo = userInfoFragment.getUserInfo();

                    if (newUserInfo == null) {
                        return true;
                    }

                    FileUtils.saveUserInfo(newUserInfo, this);
                    // The old alarms are cancelled using the previous profile's times before
                    // userInfo is replaced; otherwise they would stay scheduled next to the new
                    // ones.
                    if (userInfo != null) {
                        // cancel old alarms
                        dayStatusAlarm.cancelAlarms(this, userInfo.getEstimationIdsTimeNotification());
                    }
                    // set up new user
                    userInfo = UserInfo.clone(newUserInfo);
                    dayStatusAlarm.setUpAlarms(this, userInfo.getEstimationIdsTimeNotification());

                    currentFragment = dayStatusFragment;
                    showCurrentFragment();
                    calculateDayEstimationStatuses();
                } else {
                    // From any other tab, back returns to the day status tab when a profile
                    // exists, and to the setup tab otherwise.
                    currentFragment = userInfo != null ? dayStatusFragment : userInfoFragment;
                    showCurrentFragment();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a one-day window with today and tomorrow both set to midday, for example noon on the
     * 5th to noon on the 6th. It then asks the estimator for reports for each of the profile's
     * estimation ids and hands each list to the status fragment.
     */
    private void calculateDayEstimationStatuses() {
        Calendar todayDate = Calendar.getInstance();
        TimeUtils.initCalendarTimeToMidDay(todayDate);
        Calendar tomorrowDate = Calendar.getInstance();
        TimeUtils.initCalendarTimeToMidDay(tomorrowDate);
        tomorrowDate.add(Calendar.DAY_OF_MONTH, 1);

        // Cleared first so that repeated calls replace the estimations instead of appending to
        // them.
        dayStatusFragment.clearAllEstimations();
        for (Integer estimationId : userInfo.getEstimationIds()) {
            List<DayEstimationReport> reports = dayEstimator.analyze(estimationId,
                    userInfo.getBirthDay(),
                    todayDate,
                    tomorrowDate);

            // Estimations without extra info drop their descriptors
            if (!moreInfoForEstimations.contains(estimationId)) {
                for (DayEstimationReport estimationReport : reports) {
                    estimationReport.setAnalyzingDescriptors(Collections.emptyList());
                }
            }

            dayStatusFragment.addEstimation(estimationId, reports);
        }
    }

    @Override
    public void onBackPressed() {
        // Back key is intentionally ignored
    }

    /**
     * Runs analyze off the UI thread for the search tab. Params must arrive as Integer, Calendar,
     * Calendar, Calendar in that order, or the casts throw ClassCastException.
     */
    private class DayEstimatorAsynch extends AsyncTask<Object, Void, List<DayEstimationReport>> {

        @Override
        protected List<DayEstimationReport> doInBackground(Object... params) {
            int estimationId = (Integer) params[0];
            Calendar birthDate = (Calendar) params[1];

            Calendar startDate = (Calendar) params[2];
            Calendar endDate = (Calendar) params[3];

            return dayEstimator.analyze(estimationId, birthDate, startDate, endDate);
        }

        @Override
        protected void onPostExecute(List<DayEstimationReport> result) {
            // onPostExecute runs on the UI thread, so the search fragment's views can be updated
            // and the progress bar hidden here.
            searchDayFragment.setDayEstimationReports(result);
            searchDayFragment.showDayEstimationReportListViewWidget();

            hideProgressBar();
            super.onPostExecute(result);
        }
    }

    private void showProgressBar() {
        searchDayFragment.showProgressBar();
    }

    private void hideProgressBar() {
        searchDayFragment.hideProgressBar();
    }

    // ---------------------------------- start tab interaction ----------------------------------

    private void showFragment(Fragment fragment) {
        // Each switch replaces the container's content and pushes the transaction onto the back
        // stack. commitAllowingStateLoss lets the commit go ahead even after the activity state
        // has been saved, and in that case the change can be lost on restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.main_body_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows current fragment and updates the menu options.
     */
    private void showCurrentFragment() {
        showFragment(currentFragment);
        updateMenuButtons();
    }

    /**
     * Updates menu options visibility according to the current fragment.
     */
    private void updateMenuButtons() {
        MenuItem back = rootMenu.findItem(R.id.action_back);
        MenuItem search = rootMenu.findItem(R.id.action_day_search);

        // Only the status tab offers search; every other tab shows back instead.
        if (currentFragment == dayStatusFragment) {
            search.setVisible(true);
            back.setVisible(false);
        } else {
            search.setVisible(false);
            back.setVisible(true);
        }
    }

    // ---------------------------------- finish tab interaction ----------------------------------
}
