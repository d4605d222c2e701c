/*
 * Runs a one-command-at-a-time shell session inside an activity: each typed command goes to a new
 * sh or su process as a short script that changes to the last known directory, runs the command
 * and then prints pwd. Two background tasks drain that process's stdout and stderr into the result
 * view. The stdout task takes its last line as the new directory, strips it from the display,
 * refreshes the prompt and releases the status guard so the next command can start. Settings from
 * shared preferences drive colors, text size, rotation and back-button behavior, and are checked
 * again in onResume. Startup also posts an ongoing notification, shows a privacy dialog until
 * acceptance is stored in a SQLite config row, and loads a banner ad.
 */
package com.jalvolin.shellterminalemulator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Pattern;

/**
 * Most fields here are shared between the UI thread and the two reader tasks: location, lastLine,
 * the stream fields and status all pass state from one command run to the next.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * NONE means a typed command may start; PROCESSING is set when the keyboard's done action
     * starts one.
     */
    static final int NONE = 0;
    static final int PROCESSING = 1;

    private LinearLayout linearApp, linearCommand;

    private TextView txtSession,txtResult;
    private ScrollView scrollView;
    private EditText etxCommand;

    /**
     * Assigned in notification(), which init calls before policy(), so the exit, back and
     * policy-cancel paths can cancel the ongoing notification through it.
     */
    NotificationManager notificationManager;

    /**
     * The same id is used to post the notification and to cancel it, so both refer to the single
     * ongoing entry.
     */
    final int NOTIFICATION_ALERTA_ID = 1283;

    private InputMethodManager imm;
    private SharedPreferences preference;

    /**
     * Replaced by each run*ShellCommand call and read once by the RunShell and RunErrorShell tasks
     * started right after, so each pair of readers drains only its own process.
     */
    private InputStreamReader inputStream, errorStream;

    /**
     * location holds the directory printed by the last pwd and starts at "/"; cmdCD is rebuilt
     * from it in execute before every run, and cmdPWD is written as the script's final line.
     */
    private String location = "/", cmdCD = "cd /", cmdPWD = "pwd";

    private int status;
    /**
     * rooted records whether isRoot found su; the root prompt and the su process are used only
     * when both flags are true.
     */
    private boolean accessroot=false,rooted=false;
    /**
     * Zero means not measured yet. The max values are taken after the first layout in init, and
     * the min values 1500 ms after an orientation change with the keyboard shown; moveSoft
     * compares the current height with them.
     */
    private int landscapeMinHeight=0,landscapeMaxHeight=0,portraitMaxHeight=0,portraitMinHeight=0;
    public int SDK_VERSION = Build.VERSION.SDK_INT;

    //options
    private int textsize=14;
    /**
     * Hex color strings passed to Color.parseColor; updateTheme replaces them from theme, and
     * these first values stay only if theme matches none of its names.
     */
    private String textcolor="#FFFFFF",background="#111111",theme="white_black";
    private boolean autorotate=true,backclose=false;
    /**
     * command is the text execute runs; initialcommand is run once after the first layout when it
     * is not blank.
     */
    private String initialcommand="",command="";

    //NOTIFICATIONS
    final String CHANNEL_ID = "1328";

    //ADMOB
    private boolean TEST = false;
    /**
     * Used as the banner unit id only when TEST is false.
     */
    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    //PERMISSIONS
    final int REQUESTCODE_STORAGE_PERMISSION = 100;
    /**
     * Mirrors the flag in the config table row; true means the policy was accepted.
     */
    private boolean policy=false;

    //DATABASE
    private String DB_NAME = "shellterminalemulator";
    /**
     * Passed with DB_NAME to DBApp each time policy() opens the database.
     */
    private int DB_VERSION = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init, because init looks up the views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        init();
    }

    public void init() {

        // isRoot starts one process per PATH entry and waits for each, all on the main thread
        // during startup.
        rooted=isRoot();
        accessroot=rooted;
        // accessroot is cleared right after being copied, so the session starts with the user
        // prompt and plain sh even when su is found.
        accessroot=false;

        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The text size is stored as a string; a stored value that is not an integer makes
        // parseInt throw here.
        textsize = Integer.parseInt(preference.getString("opt_textsize","14"));
        theme = preference.getString("opt_colors","white_black");
        autorotate = preference.getBoolean("opt_autorotate",true);
        // UNSPECIFIED lets the system rotate the screen; otherwise the activity is held in
        // portrait.
        if (autorotate){ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); }else{ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        backclose = preference.getBoolean("opt_backbuttonbehavior",false);
        initialcommand = preference.getString("opt_initialcommand","");

        // Asks for the keyboard to be visible when the window first shows, so typing can start at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        scrollView = findViewById(R.id.scrollView);
        linearApp = findViewById(R.id.linearApp);
        linearCommand = findViewById(R.id.linearCommand);
        // Returning false from these touch listeners leaves the touch to normal handling after the
        // keyboard is toggled.
        linearCommand.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                moveSoft();
                return false;
            }
        });
        linearApp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                moveSoft();
                return false;
            }
        });
        // Posting defers this until the first layout pass, so getHeight returns a measured height
        // rather than zero.
        linearApp.post(new Runnable() {
            @Override
            public void run() {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    landscapeMaxHeight=linearApp.getHeight();
                }
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    portraitMaxHeight=linearApp.getHeight();
                }

                // The initial command goes through execute just like a typed one, after the views
                // exist and the height is recorded.
                if (!isEmpty(initialcommand)){ command=initialcommand;execute(); }
            }
        });

        txtSession = findViewById(R.id.txtSession);
        // The prompt shows the user name, the current location and # for root or $ otherwise, as
        // execute and RunShell also build it.
        if (rooted && accessroot){ txtSession.setText("root@android:" + location + "# "); }else{ txtSession.setText("user@android:" + location + "$ "); }


        txtResult = findViewById(R.id.txtResult);
        // The result view starts with the OS name and version taken from Java system properties.
        txtResult.append(System.getProperty("os.name") + " ");
        txtResult.append(System.getProperty("os.version"));
        txtResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveSoft();
            }
        });

        etxCommand = findViewById(R.id.etxCommand);
        etxCommand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the done action is handled. It returns true even when a command is already
                // running, so the key is consumed without starting a second one.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The status guard stops a second command from starting while one is running.
                    // RunShell.onPostExecute sets it back to NONE, and so does an empty command in
                    // execute.
                    if (status == NONE) {
                        status = PROCESSING;
                        command = etxCommand.getText().toString();
                        execute();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // updateTheme needs the views found above; notification() must come before policy(), whose
        // Cancel button uses notificationManager.
        updateTheme();
        notification();

        policy();

        ads(adUnitId,R.id.linearAds,TEST);
    }

    /**
     * Maps a theme name to a text color and a background, then applies them and the text size. For
     * example "green_black" gives #00FF00 text on #000000; an unknown name keeps the previous
     * colors.
     */
    public void updateTheme(){

        if (theme.equals("white_black")){
            textcolor="#FFFFFF";
            background="#000000";
        }
        if (theme.equals("black_white")){
            textcolor="#000000";
            background="#FFFFFF";
        }
        if (theme.equals("white_blue")){
            textcolor="#FFFFFF";
            background="#0000FF";
        }
        if (theme.equals("green_black")){
            textcolor="#00FF00";
            background="#000000";
        }
        if (theme.equals("amber_black")){
            textcolor="#FFCC00";
            background="#000000";
        }
        if (theme.equals("red_black")){
            textcolor="#FF0000";
            background="#000000";
        }
        if (theme.equals("cyan_black")){
            textcolor="#00FFFF";
            background="#000000";
        }
        txtResult.setTextColor(Color.parseColor(textcolor));
        txtSession.setTextColor(Color.parseColor(textcolor));
        etxCommand.setTextColor(Color.parseColor(textcolor));

        linearApp.setBackgroundColor(Color.parseColor(background));
        etxCommand.setBackgroundColor(Color.parseColor(background));

        // setTextSize with a bare number uses scaled pixels, so 14 means 14sp.
        txtResult.setTextSize(textsize);
        txtSession.setTextSize(textsize);
        etxCommand.setTextSize(textsize);

    }

    /**
     * Closes the keyboard using the command field's window token; no focus change is needed.
     */
    public void hideSoft() {
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etxCommand.getWindowToken(), 0);
    }

    public void showSoft() {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        etxCommand.requestFocus();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etxCommand, 0);
    }

    // Toggles the soft keyboard depending on whether the layout is currently shrunk by it
    public void moveSoft(){
        // With a max height known, a shorter layout means the keyboard is up, so it is hidden;
        // otherwise it is shown. For example max 1800 and current 1100 hides it. Without a max, a
        // layout taller than the min measured after rotation means the keyboard is down, so it is
        // shown.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (landscapeMaxHeight>0){
                if (linearApp.getHeight() < landscapeMaxHeight){
                    hideSoft();
                }else{
                    showSoft();
                }
            }else{
                if (linearApp.getHeight() > landscapeMinHeight){
                    showSoft();
                }else{
                    hideSoft();
                }
            }
        }else{
            // Portrait follows the same rules using the portrait heights.
            if (portraitMaxHeight>0){
                if (linearApp.getHeight() < portraitMaxHeight){
                    hideSoft();
                }else{
                    showSoft();
                }
            }else{
                if (linearApp.getHeight() > portraitMinHeight){
                    showSoft();
                }else{
                    hideSoft();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows the keyboard and, 1500 ms later, records the layout height as the minimum for this
        // orientation, on the assumption that the keyboard has resized the layout by then.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            showSoft();
            linearApp.postDelayed(new Runnable() {
                public void run() { landscapeMinHeight=linearApp.getHeight(); }
            }, 1500);
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            showSoft();
            linearApp.postDelayed(new Runnable() {
                public void run() { portraitMinHeight=linearApp.getHeight(); }
            }, 1500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu titles from the layout resource are replaced with the strings Words.get returns for
        // each key.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_exit).setTitle(Words.get("exit"));
        menu.findItem(R.id.action_settings).setTitle(Words.get("options"));
        menu.findItem(R.id.action_privacy).setTitle(Words.get("privacy"));
        menu.findItem(R.id.action_about).setTitle(Words.get("about"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_exit:
                // The ongoing notification is cancelled before finishing, so it does not stay
                // behind after exit.
                notificationManager.cancel(NOTIFICATION_ALERTA_ID);
                finish();
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, Options.class));
                break;
            case R.id.action_privacy:
                // The dialog is not cancelable, so only Ok closes it; LinkMovementMethod makes the
                // links in the HTML text tappable.
                AlertDialog.Builder builderPrivacy = new AlertDialog.Builder(this);
                builderPrivacy.setTitle("Privacy Policy");
                TextView txtPrivacy = new TextView(this);
                txtPrivacy.setPadding(40, 80, 40, 45);
                txtPrivacy.setText(Html.fromHtml("<p style='text-align:center'>By using this App, you agree the <a href='https://developer.example/apps/terms.html'>Terms and Conditions</a>, and the <a href='https://developer.example/apps/privacy-ste.html'>Privacy Policy</a>.</p>"));
                txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
                builderPrivacy.setView(txtPrivacy);
                builderPrivacy.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builderPrivacy.setCancelable(false);
                builderPrivacy.show();
                break;
            case R.id.action_about:
                AlertDialog.Builder builderAbout = new AlertDialog.Builder(this);
                String VERSION_NAME = "1.0";
                // Falls back to "1.0" when the package info lookup throws; the about text also
                // shows T or F for the TEST flag.
                try{ VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; }catch(Exception ex){}
                builderAbout.setMessage("Shell Terminal Emulator \n"+"\nVersion: "+VERSION_NAME+" "+(TEST?"T":"F")+" \n"+"\nDeveloped by Example Studio")
                        .setCancelable(false)
                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builderAbout.create();
                alert.show();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Compares the stored settings with the fields and reloads them when any differ, for
        // example after returning from the Options screen. Text size and theme trigger
        // updateTheme; a changed initial command is only stored, since it runs only from init.
        if (textsize!=Integer.parseInt(preference.getString("opt_textsize","14")) || theme!=preference.getString("opt_colors","white_black") || autorotate!=preference.getBoolean("opt_autorotate",true) || backclose!=preference.getBoolean("opt_backbuttonbehavior",true) || initialcommand!=preference.getString("opt_initialcommand","")){

            if (textsize!=Integer.parseInt(preference.getString("opt_textsize","14")) || theme!=preference.getString("opt_colors","white_black")){
                textsize = Integer.parseInt(preference.getString("opt_textsize","14"));
                theme = preference.getString("opt_colors","white_black");
                updateTheme();
            }
            autorotate = preference.getBoolean("opt_autorotate",true);
            if (autorotate){ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); }else{ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
            backclose = preference.getBoolean("opt_backbuttonbehavior",false);
            initialcommand = preference.getString("opt_initialcommand","");

        }
        // super.onResume runs after the settings are applied.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // With backclose set, Back ends the activity and removes the notification; otherwise the
        // task goes to the background and the session stays as it is.
        if (backclose){
            notificationManager.cancel(NOTIFICATION_ALERTA_ID);
            finish();
        }else{
            moveTaskToBack(true);
        }
    }

    /**
     * Posts an ongoing, non-auto-cancel notification whose tap reopens MainActivity. The builder
     * path depends on the API level: below 16 it uses getNotification, from 16 build, from 21 it
     * also sets a color, and from 26 it needs the channel created first.
     */
    public void notification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        // Flags 0 means the platform's default pending-intent behavior for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification;
        if (SDK_VERSION < 16){
            notification = new Notification.Builder(this).setContentTitle("Shell Terminal Emulator")
                    .setContentText("Terminal session is running").setSmallIcon(R.drawable.ic_notification_white)
                    .setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).getNotification();
        }else if (SDK_VERSION < 21){
            notification = new Notification.Builder(this).setContentTitle("Shell Terminal Emulator")
                    .setContentText("Terminal session is running").setSmallIcon(R.drawable.ic_notification_white)
                    .setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).build();
        }else if (SDK_VERSION < 26){
            notification = new Notification.Builder(this).setContentTitle("Shell Terminal Emulator")
                    .setContentText("Terminal session is running").setSmallIcon(R.drawable.ic_notification_white)
                    .setColor(0xFF607D8B) .setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).build();
        }else{
            createNotificationChannel();
            notification = new Notification.Builder(this, CHANNEL_ID).setContentTitle("Shell Terminal Emulator")
                    .setContentText("Terminal session is running").setSmallIcon(R.drawable.ic_notification_white)
                    .setColor(0xFF607D8B) .setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).build();
        }
        notificationManager.notify(NOTIFICATION_ALERTA_ID, notification);
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26, and a notification built with CHANNEL_ID needs the
        // channel before it is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "terminal", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("running");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void execute(){
        // Only an exactly empty string is refused here. A string of spaces passes, and
        // runUserShellCommand then writes only the cd and pwd lines; for example "   " with
        // location "/" sends cd '/' and then pwd.
        if (!command.equals("")){
            // Each command runs in a new shell process, so the working directory is not kept
            // between commands. It is restored by prefixing a cd to the last location read back,
            // single-quoted so that spaces and quotes in it stay one argument.
            cmdCD = "cd '" + location.replace("'", "'\\''") + "'";
            // For example a location of /data/it's becomes cd '/data/it'\''s', which the shell
            // reads as one argument.
            if (rooted && accessroot){
                // The prompt and command are echoed to the result before any output, so the output
                // lines appear under them.
                txtResult.append("\nroot@android:" + location + "# " + command);
                runSuShellCommand(command);
            }else{
                txtResult.append("\nuser@android:" + location + "$ " + command);
                runUserShellCommand(command);
            }
            // The scroll is posted so it runs after the appended text has been laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }else{
            // No task will start for an empty command, so the guard is released here or the input
            // would stay blocked.
            status = NONE;
        }
    }

    // Runs the command in the current directory and ends with pwd so the new location can be read back
    public void runUserShellCommand(String command){
        Runtime r = Runtime.getRuntime();
        Process p = null;
        OutputStreamWriter out = null;
        try {
            // A fresh shell per command; its stdin receives the script and its stdout and stderr
            // are read by the tasks below.
            p = r.exec("/system/bin/sh");
            out = new OutputStreamWriter(p.getOutputStream());
            if (isEmpty(command)){
                out.write(cmdCD + "\n" + cmdPWD);
            }else{
                // For location "/sdcard" and command "ls", this writes cd '/sdcard' && ls, a
                // newline, then pwd. The command runs only if cd succeeds, and pwd runs on its own
                // line either way, so a directory is always printed at the end.
                out.write(cmdCD + " && " + command + "\n" + cmdPWD);
            }
            out.flush();
            // Closing stdin gives the shell end of input, so it exits after pwd and both readers
            // reach end of stream.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Closes the writer again for the path where an exception skipped the close in the
            // first block.
            if (out!=null){ out.close();}
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Stored in fields because the tasks read them through the enclosing activity rather than
        // through parameters.
        inputStream = new InputStreamReader(p.getInputStream());
        errorStream = new InputStreamReader(p.getErrorStream());

        // Both output and error streams are drained by separate tasks. The error reader runs on
        // the thread pool beside the output reader, so a shell that fills its error pipe cannot
        // block the output reader.
        new RunShell().execute();
        new RunErrorShell().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void runSuShellCommand(String sucommand){
        Runtime r = Runtime.getRuntime();
        Process p = null;
        OutputStreamWriter out = null;
        try {
            // Same script as runUserShellCommand, but sent to the process started by su, so it
            // runs with whatever rights su grants.
            p = r.exec("su");
            out = new OutputStreamWriter(p.getOutputStream());

            if (isEmpty(sucommand)){
                out.write(cmdCD + "\n" + cmdPWD);
            }else{
                out.write(cmdCD + " && " + sucommand + "\n" + cmdPWD);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (out!=null) {out.close();}
        }catch(Exception ex){
            ex.printStackTrace();
        }

        inputStream = new InputStreamReader(p.getInputStream());
        errorStream = new InputStreamReader(p.getErrorStream());

        new RunShell().execute();
        new RunErrorShell().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the command's stdout on a background thread and appends it to the result. When the
     * stream ends it sets location from the last line (the pwd output), removes that line from the
     * display, rebuilds the prompt, shows the input row and sets status back to NONE.
     */
    public class RunShell extends AsyncTask<Void, String, Void>{
        private String lastLine="";
        private boolean errorUpdating=false;
        @Override
        protected void onPreExecute(){
            // The typed command is replaced by a single space, and the input row is hidden until
            // the command finishes.
            etxCommand.setText(" ");
            linearCommand.setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... params){
            String line = null;
            BufferedReader bufferedReader = null;
            String newLine = System.getProperty("line.separator");
            bufferedReader = new BufferedReader(inputStream);
            try {
                // Each line is published with a leading separator, so it starts on a new line in
                // the result. The loop ends at end of stream or once an append on the UI thread
                // has failed.
                while (((line = bufferedReader.readLine()) != null && !errorUpdating)) {
                    lastLine = line;
                    publishProgress(newLine + line);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // The last output line comes from pwd
            if (!lastLine.equals("")){ location=lastLine; }

            try {
                // Closing the reader also closes the process stdout stream that it wraps.
                if (bufferedReader!=null){ bufferedReader.close(); }
            }catch(Exception ex){
                ex.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onProgressUpdate(String...values){
            try {
                // Runs on the UI thread; a failure sets errorUpdating, which makes the background
                // loop stop reading.
                txtResult.append(values[0]);
            }catch (Exception ex){
                errorUpdating=true;
            }
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        @Override
        protected void onPostExecute(Void v){
            // Remove the pwd output from the displayed result
            String currentText = txtResult.getText().toString();
            // Finds the last occurrence of the pwd line with the separator that was prepended when
            // it was published; stderr lines read beside it may follow it. With no stdout line
            // nothing is cut.
            int cut = lastLine.equals("") ? -1 : currentText.lastIndexOf(System.getProperty("line.separator") + lastLine);
            // lastLine now includes the separator, so its length covers everything cut below. With
            // no stdout it becomes the separator alone, but cut is -1 and nothing is removed.
            lastLine = System.getProperty("line.separator") + lastLine;
            // Cuts exactly the separator plus the pwd line. For example, if the last line is
            // "/sdcard" and the separator is "\n", 8 characters are removed.
            if (cut >= 0){ txtResult.setText(currentText.substring(0, cut) + currentText.substring(cut + lastLine.length())); }

            // location was updated in doInBackground, which finishes before onPostExecute, so the
            // prompt shows the new directory.
            if (rooted && accessroot){ txtSession.setText("root@android:" + location + "# ");	}else{ txtSession.setText("user@android:" + location + "$ ");	}
            linearCommand.setVisibility(View.VISIBLE);
            Log.d(this.getClass().getSimpleName(),"COMMAND FINISHED------------------------------------------------------");
            // Releases the guard set in the editor action; stderr lines from RunErrorShell may
            // still arrive after this.
            status=NONE;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Drains the command's stderr and appends each line to the result; it never touches location,
     * lastLine or status.
     */
    public class RunErrorShell extends AsyncTask<Void, String, Void>{
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected Void doInBackground(Void... params){
            String line = null;
            BufferedReader bufferedReader = null;
            String newLine = System.getProperty("line.separator");
            bufferedReader = new BufferedReader(errorStream);
            try {
                // Reads until the shell exits and closes its stderr.
                while ((line = bufferedReader.readLine()) != null) {
                    publishProgress(newLine + line);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                if (bufferedReader!=null){ bufferedReader.close(); }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String...values){
            // Runs on the UI thread, after any stdout lines already appended, so stdout and stderr
            // lines can interleave in the result.
            txtResult.append(values[0]);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        @Override
        protected void onPostExecute(Void v){
            Log.d(this.getClass().getSimpleName(),"ERROR FINISHED------------------------------------------------------");
        }
    }

    /**
     * Returns true when the string holds nothing but spaces. All spaces are removed, so "  " gives
     * "" and true, and " ls " gives "ls" and false; tabs and newlines count as content.
     */
    public boolean isEmpty(String string){
        while (find(string, " ")){ string = Pattern.compile(" ").matcher(string).replaceAll(""); }
        if (string.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Lists su in each PATH directory and treats any listing containing "root" as proof. After a
     * match, later entries are skipped, so the match stands.
     */
    public boolean isRoot(){
        boolean isroot=false;
        // PATH is split on colons, so "/sbin:/system/bin" gives two directories to check.
        String[] patharray = System.getenv("PATH").split(":");
        for (int i = 0; i < patharray.length; i++) {
            if (isroot){
                continue;
            }
            // The long listing shows the file's owner, so a su owned by root makes the output
            // contain "root"; a missing file lists nothing on stdout and does not match.
            isroot = find(shell("ls -l " + patharray[i] + "/su"), "root");
        }
        return isroot;
    }

    /**
     * Runs the command directly, without a shell, reading stdout in 4096-character chunks and then
     * waiting for the exit. Any exception returns "", even if some output was already read; stderr
     * is not read.
     */
    public String shell(String comando) {
        String results = "";
        try {
            Process localProcess = Runtime.getRuntime().exec(comando);
            BufferedReader reader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            reader.close();
            localProcess.waitFor();
            results = output.toString();
        } catch (Exception e) { }
        return results;
    }

    /**
     * searchString is a regular expression, so callers must escape metacharacters. The callers
     * here pass " " and "root".
     */
    public boolean find(String string, String searchString){
        // The pattern is compiled again on each call and matched anywhere in the string, not only
        // as a whole.
        if (Pattern.compile(searchString).matcher(string).find()){
            return true;
        }
        return false;
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it requests both, and
     * the answer arrives in onRequestPermissionsResult with REQUESTCODE_STORAGE_PERMISSION.
     */
    private boolean storagePermitted(Activity activity) {
        boolean statusreadstorage = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean statuswritestorage = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (statusreadstorage && statuswritestorage){
            return true;
        }else{
            // Both permissions are requested together, so a single system prompt covers read and
            // write.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUESTCODE_STORAGE_PERMISSION);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first result, read storage, is checked.
            case REQUESTCODE_STORAGE_PERMISSION:
                // A grant needs no action; an empty result array or a denial shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getApplicationContext(), Words.get("permissiondenied"), Toast.LENGTH_LONG).show();
                }
                break;
        }
        // The keyboard is shown again after the permission dialog closes, whatever the answer.
        showSoft();
    }

    /**
     * Adds a banner to the given container, keeping the container hidden until an ad has loaded so
     * no empty space shows. When TEST is true, the fixed unit id in the code is used instead of
     * the parameter.
     */
    public void ads(String adUnitId,int linearId,boolean TEST){
        final LinearLayout linearAds = findViewById(linearId);
        linearAds.setVisibility(View.GONE);
        final AdView adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                linearAds.setVisibility(View.VISIBLE);
            }
        });
        adView.setAdSize(AdSize.BANNER);
        if (TEST){
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        }else{
            adView.setAdUnitId(adUnitId);
        }
        linearAds.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void policy(){

        // Reads the acceptance flag from row idconfig 1 of the config table. The database stays
        // open while the dialog is shown; each path that leaves this method or closes the dialog
        // closes it.
        final SQLiteDatabase db = new DBApp(this, DB_NAME, null, DB_VERSION).getWritableDatabase();
        Cursor cursor = db.rawQuery(" SELECT * FROM config WHERE idconfig='1'", null);
        if (cursor.moveToFirst()) {
            // The second column is read as the flag; the Accept path writes it through the column
            // name policy. With no row, policy keeps its current value.
            if (cursor.getString(1).equals("true")){
                policy=true;
            }else{
                policy=false;
            }
        }
        cursor.close();
        if (policy){
            // Runtime permission requests apply only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { storagePermitted(this); }
            db.close();
        }else{
            // The dialog is not cancelable, so the user must choose Accept, which stores the flag,
            // or Cancel, which closes the app.
            AlertDialog.Builder builderPrivacy = new AlertDialog.Builder(this);
            builderPrivacy.setTitle("Privacy Policy");
            TextView txtPrivacy = new TextView(this);
            txtPrivacy.setPadding(40, 80, 40, 40);
            txtPrivacy.setText(Html.fromHtml("<p style='text-align:center'>By using this App, you agree the <a href='https://developer.example/apps/terms.html'>Terms and Conditions</a>, and the <a href='https://developer.example/apps/privacy-ste.html'>Privacy Policy</a>.</p>"));
            txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            builderPrivacy.setView(txtPrivacy);
            builderPrivacy.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    policy=true;
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { storagePermitted(MainActivity.this); }
                    ContentValues cv = new ContentValues();
                    cv.put("policy", "true");
                    // Stores the acceptance, so later starts read "true" and skip the dialog.
                    db.update("config", cv, "idconfig='1'", null);
                    db.close();
                }
            });
            builderPrivacy.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    policy=false;
                    db.close();
                    // The notification posted in init is removed before finishing, since the
                    // session ends here.
                    notificationManager.cancel(NOTIFICATION_ALERTA_ID);
                    finish();
                }
            });
            builderPrivacy.setCancelable(false);
            builderPrivacy.show();
        }


    }
}
