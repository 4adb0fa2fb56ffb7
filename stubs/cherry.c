/* Stand-in for libcherry, the native library MainActivity loads; its source is not part of
 * this code. init() does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_example_cyplayback_huanqiu_MainActivity_init(JNIEnv *env, jobject thiz)
{
}
