/* Stand-in for the app's missing native-lib (its source is not in the project): Params reads the login
 * service's keys from it. These are the keys of the stand-in login service in stubs/server, which checks them. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_it_rcs_restapi_Params_getRunaKeyProd(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "standin-runa-key-prod");
}

JNIEXPORT jstring JNICALL Java_it_rcs_restapi_Params_getRunaKeyStage(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "standin-runa-key-stage");
}
