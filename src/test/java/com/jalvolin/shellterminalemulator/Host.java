package com.jalvolin.shellterminalemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The host's and the user's part: typing, pressing Done and dialog buttons, waiting for the shell. */
final class Host {

    /** Waits until the shell tasks queued so far have read all output, then runs their screen updates. */
    static void settle() throws Exception {
        FutureTask<Void> queued = new FutureTask<Void>(new Runnable() {
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(60, TimeUnit.SECONDS);
        // The error reader runs on the pool beside the serial queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int waited = 0; pool.getActiveCount() > 0; waited += 10) {
            if (waited > 60000) throw new TimeoutException();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a command into etxCommand and presses Done, without waiting. */
    static void press(Activity activity, String command) {
        EditText etxCommand = activity.findViewById(R.id.etxCommand);
        etxCommand.setText(command);
        etxCommand.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static void type(Activity activity, String command) throws Exception {
        press(activity, command);
        settle();
    }

    /** Done on an empty field runs nothing, and the terminal still takes the next command. */
    static void checkEmptyFieldRunsNothing(Activity activity) throws Exception {
        String before = text(activity, R.id.txtResult);
        type(activity, "");
        assertEquals(before, text(activity, R.id.txtResult));
        type(activity, "echo hi");
        assertEquals(before + "\nuser@android:/$ echo hi\nhi", text(activity, R.id.txtResult));
    }

    /**
     * A failing command neither becomes the directory nor loses a character of the echoed line,
     * and error output larger than the pipe holds does not stop the terminal.
     */
    static void checkFailingCommand(Activity activity) throws Exception {
        type(activity, "seq 20000 >&2; false");
        assertTrue(text(activity, R.id.txtResult).endsWith("\n19999\n20000"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearCommand).getVisibility());
        type(activity, "ls / /nonexistent");
        assertEquals("user@android:/$ ", text(activity, R.id.txtSession));
        type(activity, "pwd");
        assertTrue(text(activity, R.id.txtResult).endsWith("\nuser@android:/$ pwd\n/"));
        type(activity, "ls /nonexistent");
        String result = text(activity, R.id.txtResult);
        assertTrue(result.contains("\nuser@android:/$ ls /nonexistent\nls: "));
        assertTrue(result.endsWith("No such file or directory"));
    }

    /** cd into a folder whose name holds a space and a quote carries over to the next command. */
    static void checkFolderNameWithSpace(Activity activity) throws Exception {
        Path folder = Files.createTempDirectory("it's here");
        type(activity, "cd \"" + folder + "\"");
        type(activity, "pwd");
        assertTrue(text(activity, R.id.txtResult).endsWith("\nuser@android:" + folder + "$ pwd\n" + folder));
        Files.delete(folder);
    }

    /** Presses and releases the back key. */
    static void pressBack(Activity activity) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    /** The terminal's ongoing notification, or null once it is removed. */
    static Notification notification() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1283);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog on screen, if one shows; returns whether one did. */
    static boolean click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
