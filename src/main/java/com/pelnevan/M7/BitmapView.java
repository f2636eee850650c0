/*
 * Draws the navigation map and an optional camera stream onto a surface from a background
 * DrawThread. Each pass of the thread's loop asks native code to update the map and copies the
 * shared pixel buffer into a bitmap. It draws that bitmap flipped vertically, then overlays the
 * latest MJPEG frame scaled into a set rectangle. onFinishInflate registers the surface callbacks
 * and builds the first thread, surfaceCreated starts it, and surfaceDestroyed stops, joins and
 * replaces it. OpenCCTV and CloseCCTV swap the stream held in mIn, which the draw thread reads
 * once per frame.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelnevan.M7.AD.Papago;

import java.io.IOException;

public class BitmapView extends SurfaceView implements SurfaceHolder.Callback {

    private String[] aURL = new String[] {
    		"http://cif.nfreeway.gov.tw/live-view/mjpg/video.cgi?camera=108", 
    		"http://cam3.cfreeway.gov.tw/axis-cgi/mjpg/video.cgi?camera=33", 
    		"http://wwwvbs.sfreeway.gov.tw/live-view/mjpg/video.cgi?camera=99", 
    		"http://webcam5.hrz.tu-darmstadt.de/axis-cgi/mjpg/video.cgi?resolution=320x240", 
    		"http://cif.nfreeway.gov.tw/live-view/mjpg/video.cgi?camera=105"
    };
    
    /**
     * Starts at the first entry of aURL and is kept across OpenCCTV(null) calls, so reopening
     * without a URI reuses the last one given.
     */
    private String m_URL = aURL[0];

    private static final int DELAY_TIME = 0;
    private static final int TEXT_SIZE = 24;
    
    private boolean b_is_stopping = true;
    private MjpegInputStream mIn = null;
    long lastTime = 0;
    
    /**
     * Any value other than 1 passed to SetCCTVMode selects 0; in mode 0 one frame is read per
     * successful OpenCCTV and then reused.
     */
    private int nCCTVMode = 1;		//1: streaming, 0: snapshot
    /**
     * Cleared after a snapshot read and by a failed open, and set again by each successful
     * OpenCCTV; the draw thread reads a new frame only while it is true.
     */
    private boolean bCCTVUpdateScreen = true;
    /**
     * Holds the last decoded frame; a read that throws leaves the previous frame in place.
     */
    private Bitmap m_CctvBmp = null;
    private int m_nCctvPosX = 0;
    private int m_nCctvPosY = 0;
    private int m_nCctvScreenW = 200;
    private int m_nCctvScreenH = 200;
	

    private Paint paint = null;
    private Matrix m_matrix = null;
    private DrawThread thread = null;
    public Context mContext;

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Log.d("BitmapViewDebug", "BitmapView::BitmapView()");
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		Log.d("BitmapViewDebug", "BitmapView::onFinishInflate()");

		final SurfaceHolder surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);

        if(thread == null)
        {
			thread = new DrawThread(surfaceHolder, new Handler() {
				@Override
				public void handleMessage(Message msg) {
				}
			});
        }
        
		setFocusable(true);

		// Scaling by (1,-1) and then translating by the display height maps row y to height - y,
		// so the buffer's first row lands at the bottom of the screen.
		if(m_matrix == null)
		{
			m_matrix = new Matrix();
			m_matrix.setScale(1, -1);
			m_matrix.postTranslate(0, Papago.dsp.heightPixels);
        }

		if(paint == null)
		{
			paint = new Paint();
			paint.setDither(true);
        }
	}

	public void initBitmapBody(int w, int h)
	{
		Log.d("BitmapViewDebug", "BitmapView::initBitmapBody()");
		// The thread is created in onFinishInflate, so this call needs inflation to have finished.
		thread.setSurfaceSize(w, h);

		m_matrix.setScale(1, -1);
		m_matrix.postTranslate(0, h);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}


	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("BitmapViewDebug", "BitmapView::surfaceCreated");
		
        // surfaceCreated runs before surfaceChanged, so this bitmap takes the thread's current
        // size, 1x1 for a fresh thread, until setSurfaceSize replaces it.
        if(thread.bmp == null)
        {
			thread.bmp = Bitmap.createBitmap(
					thread.mCanvasWidth,
					thread.mCanvasHeight,
					Bitmap.Config.ARGB_8888);
        }

		Log.d("BitmapViewDebug", "DrawThread::start() !!!");
		thread.b_is_stopping = false;
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.d("BitmapViewDebug", "BitmapView::surfaceDestroyed");

		// Joining until the thread ends keeps it from locking a canvas on a surface that is going
		// away; an interrupt only retries the join.
		boolean retry = true;
		thread.b_is_stopping = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		
		// A thread can't start twice: a new one, with the matrix and paint kept, draws once the
		// surface is created again.
		thread.bmp = null;
		thread = new DrawThread(holder, thread.mHandler);
	}

    public void SetCCTVPos(int pos_x, int pos_y)
    {
    	m_nCctvPosX = pos_x;
    	m_nCctvPosY = pos_y;
    }
    
    public void SetCCTVScreen(int screen_w, int screen_h)
    {
    	m_nCctvScreenW = screen_w;
    	m_nCctvScreenH = screen_h;
    }
    
    public boolean OpenCCTV(String strURI)
    {
    	boolean bRet = false;
    	
    	// Closes any open stream first, so at most one stream is held at a time.
    	CloseCCTV();
    	if(strURI!=null)
    		m_URL = strURI;
    	
		mIn = MjpegInputStream.read(m_URL);
		
		// On failure mIn stays null, and doDraw draws no overlay while mIn is null.
		if (mIn != null) {
			bRet = true;
			bCCTVUpdateScreen = true;
		} else {
			bRet = false;
			bCCTVUpdateScreen = false;
		}
		
		return bRet;
    }
    
    public void CloseCCTV()
    {
    	// mIn is cleared before closing, so the draw thread, which copies mIn once per frame,
    	// stops picking the stream up; an IOException from close is ignored.
    	MjpegInputStream in = mIn;
    	mIn = null;
    	if(in!=null)
    		try {
    			in.close();
    		} catch (IOException e) {
    		}
    }
    
    public void SetCCTVMode(int mode)
    { 
    	if(mode==1)
    		nCCTVMode = 1;
    	else
    		nCCTVMode = 0;
    }
    
	class DrawThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private Handler mHandler;

		public volatile boolean b_is_stopping = true;
		public Bitmap bmp = null;
		public int mCanvasHeight = 1;
		public int mCanvasWidth = 1;

		public DrawThread(SurfaceHolder surfaceHolder,
				Handler handler) {
			mSurfaceHolder = surfaceHolder;
			mHandler = handler;
		}

		public void run() {

			int fps = 0;
			long cur = System.currentTimeMillis();
			FPSTimer timer = new FPSTimer(48);

			// b_is_stopping is volatile, so the value that surfaceDestroyed sets on another thread
			// is seen by this loop.
			while (!b_is_stopping) {
				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder)
					{
						doDraw(c);
					}
				} finally {
					// post the drawn frame
					fps++;
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}

				timer.elapsed();
				long now = System.currentTimeMillis();
				// Logs the frame rate once more than a second has passed; for example, 50 frames
				// over 1020 ms logs about 49.0.
				if ((now - cur) > 1000) {
					Log.d("BitmapViewDebug", "FPS=" + ((double) fps * 1000)
							/ (now - cur));
					fps = 0;
					cur = now;
				}
			}
			Log.d("BitmapViewDebug", "DrawThread::run() exit...");
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (mSurfaceHolder) {
				boolean bDoResize = true;

				// The bitmap is kept only when it exists and the size is unchanged; any other case
				// allocates a new ARGB_8888 bitmap. The lock on the holder matches the one around
				// doDraw, so a frame never draws while bmp is being swapped.
				if (bmp != null && mCanvasWidth == width
						&& mCanvasHeight == height) {
					bDoResize = false;
				}

				mCanvasWidth = width;
				mCanvasHeight = height;
				if (bDoResize) {
					bmp = Bitmap.createBitmap(
							mCanvasWidth,
							mCanvasHeight,
							Bitmap.Config.ARGB_8888);
				}
			}
		}

		private void doDraw(Canvas canvas) {

			if (bmp != null) {

				PapagoJNI.updateMap();
				// copyPixelsFromBuffer needs at least width*height*4 bytes remaining in
				// bmp_buffer, which is sized for the display, so bmp must never hold more pixels
				// than the display. It advances the buffer's position, so each frame rewinds it.
				PapagoJNI.bmp_buffer.rewind();
				bmp.copyPixelsFromBuffer(PapagoJNI.bmp_buffer);

				// setScale resets the whole matrix, which is needed because the overlay below
				// leaves its own scale and translation in this shared matrix.
				m_matrix.setScale(1, -1);
				m_matrix.postTranslate(0, mCanvasHeight);
				
				canvas.drawBitmap(bmp, m_matrix, paint);
	
				MjpegInputStream in = mIn;
				if(in!=null)
				{
			    	if(bCCTVUpdateScreen)
			    	{
			    		try {
			    			m_CctvBmp = in.readMjpegFrame();
						} catch (IOException e) {
						}
			    		
			    		if(nCCTVMode==0)
			    			bCCTVUpdateScreen = false;
					}
			    	
			    	if(m_CctvBmp!=null)
			    	{
		    			float Bh = m_CctvBmp.getHeight();
		    			float Bw = m_CctvBmp.getWidth();
		    			// An int divided by a float gives a float ratio; a 320x240 frame drawn
		    			// into the default 200x200 rectangle scales by 0.625 across and about
		    			// 0.833 down.
		    			float Sh = m_nCctvScreenH/Bh;
		    			float Sw = m_nCctvScreenW/Bw;

			    		m_matrix.setScale(Sw, Sh);
						m_matrix.postTranslate(m_nCctvPosX, m_nCctvPosY);
		    				    		
			    		canvas.drawBitmap(m_CctvBmp, m_matrix, paint);
			    	}
				}
			}

		}
	}
	
	/**
	 * Caps the draw loop's rate: elapsed sleeps off whatever is left of each 1/mFPS second slot.
	 */
	class FPSTimer {
		private int mFPS = 24;
		private double mSecPerFrame;
		private double mSecTiming;
		private long mCur;

		public FPSTimer(int fps) {
			mFPS = fps;
			reset();
		}

		public void reset() {
			mSecPerFrame = 1. / mFPS;
			mCur = System.currentTimeMillis();
			mSecTiming = 0;
		}

		public boolean elapsed() {
			boolean ret = false;

			long next = System.currentTimeMillis();
			long passage_time = next - mCur;
			mCur = next;

			// mSecTiming is the time run ahead (negative) or behind (positive). At 48 fps a slot
			// is about 20.8 ms, so a 10 ms pass leaves about -10.8 ms, and the sleep truncates
			// that to 10 ms.
			mSecTiming += passage_time / 1000.;
			mSecTiming -= mSecPerFrame;

			if (mSecTiming > 0) {
				// Falling more than a whole slot behind drops the debt through reset instead of
				// running frames without pause to catch up.
				if (mSecTiming > mSecPerFrame) {
					reset();
					ret = true;
				} else {
					ret = false;
				}
			} else {
				try {
					Thread.sleep((long) (-mSecTiming * 1000));
				} catch (InterruptedException e) {
				}

				ret = true;
			}
			return ret;
		}
	}
}
