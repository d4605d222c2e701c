package com.jalvolin.shellterminalemulator;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Class to manage a list of preferences (settings)
 *
 *
 */
public class Options extends PreferenceActivity
{
    /**
     * Each key must match one in R.xml.options, which is loaded first. Otherwise findPreference
     * returns null and the first call on it throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Load the preferences
        addPreferencesFromResource(R.xml.options);

        /*** OPTION TEXTSIZE ***/
        // get the textsize list item from the preferences
        final ListPreference textSizePref = (ListPreference) findPreference("opt_textsize");
        textSizePref.setTitle(Words.get("textsize"));
        textSizePref.setDialogTitle(Words.get("textsize"));
        // When nothing is stored yet, the entry at index 6 becomes the default. getEntry() below
        // needs a selected value to have something to show.
        if (textSizePref.getValue()==null) textSizePref.setValueIndex(6);

        // show the actual text size in the summary property
        textSizePref.setSummary(textSizePref.getEntry().toString());

        // set a listener to update values if the user change preferences
        textSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // Returning true lets the change be saved. From then on the summary shows the
                // stored value rather than the entry label.
                preference.setSummary(newValue.toString());
                return true;
            }
        });

        /*** OPTION COLORS ***/
        // get the colors list item from the preferences
        String[] colorsArray=
                {
                        Words.get("whitetextonblack"), Words.get("blacktextonwhite"), Words.get("whitetextonblue"),
                Words.get("greentextonblack"), Words.get("ambertextonblack"), Words.get("redtextonblack"),
                Words.get("cyantextonblack")
                };

        final ListPreference colorsPref = (ListPreference) findPreference("opt_colors");
        colorsPref.setTitle(Words.get("colors"));
        colorsPref.setDialogTitle(Words.get("colors"));
        // Only the labels are replaced with localized ones; the entry values from the XML stay.
        // This array's order must line up with those values.
        colorsPref.setEntries(colorsArray);
        if (colorsPref.getValue()==null) colorsPref.setValueIndex(0);   // white text on black by default

        // show a generic hint in the summary property
        colorsPref.setSummary(Words.get("choosebackgroundandtextcolor"));

        /*** OPTION AUTOROTATE SCREEN ***/
        CheckBoxPreference autorotatePref = (CheckBoxPreference) findPreference("opt_autorotate");
        autorotatePref.setTitle(Words.get("auto-rotatescreen"));
        autorotatePref.setSummary(Words.get("auto-rotatescreen"));

        /*** OPTION ENFORCE BACK = CLOSE */
        final CheckBoxPreference backButtonPref = (CheckBoxPreference) findPreference("opt_backbuttonbehavior");
        backButtonPref.setTitle(Words.get("backbuttonbehavior"));
        backButtonPref.setSummary(Words.get("closeapplication"));

        /*** OPTION INITIAL COMMAND ***/
        // Get the EditTextPreference item from the preferences
        final EditTextPreference initialCommandPref = (EditTextPreference) findPreference("opt_initialcommand");
        initialCommandPref.setTitle(Words.get("initialcommand"));
        initialCommandPref.setSummary(Words.get("senttoshellitstarts"));
        initialCommandPref.setDialogTitle(Words.get("initialcommand"));

        // Show the actual value in summary
        initialCommandPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // After an edit, the summary switches from the hint to the command the user
                // entered.
                preference.setSummary(newValue.toString());
                return true;
            }
        });
    }
}
