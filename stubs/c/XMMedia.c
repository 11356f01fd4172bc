/* Stand-in for the native media library libXMMedia (FFmpeg-based codec of com.jalvivia.sdk's
 * FFmpegNative and FFmpegMPNative). There is no codec: nothing is decoded, encoded or recorded
 * (null results, -1 for the MP4 writer), and the SDK check does not pass (0). */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_jalvivia_sdk_FFmpegNative_decode711a(JNIEnv *e, jclass c, jbyteArray d, jint n) { return NULL; }
JNIEXPORT jint JNICALL Java_com_jalvivia_sdk_FFmpegNative_checkSDK(JNIEnv *e, jclass c, jbyteArray d, jint n) { return 0; }
JNIEXPORT jint JNICALL Java_com_jalvivia_sdk_FFmpegNative_ffmpeginit(JNIEnv *e, jclass c, jint w, jint h, jint r) { return 0; }
JNIEXPORT jbyteArray JNICALL Java_com_jalvivia_sdk_FFmpegNative_encodePCM(JNIEnv *e, jclass c, jbyteArray d, jint n) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_com_jalvivia_sdk_FFmpegNative_decodevideo(JNIEnv *e, jclass c, jbyteArray d, jint n, jint m, jintArray s) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_com_jalvivia_sdk_FFmpegNative_YUVtoRGB(JNIEnv *e, jclass c, jbyteArray d, jint w, jint h) { return NULL; }
JNIEXPORT jint JNICALL Java_com_jalvivia_sdk_FFmpegMPNative_openMP4File(JNIEnv *e, jclass c, jstring f, jint w, jint h, jint b) { return -1; }
JNIEXPORT jint JNICALL Java_com_jalvivia_sdk_FFmpegMPNative_writeMP4Video(JNIEnv *e, jclass c, jbyteArray d, jint n) { return -1; }
JNIEXPORT jint JNICALL Java_com_jalvivia_sdk_FFmpegMPNative_closeMP4File(JNIEnv *e, jclass c) { return 0; }
