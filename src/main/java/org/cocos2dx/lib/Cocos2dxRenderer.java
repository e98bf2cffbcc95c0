/*
 * Drives the native engine from GLSurfaceView's render thread: the engine starts when the surface
 * is created and draws once per frame, while the GL handle is published under this object's lock
 * for other threads.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import com.privotec.mobile.services.TakeScreenShotInterface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer, TakeScreenShotInterface {
    private GL10 mGL = null;

    /**
     * Null until the surface is created.
     */
    @Override
    public synchronized GL10 getGL() {
        return this.mGL;
    }

    /**
     * Starts the engine and wakes every thread waiting on this renderer for the surface.
     */
    @Override
    public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig) {
        synchronized (this) {
            // Set and the engine started inside the lock, so a waiter woken by notifyAll sees both
            // done.
            this.mGL = pGL10;
            // Size comes from the static display metrics, not the surface, so they must be filled
            // before the surface exists; later size changes reach nothing, as onSurfaceChanged is
            // empty.
            nativeInit(Cocos2dxGLSurfaceView.metrics.widthPixels, Cocos2dxGLSurfaceView.metrics.heightPixels);
            this.notifyAll();
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 pGL10, final int pWidth, final int pHeight) {
    }

    @Override
    public void onDrawFrame(final GL10 pGL10) {
        nativeRender();
    }

    // ===========================================================
    // Calls into the native game engine (JNI), made on the GL thread
    // ===========================================================

    private static native void nativeInit(final int pWidth, final int pHeight);

    private static native void nativeRender();

    static native void nativeTouchesBegin(final int pID, final float pX, final float pY);

    static native void nativeTouchesMove(final int[] pIDs, final float[] pXs, final float[] pYs);

    static native void nativeTouchesEnd(final int pID, final float pX, final float pY);

    static native void nativeTap(final float pX, final float pY);

    static native void nativePan(final float pDistanceX, final float pDistanceY);

    static native void nativePinch(final float pScale);

    static native void nativeRotation(final float pDegrees);
}
