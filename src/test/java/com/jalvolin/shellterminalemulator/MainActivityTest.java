/*
 * Robolectric tests that drive MainActivity through its ActivityController and the shared Host
 * helpers. A typical test launches the screen, accepts the privacy dialog, waits for the shell
 * with Host.settle, then types commands or changes preferences. It then checks the TextViews, the
 * notification, dialogs, toasts, the requested orientation and the soft keyboard. Preferences are
 * written before the lifecycle step expected to read them, either the launch or a pause/resume.
 * Policy consent is read straight from the DBApp database, so a test can check what a dialog click
 * stored.
 */
package com.jalvolin.shellterminalemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context used for the default SharedPreferences and the DBApp database that the
     * tests read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> launch() {
        // setup() runs create, start, post-create, resume and visible, so the controller holds a
        // resumed activity. Tests that later drive pause/resume keep the controller; the others
        // only take get().
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Launches, accepts the privacy policy and waits for the start's shell work. */
    private MainActivity start() throws Exception {
        MainActivity activity = launch().get();
        // The click result is ignored: with no dialog on screen Host.click returns false and start
        // carries on.
        Host.click(AlertDialog.BUTTON_POSITIVE);
        // settle waits for the serial shell tasks and the pool's error reader, then idles the main
        // looper, so every screen update from the start is applied before the caller asserts.
        Host.settle();
        return activity;
    }

    private void prefs(String key, Object value) {
        // Values are written with commit, not apply, so they are stored synchronously before the
        // next launch or resume. Any non-Boolean value is cast to String, so only Boolean and
        // String values work here; another type throws ClassCastException.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, (String) value).commit();
        }
    }

    private String storedPolicy() {
        // Opens its own connection at version 2 and closes it again, so each call sees what the
        // activity last stored.
        SQLiteDatabase db = new DBApp(context, "shellterminalemulator", null, 2).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT policy FROM config WHERE idconfig = ?", new String[]{"1"});
        // Null when config row 1 is missing, which keeps an absent row apart from the stored
        // "true" or "false" strings.
        String policy = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return policy;
    }

    private static int textColor(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtResult)).getCurrentTextColor();
    }

    private static int background(MainActivity activity) {
        // The cast requires linearApp's background to be a plain ColorDrawable; any other drawable
        // fails the test with ClassCastException.
        return ((ColorDrawable) activity.findViewById(R.id.linearApp).getBackground()).getColor();
    }

    private static float textSize(MainActivity activity) {
        // getTextSize is in pixels, and the assertions compare it with the preference number, for
        // example 20f for "20".
        return ((TextView) activity.findViewById(R.id.txtResult)).getTextSize();
    }

    private static boolean keyboardShown(MainActivity activity) {
        // Reads the shadow InputMethodManager's record of whether soft input was last shown or
        // hidden.
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void startShowsTerminalWithPreferencesAndNotification() throws Exception {
        // Written before start so the first resume reads them. 20 and green_black differ from the
        // defaults 14 and white_black that OptionsTest checks, so a match proves the preferences
        // were applied.
        prefs("opt_textsize", "20");
        prefs("opt_colors", "green_black");
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertEquals("user@android:/$ ", Host.text(activity, R.id.txtSession));
        // The expected header is built from the test JVM's own properties rather than from a fixed
        // string.
        assertTrue(Host.text(activity, R.id.txtResult).startsWith(System.getProperty("os.name") + " " + System.getProperty("os.version")));
        assertEquals(Color.GREEN, textColor(activity));
        assertEquals(Color.BLACK, background(activity));
        assertEquals(20f, textSize(activity), 0.01f);
        assertEquals("Terminal session is running", Host.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void commandShowsOutputAndErrorsAndCarriesTheDirectory() throws Exception {
        MainActivity activity = start();
        // stdout and stderr are read separately, and sleep 1 keeps "out" ahead of "err" on screen.
        // The trailing cd prints nothing, so the result must end with err while the prompt moves
        // to /tmp.
        Host.type(activity, "echo out; sleep 1; echo err >&2; cd /tmp");
        assertTrue(Host.text(activity, R.id.txtResult).endsWith("\nuser@android:/$ echo out; sleep 1; echo err >&2; cd /tmp\nout\nerr"));
        assertEquals("user@android:/tmp$ ", Host.text(activity, R.id.txtSession));
        Host.type(activity, "pwd");
        assertTrue(Host.text(activity, R.id.txtResult).endsWith("\nuser@android:/tmp$ pwd\n/tmp"));
        // The helper changes to an absolute temp path, so it works although the shell is now in
        // /tmp.
        Host.checkFolderNameWithSpace(activity);
    }

    @Test
    public void commandRowIsHiddenAndSecondDoneIgnoredWhileRunning() throws Exception {
        MainActivity activity = start();
        // press does not settle, so the command is still running when the row's visibility is
        // checked.
        Host.press(activity, "echo first");
        assertEquals(View.GONE, activity.findViewById(R.id.linearCommand).getVisibility());
        // A second Done while the first command runs must be dropped, not queued. The settle that
        // follows lets the first command finish and the row come back.
        Host.press(activity, "echo second");
        Host.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearCommand).getVisibility());
        String result = Host.text(activity, R.id.txtResult);
        assertTrue(result.endsWith("$ echo first\nfirst"));
        assertFalse(result.contains("second"));
    }

    @Test
    public void emptyFieldRunsNothingAndTheNextCommandRuns() throws Exception {
        Host.checkEmptyFieldRunsNothing(start());
    }

    @Test
    public void failingCommandKeepsTheScreenAndTheDirectory() throws Exception {
        Host.checkFailingCommand(start());
    }

    @Test
    public void initialCommandOutputIsOnScreenAtStart() throws Exception {
        prefs("opt_initialcommand", "echo started");
        MainActivity activity = start();
        assertTrue(Host.text(activity, R.id.txtResult).endsWith("\nuser@android:/$ echo started\nstarted"));
    }

    @Test
    public void resumeAppliesChangedPreferences() throws Exception {
        // This test never accepts the privacy dialog; it checks only what resume re-reads from the
        // preferences.
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        prefs("opt_textsize", "18");
        prefs("opt_colors", "black_white");
        // autorotate false must lock the screen to portrait; backbuttonbehavior true must make
        // back close the screen, as checked at the end.
        prefs("opt_autorotate", false);
        prefs("opt_backbuttonbehavior", true);
        controller.pause().resume();
        assertEquals(Color.BLACK, textColor(activity));
        assertEquals(Color.WHITE, background(activity));
        assertEquals(18f, textSize(activity), 0.01f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // An unknown theme name keeps the colours in place.
        prefs("opt_colors", "purple_gold");
        controller.pause().resume();
        assertEquals(Color.BLACK, textColor(activity));
        assertEquals(Color.WHITE, background(activity));
        // The re-read back behaviour closes the screen.
        Host.pressBack(activity);
        assertTrue(activity.isFinishing());
        // Closing by back must also remove the notification with id 1283 that Host.notification
        // looks up.
        assertNull(Host.notification());
    }

    @Test
    public void backKeyWithoutBackCloseMovesTaskToBack() throws Exception {
        MainActivity activity = start();
        Host.pressBack(activity);
        // With the default back behaviour the task moves back, the activity keeps running and its
        // notification stays.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertNotNull(Host.notification());
    }

    @Test
    public void menuOpensOptionsAndShowsPrivacyAndAboutAndExits() throws Exception {
        MainActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Options", menu.findItem(R.id.action_settings).getTitle().toString());
        // Selecting Options starts the Options activity, which the shadow records as the next
        // started intent.
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(Options.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_privacy, 0);
        assertEquals("Privacy Policy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TextView policy = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(policy.getText().toString().contains("Terms and Conditions"));
        // The policy text must carry two links.
        assertEquals(2, policy.getUrls().length);
        // The privacy dialog is closed first, so getLatestAlertDialog next returns the about
        // dialog.
        Host.click(AlertDialog.BUTTON_POSITIVE);
        menu.performIdentifierAction(R.id.action_about, 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Version: 2.0 "));
        // Exit must both remove the notification and finish the screen.
        menu.performIdentifierAction(R.id.action_exit, 0);
        assertNull(Host.notification());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchAndRotationShowOrHideTheKeyboardByTheHeights() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View linearApp = activity.findViewById(R.id.linearApp);
        // With linearApp at its full measured height the keyboard counts as hidden, so this touch
        // must show it.
        activity.findViewById(R.id.txtResult).performClick();
        assertTrue(keyboardShown(activity));
        // A layout shrunk below its measured height means the keyboard is up: the touch hides it.
        linearApp.layout(0, 0, linearApp.getWidth(), linearApp.getHeight() / 2);
        activity.findViewById(R.id.txtResult).performClick();
        assertFalse(keyboardShown(activity));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the rotation to landscape the keyboard must be shown again, checked through the
        // activity object already held.
        controller.configurationChange(landscape);
        assertTrue(keyboardShown(activity));
    }

    @Test
    public void permissionDenialShowsToastAndGrantShowsNone() throws Exception {
        MainActivity activity = start();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A grant with request code 100 shows no toast and leaves the keyboard shown.
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(keyboardShown(activity));
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial shows the toast text looked up by Words.get("permissiondenied").
        assertEquals(Words.get("permissiondenied"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyAcceptedOnceIsStoredAndSkippedAfter() throws Exception {
        MainActivity first = launch().get();
        // No permission is requested while the policy dialog is still unanswered.
        assertNull(shadowOf(first).getLastRequestedPermission());
        assertTrue(Host.click(AlertDialog.BUTTON_POSITIVE));
        assertEquals("true", storedPolicy());
        // Accepting stores "true" and only then requests storage permission, with
        // READ_EXTERNAL_STORAGE first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        MainActivity second = launch().get();
        // A second launch finds the stored consent: no dialog shows, so click returns false, and
        // the permission is requested at once.
        assertFalse(Host.click(AlertDialog.BUTTON_POSITIVE));
        assertNotNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void policyCancelFinishes() {
        MainActivity activity = launch().get();
        // Cancel finishes the screen without a notification and stores "false".
        assertTrue(Host.click(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertNull(Host.notification());
        assertEquals("false", storedPolicy());
    }

    @Test
    public void consentFromVersionOneIsAskedOnceAfterTheUpgrade() {
        // Creates the database at version 1 and stores policy "true" in row 1, as an install that
        // consented under the old schema.
        SQLiteDatabase old = new DBApp(context, "shellterminalemulator", null, 1).getWritableDatabase();
        ContentValues accepted = new ContentValues();
        accepted.put("policy", "true");
        old.update("config", accepted, "idconfig = ?", new String[]{"1"});
        old.close();
        launch();
        // Even with that old consent, the first launch opened at the newer version must ask again.
        assertTrue(Host.click(AlertDialog.BUTTON_POSITIVE));
        launch();
        // Once accepted after the upgrade, a later launch shows no dialog.
        assertFalse(Host.click(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void adsStandInServesNothing() {
        LinearLayout linearAds = launch().get().findViewById(R.id.linearAds);
        // The ads row stays hidden, yet its first child is still an AdView.
        assertEquals(View.GONE, linearAds.getVisibility());
        assertTrue(linearAds.getChildAt(0) instanceof AdView);
    }

    @Test
    @Config(qualifiers = "fr")
    public void menuTitlesFollowTheDeviceLanguage() {
        Menu menu = ((Toolbar) launch().get().findViewById(R.id.toolbar)).getMenu();
        assertEquals("Sortie", menu.findItem(R.id.action_exit).getTitle().toString());
        assertEquals("Confidentialité", menu.findItem(R.id.action_privacy).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void otherLanguagesFallBackToEnglish() {
        Menu menu = ((Toolbar) launch().get().findViewById(R.id.toolbar)).getMenu();
        assertEquals("Exit", menu.findItem(R.id.action_exit).getTitle().toString());
    }
}
