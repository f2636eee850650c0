/*
 * Holds the static state and entry points that join a native navigation engine to the Android
 * side. init gathers display metrics and system services, passes the device id to native code and
 * calls jniInit. Only after jniInit succeeds does it start the worker threads that drain
 * soundQueue and audioTrackQueue. GPS readings land in the static fields, and UpdateGPSStatus
 * turns the current status into one updateLocationInfo call. Most other methods forward to the
 * Papago activity stored by init, so they need init to have run first; bmp_buffer is the pixel
 * buffer that BitmapView copies after each updateMap call.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.pelnevan.M7.AD.Papago;
import com.pelnevan.M7.AD.R;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class PapagoJNI {

	static Papago mActivity;
	static float xdpi, ydpi;
	static AssetManager asset_manager;
	public static LocationManager locationManager;
	public static int width;
	public static int height;
	static int pixel_format;
	static MediaPlayer s_mp;
	static AudioPlayerCompletion audioCompletion = new AudioPlayerCompletion();
	static AudioPlayerPrepared audioPrepared = new AudioPlayerPrepared();
	static Vibrator mVibrator;

	/**
	 * Both listeners are created once, when the class loads; init registers only statusListener.
	 */
	static public GPSListener gpsListener = new GPSListener();
	static GPSStatusListener statusListener = new GPSStatusListener();

	// GPS related :
	static Location location;

	/**
	 * 0, 1 and 2 are the only statuses that UpdateGPS passes on.
	 */
	static int loc_status = 0;
	static int angle = 0;
	static public int sensor_orientation_x = 0;
	/**
	 * Latitude and longitude are in millionths of a degree, as GPSListener stores them.
	 */
	static int latitude = 0;
	static int longitude = 0;
	static int altitude = 0;
	static int speedkm = 0;
	static int accuracy = 0;
	static long utctime = 0;
	static String strIMEI = "";

/// For Semaphore : start 
	static BlockingQueue<SemaphorePlayer> soundQueue = new LinkedBlockingQueue<SemaphorePlayer>(3);

	/**
	 * Holds PCM file paths; with a capacity of 3, PlayPCMBlock blocks once three are waiting.
	 */
	static BlockingQueue<String> audioTrackQueue = new LinkedBlockingQueue<String>(3);
