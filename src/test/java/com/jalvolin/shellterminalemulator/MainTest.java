/*
 * Robolectric tests for Main that reuse Host's typing, settling and checking helpers, so both
 * screens face the same shell checks. start accepts the privacy dialog and waits for the startup
 * shell work. The tests then type commands, use the options menu and the exit button, and change
 * preferences across pause/resume. They also check that consent accepted in MainActivity covers
 * Main too.
 */
package com.jalvolin.shellterminalemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main, the older screen, started by an explicit intent as its notification does. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Application context for the explicit launch intent and the default SharedPreferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<Main> launch() {
        // Builds Main from an explicit Intent naming its class, then runs it through create to
        // visible with setup().
        return Robolectric.buildActivity(Main.class, new Intent(context, Main.class)).setup();
    }

    private Main start() throws Exception {
        Main activity = launch().get();
        // As in MainActivityTest, a missing dialog makes click return false, and start carries on.
        Host.click(AlertDialog.BUTTON_POSITIVE);
        // Waits for the startup shell work, including the initial command, and applies its screen
        // updates.
        Host.settle();
        return activity;
    }

    @Test
    public void startShowsTerminalAndNotificationThenRunsCommands() throws Exception {
        // Committed before start, so the initial command runs at startup and its output ends the
        // first result.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("opt_initialcommand", "echo started").commit();
        Main activity = start();
        assertEquals("user@android:/$ ", Host.text(activity, R.id.txtSession));
        String result = Host.text(activity, R.id.txtResult);
        assertTrue(result.startsWith(System.getProperty("os.name") + " " + System.getProperty("os.version")));
        assertTrue(result.endsWith("\nuser@android:/$ echo started\nstarted"));
        assertNotNull(Host.notification());
        // Only stderr prints here, and cd is silent, so the result must end with err while the
        // next prompt shows /tmp.
        Host.type(activity, "echo err >&2; cd /tmp");
        assertTrue(Host.text(activity, R.id.txtResult).endsWith("$ echo err >&2; cd /tmp\nerr"));
        Host.type(activity, "pwd");
        assertTrue(Host.text(activity, R.id.txtResult).endsWith("\nuser@android:/tmp$ pwd\n/tmp"));
        // Runs from /tmp; the helper changes to an absolute temp path, so the start directory does
        // not matter.
        Host.checkFolderNameWithSpace(activity);
    }

    @Test
    public void emptyFieldRunsNothingAndTheNextCommandRuns() throws Exception {
        Host.checkEmptyFieldRunsNothing(start());
    }

    @Test
    public void failingCommandKeepsTheScreenAndTheDirectory() throws Exception {
        Main activity = start();
        Host.checkFailingCommand(activity);
        // A command that ends the shell prints nothing, not even the pwd line: nothing is cut.
        Host.type(activity, "exit");
        // The result must end with the echoed exit line.
        assertTrue(Host.text(activity, R.id.txtResult).endsWith("$ exit"));
    }

    @Test
    public void menuAndExitButton() throws Exception {
        Main activity = start();
        // A RoboMenuItem carrying only the id calls the selection handler directly, without an
        // inflated menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.iconoptions));
        assertEquals(Options.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.iconinfo));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Version: 2.0 "));
        // The exit button must finish the screen and remove its notification.
        activity.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(Host.notification());
    }

    @Test
    public void resumeAppliesPreferencesAndBackFollowsThem() throws Exception {
        ActivityController<Main> controller = launch();
        Main activity = controller.get();
        // Before any preference is set, back must move the task back and leave the activity
        // running.
        Host.pressBack(activity);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        // One commit writes all four preferences before the pause/resume that re-reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("opt_colors", "amber_black")
                .putString("opt_textsize", "9").putBoolean("opt_autorotate", false).putBoolean("opt_backbuttonbehavior", true).commit();
        controller.pause().resume();
        TextView txtResult = activity.findViewById(R.id.txtResult);
        // amber_black must give #FFCC00 text, and "9" must give a 9-pixel text size.
        assertEquals(Color.parseColor("#FFCC00"), txtResult.getCurrentTextColor());
        assertEquals(9f, txtResult.getTextSize(), 0.01f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Host.pressBack(activity);
        assertTrue(activity.isFinishing());
        assertNull(Host.notification());
    }

    @Test
    public void permissionDenialShowsToast() throws Exception {
        Main activity = start();
        // The permission array is empty; the toast must still follow from the single denied
        // result.
        activity.onRequestPermissionsResult(100, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Words.get("permissiondenied"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyIsAskedOnceAndSharedWithMainActivity() {
        // Consent is given on MainActivity, so the Main launch that follows shows no dialog and
        // click returns false.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.click(AlertDialog.BUTTON_POSITIVE));
        launch();
        assertFalse(Host.click(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void policyCancelFinishes() {
        Main activity = launch().get();
        // Cancel on Main must finish it without leaving a notification.
        assertTrue(Host.click(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertNull(Host.notification());
    }
}
