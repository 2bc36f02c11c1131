/*
 * STAND-IN for the native side of the Mono (Xamarin.Android) runtime, which can't run here.
 * mono.android.Runtime.register binds each n_ native of a Java peer class here; each call is handed,
 * with its peer and arguments, to the stand-in's managed side, mono.android.Runtime.invoke.
 * Bound shapes: void methods of no argument or of four object arguments.
 */
#include <jni.h>
#include <string.h>

static jclass runtimeClass;
static jmethodID invokeMethod;

static void deliver(JNIEnv *env, jobject self, int n, jobject *args)
{
	jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
	jobjectArray array = (*env)->NewObjectArray(env, n, objectClass, NULL);
	for (int i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, array, i, args[i]);
	(*env)->CallStaticVoidMethod(env, runtimeClass, invokeMethod, self, array);
}

static void call0(JNIEnv *env, jobject self)
{
	deliver(env, self, 0, NULL);
}

static void call4(JNIEnv *env, jobject self, jobject a, jobject b, jobject c, jobject d)
{
	jobject args[] = { a, b, c, d };
	deliver(env, self, 4, args);
}

/* The number of object arguments of a void JNI signature, or -1 for any other signature. */
static int objectArgs(const char *sig)
{
	int n = 0;
	const char *p = sig + 1;
	if (sig[0] != '(')
		return -1;
	for (; *p != '\0' && *p != ')'; p++, n++) {
		const char *start = p;
		while (*p == '[')
			p++;
		if (*p == 'L')
			p = strchr(p, ';');
		else if (p == start)
			return -1; /* a primitive argument */
		if (p == NULL || *p == '\0')
			return -1;
	}
	return strcmp(p, ")V") == 0 ? n : -1;
}

JNIEXPORT jboolean JNICALL Java_mono_android_Runtime_bindNative(JNIEnv *env, jclass runtime, jclass target,
		jstring name, jstring signature)
{
	if (runtimeClass == NULL) {
		runtimeClass = (*env)->NewGlobalRef(env, runtime);
		invokeMethod = (*env)->GetStaticMethodID(env, runtime, "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)V");
	}
	const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
	const char *csig = (*env)->GetStringUTFChars(env, signature, NULL);
	int n = objectArgs(csig);
	JNINativeMethod method = { (char *) cname, (char *) csig, n == 0 ? (void *) call0 : n == 4 ? (void *) call4 : NULL };
	jint rc = method.fnPtr == NULL ? -1 : (*env)->RegisterNatives(env, target, &method, 1);
	(*env)->ReleaseStringUTFChars(env, name, cname);
	(*env)->ReleaseStringUTFChars(env, signature, csig);
	if (rc != 0)
		(*env)->ExceptionClear(env);
	return rc == 0;
}
