package com.fenralia.astro.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenralia.astro.android.bean.UserInfo;
import com.fenralia.astro.android.service.TimezoneService;
import com.fenralia.astro.android.util.ViewIdGenerator;
import com.fenralia.astro.android.util.WidgetUtils;
import com.fenralia.astro.android.widget.EstimationListHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Creates a fragment that reads following information from the user:
 * <ul>
 *     <li>user birthDay</li>
 *     <li>user place of birth</li>
 *     <li>use preference of astral events</li>
 * </ul>
 */
public class UserInfoFragment extends Fragment
{
    private static final String TAG = "UserInfoFragment";
    public static final String ESTIMATION_SPINNER_TAG = "estimationSpinner";
    public static final String ESTIMATION_NOTIFICATION_CHK_TAG = "estimationNotificationChk";
    public static final String ESTIMATION_NOTIFICATION_TIME_TXT_TAG = "estimationNotificationTi";
    public static final String ESTIMATION_DELETE_BTN_TAG = "initEstimationDeleteBtn";
    public static final int BIRTHDAY_YEAR_NOT_INITIALIZED = 2999; // default year if the User Info was not initialized
    public static final int PLACE_PICKER_REQUEST = 9000;

    private static final int DEFAULT_NOTIFICATION_HOUR = 9;
    private static final int DEFAULT_NOTIFICATION_MINUTE = 0;

    private TextView birthDayTxt;
    private TextView birthPlaceTxt;
    private EstimationListHelper estimationListHelper;
    private ViewGroup estimationsContainer;

    private UserInfo userInfo = new UserInfo();
    private ProgressBar progressBar;

    /**
     * The year 2999 marks the birthday as never entered. hasUserInfoInitializedBefore compares
     * against it, and displayBirthDay and the notification checkbox defaults depend on that check.
     * Noon with zero seconds gives the time picker a neutral starting time.
     */
    public UserInfoFragment()
    {
        // set default year to a value not valid to detect if the BirthDay field was updated
        Calendar defaultDate = Calendar.getInstance();
        defaultDate.set(Calendar.YEAR, BIRTHDAY_YEAR_NOT_INITIALIZED);
        defaultDate.set(Calendar.HOUR_OF_DAY, 12);
        defaultDate.set(Calendar.MINUTE, 0);
        defaultDate.set(Calendar.SECOND, 0);
        userInfo.setBirthDay(defaultDate);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.user_info_layout, container, false);
        estimationListHelper = new EstimationListHelper(getResources());

