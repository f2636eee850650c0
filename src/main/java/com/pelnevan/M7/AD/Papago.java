/*
 * Hosts the native navigation engine in one activity. onCreate loads the map layout and runs
 * PapagoJNI.init; only if that succeeds does it wire GPS fixes, battery broadcasts and the input
 * box's editor action into the engine. The engine's requests arrive either as static methods,
 * which reach the UI through the m_activity that onCreate stores, or as instance methods. Dialog
 * requests are parked in static fields and taken on the UI thread by checkJob, and the user's text
 * or button choice then goes back through PapagoJNI callbacks. Downloads run on their own thread
 * and report 1 or 0. onDestroy marks the engine as stopping before it tears down.
 */
package com.pelnevan.M7.AD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.PapagoJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The launcher activity: it loads the engine, shows the map and does what the engine asks of the
 * device through PapagoJNI.
 */
public class Papago extends Activity {

	static {
		// Runs once, when the class is initialised, so the library is loaded before onCreate can
		// reach the engine.
		System.loadLibrary("papago");
	}

	/**
	 * Empty until onCreate fills it with the default display's metrics.
	 */
	public static DisplayMetrics dsp = new DisplayMetrics();
	public static final String fileSeparator = File.separator;
	/**
	 * Ends with a separator, so DownloadFile's folder + name joins a file name straight onto it.
	 */
	public static final String NAVI_FOLDER = Environment.getExternalStorageDirectory().getPath() + fileSeparator + "M7" + fileSeparator;
	public static final String PRODUCT_TAG = "M7";
	/**
	 * Stays empty when the package lookup in onCreate fails.
	 */
	public static String APKVersionString = "";
	public static PlayStream mPlayStream = null;

	// Setting: where StartDownloadTMCFile fetches its files from.
	public static String TMC_SERVER = "http://localhost:8080/tmc/";

	/**
	 * Set in onCreate and dereferenced by the static ShowDialog and ShowInput, so those need an
	 * activity to have been created first.
	 */
	private static Papago m_activity;
	private static String m_strEditTitle = null;
	private static String m_strMarker;
	private static int m_nMaxLen;
	/**
	 * 0 means no dialog is pending; ShowDialog lists the other values.
	 */
	private static int m_nJob = 0;

	private BitmapView m_view;
	private EditText m_input;
	/**
	 * True only after init succeeded, so onDestroy removes only the GPS listener and battery
	 * receiver that were actually registered.
	 */
	private boolean b_is_started = false;
	/**
	 * The running download's connection, shared between the download thread and whichever thread
	 * calls StopDownloading; it is null once a stop clears it.
	 */
	private volatile HttpURLConnection m_download = null;

