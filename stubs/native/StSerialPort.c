/*
 * REPLACEMENT for the handheld's libStSerialPort (the vendor's native library, which can't be had
 * here): every native of com.ralvivan.support.util.SerialPort.NativeFunctions and its V0, each
 * doing the real POSIX work (open, termios, select, read, write, flock, fcntl, errno).
 * Termios.c_cc is handed back as a full array of NCCS bytes.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <string.h>
#include <sys/file.h>
#include <sys/select.h>
#include <termios.h>
#include <unistd.h>

#define V0_CLASS "com/ralvivan/support/util/SerialPort$NativeFunctions$V0"

static __thread int lastErrno;
static jfieldID fIflag, fOflag, fCflag, fLflag, fLine, fCc;
static jfieldID fType, fWhence, fStart, fLen, fPid;
static jfieldID fFd;

/* Keeps errno of a failed call for errno(), before the VM can overwrite it. */
static int kept(int rc)
{
	if (rc < 0)
		lastErrno = errno;
	return rc;
}

static void termiosToC(JNIEnv *env, jobject cfg, struct termios *t)
{
	memset(t, 0, sizeof(*t));
	t->c_iflag = (*env)->GetIntField(env, cfg, fIflag);
	t->c_oflag = (*env)->GetIntField(env, cfg, fOflag);
	t->c_cflag = (*env)->GetIntField(env, cfg, fCflag);
	t->c_lflag = (*env)->GetIntField(env, cfg, fLflag);
	t->c_line = (*env)->GetByteField(env, cfg, fLine);
	jbyteArray cc = (*env)->GetObjectField(env, cfg, fCc);
	if (cc != NULL) {
		jsize n = (*env)->GetArrayLength(env, cc);
		(*env)->GetByteArrayRegion(env, cc, 0, n < NCCS ? n : NCCS, (jbyte *) t->c_cc);
	}
}

static void termiosToJava(JNIEnv *env, const struct termios *t, jobject cfg)
{
	(*env)->SetIntField(env, cfg, fIflag, t->c_iflag);
	(*env)->SetIntField(env, cfg, fOflag, t->c_oflag);
	(*env)->SetIntField(env, cfg, fCflag, t->c_cflag);
	(*env)->SetIntField(env, cfg, fLflag, t->c_lflag);
	(*env)->SetByteField(env, cfg, fLine, t->c_line);
	jbyteArray cc = (*env)->NewByteArray(env, NCCS);
	(*env)->SetByteArrayRegion(env, cc, 0, NCCS, (const jbyte *) t->c_cc);
	(*env)->SetObjectField(env, cfg, fCc, cc);
}

static jint jTcgetattr(JNIEnv *env, jclass c, jint fd, jobject cfg)
{
	struct termios t;
	int rc = kept(tcgetattr(fd, &t));
	if (rc == 0)
		termiosToJava(env, &t, cfg);
	return rc;
}

static jint jTcsetattr(JNIEnv *env, jclass c, jint fd, jint actions, jobject cfg)
{
	struct termios t;
	termiosToC(env, cfg, &t);
	return kept(tcsetattr(fd, actions, &t));
}

static jint jCfmakeraw(JNIEnv *env, jclass c, jobject cfg)
{
	struct termios t;
	termiosToC(env, cfg, &t);
	cfmakeraw(&t);
	termiosToJava(env, &t, cfg);
	return 0;
}

static jint jCfgetispeed(JNIEnv *env, jclass c, jobject cfg)
{
	struct termios t;
	termiosToC(env, cfg, &t);
	return cfgetispeed(&t);
}

static jint jCfgetospeed(JNIEnv *env, jclass c, jobject cfg)
{
	struct termios t;
	termiosToC(env, cfg, &t);
	return cfgetospeed(&t);
}

static jint setSpeed(JNIEnv *env, jobject cfg, jint flag, int (*set)(struct termios *, speed_t))
{
	struct termios t;
	termiosToC(env, cfg, &t);
	int rc = kept(set(&t, flag));
	if (rc == 0)
		termiosToJava(env, &t, cfg);
	return rc;
}

static jint jCfsetispeed(JNIEnv *env, jclass c, jobject cfg, jint flag)
{
	return setSpeed(env, cfg, flag, cfsetispeed);
}

static jint jCfsetospeed(JNIEnv *env, jclass c, jobject cfg, jint flag)
{
	return setSpeed(env, cfg, flag, cfsetospeed);
}

static jint jTcflow(JNIEnv *env, jclass c, jint fd, jint action)
{
	return kept(tcflow(fd, action));
}

static jint jTcflush(JNIEnv *env, jclass c, jint fd, jint queue)
{
	return kept(tcflush(fd, queue));
}

static jint jGetVersion(JNIEnv *env, jclass c)
{
	return 0;
}

static jint jOpen(JNIEnv *env, jclass c, jstring path, jint flags)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = kept(open(p, flags));
	(*env)->ReleaseStringUTFChars(env, path, p);
	return fd;
}

