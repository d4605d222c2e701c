/*
 * Robolectric test that builds the Options screen and checks its preferences: the text size
 * default and summary, the ordered values and labels of the colour list, and the initial command's
 * title. For each one it calls the change listener by hand and expects the new value in the
 * summary.
 */
package com.jalvolin.shellterminalemulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void listsDefaultsAndSummaries() {
        // Options is built with setup(), so its preferences are inflated with their defaults
        // before they are looked up.
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        ListPreference textsize = (ListPreference) options.findPreference("opt_textsize");
        assertEquals("14", textsize.getValue());
        assertEquals("14", textsize.getSummary().toString());
        // The listener is called directly with "18"; the summary must follow that value.
        textsize.getOnPreferenceChangeListener().onPreferenceChange(textsize, "18");
        assertEquals("18", textsize.getSummary().toString());

        ListPreference colors = (ListPreference) options.findPreference("opt_colors");
        assertEquals("white_black", colors.getValue());
        // Values and labels must keep the same order, so each value sits at the index of its
        // label.
        assertArrayEquals(new CharSequence[]{"white_black", "black_white", "white_blue", "green_black", "amber_black", "red_black", "cyan_black"}, colors.getEntryValues());
        assertArrayEquals(new CharSequence[]{"White text on black", "Black text on white", "White text on blue", "Green text on black",
                "Amber text on black", "Red text on black", "Cyan text on black"}, colors.getEntries());

        EditTextPreference initial = (EditTextPreference) options.findPreference("opt_initialcommand");
        assertEquals("Initial command", initial.getTitle().toString());
        // Calling the listener with "ls" must make "ls" the summary.
        initial.getOnPreferenceChangeListener().onPreferenceChange(initial, "ls");
        assertEquals("ls", initial.getSummary().toString());
    }
}
