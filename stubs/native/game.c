/*
 * Stand-in for the game's native (C++) library. It holds the native methods the Java side calls;
 * each call is recorded as one line, its name and arguments, appended to the file named by the
 * environment variable GAME_NATIVE_LOG (else written to stderr). getStorePublicKey returns
 * GAME_STORE_PUBLIC_KEY (or ""), getBuildModeJNI 3 (release).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void record(JNIEnv *env, const char *name, jstring a, jstring b, const char *num) {
    const char *path = getenv("GAME_NATIVE_LOG");
    FILE *out = path ? fopen(path, "a") : NULL;
    FILE *f = out ? out : stderr;
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    fprintf(f, "%s", name);
    if (sa) fprintf(f, " %s", sa);
    if (sb) fprintf(f, " %s", sb);
    if (num) fprintf(f, " %s", num);
    fprintf(f, "\n");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    if (out) fclose(out); else fflush(stderr);
}

static const char *num(char *buf, size_t n, const char *fmt, double v) {
    snprintf(buf, n, fmt, v);
    return buf;
}

#define MA(name) Java_jp_cytatix_pocolondungeons_MainActivity_##name

JNIEXPORT void JNICALL MA(SocketIOonConnect)(JNIEnv *env, jclass c) { record(env, "SocketIOonConnect", NULL, NULL, NULL); }
JNIEXPORT void JNICALL MA(SocketIOonClose)(JNIEnv *env, jclass c) { record(env, "SocketIOonClose", NULL, NULL, NULL); }
JNIEXPORT void JNICALL MA(SocketIOonMessage)(JNIEnv *env, jclass c, jstring m) { record(env, "SocketIOonMessage", m, NULL, NULL); }
JNIEXPORT void JNICALL MA(SocketIOonError)(JNIEnv *env, jclass c) { record(env, "SocketIOonError", NULL, NULL, NULL); }
JNIEXPORT void JNICALL MA(SocketIOonEventMessage)(JNIEnv *env, jclass c, jstring e, jstring m) { record(env, "SocketIOonEventMessage", e, m, NULL); }
JNIEXPORT jstring JNICALL MA(getStorePublicKey)(JNIEnv *env, jclass c) {
    const char *key = getenv("GAME_STORE_PUBLIC_KEY");
    record(env, "getStorePublicKey", NULL, NULL, NULL);
    return (*env)->NewStringUTF(env, key ? key : "");
}
JNIEXPORT void JNICALL MA(didUpdateToLocation)(JNIEnv *env, jclass c, jdouble lat, jdouble lon) {
    char buf[80];
    snprintf(buf, sizeof buf, "%f %f", lat, lon);
    record(env, "didUpdateToLocation", NULL, NULL, buf);
}
JNIEXPORT void JNICALL MA(webviewCallCpp)(JNIEnv *env, jclass c, jstring p) { record(env, "webviewCallCpp", p, NULL, NULL); }

JNIEXPORT jint JNICALL Java_jp_cytatix_pocolondungeons_GRUtility_getBuildModeJNI(JNIEnv *env, jclass c) {
    record(env, "getBuildModeJNI", NULL, NULL, NULL);
    return 3;
}

#define SK(name) Java_jp_cytatix_pocolondungeons_lib_GRStoreKit_##name

JNIEXPORT void JNICALL SK(storeResult)(JNIEnv *env, jclass c, jint r) { char b[16]; record(env, "storeResult", NULL, NULL, num(b, sizeof b, "%.0f", r)); }
JNIEXPORT void JNICALL SK(checkUnfinishedPurchaseResult)(JNIEnv *env, jclass c, jint r) { char b[16]; record(env, "checkUnfinishedPurchaseResult", NULL, NULL, num(b, sizeof b, "%.0f", r)); }
JNIEXPORT void JNICALL SK(consumeResult)(JNIEnv *env, jclass c, jint r) { char b[16]; record(env, "consumeResult", NULL, NULL, num(b, sizeof b, "%.0f", r)); }

JNIEXPORT void JNICALL Java_com_ixnovio_platform_cocos2dx_KNPlatformCocos2dxHelper_handleMessageFromJava(JNIEnv *env, jclass c, jstring m) {
    record(env, "handleMessageFromJava", m, NULL, NULL);
}
