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
        final ListPreference listPref = (ListPreference) findPreference("opt_textsize");
        listPref.setTitle(Words.get("textsize"));
        listPref.setDialogTitle(Words.get("textsize"));
        // When nothing is stored yet, the entry at index 6 becomes the default. getEntry() below
        // needs a selected value to have something to show.
        if (listPref.getValue()==null) listPref.setValueIndex(6);

        // show the actual text size in the summary property
        listPref.setSummary(listPref.getEntry().toString());

        // set a listener to update values if the user change preferences
        listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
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

        final ListPreference listPref2 = (ListPreference) findPreference("opt_colors");
        listPref2.setTitle(Words.get("colors"));
        listPref2.setDialogTitle(Words.get("colors"));
        // Only the labels are replaced with localized ones; the entry values from the XML stay.
        // This array's order must line up with those values.
        listPref2.setEntries(colorsArray);
        if (listPref2.getValue()==null) listPref2.setValueIndex(0);   // white text on black by default

        // show a generic hint in the summary property
        listPref2.setSummary(Words.get("choosebackgroundandtextcolor"));

        /*** OPTION AUTOROTATE SCREEN ***/
        CheckBoxPreference listPref3 = (CheckBoxPreference) findPreference("opt_autorotate");
        listPref3.setTitle(Words.get("auto-rotatescreen"));
        listPref3.setSummary(Words.get("auto-rotatescreen"));

        /*** OPTION ENFORCE BACK = CLOSE */
        final CheckBoxPreference listPref4 = (CheckBoxPreference) findPreference("opt_backbuttonbehavior");
        listPref4.setTitle(Words.get("backbuttonbehavior"));
        listPref4.setSummary(Words.get("closeapplication"));

        /*** OPTION INITIAL COMMAND ***/
        // Get the EditTextPreference item from the preferences
        final EditTextPreference listPref5 = (EditTextPreference) findPreference("opt_initialcommand");
        listPref5.setTitle(Words.get("initialcommand"));
        listPref5.setSummary(Words.get("senttoshellitstarts"));
        listPref5.setDialogTitle(Words.get("initialcommand"));

        // Show the actual value in summary
        listPref5.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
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
