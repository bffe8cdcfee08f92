package com.veldetro.android.liftmaster.myq;

/**
 * label and value stay null until set, but reset makes them empty strings and count 0. Callers may
 * therefore see either null or "".
 */
public class SettingEntry {

    private String label;
    private String value;
    private int count;

    public SettingEntry() {

    }

    /**
     * @return The label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param count The count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param label The label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return The value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value The value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }


    public void reset() {

        label = "";
        value = "";
        count = 0;
    }
}