        initBirthdayWidget(rootView);
        initBirthPlaceWidget(rootView);
        displayEstimations(rootView);

        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return rootView;
    }

    private void initBirthdayWidget(View rootView)
    {
        birthDayTxt = rootView.findViewById(R.id.txt_birthday);

        rootView.findViewById(R.id.txt_birthday).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                askForBirthDay();
            }
        });

        // show default date value on the view
        displayBirthDay();
    }

    private void askForBirthDay()
    {
        Calendar birthDay = userInfo.getBirthDay();

        int defaultYearValue = 1980;
        // On first use the picker opens at 1980. Month and day still come from the placeholder
        // calendar, which holds today's date.
        if (hasUserInfoInitializedBefore())
        {
            // when we display the dialog for the first time, the default year displayed will be 1980, for all other cases the default year displayed will be the year taken from the current BirthDay
            defaultYearValue = birthDay.get(Calendar.YEAR);
        }

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
        {
            @Override public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
            {
                Calendar birthDay = userInfo.getBirthDay();
                // The stored calendar is mutated in place. The year changes here, so from now on
                // the user info counts as initialized even if the time dialog is cancelled.
                birthDay.set(Calendar.YEAR, year);
                birthDay.set(Calendar.MONTH, month);
                birthDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The time dialog follows the date dialog, and the text only refreshes once a time
                // is chosen.
                askForBirthTime();
            }
        }, defaultYearValue, birthDay.get(Calendar.MONTH), birthDay.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private void askForBirthTime()
    {
        Calendar birthDay = userInfo.getBirthDay();
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
        {
            @Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
            {
                Calendar birthDay = userInfo.getBirthDay();
                birthDay.set(Calendar.HOUR_OF_DAY, hourOfDay);
                birthDay.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are cleared so the stored instant is exactly the minute
                // that was picked.
                birthDay.set(Calendar.SECOND, 0);
                birthDay.set(Calendar.MILLISECOND, 0);

                displayBirthDay();
            }
        }, birthDay.get(Calendar.HOUR_OF_DAY), birthDay.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    private void initBirthPlaceWidget(View rootView)
    {
        // Initialize the SDK
        if (!Places.isInitialized())
        {
            Places.initialize(getActivity(), getResources().getString(R.string.places_api_key));
        }

        birthPlaceTxt = rootView.findViewById(R.id.txt_birth_place);

        birthPlaceTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN,
                      fields).build(getActivity());
                try
                {
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "It is not possible to launch PlacePicker ", ex);
                }
            }
        });

        if (userInfo.getBirthPlaceAdress() != null)
        {
            // display default user place of birth
            displayBirthPlace(userInfo.getBirthPlaceAdress(), userInfo.getBirthPlaceLatitude(),
                  userInfo.getBirthPlaceLongitude());
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed autocomplete results are ignored, and the previous place stays in
        // effect.
        if (PLACE_PICKER_REQUEST == requestCode && Activity.RESULT_OK == resultCode)
        {
            progressBar.setVisibility(View.VISIBLE);
            Place selectedPlace = Autocomplete.getPlaceFromIntent(data);
            String name = selectedPlace.getName() == null ? "" : selectedPlace.getName();
            userInfo.setBirthPlaceAdress(name);
            // LAT_LNG is requested in the field list, so the place is expected to carry
            // coordinates here.
            LatLng latLng = selectedPlace.getLatLng();

            userInfo.setBirthPlaceLongitude(latLng.longitude);
            userInfo.setBirthPlaceLatitude(latLng.latitude);
            displayBirthPlace(name, latLng.latitude, latLng.longitude);
            // The time zone lookup runs between showing and hiding the progress bar, on the
            // calling thread.
            updateTimeZone(selectedPlace.getLatLng().latitude, selectedPlace.getLatLng().longitude);

            progressBar.setVisibility(View.GONE);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateTimeZone(double latitude, double longitude)
    {
        TimezoneService timezoneService = new TimezoneService(
              getActivity().getResources().getString(R.string.places_api_key));

        TimeZone timeZone = timezoneService.searchByGeoPosition(latitude, longitude);
        if (timeZone == null)
        {
            // Without its zone the place can't be used: the field is emptied so it is chosen again.
            birthPlaceTxt.setText("");
            return;
        }

        // The zone id is stored on the user info. The birthday text is only redrawn, not shifted
        // to the new zone.
        userInfo.setTimezoneId(timeZone.getID());

        // update BirthDay time zone
        CharSequence birthDayString = ((TextView) getActivity().findViewById(R.id.txt_birthday)).getText();

        if (birthDayString != null && birthDayString.length() > 0)
        {
            // only update BirthDay in screen when the value was specified by the user
            displayBirthDay();
        }
    }

    private boolean hasUserInfoInitializedBefore()
    {
        boolean result = true;
        Calendar birthDay = userInfo.getBirthDay();
        // This is the only test for "not yet entered". A real birthday in year 2999 would be
        // treated as empty.
        if (BIRTHDAY_YEAR_NOT_INITIALIZED == birthDay.get(Calendar.YEAR))
        {
            // the UserInfo has never been initialized
            result = false;
        }
        return result;
    }

    private void displayBirthDay()
    {
        if (hasUserInfoInitializedBefore())
        {
            // display Birth Day
            Calendar birthDay = userInfo.getBirthDay();
            // The month is zero-based in Calendar, hence the +1. 5 March 1980 14:07 shows as
            // "05-03-1980 14:07".
            birthDayTxt.setText(
                  String.format(Locale.getDefault(), "%02d-%02d-%04d %02d:%02d", birthDay.get(Calendar.DAY_OF_MONTH),
                        birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.YEAR),
                        birthDay.get(Calendar.HOUR_OF_DAY), birthDay.get(Calendar.MINUTE)));
            // reset error
            birthDayTxt.setError(null);
        }
    }

    private void displayBirthPlace(String birthAddress, double latitude, double longitude)
    {
        if (birthAddress == null)
        {
            birthAddress = "";
        }

        // display Birth Place Address
        birthPlaceTxt.setText(birthAddress);

        // reset error
        birthPlaceTxt.setError(null);
    }

    private void displayEstimations(View rootView)
    {
        estimationsContainer = rootView.findViewById(R.id.panel_estimation_content);
        // remove all views i case the current screen was visible before
        estimationsContainer.removeAllViews();

        // draw the widgets associated to the estimations with notifications. For each estimation we display a new row
        for (Integer estimationId : estimationListHelper.getEstimationIdsForNotifications())
        {
            TableLayout estimationRow = (TableLayout) LayoutInflater.from(getActivity())
                  .inflate(R.layout.user_info_estimation_row, null, false);

            // Generated ids keep repeated rows from sharing the layout's fixed ids. Lookups in
            // getUserInfo go by tag instead.
            ViewIdGenerator.assignId(estimationRow);

            TextView spinner = estimationRow.findViewById(R.id.estimation_list);
            ViewIdGenerator.assignId(spinner);
            // The tags let getUserInfo find each widget inside its own row with findViewWithTag.
            spinner.setTag(ESTIMATION_SPINNER_TAG);
            String estimationTitle = estimationListHelper.getEstimationIdTitleMapping().get(estimationId);
            spinner.setText(estimationTitle);

            initEstimationNotification(estimationRow, spinner);
            estimationsContainer.addView(estimationRow);
        }
    }

    private void initEstimationNotification(TableLayout estimationRow, TextView spinner)
    {
        CheckBox estimationNotificationChk = estimationRow.findViewById(R.id.chk_enable_notification);
        ViewIdGenerator.assignId(estimationNotificationChk);
        estimationNotificationChk.setTag(ESTIMATION_NOTIFICATION_CHK_TAG);

        EditText estimationNotificationTime = estimationRow.findViewById(R.id.txt_notification_time);
        ViewIdGenerator.assignId(estimationNotificationTime);
        estimationNotificationTime.setTag(ESTIMATION_NOTIFICATION_TIME_TXT_TAG);

        // restore details from UserInfo
        Map<Integer, Calendar> estimationIdsTimeNotification = userInfo.getEstimationIdsTimeNotification();

        int notificationHour = DEFAULT_NOTIFICATION_HOUR;
        int notificationMinute = DEFAULT_NOTIFICATION_MINUTE;
        // The id is recovered from the title just set on the row, so the title-to-id and
        // id-to-title mappings must agree.
        Integer estimationId = estimationListHelper.getEstimationTitleIdMapping().get(spinner.getText());
        if (estimationIdsTimeNotification.containsKey(estimationId))
        {
            estimationNotificationChk.setChecked(true);
            Calendar calendar = estimationIdsTimeNotification.get(estimationId);
            notificationHour = calendar.get(Calendar.HOUR_OF_DAY);
            notificationMinute = calendar.get(Calendar.MINUTE);
        }
        else
        {
            // for default when we introduce a new user we will prefill all the checks by default, to optimize the input from the user
            estimationNotificationChk.setChecked(!hasUserInfoInitializedBefore());
        }

        // display for the first time
        displayNotificationTime(estimationNotificationTime, notificationHour, notificationMinute);

        // display Notification section depending of user selection
        updateNotificationSection(spinner, estimationNotificationTime, estimationNotificationChk);
    }

    private void updateNotificationSection(TextView estimationSpinner,
          final EditText estimationNotificationTime, CheckBox estimationNotificationChk)
    {
        // This assumes the time field sits two levels below the TableRow in the row layout.
        TableRow notificationSection = (TableRow) estimationNotificationTime.getParent().getParent();
        Integer estimationId = estimationListHelper.getEstimationTitleIdMapping().get(estimationSpinner.getText());

        // Rows are only created for ids in this same list, so the hidden branch applies only if
        // the title lookup fails.
        boolean shouldNotificationBeVisible = estimationListHelper.getEstimationIdsForNotifications()
              .contains(estimationId);

        if (shouldNotificationBeVisible)
        {
            estimationNotificationTime.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                          new TimePickerDialog.OnTimeSetListener()
                          {
                              @Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
                              {
                                  // update UI
                                  displayNotificationTime(estimationNotificationTime, hourOfDay, minute);
                              }
                          }, DEFAULT_NOTIFICATION_HOUR, DEFAULT_NOTIFICATION_MINUTE, true);
                    timePickerDialog.show();
                }
            });

            notificationSection.setVisibility(View.VISIBLE);
        }
        else
        {
            notificationSection.setVisibility(View.GONE);
            // A hidden section is also unchecked, so getUserInfo stores no time for it.
            estimationNotificationChk.setChecked(false);
        }
    }

    private void displayNotificationTime(EditText estimationNotificationTime, int hourOfDay, int minute)
    {
        estimationNotificationTime
              .setText(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute));
    }

    /**
     * Validates user's inputs and displays an error on the widgets that failed the validation when the value is incorrect
     *
     * @return true - if the user input is valid
     */
    private boolean validateUserInput()
    {
        // The checks stop at the first failure, so only one widget shows an error at a time.
        if (!WidgetUtils.validateUserInput(birthDayTxt, getResources().getString(R.string.userinfo_validation_birthday_is_empty)))
        {
            return false;
        }
        if (!WidgetUtils.validateUserInput(birthPlaceTxt, getResources().getString(R.string.userinfo_validation_birth_place_is_empty)))
        {
            return false;
        }

        return true;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        // The replacement is only reflected on screen if it happens before onCreateView, because
        // the widgets read userInfo while they are being built.
        this.userInfo = userInfo;
    }

    /**
     * Get the User Info from the widgets and validate the inputs.
     * Returns a valid UserInfo object (all the inputs are valid) otherwise returns null
     *
     * @return check the format of the UserInfo information returned. Returns null if the provided information is invalid.
     */
    public UserInfo getUserInfo()
    {
        // check if the user input is valid
        if (!validateUserInput())
        {
            // Returns null when validation fails. The failing widget already shows its error
            // message.
            return null;
        }

        // set the user name
        userInfo.setUserName("");

        // populate the estimation ids
        userInfo.getEstimationIds().clear();
        userInfo.getEstimationIdsTimeNotification().clear();
        // Every estimation id is stored, whether or not its notification is enabled.
        userInfo.setEstimationIds(estimationListHelper.getAllEstimationIds());
        for (int i = 0; i < estimationsContainer.getChildCount(); i++)
        {
            // get row content and set all estimations ids - notification timestamps
            TableLayout table = (TableLayout) estimationsContainer.getChildAt(i);

            // Rows are identified by their displayed title, not by a stored id. The title must map
            // back through getEstimationTitleIdMapping, so two estimations sharing a title would
            // collide.
            String estimationRowTitle = (String) ((TextView)table.findViewWithTag(ESTIMATION_SPINNER_TAG)).getText();

            Integer selectedEstimationId = estimationListHelper.getEstimationTitleIdMapping().get(estimationRowTitle);
            CheckBox checkBox = table.findViewWithTag(ESTIMATION_NOTIFICATION_CHK_TAG);

            if (checkBox.isChecked())
            {
                EditText editText = table.findViewWithTag(ESTIMATION_NOTIFICATION_TIME_TXT_TAG);
                String time = editText.getText().toString();
                String[] timeArr = time.split(":");
                Calendar calendar = Calendar.getInstance();
                // Calendar.set(year, month, day, ...) with zeros leaves only the hour and minute
                // meaningful. Parsing relies on the "HH:mm" text written by
                // displayNotificationTime, so "09:30" gives hour 9 and minute 30. If the field
                // ever held text without a colon, timeArr[1] would throw.
                calendar.set(0, 0, 0, Integer.valueOf(timeArr[0]), Integer.valueOf(timeArr[1]), 0);
                userInfo.getEstimationIdsTimeNotification().put(selectedEstimationId, calendar);
            }
        }

        return userInfo;
    }
}
