/*
 * Stand-in for the SDK's native core libSelroLixCore.so (the vendor's localization engine, which
 * cannot be had). It implements the native methods of com.selrolix.SelroLixCore so the SDK runs:
 * a parameter table, a request key derived from the install's data directory, and nothing of
 * the engine itself (no maps, calibration, localization or routing results).
 * It never reports itself activated and accepts no activation key, so the SDK's licence check
 * refuses every job that needs it (SelroLixError 18).
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define FN(name) Java_com_selrolix_SelroLixCore_##name

static char data_dir[1024];
static jint parameters[256];

JNIEXPORT void JNICALL FN(jniInit)(JNIEnv *env, jclass cls, jobject context, jstring dir)
{
    const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
    strncpy(data_dir, s, sizeof(data_dir) - 1);
    (*env)->ReleaseStringUTFChars(env, dir, s);
    memset(parameters, 0, sizeof(parameters));
}

/* never activated */
JNIEXPORT jint JNICALL FN(jniCheckActivation)(JNIEnv *env, jclass cls) { return 0; }

/* no activation key is accepted */
JNIEXPORT jint JNICALL FN(jniSetActivationKey)(JNIEnv *env, jclass cls, jbyteArray key) { return -1; }

/* 16 bytes: two FNV-1a 64-bit hashes of the data directory, which is unique per install */
JNIEXPORT jbyteArray JNICALL FN(jniGetRequestKey)(JNIEnv *env, jclass cls)
{
    jbyte key[16];
    uint64_t h = 1469598103934665603ULL;
    int i;
    for (i = 0; i < 16; i++) {
        const char *p;
        if (i % 8 == 0)
            for (p = data_dir; *p; p++) { h ^= (unsigned char) *p; h *= 1099511628211ULL; h ^= (uint64_t) i; }
        key[i] = (jbyte) (h >> (8 * (i % 8)));
    }
    jbyteArray result = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, result, 0, 16, key);
    return result;
}

