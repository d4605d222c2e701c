/*
 * Runs a one-screen shell terminal: each typed command goes to a new `sh` (or `su`) process as the
 * script "cd <location> && command", followed by a line "pwd". Two AsyncTasks then read that
 * process's stdout and stderr into the result view. The last stdout line is the `pwd` output, so
 * it becomes `location` for the next command and is cut from the screen. The `status` field blocks
 * new input until RunShell finishes. Around this, the activity applies theme and behaviour
 * preferences, shows an ongoing notification, and toggles the soft keyboard from measured layout
 * heights. It also gates ads and the storage permission request behind a policy flag kept in a
 * SQLite config row.
 */
package com.jalvolin.shellterminalemulator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main extends Activity {

	private TextView txtResult;
	private TextView txtSession;
	private EditText etxCommand;
	/**
	 * Text of the next command to run; it is set by the editor action or from the initial-command
	 * preference, and read by `execute`.
	 */
	private String command = "";

	private LinearLayout linearApp;
	private LinearLayout linearCommand;
	private Button   btnExit;
	private ScrollView scrollView;


	/**
	 * Stdout and stderr readers of the latest process; run*ShellCommand replaces them, and the two
	 * AsyncTasks started right after read them.
	 */
	private InputStreamReader inputStream;
	private InputStreamReader errorStream;
	/**
	 * Working directory carried between processes; it starts at "/" and is replaced by the `pwd`
	 * line that RunShell reads.
	 */
	private String location = "/";
	private String cmdCD = "cd /";
	private String cmdPWD = "pwd";

	/**
	 * `su` and the "#" prompt are used only when both flags are true.
	 */
	private boolean accessroot = false;
	private boolean rooted = false;

	private InputMethodManager imm;

	/**
	 * Zero means "not measured yet". The max heights come from the first layout in `onCreate`, the
	 * min heights from 1.5 s after an orientation change; `moveSoft` compares the current height
	 * with them.
	 */
	private int landscapeMinHeight = 0;
	private int landscapeMaxHeight = 0;
	private int portraitMaxHeight= 0;
	private int portraitMinHeight= 0;

	private int textsize = 14;
	private String textcolor = "#FFFFFF";
	private String background = "#111111";
	private String theme = "white_black";
	private boolean autorotate = true;
	private boolean backclose = false;
	private String initialcommand = "";

	NotificationManager notificationManager;
	/**
	 * A new command is accepted only while `status` is NONE; it is set to PROCESSING on submit and
	 * back to NONE in `RunShell.onPostExecute` or on an empty command.
	 */
	static final int NONE = 0;
	static final int PROCESSING = 1;
	private int status;
	final int NOTIFICATION_ALERTA_ID = 1283;
	public int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
	/**
	 * Must be the same id when the channel is created and when the API 26+ notification is built.
	 */
	final String CHANNEL_ID = "1328"; // The id of the channel.
	private SharedPreferences preference;


	private boolean policy=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// `rooted` keeps the result of the PATH probe, but `accessroot` ends up false, so sessions
		// start with the user prompt.
		rooted = isRoot();
		accessroot=rooted;
		accessroot=false;

		preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The text size is stored as a string preference, so it is parsed here; a non-numeric
		// value would throw NumberFormatException.
		textsize = Integer.parseInt(preference.getString("opt_textsize","14"));
		theme = preference.getString("opt_colors","white_black");
		autorotate = preference.getBoolean("opt_autorotate",true);
		if(autorotate){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		backclose = preference.getBoolean("opt_backbuttonbehavior",false);
		initialcommand = preference.getString("opt_initialcommand","");


		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		scrollView = findViewById( R.id.scrollView);
		linearApp = findViewById( R.id.linearApp );
		linearCommand = findViewById( R.id.linearCommand );

		// Touching either layout toggles the keyboard; returning false lets the touch continue to
		// the views.
		linearCommand.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				moveSoft(); return false;
			}
		});
		
		linearApp.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				moveSoft(); return false;
			}
		});

		// Posted so it runs after layout, when `getHeight` returns the real size. The initial
		// command also runs here, after `onCreate` has finished setting up the views.
		linearApp.post(new Runnable() {
			public void run() {

				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){landscapeMaxHeight=linearApp.getHeight();}
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){portraitMaxHeight=linearApp.getHeight();}

				if(!isEmpty(initialcommand)){
					command=initialcommand;
					execute();
				}
			}
		});

		btnExit = findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The notification is ongoing and can't be swiped away, so leaving the session
				// cancels it explicitly.
				notificationManager.cancel(NOTIFICATION_ALERTA_ID);
				finish();
			}
		});

		txtSession = findViewById(R.id.txtSession);
		if(rooted&&accessroot){txtSession.setText("root@android:" + location + "# ");}else{txtSession.setText("user@android:" + location + "$ ");}

		txtResult = findViewById(R.id.txtResult);
		txtResult.append(System.getProperty("os.name") + " ");
		txtResult.append(System.getProperty("os.version"));

		txtResult.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{moveSoft();}
		});

		etxCommand = findViewById(R.id.etxCommand);

		etxCommand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE is handled. It is consumed even while a command is running;
				// in that case the press is simply dropped.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(status==NONE){
						status=PROCESSING;
						command=etxCommand.getText().toString();
						execute();
					}
					handled = true;
				}
				return handled;
			}
		});


		updateTheme();
		notification();
		policy();
	}//main

	/**
	 * Maps the theme key to text and background colours; an unknown key keeps the previous
	 * colours. For example, "amber_black" gives #FFCC00 on #000000. The size passed to
	 * `setTextSize(float)` is in sp.
	 */
	public void updateTheme(){
		if(theme.equals("white_black")){
			textcolor = "#FFFFFF";
			background = "#000000";
		}

		if(theme.equals("black_white")){
			textcolor = "#000000";
			background = "#FFFFFF";
		}

		if(theme.equals("white_blue")){
			textcolor = "#FFFFFF";
			background = "#0000FF";
		}

		if(theme.equals("green_black")){
			textcolor = "#00FF00";
			background = "#000000";
		}

		if(theme.equals("amber_black")){
			textcolor = "#FFCC00";
			background = "#000000";
		}

		if(theme.equals("red_black")){
			textcolor = "#FF0000";
			background = "#000000";
		}

		if(theme.equals("cyan_black")){
			textcolor = "#00FFFF";
			background = "#000000";
		}

		txtResult.setTextColor(Color.parseColor(textcolor));
		txtSession.setTextColor(Color.parseColor(textcolor));
		etxCommand.setTextColor(Color.parseColor(textcolor));

		linearApp.setBackgroundColor(Color.parseColor(background));
		etxCommand.setBackgroundColor(Color.parseColor(background));

		txtResult.setTextSize(textsize);
		txtSession.setTextSize(textsize);
		etxCommand.setTextSize(textsize);
	}

	public void hideSoft(){
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etxCommand.getWindowToken(), 0);
	}

	public void showSoft(){
		etxCommand.requestFocus();
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(etxCommand, 0);
	}

	/**
	 * When a max height is known, a layout shorter than it means the keyboard is taking space, so
	 * the keyboard is hidden; otherwise it is shown. For example, with portraitMax 1800, a height
	 * of 1100 hides it and 1800 shows it. Without a max, a height above the min shows the
	 * keyboard.
	 */
	public void moveSoft(){

		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			if(landscapeMaxHeight>0){
				if(linearApp.getHeight()<landscapeMaxHeight){hideSoft();}else{showSoft();}
			}else{
				if(linearApp.getHeight()>landscapeMinHeight){showSoft();}else{hideSoft();}
			}
		}else{
			if(portraitMaxHeight>0){
				if(linearApp.getHeight()<portraitMaxHeight){hideSoft();}else{showSoft();}
			}else{
				if(linearApp.getHeight()>portraitMinHeight){showSoft();}else{hideSoft();}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			showSoft();
			// The 1500 ms delay lets the keyboard opened by `showSoft` settle before the height is
			// stored as the minimum.
			linearApp.postDelayed(new Runnable() {
				public void run() {
					landscapeMinHeight=linearApp.getHeight();
				}
			}, 1500);
		}
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			showSoft();
			linearApp.postDelayed(new Runnable() {
				public void run() {
					portraitMinHeight=linearApp.getHeight();
				}
			}, 1500);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu,menu);
		// Menu titles come from `Words.get` by key.
		menu.findItem( R.id.iconoptions ).setTitle(Words.get("options"));
		menu.findItem( R.id.iconinfo ).setTitle(Words.get("about"));
		return true;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PackageInfo natpackage;
		// This default is kept if the package lookup throws.
		String app_ver="1.0";

		switch (item.getItemId()) 
		{
		case R.id.iconoptions :
			Intent actividad2 = new Intent(this, Options.class);
			startActivity(actividad2);
			break;
		case R.id.iconinfo :

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			try {
				natpackage = getPackageManager().getPackageInfo(getPackageName(), 0);
				app_ver = natpackage.versionName;
			} catch (Exception e1) {}
			builder.setMessage("Shell Terminal Emulator \n\nVersion: "+app_ver+" \n\nDeveloped by Sample Studio");
			builder.setCancelable(false).setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});

			AlertDialog alert = builder.create();
			alert.show();
			break;

		default :break;
		}
		return true;
	} 

	@Override
	protected void onResume() 
	{
		// Preferences are re-read on return. Only a change of text size or theme reapplies the
		// colours; rotation, back behaviour and the initial command are then just refreshed.
		if(textsize!=Integer.parseInt(preference.getString("opt_textsize","14")) ||
				theme!=preference.getString("opt_colors","white_black") ||
				autorotate!=preference.getBoolean("opt_autorotate",true) ||
				backclose!=preference.getBoolean("opt_backbuttonbehavior",true) ||
				initialcommand!=preference.getString("opt_initialcommand",""))
		{
			if(textsize!=Integer.parseInt(preference.getString("opt_textsize","14")) ||
					theme!=preference.getString("opt_colors","white_black")){
				textsize=Integer.parseInt(preference.getString("opt_textsize","14"));
				theme=preference.getString("opt_colors","white_black");

				updateTheme();
			}

			autorotate=preference.getBoolean("opt_autorotate",true);
			if(autorotate){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			backclose=preference.getBoolean("opt_backbuttonbehavior",false);
			initialcommand=preference.getString("opt_initialcommand","");
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back either ends the session or moves the task to the background, leaving the activity
		// alive.
		if(backclose){notificationManager.cancel(NOTIFICATION_ALERTA_ID);finish();}else{moveTaskToBack(true);}
	}


	@SuppressLint("NewApi") public void notification(){

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, Main.class);
		// Tapping the notification reopens this activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Notification notification;
		// The builder path depends on API level: below 16 uses `getNotification`, below 21 uses
		// `build`, from 21 `setColor` is added, and from 26 a channel is required.
		if(SDK_VERSION<16){
			notification = new Notification.Builder(this)
			.setContentTitle("Shell Terminal Emulator")
			.setContentText("Terminal session is running")
			.setSmallIcon(R.drawable.ic_notification_white)
			.setContentIntent(pendingIntent)
			.setOngoing(true)
			.setAutoCancel(false)
			.getNotification();
		}else{

			if(SDK_VERSION<21){
				notification = new Notification.Builder(this)
				.setContentTitle("Shell Terminal Emulator")
				.setContentText("Terminal session is running")
				.setSmallIcon(R.drawable.ic_notification_white)
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setAutoCancel(false)
				.build();
			}else{
				if(SDK_VERSION<26){
					notification = new Notification.Builder(this)
					.setContentTitle("Shell Terminal Emulator")
					.setContentText("Terminal session is running")
					.setSmallIcon(R.drawable.ic_notification_white)
					.setColor(0xFF607D8B)
					.setContentIntent(pendingIntent)
					.setOngoing(true)
					.setAutoCancel(false)
					.build();
				}else{
					createNotificationChannel();

					// e.g. Notification.Builder(context, CHANNEL_ID)
					notification = new Notification.Builder(this, CHANNEL_ID)
					.setContentTitle("Shell Terminal Emulator")
					.setContentText("Terminal session is running")
					.setSmallIcon(R.drawable.ic_notification_white)
					.setColor(0xFF607D8B)
					.setContentIntent(pendingIntent)
					.setOngoing(true)
					.setAutoCancel(false)
					.build();
				}
			}
		}

		// The same id is cancelled by exit, back-close and policy cancel.
		notificationManager.notify(NOTIFICATION_ALERTA_ID, notification);
	}

	private void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "terminal";
			String description = "running";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public void execute(){
		// Only an exactly empty string resets `status`. A command of spaces still runs, and the
		// runner then sends just the cd and pwd lines.
		if(!command.equals("")){

			// Each command runs in a new shell process, so the directory reached by the previous
			// command is restored by prefixing "cd" with the stored location, single-quoted so that
			// spaces and quotes in it stay one argument.
			cmdCD = "cd '"+location.replace("'", "'\\''")+"'";

			// The prompt and command are echoed before the process starts, so any output follows
			// them.
			if(rooted&&accessroot){
				txtResult.append("\n" + "root@android:" + location + "# " + command);
				runSuShellCommand(command);
			}
			else{
				txtResult.append("\n" + "user@android:" + location + "$ " + command);
				runUserShellCommand(command);
			}

			scrollView.post(new Runnable() {
				public void run() {scrollView.fullScroll(ScrollView.FOCUS_DOWN);}
			});
		}else{status=NONE;}
	}

	/**
	 * For example, location "/sdcard" and command "ls" give "cd '/sdcard' && ls", a newline, then
	 * "pwd". Because of `&&`, a failed cd skips the command, but `pwd` still runs.
	 */
	public void runUserShellCommand(String cmdInput){
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		OutputStreamWriter osw = null;
		try {
			proc = runtime.exec("/system/bin/sh");
			osw = new OutputStreamWriter(proc.getOutputStream());
			if(isEmpty(cmdInput)){osw.write(cmdCD + "\n" + cmdPWD );}
			else{osw.write(cmdCD + " && " + cmdInput + "\n" + cmdPWD);}
			// Closing stdin gives the shell end of input, so it exits after `pwd` and the readers
			// reach end of stream.
			osw.flush(); osw.close();
		}catch (Exception ex) {ex.printStackTrace();}
		if (osw != null) {try {osw.close();}catch (Exception e) {e.printStackTrace();}}
		inputStream = new InputStreamReader(proc.getInputStream());
		errorStream = new InputStreamReader(proc.getErrorStream());
		// Stderr is read on the thread pool, in parallel with stdout on the default executor, so
		// neither pipe fills and stalls the process.
		new RunShell().execute();
		new RunErrorShell().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same script as the user runner, but fed to `su`.
	 */
	private void runSuShellCommand(String cmdInput) {
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		OutputStreamWriter osw = null;
		try {
			proc = runtime.exec("su");
			osw = new OutputStreamWriter(proc.getOutputStream());
			if(isEmpty(cmdInput)){osw.write(cmdCD + "\n" + cmdPWD );}
			else{osw.write(cmdCD + " && " + cmdInput + "\n" + cmdPWD);}
			osw.flush(); osw.close();
		}catch (Exception ex){ex.printStackTrace();}
		if (osw != null) {try {osw.close();}catch (Exception e) {e.printStackTrace();}}
		inputStream = new InputStreamReader(proc.getInputStream());
		errorStream = new InputStreamReader(proc.getErrorStream());
		new RunShell().execute();
		new RunErrorShell().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class RunShell extends AsyncTask<Void, String, Void>
	{
		private String lastLine = "";
		/**
		 * Set when appending to the view fails on the UI thread; the background loop then stops
		 * reading.
		 */
		private boolean errorUpdating = false;

		@Override
		protected void onProgressUpdate (String... values)
		{
			try{
				txtResult.append(values[0]);}
			catch(Exception e){errorUpdating = true;}
			scrollView.post(new Runnable() {public void run() {scrollView.fullScroll(ScrollView.FOCUS_DOWN);}});
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The script ends with a pwd line, so the last stdout line is the working directory. It
			// is cut from the screen by removing its last occurrence with the separator before it,
			// as stderr lines read beside it may follow. With no stdout line nothing is cut.
			String text = txtResult.getText().toString();
			int cut = lastLine.equals("") ? -1 : text.lastIndexOf(System.getProperty("line.separator") + lastLine);
			// The separator is prefixed so that the length removed covers it. For example,
			// "\n/sdcard" removes 8 characters at the cut.
			lastLine = System.getProperty("line.separator") + lastLine;
			if(cut>=0){txtResult.setText(text.substring(0,cut)+text.substring(cut+lastLine.length()));}
			// `location` was updated in `doInBackground`, which finishes before this runs, so the
			// prompt shows the new directory.
			if(rooted&&accessroot){txtSession.setText("root@android:" + location + "# ");}
			else{txtSession.setText("user@android:" + location + "$ ");}
			// Shows the input row again, which `onPreExecute` hid, and lets the next command
			// through.
			linearCommand.setVisibility(View.VISIBLE);
			Log.d(getClass().getSimpleName(), "COMMAND FINISHED------------------------------------------------------");
			status=NONE;
			scrollView.post(new Runnable() {public void run() {scrollView.fullScroll(ScrollView.FOCUS_DOWN);}});
		}
		@Override
		protected void onPreExecute() {
			// Clears the input and hides the row so nothing can be typed while the process runs.
			etxCommand.setText(" ");
			linearCommand.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String sep = System.getProperty("line.separator");
			BufferedReader reader = new BufferedReader(inputStream);
			try {
				String currLine; 
				while ((currLine = reader.readLine()) != null) {
					if(!errorUpdating){
						lastLine=currLine;
						publishProgress(sep+lastLine);
					}else{break;}
				}
			} catch (Exception ex){ex.printStackTrace();}
			// If the process wrote no stdout at all, the previous location is kept.
			if(!lastLine.equals("")){
				location = lastLine;
			}
			try {
				reader.close();
			} catch (Exception ex){ex.printStackTrace();}

			return null;
		}
	}

	/**
	 * Stderr lines are appended as they arrive. Their order relative to stdout lines depends on
	 * thread timing, and there is no end-of-command handling.
	 */
	public class RunErrorShell extends AsyncTask<Void, String, Void>
	{
		@Override
		protected void onProgressUpdate (String... values)
		{
			txtResult.append(values[0]);
			scrollView.post(new Runnable() {public void run() {scrollView.fullScroll(ScrollView.FOCUS_DOWN);}});
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Log.d(getClass().getSimpleName(), "ERROR FINISHED------------------------------------------------------");
		}
		@Override 
		protected void onPreExecute() {}

		protected Void doInBackground(Void... params)
		{
			String sep = System.getProperty("line.separator");
			BufferedReader reader = new BufferedReader(errorStream);
			try {
				String currLine; 
				while ((currLine = reader.readLine()) != null) {
					publishProgress(sep+currLine);
				}
			} catch (Exception ex){ex.printStackTrace();}
			try {
				reader.close();
			} catch (Exception ex){ex.printStackTrace();}
			return null;
		}
	}

	/**
	 * Strips only space characters, not tabs, and then tests for empty. For example, "  " gives
	 * true and "\t" gives false. A single `replaceAll` removes every space, so the loop body runs
	 * once.
	 */
	public boolean isEmpty(String str)
	{
		Pattern pat; 
		Matcher mat;

		while (find(str, " ")) {
			pat = Pattern.compile(" ");
			mat = pat.matcher(str);
			str = mat.replaceAll("");	
		}
		if(str.equals("")){return true;}
		else{return false;}
	}

	/**
	 * For each PATH directory it runs `ls -l <dir>/su` until one listing contains "root". For
	 * example, PATH "/sbin:/system/bin" gives at most two calls.
	 */
	public boolean isRoot(){
		boolean root=false;
		String[] variables = System.getenv("PATH").split(":");

		for(int i=0; i < variables.length; i++){
			if(!root){
				root = find(shell("ls -l " + variables[i] + "/su"), "root");
			}
		}

		return root;
	}

	/**
	 * The command is run directly, not through a shell, so pipes and globs don't apply. Stdout is
	 * read in 4096-char chunks, and only stdout is read. Any exception returns "".
	 */
	public String shell(String cmd){
		String result="";
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			int read; 
			char[] buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			while ((read = reader.read(buffer)) > 0) {output.append(buffer, 0, read);}
			reader.close();
			// Waits for the command to finish.
			process.waitFor();
			result = output.toString();
		} catch (Exception e) {}
		return result;
	}

	

	/**
	 * `patron` is a regular expression; the callers pass " " and "root", which have no special
	 * characters.
	 */
	public boolean find(String string, String patron){
		Pattern pattern;
		Matcher matcher;

		pattern = Pattern.compile(patron);
		matcher = pattern.matcher(string);
		return matcher.find();
	}

	final int REQUESTCODE_STORAGE_PERMISSION = 100;
	/**
	 * Asks for both permissions if either is missing and returns false in that case; the user's
	 * answer arrives in `onRequestPermissionsResult`.
	 */
	private boolean storagePermitted(Activity activity) {
		boolean granted = true;

		if (ActivityCompat.checkSelfPermission(activity, 
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || 
				ActivityCompat.checkSelfPermission(activity, 
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUESTCODE_STORAGE_PERMISSION
					);
			granted = false;
		}
		return granted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUESTCODE_STORAGE_PERMISSION:
			// Only the first result, the read permission, is checked.
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				//PERMISO DADO
			} else {
				Toast.makeText(getApplicationContext(), Words.get("permissiondenied"), Toast.LENGTH_LONG).show();
			}
		}
		// The permission dialog takes focus, so the keyboard is shown again afterwards.
		showSoft();
	}//Method

	public void ads(){
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}


	/**
	 * Reads column 1 of config row 1 as "true"/"false". When it is true, the permission request
	 * and ads run at once and the database is closed. Otherwise the database stays open for the
	 * dialog buttons, which close it.
	 */
	public void policy(){
		DBApp dbOpen = new DBApp(this, "shellterminalemulator", null, 2);
		final SQLiteDatabase db = dbOpen.getWritableDatabase();
		Cursor c = db.rawQuery(" SELECT * FROM config WHERE idconfig='1'", null);
		if (c.moveToFirst()) {
			//values: true or false
			if(c.getString(1).equals("true")){policy=true;}else{policy=false;}
		}
		c.close();

		if(policy){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){storagePermitted(this);}
			ads();
			db.close();
		}else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Privacy Policy");

			// The policy text is HTML with links; LinkMovementMethod makes them tappable.
			TextView txtPolicy = new TextView(this);
			txtPolicy.setPadding(40, 80, 40, 40);
			String msgPrivacy="<p style='text-align:center'>By using this App, you agree the <a href='http://sample-apps.example/apps/terms.html'>Terms and Conditions</a>, and the <a href='http://sample-apps.example/apps/privacy-ste.html'>Privacy Policy</a>.</p>";

			txtPolicy.setText(Html.fromHtml(msgPrivacy));
			txtPolicy.setMovementMethod(LinkMovementMethod.getInstance());
			alert.setView(txtPolicy);

			alert.setPositiveButton("Accept",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					policy=true;
					dialog.cancel();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){storagePermitted(Main.this);}
					ads();

					ContentValues newValues = new ContentValues();
					newValues.put("policy","true");
					// Saving "true" means the dialog is skipped on later launches.
					db.update("config",newValues,"idconfig='1'", null);
					db.close();
				}});
			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					policy=false;
					db.close();
					// Declining ends the session the same way as Exit.
					notificationManager.cancel(NOTIFICATION_ALERTA_ID);
					finish();
					}
			});
			// Not cancelable, so the user must pick a button.
			alert.setCancelable(false);
			alert.show();
		}

	}//policy


}
