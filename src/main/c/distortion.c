#include <jni.h>
#include <stdlib.h>
#include <GLES/gl.h>

#define N 32
#define V (2 * N + 2)
#define JNI(n, ...) JNIEXPORT void JNICALL Java_com_MeldaFen_Distortion_DistortionJNI_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define CALL(t, n, s, ...) (*e)->Call##t##Method(e, b, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, b), n, s), ##__VA_ARGS__)
#define COPY(to) CALL(Void, "copyPixels" to "Buffer", "(Ljava/nio/Buffer;)V", (*e)->NewDirectByteBuffer(e, p, n))

// the lens: N strips of vertices (x, y) sampling the frame at (x, y) (2 + r^2) / 4
static GLfloat mesh[N][V][4];

JNI(Init, jintArray textures) {
    for (int j = 0; j < N; j++)
        for (int i = 0; i < V; i++) {
            GLfloat *v = mesh[j][i], x = 2.0f * (i / 2) / N - 1, y = 2.0f * (j + i % 2) / N - 1, f = (2 + x * x + y * y) / 8;
            v[0] = x;
            v[1] = y;
            v[2] = 0.5f + x * f;
            v[3] = 0.5f + y * f;
        }
    glEnable(GL_TEXTURE_2D);
    glEnableClientState(GL_VERTEX_ARRAY);
    glEnableClientState(GL_TEXTURE_COORD_ARRAY);
    glVertexPointer(2, GL_FLOAT, 16, mesh);
    glTexCoordPointer(2, GL_FLOAT, 16, mesh[0][0] + 2);
}

static void Distort(JNIEnv *e, jint texture, jobject b) {
    jint w = CALL(Int, "getWidth", "()I"), h = CALL(Int, "getHeight", "()I"), n = w * h * 4;
    void *p = malloc(n);
    COPY("To");
    glBindTexture(GL_TEXTURE_2D, texture);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
    glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, w, h, 0, GL_RGBA, GL_UNSIGNED_BYTE, p);
    glViewport(0, 0, w, h);
    for (int j = 0; j < N; j++)
        glDrawArrays(GL_TRIANGLE_STRIP, j * V, V);
    glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, p);
    COPY("From");
    free(p);
}

JNI(DistortCameraLeft, jint texture, jobject inout) { Distort(e, texture, inout); }
JNI(DistortCameraRight, jint texture, jobject inout) { Distort(e, texture, inout); }
