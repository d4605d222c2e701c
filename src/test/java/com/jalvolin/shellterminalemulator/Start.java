package com.jalvolin.shellterminalemulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start, not part of the normal test run: launches MainActivity as the launcher does
 * (Main by an explicit intent with -Dscreen=Main), accepts the privacy policy, types each line of
 * the file named by -Dcommands and presses Done, then prints the screen's result text and prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Class<? extends Activity> screen = "Main".equals(System.getProperty("screen")) ? Main.class : MainActivity.class;
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        Host.click(AlertDialog.BUTTON_POSITIVE);
        Host.settle();
        String commands = System.getProperty("commands");
        if (commands != null) {
            for (String command : Files.readAllLines(Paths.get(commands), StandardCharsets.UTF_8)) {
                Host.type(activity, command);
            }
        }
        System.out.println(Host.text(activity, R.id.txtResult));
        System.out.println(Host.text(activity, R.id.txtSession));
    }
}
