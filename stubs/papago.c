/*
 * Stand-in for the native map engine (libpapago.so), which can't be had. It implements every
 * native method of com.pelnevan.M7.PapagoJNI: each call is written to android.util.Log under the
 * tag "PapagoEngine" with its arguments (updateMap aside), and updateMap fills the frame with one
 * colour that tells the last location pattern: grey for 0, amber for 'V', green for 'A'.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <sys/stat.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_pelnevan_M7_PapagoJNI_##name

static int fail_code = 0;
static int last_pattern = 0;

static void log_call(JNIEnv *env, const char *fmt, ...)
{
	char msg[512];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "PapagoEngine"), (*env)->NewStringUTF(env, msg));
}

/* Copies a Java string into buf; null becomes "(null)". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "(null)";
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

static int static_int(JNIEnv *env, jclass cls, const char *name)
{
	return (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, name, "I"));
}

JNI(jboolean, jniInit)(JNIEnv *env, jclass cls, jstring data_path, jstring file_name)
{
	char path[512], name[256];
	struct stat st;
	text(env, data_path, path, sizeof path);
	fail_code = (data_path != NULL && stat(path, &st) == 0 && S_ISDIR(st.st_mode)) ? 0 : 1;
	last_pattern = 0;
	log_call(env, "jniInit %s %s -> %d", path, text(env, file_name, name, sizeof name), fail_code == 0);
	return fail_code == 0;
}

JNI(jint, getJniInitFailCode)(JNIEnv *env, jclass cls)
{
	log_call(env, "getJniInitFailCode -> %d", fail_code);
	return fail_code;
}

JNI(void, jniGetImei)(JNIEnv *env, jclass cls, jstring imei)
{
	char buf[64];
	log_call(env, "jniGetImei %s", text(env, imei, buf, sizeof buf));
}

JNI(void, jniExit)(JNIEnv *env, jclass cls)
{
	log_call(env, "jniExit");
}

JNI(void, updateBatteryStatus)(JNIEnv *env, jclass cls, jint level)
{
	log_call(env, "updateBatteryStatus %d", level);
}

JNI(void, setMouseMove)(JNIEnv *env, jclass cls, jint key, jint x, jint y, jint id)
{
	log_call(env, "setMouseMove %d %d %d %d", key, x, y, id);
}

JNI(void, setMouseMessage)(JNIEnv *env, jclass cls, jint action, jint x, jint y)
{
	log_call(env, "setMouseMessage %d %d %d", action, x, y);
}

JNI(void, jniUpdateLayout)(JNIEnv *env, jclass cls)
{
	log_call(env, "jniUpdateLayout %dx%d", static_int(env, cls, "width"), static_int(env, cls, "height"));
}

JNI(void, commandxPaPaGO)(JNIEnv *env, jclass cls, jint command, jstring param, jint arg1, jint arg2)
{
	char buf[256];
	log_call(env, "commandxPaPaGO %d %s %d %d", command, text(env, param, buf, sizeof buf), arg1, arg2);
}

JNI(void, cbDownloadTMCFileHandler)(JNIEnv *env, jclass cls, jint result)
{
	log_call(env, "cbDownloadTMCFileHandler %d", result);
}

JNI(void, cbSysDialogOK)(JNIEnv *env, jclass cls)
{
	log_call(env, "cbSysDialogOK");
}

JNI(void, cbSysDialogCancel)(JNIEnv *env, jclass cls)
{
	log_call(env, "cbSysDialogCancel");
}

JNI(void, cbEditInput)(JNIEnv *env, jclass cls, jstring input)
{
	char buf[256];
	log_call(env, "cbEditInput %s", text(env, input, buf, sizeof buf));
}

JNI(void, updateLocationInfo)(JNIEnv *env, jclass cls, jint pattern)
{
	last_pattern = pattern;
	log_call(env, "updateLocationInfo %d lat=%d lon=%d speed=%d angle=%d", pattern,
		static_int(env, cls, "latitude"), static_int(env, cls, "longitude"),
		static_int(env, cls, "speedkm"), static_int(env, cls, "angle"));
}

JNI(void, updateGpsSatellite)(JNIEnv *env, jclass cls, jint n, jint prn, jint snr, jint elevation, jint azimuth, jint active)
{
	log_call(env, "updateGpsSatellite %d %d %d %d %d %d", n, prn, snr, elevation, azimuth, active);
}

JNI(void, updateMap)(JNIEnv *env, jclass cls)
{
	/* ARGB_8888 pixels lie in memory as R, G, B, A */
	static const unsigned char grey[4] = { 0x80, 0x80, 0x80, 0xFF };
	static const unsigned char amber[4] = { 0xFF, 0xBF, 0x00, 0xFF };
	static const unsigned char green[4] = { 0x00, 0xC0, 0x00, 0xFF };
	const unsigned char *rgba = last_pattern == 'A' ? green : last_pattern == 'V' ? amber : grey;
	jobject buffer = (*env)->GetStaticObjectField(env, cls,
		(*env)->GetStaticFieldID(env, cls, "bmp_buffer", "Ljava/nio/ByteBuffer;"));
	unsigned char *pixels = (*env)->GetDirectBufferAddress(env, buffer);
	jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
	for (jlong k = 0; k < size; k++)
		pixels[k] = rgba[k & 3];
}
