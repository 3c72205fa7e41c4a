/* Stand-in for Android's native EGL10 and GL10, which the JVM lacks: what initEGL() calls, on Mesa. */
#include <jni.h>
#include <EGL/egl.h>
#include <EGL/eglext.h>
#include <GLES/gl.h>

#define F(c, r, n, ...) JNIEXPORT r JNICALL Java_com_google_android_gles_1jni_##c##Impl_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define EGL(...) F(EGL, __VA_ARGS__)
#define GL(...) F(GL, void, __VA_ARGS__)
#define H(x, f) (void *)(*e)->GetLongField(e, x, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, x), f, "J"))
#define D H(d, "mEGLDisplay")
#define C H(c, "mEGLConfig")
#define A(a) (a ? (*e)->GetIntArrayElements(e, a, 0) : 0)
#define R(a, p) (*e)->ReleaseIntArrayElements(e, a, p, 0)

jint Agent_OnLoad() { return 0; }
EGL(void, _1nativeClassInit) {}
GL(_1nativeClassInit) {}
EGL(jlong, _1eglGetDisplay, jobject d) { return (jlong)eglGetPlatformDisplay(EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, 0); }
EGL(jlong, _1eglCreateContext, jobject d, jobject c, jobject s, jintArray a) { return (jlong)eglCreateContext(D, C, H(s, "mEGLContext"), A(a)); }
EGL(jlong, _1eglCreatePbufferSurface, jobject d, jobject c, jintArray a) { return (jlong)eglCreatePbufferSurface(D, C, A(a)); }
EGL(jboolean, eglMakeCurrent, jobject d, jobject w, jobject r, jobject c) { return eglMakeCurrent(D, H(w, "mEGLSurface"), H(r, "mEGLSurface"), H(c, "mEGLContext")); }
EGL(jint, eglGetError) { return eglGetError(); }

EGL(jboolean, eglInitialize, jobject d, jintArray v) {
    jint *m = A(v), r = eglInitialize(D, m, m + 1);
    R(v, m);
    return r;
}

EGL(jboolean, eglChooseConfig, jobject d, jintArray s, jobjectArray cs, jint size, jintArray num) {
    EGLConfig c[size + 1];
    jint *n = A(num), r = eglChooseConfig(D, A(s), c, size, n);
    jclass k = (*e)->FindClass(e, "com/google/android/gles_jni/EGLConfigImpl");
    for (int i = 0; i < *n; i++)
        (*e)->SetObjectArrayElement(e, cs, i, (*e)->NewObject(e, k, (*e)->GetMethodID(e, k, "<init>", "(J)V"), (jlong)c[i]));
    R(num, n);
    return r;
}

GL(glClearColor, jfloat r, jfloat g, jfloat b, jfloat a) { glClearColor(r, g, b, a); }
GL(glEnable, jint c) { glEnable(c); }
GL(glDisable, jint c) { glDisable(c); }

GL(glGenTextures, jint n, jintArray a, jint offset) {
    jint *t = A(a);
    glGenTextures(n, (GLuint *)t + offset);
    R(a, t);
}