/// For Semaphore : end 

	public static boolean b_is_stopping = true;

	/**
	 * Status 0 sends pattern 0, 1 sends 'V' and 2 sends 'A'; any other status sends nothing.
	 */
	static void UpdateGPS() {
		if(PapagoJNI.loc_status==0)
		{
			PapagoJNI.updateLocationInfo(0);
		}
		if(PapagoJNI.loc_status==1)
		{			
			PapagoJNI.updateLocationInfo('V');
		}
		if (PapagoJNI.loc_status==2)
		{
			PapagoJNI.updateLocationInfo('A');
		}
	}

	static void UpdateGPSStatus(int s) {
		PapagoJNI.loc_status = s;

		// utctime and sensor_orientation_x are not cleared here.
		if (s == 0) {
			// N/A : reset location
			PapagoJNI.accuracy = 0;
			PapagoJNI.angle = 0;
			PapagoJNI.latitude = 0;
			PapagoJNI.longitude = 0;
			PapagoJNI.altitude = 0;
			PapagoJNI.speedkm = 0;
			if (PapagoJNI.location != null) {
				PapagoJNI.location.reset();
			}
		}

		UpdateGPS();
	}

	/**
	 * Refreshes only width and height, leaving the dpi and pixel format set by init unchanged.
	 */
	public static void GetDisplayPixels(Papago activity) {
		DisplayMetrics dsp = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dsp);
		PapagoJNI.width = dsp.widthPixels;
		PapagoJNI.height = dsp.heightPixels;
	}

	public static boolean init(Papago activity) {
		// Get screen information
		DisplayMetrics dsp = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dsp);

		xdpi = dsp.xdpi;
		ydpi = dsp.ydpi;
		width = dsp.widthPixels;
		height = dsp.heightPixels;
		
		pixel_format = wm.getDefaultDisplay().getPixelFormat();
		asset_manager = activity.getAssets();

		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		locationManager.addGpsStatusListener(PapagoJNI.statusListener);

		mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        strIMEI = tm.getDeviceId();
        // The device id reaches native code before jniInit runs.
        PapagoJNI.jniGetImei(strIMEI);

		mActivity = activity;

		// On failure the method returns before the worker threads start, so init stays false and
		// no worker thread runs.
		if(!jniInit(Papago.NAVI_FOLDER, "R51_09Q204_")) {
			return false;
		}
		
		Thread audio_thread = new Thread(new SemaphoreAudio(PapagoJNI.soundQueue));
		audio_thread.start();

		// Build.VERSION.SDK is the API level as a string; level 2 gets PCMDummy instead of
		// PCMAudioTrack on the same queue.
		if(Build.VERSION.SDK.equals("2"))
		{
			Thread pcm_thread = new Thread(new PCMDummy(PapagoJNI.audioTrackQueue));
			pcm_thread.start();
		}
		else
		{
			Thread pcm_thread = new Thread(new PCMAudioTrack(PapagoJNI.audioTrackQueue));
			pcm_thread.start();
		}

		PapagoJNI.init = true;

		
		return true;
	}

	static void PlaySound(String sndFile) {

		// Plays without waiting and is skipped while b_is_stopping is true, which is its initial
		// value. s_mp holds only the newest player, and a failed setup releases it at once.
		if(PapagoJNI.b_is_stopping==false){
			s_mp = new MediaPlayer();
			try {
				s_mp.setOnPreparedListener(audioPrepared);
				s_mp.setOnCompletionListener(audioCompletion);
				s_mp.setDataSource(sndFile);
				s_mp.prepareAsync();

			} catch (Exception e) {
				s_mp.release();
			}
		}
	}
	
	static void PlaySoundBlock(String sndFile) {

		if(PapagoJNI.b_is_stopping==false){
			// The player is queued before it is prepared, so the queue keeps call order; put
			// blocks once three players are pending, and the semaphore starts with no permits.
			SemaphorePlayer obj = new SemaphorePlayer();
			
			obj.sem = new Semaphore(0);
			try {
				PapagoJNI.soundQueue.put(obj);
			} catch (InterruptedException e) {
			}

			try {
				obj.setOnPreparedListener(new SemaphoreAudioPrepared());
				obj.setOnCompletionListener(new SemaphoreAudioCompletion());
				obj.setDataSource(sndFile);
				obj.prepareAsync();
			} catch (Exception e) {
				// Never prepared: both waits of SemaphoreAudio pass, so it goes on to the next.
				obj.sem.release(2);
			}
		}
	}

	static void PlayPCMBlock(String PCM_File){

		if(PapagoJNI.b_is_stopping==false){
			try {
				// An interrupt while waiting for room drops the file without any report.
				PapagoJNI.audioTrackQueue.put(PCM_File);
			} catch (InterruptedException e) {
			}
		}
	}

	static void AppExit() {
		System.exit(0);
	}

	static void EnableGpsSatellite(int i) {
		// Any nonzero value enables satellite reading.
		if (i == 0) {
			PapagoJNI.m_bEnableReadSatellite = false;
		} else {
			PapagoJNI.m_bEnableReadSatellite = true;
		}
		UpdateGPS();
	}

	static void SimulateButtonVibrate() {
		long[] pattern = { 1, 1, 40, 41 }; // OFF/ON/OFF/ON...
		// Durations are in milliseconds, so one run of the pattern lasts 83 ms.
		mVibrator.vibrate(pattern, -1); // no repeat

	}

	static void SetEditTitle(String title) {
		Papago.SetEditDialogTitle(title);
	}

	static void EditInput(String szNumberMarker, int maxlen) {
		Papago.ShowDialog(szNumberMarker, maxlen, 1); // text input dialog
	}

	static void EditNumber(String szNumberMarker, int maxlen) {
		Papago.ShowDialog(szNumberMarker, maxlen, 2); // number input dialog
	}

	static void ShowInput(String szNumberMarker, int maxlen) {
		Papago.ShowInput(szNumberMarker, maxlen, 1); 
	}

	static void HideInput() {
		Papago.ShowInput("discard", 0, 0); 
	}
	
	static void MakeCall(String phone_no) {

		Log.d("Papago", "MakeCall" + phone_no + " ...");
		// ACTION_CALL places the call directly instead of opening the dialer with the number
		// filled in.
		Intent i = new Intent(Intent.ACTION_CALL);
		i.setData(Uri.parse("tel:" + phone_no));
		mActivity.startActivity(i);
	}

	// Dialog Type : 1: system dialog with OK button only,
	//               2: system dialog with OK and Cancel buttons
	static void SysDialog(String title, String content, int dialog_type)
	{
		// The texts go into static fields before ShowDialog is called with type 6; a dialog_type
		// other than 1 or 2 leaves the button texts from the previous call.
		PapagoJNI.mSysDialog_Title =  title;
		PapagoJNI.mSysDialog_Content = content;

		switch (dialog_type) {
		case 1:
			PapagoJNI.mSysDialog_PosBtnText = (String) (mActivity.getResources().getText(R.string.alert_dialog_ok));
			PapagoJNI.mSysDialog_PNegBtnText = null;
			break;

		case 2:
			PapagoJNI.mSysDialog_PosBtnText = (String) (mActivity.getResources().getText(R.string.alert_dialog_ok));
			PapagoJNI.mSysDialog_PNegBtnText = (String) (mActivity.getResources().getText(R.string.alert_dialog_cancel));
			break;			

		default:
			break;
		}
		
		Papago.ShowDialog(null, 0, 6);
		
		mActivity.checkJob();
		return;
	}

	static void StartDownloadTMCFile(String strStoreFilePath_Folder, String strStoreFilePath_Name) {
		mActivity.DownloadFile(strStoreFilePath_Folder, strStoreFilePath_Name);
		return;
	}
	
	static void StopDownloadTMCFile() {
		mActivity.StopDownloading();
		return;
	}

	static boolean IsAPKAuthorized() {
		// Always returns false.
		return false;
	}
	
	static String GetNAVIPath() {
		return Papago.NAVI_FOLDER;
	}

	static String GetFileSeparator(){
		return Papago.fileSeparator;
	}
	
	static void SendSMS(String PhoneNum, String Message) {
		mActivity.SendSMS(PhoneNum, Message);
	}

    static void SetCCTVPos(int pos_x, int pos_y)
    {
    	mActivity.SetCCTVPos(pos_x, pos_y);
    }
    
    static void SetCCTVScreen(int screen_w, int screen_h)
    {
    	mActivity.SetCCTVScreen(screen_w, screen_h);
    }
    
    static boolean OpenCurrentCCTV()
    {
    	return mActivity.OpenCCTV(null);
    }
    
    static boolean OpenCCTV(String strURI)
    {
    	return mActivity.OpenCCTV(strURI);
    }
    
    static void CloseCCTV()
    {
    	mActivity.CloseCCTV();
    }
    
    static void SetCCTVMode(int mode)
    {
    	mActivity.SetCCTVMode(mode);
    }

    public static void playCyberonTTS(String strString)
    {
    	// strString must not be null; an empty string plays nothing, and nothing is queued when
    	// Papago.mPlayStream is null.
    	if (strString.length() > 0){
			Log.d("PapagoJNI", strString);
			
			if(Papago.mPlayStream != null)
			{
				Papago.mPlayStream.addTTSAudioItem(strString, 0);
				Papago.mPlayStream.play();	
			}
    	}
    }

	static String GetProductTag() {
		return Papago.PRODUCT_TAG;
	}
	
	static String AndroidAPKVersionString() {
		return Papago.APKVersionString;
	}
	
	static void SetScreenOrientation(int meta) {
		mActivity.SetScreenOrientation(meta);
	}
	
	static void OpenStreetView(int longi, int lati){
		// Turns millionths back into degrees, so 25033964 becomes 25.033964; the activity takes
		// longitude first.
		double lon = longi / 1e6;
		double lat = lati/1e6;
		mActivity.OpenStreetView(lon, lat);
	}

	native static boolean jniInit(String DataPath, String fileName);
	native static void jniGetImei(String strIMEI);
	public native static void jniExit();
	public native static void updateBatteryStatus(int level);
	native static void setMouseMove(int key, int x, int y, int id);
	public native static void setMouseMessage(int action, int x, int y);
	public native static void jniUpdateLayout();
	public native static int getJniInitFailCode();
	public native static void commandxPaPaGO(int command, String param, int arg1, int arg2);
	public native static void cbDownloadTMCFileHandler(int result);
	public native static void cbSysDialogOK();
	public native static void cbSysDialogCancel();
	public native static void cbEditInput(String string);
	static native void updateLocationInfo(int pattern);
	static native void updateMap();
	static native void updateGpsSatellite(int n, int prn, int snr, int eval, int aval, int active);

	/**
	 * Set only after jniInit succeeds and both worker threads have started.
	 */
	public static boolean init = false;

	public static int nJNIVersionCode = 20101229;

	static boolean m_bEnableReadSatellite = false;

	public static String mSysDialog_Title = null;
	public static String mSysDialog_Content = null;
	public static String mSysDialog_PosBtnText = null;
	public static String mSysDialog_PNegBtnText = null;
	
	/**
	 * Four bytes per display pixel, allocated during class initialization from Papago.dsp, which
	 * must therefore be filled before PapagoJNI is first used.
	 */
	static ByteBuffer bmp_buffer = ByteBuffer.allocateDirect(Papago.dsp.widthPixels * Papago.dsp.heightPixels * 4);

}
