/*
 * Sets up an OpenGL ES 2 drawing surface for video and attaches an inner renderer that holds an
 * ssrc and a view id. Every constructor runs init. init optionally makes the surface translucent,
 * installs a context factory that asks EGL for a client-version-2 context, picks an 8-bit RGB
 * config with alpha only when translucent, and then registers the renderer. The ssrc and view-id
 * accessors on the view forward to that renderer, so the renderer is the only place these values
 * live.
 */
package com.valvirex.vulture.activity.call.view.svc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.log.L;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Simple view that renders video.
 */
public class VideoGLSurfaceView extends GLSurfaceView {

    private static String TAG = VideoGLSurfaceView.class.getSimpleName();
    /**
     * Last frame size reported through onResolutionChanged; it reads 320 by 180 until the first
     * report.
     */
    protected int frameWidth = 320;
    protected int frameHeight = 180;

    /**
     * One renderer per view, created with the field so init can register it and the forwarding
     * accessors always find it.
     */
    private Renderer renderer = new Renderer();

    public VideoGLSurfaceView(Context context) {
        super(context);
        // Default: an opaque surface with no depth or stencil buffer.
        init(false, 0, 0);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false, 0, 0);
    }

    public VideoGLSurfaceView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        // depth and stencil are bit sizes handed to the config chooser; translucent also requests
        // an 8-bit alpha channel.
        init(translucent, depth, stencil);
    }

    public void onResolutionChanged(int width, int height) {
        // Only stores the size; it neither updates the renderer nor requests a redraw.
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void init(boolean translucent, int depth, int stencil) {
        // GLSurfaceView only accepts the context factory, the client version and the config
        // chooser before setRenderer, and the chooser reads the client version, so these calls
        // must stay in this order. A translucent surface takes an alpha channel.
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextFactory(new ContextFactory());
        setEGLContextClientVersion(2);
        // Red, green and blue get 8 bits each, alpha gets 8 only for a translucent surface, and
        // depth and stencil come straight from the caller.
        setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depth, stencil);
        setRenderer(renderer);
    }

    public int getSsrc() {
        return renderer.getSsrc();
    }

    public void setSsrc(int ssrc) {
        renderer.setSsrc(ssrc);
    }

    public int getViewId() {
        return renderer.getViewId();
    }

    public void setViewId(int viewId) {
        renderer.setViewId(viewId);
    }

    public void glLayout(int l, int t, int r, int b, int videoLeft, int videoTop, int videoRight, int videoBottom,
            int frameWidth, int frameHeight, int videoWidth, int videoHeight) {
        // Only logs the view id and the outer bounds l, t, r, b; the view is not moved or resized
        // here.
        L.i(String.format("setLayout viewId:%1$d l:%2$d r:%3$d t:%4$d b:%5$d",
                getViewId(), l, r, t, b));
    }

    private class Renderer implements GLSurfaceView.Renderer {

        /**
         * Identifying values kept only for the log lines in the surface callbacks and for the
         * view's accessors; both start at 0.
         */
        private int ssrc = 0;
        private int viewId = 0;
        public Renderer() {

        }

        public Renderer(int ssrc, int viewId) {
            this.ssrc = ssrc;
            this.viewId = viewId;
        }

        public void onDrawFrame(GL10 gl) {

        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            L.i("onSurfaceCreated, ssrc = " + ssrc + "viewId = " + viewId);
        }

        public void onSurfaceRepaint() {
            L.i("onSurfaceRepaint, viewId = " + viewId);
        }

        public int getSsrc() {
            return ssrc;
        }

        public void setSsrc(int ssrc) {
            this.ssrc = ssrc;
        }

        public int getViewId() {
            return viewId;
        }

        public void setViewId(int viewId) {
            this.viewId = viewId;
        }

    }

    private static class ContextFactory implements EGLContextFactory {
        /**
         * EGL attribute key that selects the client API version; it is paired with a value in the
         * attribute list below.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            L.w(TAG, "creating OpenGL ES 2.0 context");
            // EGL attribute lists are key/value pairs ended by EGL_NONE; this one asks for version
            // 2, which matches setEGLContextClientVersion(2) in init.
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            // EGL_NO_CONTEXT as the share context means the new context shares no objects with any
            // other context.
            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }
}
