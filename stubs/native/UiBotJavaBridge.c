/*
 * Stand-in for UiBot's native bridge (UiBotJavaBridge_x64.dll), which can't be had here.
 * run() loads the implementation folder named by UIBOT_IMPL_PATH, then hands each line of
 * standard input to OnMessageProxy and prints each answer as one line on standard output.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_zalretec_UiBotJavaBridge_run(JNIEnv *env, jobject bridge)
{
    jclass cls = (*env)->GetObjectClass(env, bridge);
    jmethodID versionChanged = (*env)->GetMethodID(env, cls, "OnProductVersionChanged", "(Ljava/lang/String;)V");
    jmethodID messageProxy = (*env)->GetMethodID(env, cls, "OnMessageProxy", "(Ljava/lang/String;[BI)[B");
    const char *implPath = getenv("UIBOT_IMPL_PATH");
    jstring folder = implPath != NULL ? (*env)->NewStringUTF(env, implPath) : NULL;
    char *line = NULL;
    size_t capacity = 0;
    ssize_t length;

    (*env)->CallVoidMethod(env, bridge, versionChanged, folder);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        return;
    }
    while ((length = getline(&line, &capacity, stdin)) != -1) {
        while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r')) {
            length--;
        }
        jbyteArray request = (*env)->NewByteArray(env, (jsize) length);
        (*env)->SetByteArrayRegion(env, request, 0, (jsize) length, (const jbyte *) line);
        jbyteArray answer = (jbyteArray) (*env)->CallObjectMethod(env, bridge, messageProxy, folder, request, (jint) length);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        } else if (answer != NULL) {
            jsize size = (*env)->GetArrayLength(env, answer);
            jbyte *bytes = (*env)->GetByteArrayElements(env, answer, NULL);
            fwrite(bytes, 1, (size_t) size, stdout);
            (*env)->ReleaseByteArrayElements(env, answer, bytes, JNI_ABORT);
            (*env)->DeleteLocalRef(env, answer);
        }
        putchar('\n');
        fflush(stdout);
        (*env)->DeleteLocalRef(env, request);
    }
    free(line);
}

JNIEXPORT void JNICALL Java_com_zalretec_UiBotJavaBridge_javaShutdown(JNIEnv *env, jobject bridge)
{
}
