/*
 * Lets the user pick an app language from a radio group and reports its two-letter code to a
 * listener. A caller may preset the current code with setLanguage and the listener with
 * setLanguageListener before the view is created. When the view is built the listener is attached
 * before restoreSelection checks the matching button, so restoring a preset language also fires
 * the listener with that code. Each later check maps the button id to its code and reports it.
 */
package com.veldetro.myq.features.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.base.BaseActivity;
import com.veldetro.myq.veldetro.R;

/**
 * UI handling for setting user's language.
 */
public class LanguageSelectFragment extends android.support.v4.app.Fragment {

    public interface LanguageCompleteListener {
        void onLanguageComplete(String language);
    }

    private BaseActivity hostActivity;
    private RadioGroup languageGroup;
    private LanguageCompleteListener languageListener;
    /**
     * Current code, null until set by the caller or by a selection.
     */
    private String language;

    public void setLanguageListener(LanguageCompleteListener languageListener) {
        this.languageListener = languageListener;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    private void onLanguageChecked(RadioGroup radioGroup, int newLangId) {
        selectLanguage(newLangId);
    }

    private void selectLanguage(int newLangId) {
        // An id outside the five buttons is logged as an error and treated as English, so the
        // listener receives one of de, en, es, fr or nl.
        switch (newLangId) {
            case R.id.radio_language_de:
                this.language = "de";
                break;
            case R.id.radio_language_en:
                this.language = "en";
                break;
            case R.id.radio_language_es:
                this.language = "es";
                break;
            case R.id.radio_language_fr:
                this.language = "fr";
                break;
            case R.id.radio_language_nl:
                this.language = "nl";
                break;
            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected lang");
                this.language = "en";
        }

        // Without a listener the code is still kept in this fragment.
        if(languageListener != null) {
            languageListener.onLanguageComplete(language);
        }
    }

    private void restoreSelection() {
        // Null or en checks English; a code matching none of the five leaves the group as it is.
        if(this.language == null || this.language.equals("en")) {
            this.languageGroup.check(R.id.radio_language_en);
        }
        else if(this.language.equals("es")) {
            this.languageGroup.check(R.id.radio_language_es);
        }
        else if(this.language.equals("de")) {
            this.languageGroup.check(R.id.radio_language_de);
        }
        else if(this.language.equals("fr")) {
            this.languageGroup.check(R.id.radio_language_fr);
        }
        else if(this.language.equals("nl")) {
            languageGroup.check(R.id.radio_language_nl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_select, container, false);

        // hostActivity is set in onCreate, which runs before onCreateView.
        hostActivity.getSupportActionBar().show();
        hostActivity.setTitle(R.string.Select_Language);

        languageGroup = view.findViewById(R.id.radiogrp_language);
        languageGroup.setOnCheckedChangeListener((group, newLangId) -> onLanguageChecked(group, newLangId));
        // Only a preset language is restored; otherwise no button starts checked.
        if(language != null)
            restoreSelection();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (BaseActivity)getActivity();
    }
}
