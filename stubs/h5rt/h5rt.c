/*
 * STAND-IN for the native canvas runtime libh5rt.so (the engine and renderer that the H5 game
 * runs in). It implements every native method of com.zm.h5rt.CanvasJNI, and each one only prints
 * one line through Java's System.out naming the call and its arguments, so a run or a test can
 * read what reached the runtime. Nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define LINE_MAX_LEN 8192

typedef struct {
    char text[LINE_MAX_LEN];
    size_t len;
} line_t;

static void add(line_t *line, const char *fmt, ...) {
    va_list args;
    if (line->len >= LINE_MAX_LEN - 1) return;
    va_start(args, fmt);
    int n = vsnprintf(line->text + line->len, LINE_MAX_LEN - line->len, fmt, args);
    va_end(args);
    if (n > 0) line->len += (size_t) n;
    if (line->len > LINE_MAX_LEN - 1) line->len = LINE_MAX_LEN - 1;
}

/* An object by its toString(), null as "null". */
static void add_object(JNIEnv *env, line_t *line, jobject obj) {
    if (obj == NULL) {
        add(line, "null");
        return;
    }
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, obj, toString);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    add(line, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static void add_ints(JNIEnv *env, line_t *line, jintArray array) {
    jsize n = (*env)->GetArrayLength(env, array);
    jint *values = (*env)->GetIntArrayElements(env, array, NULL);
    add(line, "[");
    for (jsize i = 0; i < n; i++) add(line, i ? ", %d" : "%d", (int) values[i]);
    add(line, "]");
    (*env)->ReleaseIntArrayElements(env, array, values, JNI_ABORT);
}

static void add_floats(JNIEnv *env, line_t *line, jfloatArray array) {
    jsize n = (*env)->GetArrayLength(env, array);
    jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
    add(line, "[");
    for (jsize i = 0; i < n; i++) add(line, i ? ", %g" : "%g", (double) values[i]);
    add(line, "]");
    (*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
}

/* Prints the line through java.lang.System.out, so a replaced System.out sees it. */
static void print(JNIEnv *env, line_t *line) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, sys, outId);
    jclass ps = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, line->text);
    (*env)->CallVoidMethod(env, out, println, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, ps);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, sys);
}

#define JNI(name) JNIEXPORT void JNICALL Java_com_zm_h5rt_CanvasJNI_##name

JNI(nativeAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong ts) {
    line_t l = {{0}, 0};
    add(&l, "nativeAccelerometer(%g, %g, %g, %lld)", (double) x, (double) y, (double) z, (long long) ts);
    print(env, &l);
}

JNI(nativeGPSLocation)(JNIEnv *env, jclass c, jdouble latitude, jdouble longitude) {
    line_t l = {{0}, 0};
    add(&l, "nativeGPSLocation(%g, %g)", latitude, longitude);
    print(env, &l);
}

JNI(nativeInit)(JNIEnv *env, jclass c, jint w, jint h, jstring url, jstring zmIcon, jstring cpIcon,
                jstring name) {
    line_t l = {{0}, 0};
    add(&l, "nativeInit(%d, %d, ", (int) w, (int) h);
    add_object(env, &l, url);
    add(&l, ", ");
    add_object(env, &l, zmIcon);
    add(&l, ", ");
    add_object(env, &l, cpIcon);
    add(&l, ", ");
    add_object(env, &l, name);
    add(&l, ")");
    print(env, &l);
}

JNI(nativeKeyDown)(JNIEnv *env, jclass c, jint keyCode) {
    line_t l = {{0}, 0};
    add(&l, "nativeKeyDown(%d)", (int) keyCode);
    print(env, &l);
}

JNI(nativeKeyUp)(JNIEnv *env, jclass c, jint keyCode) {
    line_t l = {{0}, 0};
    add(&l, "nativeKeyUp(%d)", (int) keyCode);
    print(env, &l);
}

JNI(nativeOnPause)(JNIEnv *env, jclass c) {
    line_t l = {"nativeOnPause()", 0};
    print(env, &l);
}

JNI(nativeOnResume)(JNIEnv *env, jclass c) {
    line_t l = {"nativeOnResume()", 0};
    print(env, &l);
}

JNI(nativeReload)(JNIEnv *env, jclass c) {
    line_t l = {"nativeReload()", 0};
    print(env, &l);
}

JNI(nativeRender)(JNIEnv *env, jclass c) {
    line_t l = {"nativeRender()", 0};
    print(env, &l);
}

JNI(nativeResponse)(JNIEnv *env, jclass c, jint code, jobject response) {
    line_t l = {{0}, 0};
    add(&l, "nativeResponse(%d, ", (int) code);
    add_object(env, &l, response);
    add(&l, ")");
    print(env, &l);
}

JNI(nativeSetApkPath)(JNIEnv *env, jclass c, jstring apkPath) {
    line_t l = {{0}, 0};
    add(&l, "nativeSetApkPath(");
    add_object(env, &l, apkPath);
    add(&l, ")");
    print(env, &l);
}

JNI(nativeSetContext)(JNIEnv *env, jclass c, jobject context, jobject assetManager) {
    line_t l = {{0}, 0};
    add(&l, "nativeSetContext(");
    add_object(env, &l, context);
    add(&l, ", ");
    add_object(env, &l, assetManager);
    add(&l, ")");
    print(env, &l);
}

JNI(nativeSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) {
    line_t l = {{0}, 0};
    add(&l, "nativeSurfaceChanged(%d, %d)", (int) w, (int) h);
    print(env, &l);
}

JNI(nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    line_t l = {{0}, 0};
    add(&l, "nativeTouchesBegin(%d, %g, %g)", (int) id, (double) x, (double) y);
    print(env, &l);
}

JNI(nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    line_t l = {{0}, 0};
    add(&l, "nativeTouchesEnd(%d, %g, %g)", (int) id, (double) x, (double) y);
    print(env, &l);
}

static void touches(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys) {
    line_t l = {{0}, 0};
    add(&l, "%s(", name);
    add_ints(env, &l, ids);
    add(&l, ", ");
    add_floats(env, &l, xs);
    add(&l, ", ");
    add_floats(env, &l, ys);
    add(&l, ")");
    print(env, &l);
}

JNI(nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    touches(env, "nativeTouchesCancel", ids, xs, ys);
}

JNI(nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    touches(env, "nativeTouchesMove", ids, xs, ys);
}

JNI(nativeUserInputCb)(JNIEnv *env, jclass c, jint callbackId, jstring text) {
    line_t l = {{0}, 0};
    add(&l, "nativeUserInputCb(%d, ", (int) callbackId);
    add_object(env, &l, text);
    add(&l, ")");
    print(env, &l);
}