static jint jClose(JNIEnv *env, jclass c, jint fd)
{
	return kept(close(fd));
}

static jint jFlock(JNIEnv *env, jclass c, jint fd, jint operation)
{
	return kept(flock(fd, operation));
}

static jint jFcntlLong(JNIEnv *env, jclass c, jint fd, jint cmd, jlong arg)
{
	return kept(fcntl(fd, cmd, (long) arg));
}

static jint jFcntlFlock(JNIEnv *env, jclass c, jint fd, jint cmd, jobject arg)
{
	struct flock l;
	memset(&l, 0, sizeof(l));
	l.l_type = (*env)->GetShortField(env, arg, fType);
	l.l_whence = (*env)->GetShortField(env, arg, fWhence);
	l.l_start = (*env)->GetLongField(env, arg, fStart);
	l.l_len = (*env)->GetLongField(env, arg, fLen);
	l.l_pid = (*env)->GetIntField(env, arg, fPid);
	int rc = kept(fcntl(fd, cmd, &l));
	(*env)->SetShortField(env, arg, fType, l.l_type);
	(*env)->SetShortField(env, arg, fWhence, l.l_whence);
	(*env)->SetLongField(env, arg, fStart, l.l_start);
	(*env)->SetLongField(env, arg, fLen, l.l_len);
	(*env)->SetIntField(env, arg, fPid, l.l_pid);
	return rc;
}

static int fillSet(JNIEnv *env, jintArray fds, fd_set *set, int maxFd)
{
	FD_ZERO(set);
	jsize n = fds == NULL ? 0 : (*env)->GetArrayLength(env, fds);
	jint *p = n == 0 ? NULL : (*env)->GetIntArrayElements(env, fds, NULL);
	for (jsize i = 0; i < n; i++) {
		FD_SET(p[i], set);
		if (p[i] > maxFd)
			maxFd = p[i];
	}
	if (p != NULL)
		(*env)->ReleaseIntArrayElements(env, fds, p, JNI_ABORT);
	return maxFd;
}

/* The asked fds that select left in the set. */
static jintArray readySet(JNIEnv *env, jintArray fds, fd_set *set)
{
	jsize n = fds == NULL ? 0 : (*env)->GetArrayLength(env, fds), k = 0;
	jint ready[n > 0 ? n : 1];
	for (jsize i = 0; i < n; i++) {
		jint fd;
		(*env)->GetIntArrayRegion(env, fds, i, 1, &fd);
		if (FD_ISSET(fd, set))
			ready[k++] = fd;
	}
	jintArray ret = (*env)->NewIntArray(env, k);
	(*env)->SetIntArrayRegion(env, ret, 0, k, ready);
	return ret;
}

static jint jSelect(JNIEnv *env, jclass c, jintArray reads, jintArray writes, jintArray excepts, jlong s, jlong us,
		jobjectArray result)
{
	fd_set r, w, e;
	int maxFd = fillSet(env, reads, &r, -1);
	maxFd = fillSet(env, writes, &w, maxFd);
	maxFd = fillSet(env, excepts, &e, maxFd);
	struct timeval tv = { s, us };
	int rc = kept(select(maxFd + 1, &r, &w, &e, &tv));
	if (rc >= 0) {
		(*env)->SetObjectArrayElement(env, result, 0, readySet(env, reads, &r));
		(*env)->SetObjectArrayElement(env, result, 1, readySet(env, writes, &w));
		(*env)->SetObjectArrayElement(env, result, 2, readySet(env, excepts, &e));
	}
	return rc;
}

static jint jRead(JNIEnv *env, jclass c, jint fd, jbyteArray buffer)
{
	jsize n = (*env)->GetArrayLength(env, buffer);
	jbyte b[n > 0 ? n : 1];
	int rc = kept(read(fd, b, n));
	if (rc > 0)
		(*env)->SetByteArrayRegion(env, buffer, 0, rc, b);
	return rc;
}

static jint jWrite(JNIEnv *env, jclass c, jint fd, jbyteArray buffer)
{
	jsize n = (*env)->GetArrayLength(env, buffer);
	jbyte b[n > 0 ? n : 1];
	(*env)->GetByteArrayRegion(env, buffer, 0, n, b);
	return kept(write(fd, b, n));
}

static jobject jToFileDescriptor(JNIEnv *env, jclass c, jint fd)
{
	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject ret = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	(*env)->SetIntField(env, ret, fFd, fd);
	return ret;
}

static jint jToFd(JNIEnv *env, jclass c, jobject fd)
{
	return (*env)->GetIntField(env, fd, fFd);
}

