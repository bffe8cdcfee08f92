/*
 * Holds one outage status read from Firestore: a server-down flag, a generic message and one
 * message per supported language. getMessage picks the message that matches the device language,
 * and shouldDisplayMessage combines that message with the flag.
 */
package com.veldetro.myq.features.firebase.firestore.outage;

import com.veldetro.logging.AppLogger;

import java.util.Locale;

/**
 * POJO
 */
public class MyQHealthStatus {
    private String Message;
    private String Message_Dutch;
    private String Message_English;
    private String Message_French;
    private String Message_German;
    private String Message_Spanish;
    private boolean ServerDown;

    public String getMessage() {
        String emptyMessage = "";
        Language lang = Language.UNKNOWN;

        try {
           // getDisplayLanguage(Locale.US) yields English names such as "German", which valueOf
           // matches against the enum constants. A language with no constant, such as "Italian",
           // throws; the exception is logged and lang stays UNKNOWN.
           lang = Language.valueOf(Locale.getDefault().getDisplayLanguage(Locale.US));
        }
        catch (Exception ex){
            AppLogger.debug("MyQHealthStatus", ex.getMessage());
        }

        // A matched language returns only its own message, or "" if that message is null, with no
        // fallback to Message. Only UNKNOWN reaches the generic Message.
        switch (lang){
            case English:
                return Message_English != null ? Message_English : emptyMessage;
            case Spanish:
                return Message_Spanish != null ? Message_Spanish : emptyMessage;
            case French:
                return Message_French != null ? Message_French : emptyMessage;
            case German:
                return Message_German != null ? Message_German : emptyMessage;
            case Dutch:
                return Message_Dutch != null ? Message_Dutch : emptyMessage;
        }

        return Message != null ? Message : emptyMessage;
    }

    public String getMessage_Dutch() {
        return Message_Dutch;
    }

    public String getMessage_English() {
        return Message_English;
    }

    public String getMessage_French() {
        return Message_French;
    }

    public String getMessage_German() {
        return Message_German;
    }

    public String getMessage_Spanish() {
        return Message_Spanish;
    }

    public boolean isServerDown() {
        return ServerDown;
    }

    /**
     * Represents the languages that we support for outage messages
     */
    private enum Language{
        English,
        Spanish,
        French,
        German,
        Dutch,
        UNKNOWN
    }

    /**
     * False when the chosen message is empty, e.g. ServerDown true but Message_French null on a
     * French device.
     */
    public boolean shouldDisplayMessage(){
        return ServerDown && !getMessage().isEmpty();
    }
}
