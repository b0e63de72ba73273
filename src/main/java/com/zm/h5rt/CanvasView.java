/*
 * Hosts the OpenGL ES 2.0 surface the native runtime draws on, and forwards Android input and
 * lifecycle events to it. setGameInfo stores the URL, icon paths and name in static fields, and
 * onSizeChanged passes the view size to the renderer. When the GL thread creates the surface,
 * onSurfaceCreated hands all of these to nativeInit, so setGameInfo has to be called before the
 * surface exists. Key, touch, pause and resume calls into native code are wrapped in queueEvent,
 * so they run on the GL thread, where nativeRender runs for every frame.
 */
package com.zm.h5rt;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class CanvasView extends GLSurfaceView {
    /**
     * These are static, so they are shared by all instances. setGameInfo writes them and
     * onSurfaceCreated reads them on the GL thread.
     */
    private static String mURL = "";
    private static String zmiconpath = "";
    private static String cpiconpath = "";
    private static String gameName = "";
    private static String TAG = "h5rt";
    private CanvasRenderer mRender;

    private static class ContextFactory implements EGLContextFactory {
        /**
         * EGL attribute key that selects the client API version. EGL10 has no constant for it, and
         * paired with 2 below it asks for an ES 2.0 context.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 12440;

        private ContextFactory() {
        }

        public EGLContext createContext(EGL10 pEgl,
                                        EGLDisplay pDisplay, EGLConfig pConfig) {
            Log.w(CanvasView.TAG, "creating OpenGL ES 2.0 context");
            // Pending EGL errors are drained and logged first, so the check after creation reports
            // only what eglCreateContext raised.
            CanvasView.checkEglError("Before eglCreateContext", pEgl);
            EGLContext context = pEgl.eglCreateContext(pDisplay, pConfig,
                    EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, 2,
                            EGL10.EGL_NONE});
            CanvasView.checkEglError("After eglCreateContext", pEgl);
            return context;
        }

        public void destroyContext(EGL10 pEgl,
                                   EGLDisplay pDisplay, EGLContext pContext) {
            pEgl.eglDestroyContext(pDisplay, pContext);
        }
    }

    private static class ConfigChooser implements EGLConfigChooser {
        /**
         * Bit for EGL_RENDERABLE_TYPE that limits matches to configs usable with OpenGL ES 2.0.
         */
        private static int EGL_OPENGL_ES2_BIT = 4;
        /**
         * eglChooseConfig treats these sizes as minimums (4 bits per colour). The exact sizes
         * wanted are filtered afterwards in chooseConfig.
         */
        private static int[] s_configAttribs2 = new int[]{EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        protected int mAlphaSize;
        protected int mBlueSize;
        protected int mDepthSize;
        protected int mGreenSize;
        /**
         * One-element out buffer reused by every findConfigAttrib call; its value must be read
         * before the next query overwrites it.
         */
        private int[] mValue;
        protected int mRedSize;
        protected int mStencilSize;

        public ConfigChooser(int pRedSize, int pGreenSize, int pBlueSize,
                             int pAlphaSize, int pDepthSize, int pStencilSize) {
            this.mValue = new int[1];
            this.mRedSize = pRedSize;
            this.mGreenSize = pGreenSize;
            this.mBlueSize = pBlueSize;
            this.mAlphaSize = pAlphaSize;
            this.mDepthSize = pDepthSize;
            this.mStencilSize = pStencilSize;
        }

        /**
         * Two passes: the first call, with a null array, only counts the matches, and the second
         * fills an array of exactly that size.
         */
        public EGLConfig chooseConfig(EGL10 pEgl, EGLDisplay pDisplay) {
            int[] num_config = new int[1];
            pEgl.eglChooseConfig(pDisplay, s_configAttribs2, null, 0,
                    num_config);
            int numConfigs = num_config[0];
            // With no ES 2.0 config at the minimum sizes, this throws instead of returning null.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[numConfigs];
            pEgl.eglChooseConfig(pDisplay, s_configAttribs2,
                    configs, numConfigs, num_config);
            return chooseConfig(pEgl, pDisplay, configs);
        }

        /**
         * Returns the first config whose depth and stencil are at least the requested values and
         * whose red, green, blue and alpha sizes are exactly equal to them, or null if none
         * qualifies. For example, a request for 5,6,5,0 with stencil 8 skips an RGBA8888 config
         * even if it has a stencil buffer.
         */
        public EGLConfig chooseConfig(EGL10 pEgl, EGLDisplay pDisplay,
                                      EGLConfig[] pConfigs) {
            for (EGLConfig config : pConfigs) {
                int depth = this.findConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_DEPTH_SIZE, 0);
                int stencil = this.findConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_STENCIL_SIZE, 0);
                if (depth >= this.mDepthSize && stencil >= this.mStencilSize) {
                    int red = this.findConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_RED_SIZE, 0);
                    int green = this.findConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_GREEN_SIZE, 0);
                    int blue = this.findConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_BLUE_SIZE, 0);
                    int alpha = this.findConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if (red == this.mRedSize && green == this.mGreenSize && blue == this.mBlueSize && alpha == this.mAlphaSize) {
                        return config;
                    }
                }
            }

            return null;
        }

        private int findConfigAttrib(EGL10 pEgl, EGLDisplay pDisplay, EGLConfig pConfig, int pAttribute, int pDefaultValue) {
            // If the attribute query fails, the default is returned; every caller passes 0, which
            // counts as zero bits.
            return pEgl.eglGetConfigAttrib(pDisplay, pConfig, pAttribute, this.mValue) ? this.mValue[0] : pDefaultValue;
        }
    }

    private static class CanvasRenderer implements Renderer {
        private boolean mNativeInitCompleted;
        private int mScreenHeight;
        private int mScreenWidth;

        public CanvasRenderer() {
            this.mNativeInitCompleted = false;
            this.mScreenWidth = 0;
            this.mScreenHeight = 0;
        }

        public void onDrawFrame(GL10 pGL) {
            CanvasJNI.nativeRender();
        }

        public void onSurfaceChanged(GL10 pGL, int pWidth, int pHeight) {
            Log.d(CanvasView.TAG, "onSurfaceChanged width=" + pWidth + "height=" + pHeight);
            CanvasJNI.nativeSurfaceChanged(pWidth, pHeight);
        }

        /**
         * Runs on the GL thread each time the surface is created. If onSizeChanged has not stored
         * a size yet, nativeInit receives 0 x 0.
         */
        public void onSurfaceCreated(GL10 pGL, EGLConfig pConfig) {
            Log.d(CanvasView.TAG, "mScreenWidth=" + this.mScreenWidth + "mScreenHeight=" + this.mScreenHeight);
            CanvasJNI.nativeInit(this.mScreenWidth, this.mScreenHeight, CanvasView.mURL, CanvasView.zmiconpath, CanvasView.cpiconpath, CanvasView.gameName);
            this.mNativeInitCompleted = true;
        }

        /**
         * Called from onSizeChanged; the values are consumed only by the next onSurfaceCreated.
         */
        public void setScreenWidthAndHeight(int pSurfaceWidth, int pSurfaceHeight) {
            this.mScreenWidth = pSurfaceWidth;
            this.mScreenHeight = pSurfaceHeight;
        }
    }

    public CanvasView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        init(translucent, depth, stencil);
    }

    /**
     * Defaults: an opaque surface, no depth buffer and an 8-bit stencil.
     */
    public CanvasView(Context context) {
        super(context);
        init(false, 0, 8);
    }

    private void init(boolean translucent, int depth, int stencil) {
        // The holder's format is set before setRenderer, so the surface is created with an alpha
        // channel.
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        // Because a custom context factory is installed below, the ES 2.0 request in
        // ContextFactory's attribute list is what decides the context version.
        this.setEGLContextClientVersion(2);
        this.setFocusableInTouchMode(true);
        this.setEGLContextFactory(new ContextFactory());
        EGLConfigChooser chooser;
        // A translucent surface needs RGBA8888 and an opaque one RGB565 with no alpha. Since
        // chooseConfig matches colour sizes exactly, the device must offer these exact sizes.
        if (translucent) {
            chooser = new ConfigChooser(8, 8, 8, 8, depth, stencil);
        } else {
            chooser = new ConfigChooser(5, 6, 5, 0, depth, stencil);
        }

        // The chooser and factory must be set before setRenderer; GLSurfaceView throws if they are
        // set after the render thread starts.
        this.setEGLConfigChooser(chooser);
        this.mRender = new CanvasRenderer();
        this.setRenderer(this.mRender);
    }

    public boolean onKeyDown(final int downKeyCode, KeyEvent pKeyEvent) {
        boolean ret;
        // Only MENU and BACK reach native code; every other key gets the default view handling.
        // Key down reports false for these two, while key up below reports true.
        switch (downKeyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeKeyDown(downKeyCode);
                    }
                });
                ret = false;
                break;
            default:
                ret = super.onKeyDown(downKeyCode, pKeyEvent);
        }

        return ret;
    }

    public boolean onKeyUp(final int upKeyCode, KeyEvent pKeyEvent) {
        boolean ret;
        switch (upKeyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeKeyUp(upKeyCode);
                    }
                });
                ret = true;
                break;
            default:
                ret = super.onKeyUp(upKeyCode, pKeyEvent);
        }

        return ret;
    }

    /**
     * super.onPause is not called here, so the GL thread and its context stay alive. Switching to
     * RENDERMODE_WHEN_DIRTY stops the continuous nativeRender calls instead.
     */
    public void onPause() {
        this.queueEvent(new Runnable() {
            public void run() {
                CanvasJNI.nativeOnPause();
            }
        });
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.setKeepScreenOn(false);
    }

    /**
     * super.onResume runs first to restart the GL thread. Then continuous rendering is turned back
     * on and nativeOnResume is queued to run on that thread.
     */
    public void onResume() {
        super.onResume();
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
        this.queueEvent(new Runnable() {
            public void run() {
                CanvasJNI.nativeOnResume();
            }
        });
        this.setKeepScreenOn(true);
    }

    protected void onSizeChanged(int pNewSurfaceWidth, int pNewSurfaceHeight, int pOldSurfaceWidth, int pOldSurfaceHeight) {
        // Skipped in the layout editor preview.
        if (!this.isInEditMode()) {
            Log.d(TAG, "pNewSurfaceWidth=" + pNewSurfaceWidth + "pNewSurfaceHeight=" + pNewSurfaceHeight);
            this.mRender.setScreenWidthAndHeight(pNewSurfaceWidth, pNewSurfaceHeight);
        }

    }

    /**
     * All pointer data is copied into arrays before anything is queued. The MotionEvent may be
     * reused after this method returns, while the runnables run later on the GL thread.
     */
    public boolean onTouchEvent(MotionEvent pMotionEvent) {
        int pointerNumber = pMotionEvent.getPointerCount();
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];

        for (int x = 0; x < pointerNumber; ++x) {
            ids[x] = pMotionEvent.getPointerId(x);
            xs[x] = pMotionEvent.getX(x);
            ys[x] = pMotionEvent.getY(x);
        }

        // ACTION_MASK strips the pointer index bits, leaving only the action code.
        switch (pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // For DOWN and UP, the single remaining pointer is at index 0.
                final int idDown = pMotionEvent.getPointerId(0);
                final float xDown = xs[0];
                final float yDown = ys[0];
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeTouchesBegin(idDown, xDown, yDown);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                final int idUp = pMotionEvent.getPointerId(0);
                final float xUp = xs[0];
                final float yUp = ys[0];
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeTouchesEnd(idUp, xUp, yUp);
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeTouchesMove(ids, xs, ys);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeTouchesCancel(ids, xs, ys);
                    }
                });
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pointer index sits above ACTION_POINTER_INDEX_SHIFT. For example, action
                // 0x0105 is POINTER_DOWN (5) after masking, and shifting right by 8 gives index 1.
                int indexPointerDown = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int idPointerDown = pMotionEvent.getPointerId(indexPointerDown);
                final float xPointerDown = pMotionEvent.getX(indexPointerDown);
                final float yPointerDown = pMotionEvent.getY(indexPointerDown);
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeTouchesBegin(idPointerDown, xPointerDown, yPointerDown);
                    }
                });
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int indexPointerUp = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int idPointerUp = pMotionEvent.getPointerId(indexPointerUp);
                final float xPointerUp = pMotionEvent.getX(indexPointerUp);
                final float yPointerUp = pMotionEvent.getY(indexPointerUp);
                this.queueEvent(new Runnable() {
                    public void run() {
                        CanvasJNI.nativeTouchesEnd(idPointerUp, xPointerUp, yPointerUp);
                    }
                });
        }

        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private static void checkEglError(String pPrompt, EGL10 pEgl) {

        int error;
        // Each eglGetError call returns the current error and resets it, so the loop stops at
        // EGL_SUCCESS; each error is logged in hex.
        while ((error = pEgl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", pPrompt, error));
        }

    }

    /**
     * The values go into static fields that nativeInit reads when the surface is created, so a
     * call made after that only takes effect on the next surface creation.
     */
    public void setGameInfo(String url, String zmicon, String cpicon, String name) {
        zmiconpath = zmicon;
        gameName = name;
        mURL = url;
        cpiconpath = cpicon;
    }
}
