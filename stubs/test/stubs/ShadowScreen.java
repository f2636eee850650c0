package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for a device's drawable surface, which Robolectric lacks: a SurfaceView's holder draws
 * into a display-sized bitmap, and each posted frame becomes the screen, which stays readable. The surface is created, then
 * changed to the display size, when the view is attached to a window, and destroyed when it leaves.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {

	@RealObject
	private SurfaceView m_view;
	private final Holder m_holder = new Holder();

	private Bitmap m_drawn;
	public volatile Bitmap screen;
	public volatile int posted = 0;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return m_holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		DisplayMetrics d = m_view.getResources().getDisplayMetrics();
		m_drawn = Bitmap.createBitmap(d.widthPixels, d.heightPixels, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback c : m_holder.getCallbacks()) {
			c.surfaceCreated(m_holder);
			c.surfaceChanged(m_holder, PixelFormat.RGBA_8888, d.widthPixels, d.heightPixels);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback c : m_holder.getCallbacks()) {
			c.surfaceDestroyed(m_holder);
		}
	}

	class Holder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored and every lock gives a canvas over the same whole
			// bitmap, keeping all earlier pixels, while Android promises to keep only the pixels
			// outside that rectangle.
			return new Canvas(m_drawn);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			screen = m_drawn.copy(Bitmap.Config.ARGB_8888, false);
			posted++;
		}
	}
}