static const struct { int rate; speed_t flag; } speeds[] = {
	{ 0, B0 }, { 50, B50 }, { 75, B75 }, { 110, B110 }, { 134, B134 }, { 150, B150 }, { 200, B200 },
	{ 300, B300 }, { 600, B600 }, { 1200, B1200 }, { 1800, B1800 }, { 2400, B2400 }, { 4800, B4800 },
	{ 9600, B9600 }, { 19200, B19200 }, { 38400, B38400 }, { 57600, B57600 }, { 115200, B115200 },
	{ 230400, B230400 }, { 460800, B460800 }, { 500000, B500000 }, { 576000, B576000 },
	{ 921600, B921600 }, { 1000000, B1000000 }, { 1152000, B1152000 }, { 1500000, B1500000 },
	{ 2000000, B2000000 }, { 2500000, B2500000 }, { 3000000, B3000000 }, { 3500000, B3500000 },
	{ 4000000, B4000000 },
};

static jint jSpeedFlag(JNIEnv *env, jclass c, jint rate)
{
	for (size_t i = 0; i < sizeof(speeds) / sizeof(speeds[0]); i++)
		if (speeds[i].rate == rate)
			return speeds[i].flag;
	return -1;
}

static jint jSpeedRate(JNIEnv *env, jclass c, jint flag)
{
	for (size_t i = 0; i < sizeof(speeds) / sizeof(speeds[0]); i++)
		if (speeds[i].flag == (speed_t) flag)
			return speeds[i].rate;
	return -1;
}

static jint jErrno(JNIEnv *env, jclass c)
{
	return lastErrno;
}

#define TERMIOS "L" V0_CLASS "$Termios;"
static JNINativeMethod v0Methods[] = {
	{ "tcgetattr", "(I" TERMIOS ")I", jTcgetattr },
	{ "tcsetattr", "(II" TERMIOS ")I", jTcsetattr },
	{ "cfmakeraw", "(" TERMIOS ")I", jCfmakeraw },
	{ "cfgetispeed", "(" TERMIOS ")I", jCfgetispeed },
	{ "cfgetospeed", "(" TERMIOS ")I", jCfgetospeed },
	{ "cfsetispeed", "(" TERMIOS "I)I", jCfsetispeed },
	{ "cfsetospeed", "(" TERMIOS "I)I", jCfsetospeed },
	{ "tcflow", "(II)I", jTcflow },
	{ "tcflush", "(II)I", jTcflush },
	{ "getVersion", "()I", jGetVersion },
	{ "open", "(Ljava/lang/String;I)I", jOpen },
	{ "close", "(I)I", jClose },
	{ "flock", "(II)I", jFlock },
	{ "fcntl", "(IIJ)I", jFcntlLong },
	{ "fcntl", "(IIL" V0_CLASS "$Flock;)I", jFcntlFlock },
	{ "select", "([I[I[IJJ[[I)I", jSelect },
	{ "read", "(I[B)I", jRead },
	{ "write", "(I[B)I", jWrite },
	{ "xCreateCorrespondingFileDescriptorByFd", "(I)Ljava/io/FileDescriptor;", jToFileDescriptor },
	{ "xPeekFdFromCorrespondingFileDescriptor", "(Ljava/io/FileDescriptor;)I", jToFd },
	{ "xGetSpeedFlag", "(I)I", jSpeedFlag },
	{ "xGetSpeedRate", "(I)I", jSpeedRate },
	{ "errno", "()I", jErrno },
};

/* getMinVersion and getMaxVersion: the range of V versions this library serves (V0 only). */
static JNINativeMethod versionMethods[] = {
	{ "getMinVersion", "()I", jGetVersion },
	{ "getMaxVersion", "()I", jGetVersion },
};

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass termios = (*env)->FindClass(env, V0_CLASS "$Termios");
	fIflag = (*env)->GetFieldID(env, termios, "c_iflag", "I");
	fOflag = (*env)->GetFieldID(env, termios, "c_oflag", "I");
	fCflag = (*env)->GetFieldID(env, termios, "c_cflag", "I");
	fLflag = (*env)->GetFieldID(env, termios, "c_lflag", "I");
	fLine = (*env)->GetFieldID(env, termios, "c_line", "B");
	fCc = (*env)->GetFieldID(env, termios, "c_cc", "[B");
	jclass flockClass = (*env)->FindClass(env, V0_CLASS "$Flock");
	fType = (*env)->GetFieldID(env, flockClass, "l_type", "S");
	fWhence = (*env)->GetFieldID(env, flockClass, "l_whence", "S");
	fStart = (*env)->GetFieldID(env, flockClass, "l_start", "J");
	fLen = (*env)->GetFieldID(env, flockClass, "l_len", "J");
	fPid = (*env)->GetFieldID(env, flockClass, "l_pid", "I");
	fFd = (*env)->GetFieldID(env, (*env)->FindClass(env, "java/io/FileDescriptor"), "fd", "I");
	jclass v0 = (*env)->FindClass(env, V0_CLASS);
	jclass nativeFunctions = (*env)->FindClass(env, "com/ralvivan/support/util/SerialPort$NativeFunctions");
	if ((*env)->RegisterNatives(env, v0, v0Methods, sizeof(v0Methods) / sizeof(v0Methods[0])) != 0
			|| (*env)->RegisterNatives(env, nativeFunctions, versionMethods, 2) != 0)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}
