/*
 * Serializable rule model with flags for timing relative to an event, a seconds-of-day window, and
 * two separate day encodings: the days flag array and the dayPattern string. The two are not
 * linked: setDays touches only the array and setDayPattern only the string. isAllDays reads the
 * array, while parseDays and hasAnyDay read the string. The constructor calls initDefaults, so a
 * new rule covers every day in both forms, spans the whole day and has id and index -1.
 */
package com.veldetro.schedule.model;

import java.io.Serializable;

public class ScheduleRule implements Serializable {
    protected int id;
    protected String name;
    protected String notes;
    protected String description;
    protected String label;
    protected int type;
    protected int priority;
    protected boolean afterEvent;
    protected boolean beforeEvent;
    protected boolean duringEvent;
    /**
     * Boxed so it can be null; getMinutes and isMinutesZero both treat null as 0.
     */
    protected Integer minutes;
    protected boolean repeating;
    protected int startSecond;
    protected int endSecond;
    protected String dayPattern;
    protected boolean recurring;
    protected boolean notify;
    protected boolean valid;
    protected int index;
    protected String code;
    protected String summary;
    protected String[] values;
    protected boolean[] days;
    protected boolean active;
    protected String extra;

    public ScheduleRule() {
        initDefaults();
    }

    public boolean isDuringEvent() {
        return duringEvent;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean[] getDays() {
        return days;
    }

    /**
     * Reads the days array directly, so the array needs at least seven entries; returns false at
     * the first cleared day.
     */
    public boolean isAllDays() {
        for (int i = 0; i < 7; i++)
            if (!days[i])
                return false;

        return true;
    }

    public String getSummary() {
        return summary;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] value) {
        this.values = value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    // Days in "MTWRFSU" order: uppercase for an active day, lowercase for an inactive one
    public void setDayPattern(boolean[] days) {
        StringBuilder sb = new StringBuilder();
        String daysPattern = "MTWRFSU";

        for (int i = 0; i < 7; i++) {
            // For example, with only entries 0 and 2 set this gives "MtWrfsu"; the array needs at
            // least seven entries.
            sb.append(days[i] ? daysPattern.charAt(i) : Character.toLowerCase(daysPattern.charAt(i)));
        }

        this.dayPattern = sb.toString();
    }


    public void setStartSecond(int startSecond) {
        this.startSecond = startSecond;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Zeroes minutes only when clear is true; false leaves it unchanged, even if it is null.
     */
    public void clearMinutes(boolean clear) {
        if (clear) {
            minutes = 0;
        }
    }

    public void setDays(boolean[] days) {
        this.days = days;
    }

    public void setEndSecond(int endSecond) {
        this.endSecond = endSecond;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setAfterEvent(boolean afterEvent) {
        this.afterEvent = afterEvent;
    }

    public String getLabel() {
        return label;
    }

    public void setBeforeEvent(boolean beforeEvent) {
        this.beforeEvent = beforeEvent;
    }

    public int getType() {
        return type;
    }

    public void setDuringEvent(boolean duringEvent) {
        this.duringEvent = duringEvent;
    }

    public int getPriority() {
        return priority;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public int getIndex() {
        return index;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getCode() {
        return code;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isActive() {
        return active;
    }

    // Set all days to allDays;
    public void setAllDays(boolean allDays) {
        for (int i = 0; i < 7; i++) {
            days[i] = allDays;
        }
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Only the six fields below change; everything else, including days, dayPattern, the seconds
     * window and type, keeps its current value.
     */
    public void resetDefaults() {
        minutes = 0;
        valid = true;
        afterEvent = true;
        beforeEvent = true;
        notify = true;
        name = "Default";
    }

    protected void initDefaults() {
        id = -1;
        name = "";
        notes = "";
        description = "";
        label = "";
        type = 0;
        priority = 0;
        afterEvent = false;
        beforeEvent = false;
        duringEvent = false;
        minutes = 0;
        repeating = true;
        startSecond = 0;
        // 86399 is 24*60*60 - 1, the last second of a day, so together with startSecond 0 the
        // default window covers the full day.
        endSecond = 86399;
        // The pattern is all uppercase, so parseDays reports every day as active.
        dayPattern = "MTWRFSU";
        recurring = false;
        notify = false;
        valid = true;
        index = -1;
        code = "";
        summary = "";
        days = new boolean[7];
        setAllDays(true);
    }

    /**
     * Joins one comparison per set flag with "|", in before, after, during order, and type picks
     * the codes for the first two. For example, type 3 with beforeEvent and duringEvent gives "==
     * 0|== 3", and no flags gives an empty string.
     */
    protected String buildConditions() {
        StringBuilder sb = new StringBuilder();
        String delimiter = "";

        if (beforeEvent) {
            sb.append(type == 3 ? "== 0" : "== 2");
            // The delimiter is set only after something has been appended, so the first term never
            // starts with "|".
            delimiter = "|";
        }

        if (afterEvent) {
            sb.append(delimiter);
            sb.append(type == 7 ? "== 9" : "== 1");
            delimiter = "|";
        }

        if (duringEvent) {
            sb.append(delimiter);
            sb.append("== 3");
        }

        return sb.toString();
    }

    public boolean isMinutesZero() {
        return minutes == null || minutes == 0;
    }

    public int getMinutes() {
        return minutes == null ? 0 : minutes;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public int getStartSecond() {
        return startSecond;
    }

    public int getEndSecond() {
        return endSecond;
    }

    public String getDayPattern() {
        return dayPattern;
    }

    @Override
    public String toString() {
        // Returns name, which is "" after initDefaults and "Default" after resetDefaults.
        return name;
    }

    public boolean[] parseDays() {
        String dayMap = "MTWRFSU";
        boolean[] days = new boolean[7];

        for (int i = 0; i < 7; i++) {
            // Only uppercase letters count, matching setDayPattern: "MtWrfsu" yields true at
            // entries 0 and 2 and false elsewhere.
            days[i] = dayPattern.contains(dayMap.subSequence(i, i + 1));
        }

        return days;
    }

    public boolean hasAnyDay() {
        // True once parseDays finds any uppercase day letter; a fully lowercase pattern such as
        // "mtwrfsu" gives false.
        boolean[] days = parseDays();

        for (boolean d : days) {
            if (d) {
                return true;
            }
        }

        return false;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isAfterEvent() {
        return afterEvent;
    }

    public boolean isBeforeEvent() {
        return beforeEvent;
    }
}
