/*
 * Sets up an offscreen OpenGL ES context and hands two GL texture names to a native library that
 * does camera image distortion. initEGL creates an EGL pbuffer surface and context, makes them
 * current on the calling thread, generates two texture names into the shared textures array and
 * passes that array to native Init. The left and right distort methods then pass texture 0 or 1
 * with a Bitmap to native code, so initEGL must run first.
 */
package com.MeldaFen.Distortion;

import android.graphics.Bitmap;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

// class to make call to native opengl code
public class DistortionJNI
{
    static {
        // Loads the native library when the class is first used; the native methods below resolve
        // against it.
        System.loadLibrary("MeldaFenDistortion");
    }

    private native void Init(int[] textures);
    private native void DistortCameraLeft(int texture, Bitmap inout);
    private native void DistortCameraRight(int texture, Bitmap inout);

    private EGL10 mEgl;
    private GL10 mGL;
    private int[] version = new int[2];
    private EGLConfig[] configs = new EGLConfig[1];
    private int[] num_config = new int[1];
    /**
     * Asks for a pbuffer-capable config with 8 bits per red, green, blue and alpha channel, ended
     * by EGL_NONE.
     */
    private int[] configSpec = new int[]{EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_NONE};
    /**
     * The offscreen surface is 2400 pixels wide and 2920 tall.
     */
    private int[] attribListPbuffer = new int[]{EGL10.EGL_WIDTH, 2400, EGL10.EGL_HEIGHT, 2920, EGL10.EGL_NONE};
    /**
     * These values hold only until glGenTextures in initEGL overwrites them.
     */
    private int[] textures = new int[]{0, 1};

    public void DistortCameraLeft(Bitmap inout)
    {
        DistortCameraLeft(textures[0], inout);
    }

    public void DistortCameraRight(Bitmap inout)
    {
        DistortCameraRight(textures[1], inout);
    }

    public void initEGL()
    {
        mEgl = (EGL10)EGLContext.getEGL();
        EGLDisplay mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        mEgl.eglInitialize(mEglDisplay, version);
        mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, num_config);

        EGLConfig mEglConfig = configs[0];

        EGLContext mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
        if (mEglContext == EGL10.EGL_NO_CONTEXT)
        {
            throw new RuntimeException("no CONTEXT");
        }

        int ec;
        EGLSurface mEglPBSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig, attribListPbuffer);

        if (mEglPBSurface == EGL10.EGL_NO_SURFACE)
        {
            // Logs the error only for six listed codes, then throws whatever the code is.
            ec = mEgl.eglGetError();
            if (ec == EGL10.EGL_BAD_DISPLAY)
                Log.d("ERROR:", "EGL_BAD_DISPLAY");
            if (ec == EGL10.EGL_NOT_INITIALIZED)
                Log.d("ERROR:", "EGL_NOT_INITIALIZED");
            if (ec == EGL10.EGL_BAD_CONFIG)
                Log.d("ERROR:", "EGL_BAD_CONFIG");
            if (ec == EGL10.EGL_BAD_ATTRIBUTE)
                Log.d("ERROR:", "EGL_BAD_ATTRIBUTE");
            if (ec == EGL10.EGL_BAD_ALLOC)
                Log.d("ERROR:", "EGL_BAD_ALLOC");
            if (ec == EGL10.EGL_BAD_MATCH)
                Log.d("ERROR:", "EGL_BAD_MATCH");
            throw new RuntimeException("no PBUFFER");
        }

        // Binds the pbuffer as both draw and read surface on the current thread.
        if (!mEgl.eglMakeCurrent(mEglDisplay, mEglPBSurface, mEglPBSurface, mEglContext))
        {
            ec = mEgl.eglGetError();
            throw new RuntimeException("bind failed ECODE:" + ec);
        }

        mGL = (GL10) mEglContext.getGL();

        mGL.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        mGL.glEnable(GL10.GL_TEXTURE_2D);

        // Writes both generated names into textures in place, so native Init receives them.
        mGL.glGenTextures(2, textures, 0);
        mGL.glDisable(GL10.GL_TEXTURE_2D);

        Init(textures);
    }
}
