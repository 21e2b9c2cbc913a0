/*
 * Stand-in for the native safe module libdysafemodule that com.zallarix.safemodule.MyTools loads.
 * No safe-module service can be reached here, so it always refuses: I(...) logs the control
 * parameters it was given, reports a failure through the init callback and returns it; the
 * other calls answer that the module is not initialised.
 */
#include <jni.h>
#include <stdio.h>

#define NOT_INITIALISED (-1)

static void call_log(JNIEnv *env, jobject callback, const char *text)
{
    jclass type = (*env)->GetObjectClass(env, callback);
    jmethodID log = (*env)->GetMethodID(env, type, "logCallback", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, callback, log, (*env)->NewStringUTF(env, text));
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_I(JNIEnv *env, jclass cls, jobject context,
        jstring appId, jstring appKey, jstring channelId, jstring gameId, jstring gameKey, jstring userId,
        jstring serverId, jint initCycle, jint requestLoop, jint heartbeatInterval, jint initDelayTime,
        jobject callback, jobject parms)
{
    char text[96];
    jclass parmType = (*env)->GetObjectClass(env, parms);
    jmethodID size = (*env)->GetMethodID(env, parmType, "size", "()I");
    jmethodID parmId = (*env)->GetMethodID(env, parmType, "getParmID", "(I)I");
    jmethodID parmSet = (*env)->GetMethodID(env, parmType, "getParmSet", "(I)Z");
    jint count = (*env)->CallIntMethod(env, parms, size);
    for (jint i = 0; i < count; i++) {
        snprintf(text, sizeof text, "parm %d=%s", (int) (*env)->CallIntMethod(env, parms, parmId, i),
                 (*env)->CallBooleanMethod(env, parms, parmSet, i) ? "true" : "false");
        call_log(env, callback, text);
    }

    jclass type = (*env)->GetObjectClass(env, callback);
    jmethodID init = (*env)->GetMethodID(env, type, "initCallback", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, callback, init, (jint) NOT_INITIALISED,
                           (*env)->NewStringUTF(env, "init refused: no safe module service here"));
    return NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_U(JNIEnv *env, jclass cls, jstring userId)
{
    return NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_V(JNIEnv *env, jclass cls)
{
    return NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_C(JNIEnv *env, jclass cls, jint cmdId)
{
    return NOT_INITIALISED;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_G(JNIEnv *env, jclass cls)
{
    return NOT_INITIALISED;
}