	private final BroadcastReceiver m_battery = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The level is passed on as is, or 0 when the broadcast lacks it.
			PapagoJNI.updateBatteryStatus(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		getWindowManager().getDefaultDisplay().getMetrics(dsp);
		try {
			APKVersionString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		setContentView(R.layout.main);
		m_view = findViewById(R.id.papago_pane);
		m_input = findViewById(R.id.input_edit);

		// On failure the fail code is shown in a dialog that can't be cancelled, only confirmed,
		// and confirming finishes the activity; the early return leaves b_is_started false.
		if (!PapagoJNI.init(this)) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.alert_dialog_nativemsg001, PapagoJNI.getJniInitFailCode()))
					.setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> finish())
					.setCancelable(false)
					.show();
			return;
		}
		b_is_started = true;
		PapagoJNI.b_is_stopping = false;

		// A minimum time and distance of 0 deliver every GPS fix.
		PapagoJNI.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, PapagoJNI.gpsListener);
		mPlayStream = new PlayStream(this);
		registerReceiver(m_battery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Returning true consumes the action, and the box's whole text goes to the engine.
		m_input.setOnEditorActionListener((v, actionId, event) -> {
			PapagoJNI.cbEditInput(v.getText().toString());
			return true;
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Passes the raw action code and the truncated pixel position; returning true keeps the
		// later events of the gesture coming here.
		PapagoJNI.setMouseMessage(event.getAction(), (int) event.getX(), (int) event.getY());
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The pixels are read again before the engine lays out, so the new layout uses the new
		// size.
		PapagoJNI.GetDisplayPixels(this);
		PapagoJNI.jniUpdateLayout();
	}

	@Override
	protected void onDestroy() {
		// Set before anything is torn down; SoundTest shows that sound requests are dropped while
		// it is true.
		PapagoJNI.b_is_stopping = true;
		if (b_is_started) {
			PapagoJNI.locationManager.removeUpdates(PapagoJNI.gpsListener);
			unregisterReceiver(m_battery);
		}
		// Runs even when init failed.
		PapagoJNI.jniExit();
		super.onDestroy();
	}

	public static void SetEditDialogTitle(String title) {
		m_strEditTitle = title;
	}

	/**
	 * Type 1: text entry, 2: digits only, 6: the system dialog that PapagoJNI.SysDialog prepared.
	 */
	public static void ShowDialog(String marker, int maxlen, int type) {
		// Stored before checkJob so the UI runnable can read it later; a second request made
		// before that runnable runs overwrites the first.
		m_strMarker = marker;
		m_nMaxLen = maxlen;
		m_nJob = type;
		m_activity.checkJob();
	}

	// The pending job is taken once, on the UI thread; a second checkJob finds none.
	public void checkJob() {
		runOnUiThread(() -> {
			// The job is taken and cleared on the UI thread; any type other than 1, 2 or 6 is
			// dropped and nothing is shown.
			int job = m_nJob;
			m_nJob = 0;
			if (job == 6) {
				ShowSysDialog();
			} else if (job == 1 || job == 2) {
				ShowEditDialog(job == 2);
			}
		});
	}

	private void ShowSysDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(PapagoJNI.mSysDialog_Title)
				.setMessage(PapagoJNI.mSysDialog_Content)
				.setPositiveButton(PapagoJNI.mSysDialog_PosBtnText, (dialog, which) -> PapagoJNI.cbSysDialogOK());
		// With no negative text, only the positive button appears.
		if (PapagoJNI.mSysDialog_PNegBtnText != null) {
			builder.setNegativeButton(PapagoJNI.mSysDialog_PNegBtnText, (dialog, which) -> PapagoJNI.cbSysDialogCancel());
		}
		builder.show();
	}

	private void ShowEditDialog(boolean bDigits) {
		View view = getLayoutInflater().inflate(R.layout.alert_dialog_text_entry, null);
		((TextView) view.findViewById(R.id.username_view)).setText(
				m_strEditTitle != null ? m_strEditTitle : getString(R.string.alert_dialog_usertitle));
		EditText edit = view.findViewById(R.id.username_edit);
		// The filters are set before setText, so the marker is cut to maxlen as well; with maxlen
		// 5, Main followed by typed Road becomes MainR.
		InputFilter length = new InputFilter.LengthFilter(m_nMaxLen);
		if (bDigits) {
			// The key listener brings up a numeric keyboard; used as a filter it also strips
			// non-digits from typed or pasted text, so 12ab3 becomes 123.
			edit.setKeyListener(DigitsKeyListener.getInstance());
			edit.setFilters(new InputFilter[] { length, DigitsKeyListener.getInstance() });
		} else {
			edit.setFilters(new InputFilter[] { length });
		}
		edit.setText(m_strMarker);
		// OK hands the edited text to the engine; Cancel only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> PapagoJNI.cbEditInput(edit.getText().toString()))
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.show();
	}

	/**
	 * show 1: the input box appears with marker and the focus; 0: it is hidden.
	 */
	public static void ShowInput(String marker, int maxlen, int show) {
		m_activity.runOnUiThread(() -> {
			EditText input = m_activity.m_input;
			if (show == 1) {
				// Each show replaces the length limit before the marker is set, so the marker
				// obeys the new maxlen.
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
				input.setText(marker);
				input.setVisibility(View.VISIBLE);
				input.requestFocus();
			} else {
				input.setVisibility(View.GONE);
			}
		});
	}

	public void SendSMS(String number, String text) {
		// Sends a single-part message, with no sent or delivery notification.
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}

	public void SetScreenOrientation(int meta) {
		setRequestedOrientation(meta);
	}

	public void OpenStreetView(double longitude, double latitude) {
		// Street View's cbll takes latitude first, the reverse of this method's parameter order.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + latitude + "," + longitude)));
	}

	/**
	 * Fetches TMC_SERVER + name into folder + name in the background, then hands 1 to the engine;
	 * on a failure or a stop, no file stays and the engine gets 0.
	 */
	public void DownloadFile(String folder, String name) {
		new Thread(() -> {
			// folder must end with a separator, as NAVI_FOLDER does.
			File file = new File(folder + name);
			int result = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(TMC_SERVER + name).openConnection();
				// Published before reading starts, so StopDownloading can disconnect it in the
				// middle of the stream.
				m_download = conn;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
					}
				}
				// A stop clears m_download, so even a stream that then ends normally counts as a
				// failure.
				if (m_download == conn) {
					result = 1;
				}
			} catch (IOException e) {
			}
			if (result == 0) {
				// Drops the partial file; the toast is posted to the UI thread because this code
				// runs on the download thread.
				file.delete();
				runOnUiThread(() -> Toast.makeText(this, R.string.alert_dialog_tmcdlfailed, Toast.LENGTH_SHORT).show());
			}
			// Called on the download thread, once per download, after any cleanup.
			PapagoJNI.cbDownloadTMCFileHandler(result);
		}).start();
	}

	public void StopDownloading() {
		HttpURLConnection conn = m_download;
		// Cleared before disconnecting, so the download thread's check sees the stop when its read
		// ends.
		m_download = null;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public void SetCCTVPos(int pos_x, int pos_y) {
		// The CCTV calls all forward to the map view, which draws the camera stream.
		m_view.SetCCTVPos(pos_x, pos_y);
	}

	public void SetCCTVScreen(int screen_w, int screen_h) {
		m_view.SetCCTVScreen(screen_w, screen_h);
	}

	public boolean OpenCCTV(String strURI) {
		return m_view.OpenCCTV(strURI);
	}

	public void CloseCCTV() {
		m_view.CloseCCTV();
	}

	public void SetCCTVMode(int mode) {
		m_view.SetCCTVMode(mode);
	}
}
