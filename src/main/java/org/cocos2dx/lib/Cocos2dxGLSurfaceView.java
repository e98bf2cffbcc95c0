/*
 * Turns Android touches on this GL surface into calls to the native engine. onTouchEvent filters
 * by the optional active rect, feeds Android's gesture and scale detectors, and copies pointer
 * data before queueing each native call with queueEvent, so the engine gets every call on the GL
 * thread in arrival order. The setters only flip flags that onTouchEvent and the detector
 * callbacks read later. setCocos2dxRenderer must run before the surface is used, since it starts
 * rendering.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.apache.commons.lang.mutable.MutableFloat;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    // ===========================================================
    // Fields
    // ===========================================================

    public static DisplayMetrics metrics = new DisplayMetrics();

    private Cocos2dxRenderer mCocos2dxRenderer;
    private Cocos2dxEditText mCocos2dxEditText;
    private boolean mMultipleTouchEnabled = false;
    // x, y, w, h in view pixels; null means the whole view.
    private float[] mActiveRect = null;
    private boolean mPanEnabled = false;
    /**
     * Pan is sent only while the scroll's latest event has at least this many pointers; with 2,
     * one-finger drags do not pan.
     */
    private int mPanMinTouches = 1;
    private boolean mTapEnabled = false;
    private boolean mRotationEnabled = false;
    private boolean mPinchEnabled = false;
    /**
     * Angle in degrees between the first two pointers at the last pointer-down or rotation move;
     * each rotation call carries the change from it.
     */
    private float mLastAngle;

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    public Cocos2dxGLSurfaceView(final Context context) {
        super(context);
        this.mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                if (mTapEnabled) {
                    // The flag is read when the tap ends, not when the detector is built, so
                    // setTapGestureEnabled takes effect at once.
                    queueEvent(() -> Cocos2dxRenderer.nativeTap(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
                if (mPanEnabled && e2.getPointerCount() >= mPanMinTouches) {
                    // GestureDetector gives the distances as previous minus current position since
                    // its last scroll call, so a finger moving right gives a negative distanceX.
                    queueEvent(() -> Cocos2dxRenderer.nativePan(distanceX, distanceY));
                }
                return true;
            }
        });
        this.mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, not the gesture start: 1.1
                // means the span grew 10 percent since then. This only fires while pinch is
                // enabled, since onTouchEvent feeds the detector only then.
                final float scale = detector.getScaleFactor();
                queueEvent(() -> Cocos2dxRenderer.nativePinch(scale));
                return true;
            }
        });
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
        this.mCocos2dxRenderer = renderer;
        // GLSurfaceView accepts setRenderer once per view and starts its GL thread there, so
        // calling this a second time throws.
        this.setRenderer(this.mCocos2dxRenderer);
    }

    public Cocos2dxRenderer getRenderer() {
        return this.mCocos2dxRenderer;
    }

    public void setCocos2dxEditText(final Cocos2dxEditText pCocos2dxEditText) {
        this.mCocos2dxEditText = pCocos2dxEditText;
    }

    public void setMultipleTouchEnabled(final boolean pEnabled) {
        this.mMultipleTouchEnabled = pEnabled;
    }

    public boolean getMultipleTouchEnabled() {
        return this.mMultipleTouchEnabled;
    }

    public void setActiveRect(final float x, final float y, final float w, final float h) {
        this.mActiveRect = new float[] { x, y, w, h };
    }

    public void getActiveRect(final MutableFloat x, final MutableFloat y, final MutableFloat w, final MutableFloat h) {
        // Without a set rect the whole view is reported, using its size at the time of this call,
        // which is 0 by 0 before layout.
        final float[] rect = (this.mActiveRect != null) ? this.mActiveRect : new float[] { 0, 0, this.getWidth(), this.getHeight() };
        x.setValue(rect[0]);
        y.setValue(rect[1]);
        w.setValue(rect[2]);
        h.setValue(rect[3]);
    }

    public void setPanGestureEnabled(final boolean pEnabled, final int pMinTouches) {
        this.mPanEnabled = pEnabled;
        this.mPanMinTouches = pMinTouches;
    }

    public void setTapGestureEnabled(final boolean pEnabled) {
        this.mTapEnabled = pEnabled;
    }

    public void setRotationGestureEnabled(final boolean pEnabled) {
        this.mRotationEnabled = pEnabled;
    }

    public void setPinchGestureEnabled(final boolean pEnabled) {
        this.mPinchEnabled = pEnabled;
    }

    // ===========================================================
    // Touches
    // ===========================================================

    /**
     * Touches inside the active rect go to the engine on the GL thread: down, move and up of the
     * first pointer, or of every pointer when multiple touch is enabled. Each enabled gesture is
     * recognised and sent as one call.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent pMotionEvent) {
        final int index = pMotionEvent.getActionIndex();
        final float touchX = pMotionEvent.getX(index);
        final float touchY = pMotionEvent.getY(index);
        // Right and bottom edges are exclusive: with rect 10, 20, 100, 50 a touch at x 109.9
        // passes and x 110 is dropped. Only the pointer of this action is tested, and a false
        // return on ACTION_DOWN means the view gets no more events of that gesture.
        if (this.mActiveRect != null && (touchX < this.mActiveRect[0] || touchY < this.mActiveRect[1]
                || touchX >= this.mActiveRect[0] + this.mActiveRect[2] || touchY >= this.mActiveRect[1] + this.mActiveRect[3])) {
            return false;
        }

        // The gesture detector sees every accepted event so its tap and scroll tracking stays
        // consistent; the enabled flags are checked in its callbacks instead.
        this.mGestureDetector.onTouchEvent(pMotionEvent);
        if (this.mPinchEnabled) {
            this.mScaleGestureDetector.onTouchEvent(pMotionEvent);
        }

        final int pointerCount = this.mMultipleTouchEnabled ? pMotionEvent.getPointerCount() : 1;
        // Copied here because the queued lambdas run later on the GL thread, after this
        // MotionEvent has been handed back to the system.
        final int[] ids = new int[pointerCount];
        final float[] xs = new float[pointerCount];
        final float[] ys = new float[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            ids[i] = pMotionEvent.getPointerId(i);
            xs[i] = pMotionEvent.getX(i);
            ys[i] = pMotionEvent.getY(i);
        }
        final int id = pMotionEvent.getPointerId(index);
        // With single touch only the pointer at index 0 gets begin and end calls; other pointers
        // are skipped.
        final boolean handlesPointer = this.mMultipleTouchEnabled || index == 0;

        switch (pMotionEvent.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger sets the rotation baseline before the fallthrough sends its begin.
                this.mLastAngle = angle(pMotionEvent);
                // falls through
            case MotionEvent.ACTION_DOWN:
                if (handlesPointer) {
                    this.queueEvent(() -> Cocos2dxRenderer.nativeTouchesBegin(id, touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mRotationEnabled && pMotionEvent.getPointerCount() > 1) {
                    final float angle = angle(pMotionEvent);
                    // Example: baseline 30 and now 45 sends 15 and moves the baseline to 45, so
                    // each call carries only the change since the last move.
                    final float degrees = angle - this.mLastAngle;
                    this.mLastAngle = angle;
                    this.queueEvent(() -> Cocos2dxRenderer.nativeRotation(degrees));
                }
                // Move sends every tracked pointer, not just the action index, and is queued after
                // any rotation from the same event.
                this.queueEvent(() -> Cocos2dxRenderer.nativeTouchesMove(ids, xs, ys));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (handlesPointer) {
                    this.queueEvent(() -> Cocos2dxRenderer.nativeTouchesEnd(id, touchX, touchY));
                }
                break;
        }
        return true;
    }

    /**
     * The angle in degrees of the line from the first pointer to the second.
     */
    private static float angle(final MotionEvent pMotionEvent) {
        if (pMotionEvent.getPointerCount() < 2) {
            return 0;
        }
        // atan2 gives -180 to 180; with y growing downward on screen, pointers at (0,0) and
        // (10,10) give 45, a clockwise slope.
        return (float) Math.toDegrees(Math.atan2(pMotionEvent.getY(1) - pMotionEvent.getY(0), pMotionEvent.getX(1) - pMotionEvent.getX(0)));
    }
}
