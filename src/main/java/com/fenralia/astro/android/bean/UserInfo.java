/*
 * Holds one user's profile: name, birth moment, a zone id, birth place text and coordinates, a
 * list of integer ids, and a map from id to a Calendar. The copy constructor builds an independent
 * copy by cloning every Calendar and filling fresh collections, and the static clone delegates to
 * it. getBirthDay lazily moves the stored birthday into the zone named by timezoneId, so setting
 * the zone after the birthday changes what the getter returns. Setters store the given references
 * directly.
 */
package com.fenralia.astro.android.bean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UserInfo {

    private String userName;
    private Calendar birthDay;
    /**
     * Compared with the birthday's own zone id in getBirthDay; when null, the birthday is returned
     * in whatever zone it was set.
     */
    private String timezoneId;
    private String birthPlaceAdress;
    private double birthPlaceLatitude;
    private double birthPlaceLongitude;
    private List<Integer> estimationIds = new ArrayList<Integer>();
    /**
     * DayStatusAlarmReceiver.setUpAlarms reads only the hour and minute of these values to
     * schedule daily alarms.
     */
    private Map<Integer, Calendar> estimationIdsTimeNotification = new HashMap<Integer, Calendar>();

    public UserInfo() {
    }

    public UserInfo(UserInfo userInfo) {
     userName = userInfo.getUserName();
     // Cloned so later changes to the source's Calendar don't reach the copy; calling the getter
     // also realigns the source's own birthday to its zone first.
     birthDay = userInfo.getBirthDay() == null ? null : (Calendar) userInfo.getBirthDay().clone();
     timezoneId = userInfo.getTimezoneId();
     birthPlaceAdress = userInfo.getBirthPlaceAdress();
     birthPlaceLatitude = userInfo.getBirthPlaceLatitude();
     birthPlaceLongitude = userInfo.getBirthPlaceLongitude();
     estimationIds.addAll(userInfo.getEstimationIds());
     for (Map.Entry<Integer, Calendar> calendarEntry : userInfo.getEstimationIdsTimeNotification().entrySet()) {
        // Each Calendar value is cloned for the same reason; keys are Integers, which are
        // immutable.
        estimationIdsTimeNotification.put(calendarEntry.getKey(), (Calendar) calendarEntry.getValue().clone());
     }
    }

    public static UserInfo clone(UserInfo user) {
        return new UserInfo(user);
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Calendar getBirthDay() {
        if (birthDay == null) {
            return null;
        }
        // Rebuilds the birthday in the stored zone and keeps its wall-clock fields. For example,
        // 14:30 on 3 May stays 14:30 on 3 May in the new zone, so the instant changes. Seconds and
        // milliseconds are reset to 0, and the field is replaced, so this getter changes state.
        if (timezoneId != null && !birthDay.getTimeZone().getID().equals(timezoneId)) {
            // All fields are read from the old Calendar before it is replaced; MONTH keeps its
            // zero-based value, which set() expects.
            int year = birthDay.get(Calendar.YEAR), month = birthDay.get(Calendar.MONTH), day = birthDay.get(Calendar.DAY_OF_MONTH),
                    hours = birthDay.get(Calendar.HOUR_OF_DAY), minutes = birthDay.get(Calendar.MINUTE);
            birthDay = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
            birthDay.set(year, month, day, hours, minutes, 0);
            birthDay.set(Calendar.MILLISECOND, 0);
        }
        return birthDay;
    }

    /**
     * The caller's Calendar is stored as is, so later edits to it show through until getBirthDay
     * swaps in a new instance for a different zone.
     */
    public void setBirthDay(Calendar birthDay) {
        this.birthDay = birthDay;
    }

    public String getBirthPlaceAdress() {
        return birthPlaceAdress;
    }

    public void setBirthPlaceAdress(String birthPlaceAdress) {
        this.birthPlaceAdress = birthPlaceAdress;
    }

    public double getBirthPlaceLatitude() {
        return birthPlaceLatitude;
    }

    public void setBirthPlaceLatitude(double birthPlaceLatitude) {
        this.birthPlaceLatitude = birthPlaceLatitude;
    }

    public double getBirthPlaceLongitude() {
        return birthPlaceLongitude;
    }

    public void setBirthPlaceLongitude(double birthPlaceLongitude) {
        this.birthPlaceLongitude = birthPlaceLongitude;
    }

    public List<Integer> getEstimationIds() {
        return estimationIds;
    }

    public void setEstimationIds(List<Integer> estimationIds) {
        this.estimationIds = estimationIds;
    }

    public Map<Integer, Calendar> getEstimationIdsTimeNotification() {
        return estimationIdsTimeNotification;
    }

    public void setEstimationIdsTimeNotification(Map<Integer, Calendar> estimationIdsTimeNotification) {
        this.estimationIdsTimeNotification = estimationIdsTimeNotification;
    }
}
