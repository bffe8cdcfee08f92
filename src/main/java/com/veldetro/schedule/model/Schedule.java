/*
 * Serializable schedule model holding names, flags, a seven-flag day mask and a list of
 * ScheduleSlot time ranges. The constructor runs initialize(true), so a new schedule has every day
 * set, empty text fields and an empty rule list, while summary stays null. dayText is built by
 * formatDays and refreshed only by setDays, not by setAllDays or by edits to the array from
 * getDays.
 */
package com.veldetro.schedule.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Schedule implements Serializable {

    private static final String[] DAY_LABELS = new String[]{"M", "T", "W", "Th", "F", "Sa", "Su"};

    /**
     * Slot equality compares all five fields, yet hashCode leaves out index, so slots that differ
     * only by index share a hash code but are not equal.
     */
    public static class ScheduleSlot implements Serializable, Cloneable {
        private String day;
        private int index = 0;
        private String startTime = "";
        private String endTime;
        private String note = "";

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getNote() {
            return note;
        }

        @Override
        public Object clone() {
            // Builds a new slot and copies each field instead of calling super.clone, so there is
            // no CloneNotSupportedException path; the shared Strings are immutable.
            ScheduleSlot slot = new ScheduleSlot();
            slot.setIndex(index);
            slot.setStartTime(startTime);
            slot.setEndTime(endTime);
            slot.setNote(note);
            slot.setDay(this.day);
            return slot;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getDay() {
            return this.day;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ScheduleSlot)) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            ScheduleSlot s = (ScheduleSlot) obj;
            // A slot whose day is null equals no other slot, only itself through the identity
            // check above; endTime may be null on both sides because Objects.equals handles it.
            return s.index == index && s.getDay() != null && s.getDay().equals(this.day) && startTime.equals(s.startTime) && Objects.equals(endTime, s.endTime) && note.equals(s.note);
        }

        @Override
        public int hashCode() {
            // Hashes the concatenation of the four string fields, with null written as "null": day
            // "M", endTime null, note "" and startTime "09:00" hash the string "Mnull09:00".
            return Objects.hashCode(this.day + this.endTime + this.note + this.startTime);
        }
    }

    protected String name;
    protected String title;
    protected String summary;
    protected int count;
    protected boolean allDay;
    protected boolean selected;
    protected boolean enabled;
    protected String dayText;

    protected List<ScheduleSlot> rules;
    protected boolean[] days;

    public Schedule() {
        initialize(true);
    }

    /**
     * Joins the labels of set flags with ", " in index order, so
     * {true,false,true,false,false,false,true} gives "M, W, Su" and an all-false mask gives ""; a
     * mask longer than seven overruns DAY_LABELS.
     */
    public static String formatDays(boolean[] days) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                if (sb.length() == 0) {
                    sb.append(DAY_LABELS[i]);
                }
                else {
                    sb.append(", ").append(DAY_LABELS[i]);
                }
            }
        }

        return sb.toString();
    }
    /**
     * Allocates the rule list and the day array before setAllDays runs, because setAllDays writes
     * into the existing array; summary is not reset here.
     */
    private void initialize(boolean allDays) {
        this.name = "";
        this.title = "";
        this.count = 0;
        this.allDay = false;
        this.selected = false;
        this.enabled = true;
        this.dayText = "";
        this.rules = new ArrayList<ScheduleSlot>();
        this.days = new boolean[7];
        setAllDays(allDays);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRules(List<ScheduleSlot> rules) {
        this.rules = rules;
    }

    public void setAllDays(boolean allDays) {
        for (int i = 0; i < 7; i++) {
            days[i] = allDays;
        }
    }

    /**
     * Keeps the caller's array itself and then recomputes dayText from it. Later edits to that
     * array do not change dayText until setDays runs again.
     */
    public void setDays(boolean[] days) {
        this.days = days;
        setDayText(formatDays(this.days));
    }

    public List<ScheduleSlot> getRules() {
        return rules;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public boolean[] getDays() {
        return days;
    }

    public String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }
}
