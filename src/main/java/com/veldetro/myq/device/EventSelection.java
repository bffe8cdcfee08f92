/*
 * Keeps one process-wide selection of a history event, through the single constant INSTANCE,
 * together with the texts shown for it. Any screen holding INSTANCE reads and writes the same
 * values.
 */
package com.veldetro.myq.device;

/**
 * Holds the currently selected history event and its display texts.
 */

public enum EventSelection {
    INSTANCE;

    private String header;

    private String title;
    private String subtitle;

    private String footerText;

    private String text;

    private HistoryItem event;
    private boolean selected;
    /**
     * A value of -1 means that no list position is selected.
     */
    private int position;

    EventSelection() {
        reset();
    }

    /**
     * Called only from the constructor. Unlike clear, it also blanks header and footer, and it
     * sets title to null rather than "". Neither method touches subtitle.
     */
    private void reset() {
        position = -1;
        selected = false;
        event = null;
        text = "";
        title = null;
        header = "";
        footerText = "";
    }

    public String getText() {
        return text;
    }

    public void setPosition(int index) {
        this.position = index;
    }

    public void setEvent(HistoryItem event) {
        this.event = event;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() { return title; }

    public String getFooterText() { return footerText; }

    public HistoryItem getEvent() { return event; }

    public void setFooterText(String resStr) { this.footerText = resStr; }

    public String getHeader() { return header; }

    public String getSubtitle() { return subtitle; }

    public void setHeader(String header) { this.header = header; }

    public void setTitle(String title) { this.title = title; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    // Header and footer texts are kept
    public void clear() {
        position = -1;
        text = "";
        selected = false;
        title = "";
        event = null;
    }
}