/* calibration state is not checked by the stand-in: 0 = no calibration required */
JNIEXPORT jint JNICALL FN(jniCheckCalibration)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT void JNICALL FN(jniSetCoreListener)(JNIEnv *env, jclass cls, jobject listener) {}
JNIEXPORT jint JNICALL FN(jniGetTileVersion)(JNIEnv *env, jclass cls, jstring tile) { return 0; }
JNIEXPORT void JNICALL FN(jniSetTile)(JNIEnv *env, jclass cls, jstring path, jint tx, jint ty, jint version) {}
JNIEXPORT jboolean JNICALL FN(jniComputeCalibration)(JNIEnv *env, jclass cls, jint dt, jdouble lat, jdouble lon, jbyteArray footprint) { return JNI_FALSE; }
JNIEXPORT void JNICALL FN(jniStartOutdoorLocalization)(JNIEnv *env, jclass cls, jobject l) {}
JNIEXPORT void JNICALL FN(jniStopOutdoorLocalization)(JNIEnv *env, jclass cls) {}
JNIEXPORT jboolean JNICALL FN(jniComputeIndoorPositions)(JNIEnv *env, jclass cls, jobject result) { return JNI_FALSE; }
JNIEXPORT void JNICALL FN(jniStartIndoorLocalization)(JNIEnv *env, jclass cls, jobject l, jint mode) {}
JNIEXPORT void JNICALL FN(jniStopIndoorLocalization)(JNIEnv *env, jclass cls) {}
JNIEXPORT jboolean JNICALL FN(jniSetDestination)(JNIEnv *env, jclass cls, jint floor, jfloat x, jfloat y, jbyteArray path) { return JNI_FALSE; }
JNIEXPORT void JNICALL FN(jniFindRoute)(JNIEnv *env, jclass cls, jobject result, jstring attribs, jint f0, jfloat sx, jfloat sy, jint f1, jfloat dx, jfloat dy, jbyteArray options) {}
JNIEXPORT void JNICALL FN(jniFindRoutes)(JNIEnv *env, jclass cls, jobject result, jstring attribs, jint f0, jfloat px, jfloat py, jintArray f1, jfloatArray dx, jfloatArray dy, jbyteArray options) {}
JNIEXPORT void JNICALL FN(jniGetGuidanceRoute)(JNIEnv *env, jclass cls, jobject result) {}
JNIEXPORT void JNICALL FN(jniCancelDestination)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL FN(jniUpdateGuidance)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL FN(jniSetMap)(JNIEnv *env, jclass cls, jstring path) {}
JNIEXPORT void JNICALL FN(jniReloadConfiguration)(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL FN(jniGetConfigurationVersion)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL FN(jniGetParameter)(JNIEnv *env, jclass cls, jshort id) { return parameters[id & 0xff]; }
JNIEXPORT jboolean JNICALL FN(jniSetParameter)(JNIEnv *env, jclass cls, jshort id, jint value)
{
    parameters[id & 0xff] = value;
    return JNI_TRUE;
}
JNIEXPORT void JNICALL FN(jniSetConfigParameter)(JNIEnv *env, jclass cls, jint id, jstring value) {}

/* the map format belongs to the vendor's engine: no map file can be loaded */
JNIEXPORT void JNICALL FN(jniLoadBuilding)(JNIEnv *env, jclass cls, jobject loader, jstring path)
{
    jclass e = (*env)->FindClass(env, "java/lang/RuntimeException");
    (*env)->ThrowNew(env, e, "map files cannot be read by the native core stand-in");
}

JNIEXPORT jstring JNICALL FN(jniGetBuildName)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT jint JNICALL FN(jniGetBuildNumber)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT void JNICALL FN(jniSwitchFloor)(JNIEnv *env, jclass cls, jint floor) {}
JNIEXPORT void JNICALL FN(jniResetMessage)(JNIEnv *env, jclass cls, jint id) {}
JNIEXPORT void JNICALL FN(jniWriteNMEA)(JNIEnv *env, jclass cls, jint dt, jstring nmea) {}
JNIEXPORT void JNICALL FN(jniWriteLocation)(JNIEnv *env, jclass cls, jint type, jint dt, jdouble lat, jdouble lon, jfloat alt, jfloat acc, jfloat speed, jfloat bearing) {}
JNIEXPORT void JNICALL FN(jniWriteRadioSensorData)(JNIEnv *env, jclass cls, jint type, jint dt, jbyteArray buffer) {}
JNIEXPORT void JNICALL FN(jniWriteVirtualSensorData)(JNIEnv *env, jclass cls, jint type, jint dt, jint value) {}
JNIEXPORT void JNICALL FN(jniWriteEnvironmentalSensorData)(JNIEnv *env, jclass cls, jint type, jint dt, jfloat value) {}
JNIEXPORT void JNICALL FN(jniWriteInertialSensorData)(JNIEnv *env, jclass cls, jint type, jint dt, jfloat x, jfloat y, jfloat z) {}
JNIEXPORT void JNICALL FN(jniWriteAttitude)(JNIEnv *env, jclass cls, jint dt, jint dt0, jfloat x, jfloat y, jfloat z, jfloat w) {}

/* no attitude is estimated: the arrays stay as given and the time is 0 */
JNIEXPORT jfloat JNICALL FN(jniReadAttitude)(JNIEnv *env, jclass cls, jfloatArray pos, jfloatArray direction) { return 0; }
JNIEXPORT jfloat JNICALL FN(jniReadDirectionOfTravel)(JNIEnv *env, jclass cls, jfloatArray direction) { return 0; }
JNIEXPORT void JNICALL FN(jniWritePose)(JNIEnv *env, jclass cls, jint type, jint dt, jint extent, jfloatArray buffer) {}
JNIEXPORT void JNICALL FN(jniWritePosition)(JNIEnv *env, jclass cls, jint type, jint dt, jfloat x, jfloat y, jfloat acc) {}

JNIEXPORT void JNICALL FN(jniDispose)(JNIEnv *env, jclass cls)
{
    data_dir[0] = 0;
    memset(parameters, 0, sizeof(parameters));
}
