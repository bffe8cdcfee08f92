/*
 * Measures how long a user takes to finish a task and reports it as a timed analytics event. A
 * mark*Start method stores the current time in one of five static start times. Later, logAddDevice
 * or logOutcome subtracts that time, converts the result to whole seconds and sends category,
 * action and duration through GoogleAnalyticsTracker. Every report clears all five start times, so
 * one mark serves one report. A report with no mark of its own type is sent with an error_ action
 * and a duration of -1.
 */
package com.veldetro.myq.features.analytics;

import com.veldetro.logging.AppLogger;

import java.util.Locale;

public class AnalyticsTimer {
    /**
     * Each start time holds epoch milliseconds from System.currentTimeMillis. A value of 0 means
     * not started, which logTiming treats as missing.
     */
    private static long ruleStartTime;
    private static long deviceAddStartTime;
    private static long placeStartTime;
    private static long scheduleStartTime;
    private static long historyStartTime;

    public static void markRuleStart() {
        ruleStartTime = System.currentTimeMillis();
    }

    public static void logAddDevice(String deviceType, String device) {
        // A null device is recorded as text. For example, type lock with no device gives lock_No
        // device was selected.
        String action = deviceType + "_" + ((device == null) ? "No device was selected" : device);
        logTiming("T_add_device", action, getDeviceAddStartTime());
    }

    private static void logTiming(String eventCategory, String deviceAction, long startTime) {
        long duration = System.currentTimeMillis() - startTime;
        String eventString = "  / " + eventCategory;
        String action = deviceAction;

        // A start below 1 means no mark since the last reset. The action gets the error_ prefix
        // and the duration becomes -1000 ms, which the division below turns into -1 second.
        if(startTime < 1){
            AppLogger.debug("BEHAVIORAL ANALYTICS: ", "NO STARTTIME:" + eventString);
            action = "error_" + deviceAction;
            duration = -1000;
        }

        // This also catches a report made in the same millisecond as its mark, or a clock that
        // moved backwards. The prefix is built from deviceAction rather than action, so a missing
        // start is not prefixed twice.
        if(duration < 1){
            AppLogger.debug("BEHAVIORAL ANALYTICS: ", "INVALID DURATION (Duration < 1):" + eventString);
            action = "error_" + deviceAction;
        }

        // Integer division truncates. For example, 1999 ms is reported as 1 second, and anything
        // from 1 to 999 ms as 0 without the error_ prefix.
        duration = duration / 1000;

        GoogleAnalyticsTracker.getInstance().trackEventWithDuration(eventCategory, action, duration);
        AppLogger.debug("BEHAVIORAL ANALYTICS: ", String.format(Locale.US, "%s / %s / %d", eventCategory, action, duration));

        // This clears every timer, not only the one used, so a task in progress loses its start if
        // another report comes first.
        resetTimers();
    }

    public static void logOutcome(boolean isNewEvent, Outcome outcome, EventType eventType) {
        logOutcomeWithDetail(isNewEvent, outcome, eventType, null);
    }

    public static void logOutcomeWithDetail(boolean isNewEvent, Outcome outcome, EventType eventType, String detail) {
        String eventCategory = null;
        long mTimer = 0;

        String actionString = null;

        // A null eventType throws NullPointerException here, and so does a null outcome in the
        // switch below.
        switch (eventType) {
            case SCHEDULE:
                eventCategory = isNewEvent ? "T_create_schedule":"T_update_schedule";

                actionString = isNewEvent ? "CreatedSchedule_":"UpdateSchedule_";
                mTimer = getScheduleStartTime();
                break;

            case RULE:
                eventCategory = isNewEvent ? "T_create_alert":"T_update_alert";

                actionString = isNewEvent ? "CreatedAlert_":"UpdatedAlert_";
                mTimer = getRuleStartTime();

                break;
            case ADD_PLACE:
                eventCategory = "T_add_place";
                actionString = "AddedPlace_";

                mTimer = getPlaceStartTime();

                break;
            case HISTORY_VIEW:

                // Only the timer is set. With no category, the fallback below names the event
                // history_view with the action history_view_.
                mTimer = historyStartTime;

                break;
            // Types from ACCOUNT_EDIT onward land here with a timer of 0, so they are always
            // logged as errors. For example, PASSWORD_CHANGE with SUCCESS becomes category
            // password_change, action error_password_change_Success and duration -1.
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected eventType");
                break;
        }

        if(eventCategory == null){
            eventCategory = eventType.toString().toLowerCase(Locale.US);
            actionString = eventCategory +"_";
        }

        switch (outcome) {
            case SUCCESS:
                actionString += "Success";
                break;
            case FAILURE:
                actionString += "Failure";
                break;
            case CANCEL:
                actionString += "Cancel";
                break;
            case VALIDATION_ERROR:
                actionString += "Validation_Error";
                break;
            // All four Outcome values are matched above, so this branch runs only if the enum
            // gains a constant.
            default:
                actionString += "Unknown";
        }
        // A null or empty detail is ignored. For example, RULE, new, FAILURE with detail timeout
        // gives CreatedAlert_Failure_timeout.
        if(detail != null && !detail.isEmpty()){
            actionString += "_" + detail;
        }

        logTiming(eventCategory, actionString, mTimer);
    }

    public static void markDeviceAddStart() {
        deviceAddStartTime = System.currentTimeMillis();
    }

    public static void markPlaceStart() {
        placeStartTime = System.currentTimeMillis();

    }

    public static void markHistoryStart() {
        historyStartTime = System.currentTimeMillis();
    }

    public static void markScheduleStart() {
        scheduleStartTime = System.currentTimeMillis();
    }

    private static  void resetTimers(){
        ruleStartTime = 0;
        deviceAddStartTime = 0;
        placeStartTime = 0;
        scheduleStartTime = 0;
        historyStartTime = 0;
    }

    private static long getRuleStartTime(){
        return ruleStartTime;
    }

    private static long getDeviceAddStartTime(){
        return deviceAddStartTime;
    }

    private static long getPlaceStartTime(){
        return placeStartTime;
    }

    private static long getScheduleStartTime() {
        return scheduleStartTime;
    }

    public static enum Outcome {
        SUCCESS, CANCEL, FAILURE, VALIDATION_ERROR
    }

    public static enum EventType {
        SCHEDULE, RULE, ADD_PLACE, HISTORY_VIEW, ACCOUNT_EDIT, RESENDING_ACTIVATION_EMAIL, EMAIL_CHANGE,
        ADD_USER, USER_INVITE_ACCEPT, USER_INVITE_DENY, USER_INVITE_DELETE, PASSWORD_CHANGE, MANAGE_USER_INVITE_RESEND,
        MANAGE_USER_DELETE, MANAGE_USER_DETAILS_CHANGE_ROLE, MANAGE_USER_UPDATE_RELATIONSHIP
    }
}
