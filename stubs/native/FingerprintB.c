/*
 * STAND-IN for the fingerprint module and its driver libFingerprintB (a device that can't be had
 * here): every public native of com.za.android060, as a plain in-memory module. It has an image
 * buffer (8-bit grey, IMAGE_W x IMAGE_H), char buffers 1 and 2 (FEATURE bytes each), a template
 * library of PAGES pages, 16 note pages of 32 bytes, a password (zero at start), a security level,
 * baud, chip address and packet size. The finger on the sensor is the 8-bit BMP file named by the
 * system property fingerprintb.finger. A feature is the image sampled at the centres of a 16 x 32
 * grid; two features match when at least MATCH_SCORE of their samples agree within SAMPLE_SLACK.
 * Answer codes are those of android060's CODE_ comments; a buffer's two bytes a char, low first.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define IMAGE_W 256
#define IMAGE_H 288
#define FEATURE 512
#define PAGES 1000
#define NOTE_PAGES 16
#define NOTE_SIZE 32
#define SAMPLE_SLACK 8
#define MATCH_SCORE 410

static int opened;
static unsigned char image[IMAGE_W * IMAGE_H];
static int hasImage;
static unsigned char charBuffer[2][FEATURE];
static unsigned char library[PAGES][FEATURE];
static unsigned char used[PAGES];
static unsigned char notes[NOTE_PAGES][NOTE_SIZE];
static unsigned int password;
static int securityLevel = 3, baud = 6, packetSize = 21;
static unsigned char chipAddr[4] = { 0xff, 0xff, 0xff, 0xff };

#define NEED_OPEN() do { if (!opened) return 23; } while (0)

/* Up to max bytes of a char array (two bytes a char, low first); the count copied. */
static jsize bytesOfChars(JNIEnv *env, jcharArray a, unsigned char *dst, jsize max)
{
	jsize chars = (*env)->GetArrayLength(env, a);
	jsize n = chars * 2 < max ? chars * 2 : max;
	jchar tmp[(n + 1) / 2 + 1];
	(*env)->GetCharArrayRegion(env, a, 0, (n + 1) / 2, tmp);
	for (jsize i = 0; i < n; i++)
		dst[i] = (unsigned char) (tmp[i / 2] >> (i % 2 * 8));
	return n;
}

/* n bytes into a char array, as far as it holds them. */
static void charsOfBytes(JNIEnv *env, jcharArray a, const unsigned char *src, jsize n)
{
	jsize chars = (*env)->GetArrayLength(env, a);
	if (n > chars * 2)
		n = chars * 2;
	jchar tmp[(n + 1) / 2 + 1];
	memset(tmp, 0, sizeof(tmp));
	for (jsize i = 0; i < n; i++)
		tmp[i / 2] |= src[i] << (i % 2 * 8);
	(*env)->SetCharArrayRegion(env, a, 0, (n + 1) / 2, tmp);
}

static void setInt(JNIEnv *env, jintArray a, jint v)
{
	if (a != NULL && (*env)->GetArrayLength(env, a) > 0)
		(*env)->SetIntArrayRegion(env, a, 0, 1, &v);
}

/* A zero-terminated char array as a UTF-8 path. */
static void pathOfChars(JNIEnv *env, jcharArray a, char *path, size_t size)
{
	jsize n = (*env)->GetArrayLength(env, a);
	jchar *c = (*env)->GetCharArrayElements(env, a, NULL);
	jsize len = 0;
	while (len < n && c[len] != 0)
		len++;
	jstring s = (*env)->NewString(env, c, len);
	(*env)->ReleaseCharArrayElements(env, a, c, JNI_ABORT);
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(path, size, "%s", u);
	(*env)->ReleaseStringUTFChars(env, s, u);
}

static unsigned int le(const unsigned char *p, int bytes)
{
	unsigned int v = 0;
	for (int i = bytes - 1; i >= 0; i--)
		v = v << 8 | p[i];
	return v;
}

/*
 * Reads an 8-bit BMP into an IMAGE_W x IMAGE_H image (cropped, or padded white): 0, or -1 when the
 * file can't be opened, -2 when it is no 8-bit BMP.
 */
static int readBmp(const char *path, unsigned char *dst)
{
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return -1;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fseek(f, 0, SEEK_SET);
	unsigned char *b = malloc(size > 54 ? size : 54);
	int ok = fread(b, 1, size, f) == (size_t) size && size >= 54 && b[0] == 'B' && b[1] == 'M' && le(b + 28, 2) == 8;
	fclose(f);
	if (ok) {
		unsigned int offset = le(b + 10, 4), palette = 14 + le(b + 14, 4);
		int w = (int) le(b + 18, 4), h = (int) le(b + 22, 4), topDown = h < 0;
		int stride = (w + 3) & ~3;
		h = topDown ? -h : h;
		ok = w > 0 && (long) offset + (long) stride * h <= size;
		memset(dst, 0xff, IMAGE_W * IMAGE_H);
		for (int y = 0; ok && y < h && y < IMAGE_H; y++) {
			const unsigned char *row = b + offset + (long) stride * (topDown ? y : h - 1 - y);
			for (int x = 0; x < w && x < IMAGE_W; x++) {
				const unsigned char *rgb = b + palette + 4 * row[x];
				dst[y * IMAGE_W + x] = rgb + 3 <= b + size ? (rgb[0] + rgb[1] + rgb[2]) / 3 : row[x];
			}
		}
	}
	free(b);
	return ok ? 0 : -2;
}

static int writeBmp(const char *path, const unsigned char *src)
{
	FILE *f = fopen(path, "wb");
	if (f == NULL)
		return -1;
	unsigned int offset = 54 + 1024, size = offset + IMAGE_W * IMAGE_H;
	unsigned char h[54] = { 'B', 'M' };
	unsigned int fields[][2] = { { 2, size }, { 10, offset }, { 14, 40 }, { 18, IMAGE_W }, { 22, IMAGE_H },
		{ 26, 1 | 8 << 16 }, { 34, IMAGE_W * IMAGE_H }, { 46, 256 } };
	for (size_t i = 0; i < sizeof(fields) / sizeof(fields[0]); i++)
		for (int k = 0; k < 4; k++)
			h[fields[i][0] + k] = fields[i][1] >> (8 * k);
	fwrite(h, 1, 54, f);
	for (int i = 0; i < 256; i++) {
		unsigned char grey[4] = { i, i, i, 0 };
		fwrite(grey, 1, 4, f);
	}
	for (int y = IMAGE_H - 1; y >= 0; y--)
		fwrite(src + y * IMAGE_W, 1, IMAGE_W, f);
	return fclose(f) == 0 ? 0 : -1;
}

static int score(const unsigned char *a, const unsigned char *b)
{
	int s = 0;
	for (int i = 0; i < FEATURE; i++)
		s += abs(a[i] - b[i]) <= SAMPLE_SLACK;
	return s;
}

static unsigned char *buffer(jint id)
{
	return id == 1 || id == 2 ? charBuffer[id - 1] : NULL;
}

/* The char buffer and the library page of a call: 0, or the answer code when one is out of range. */
static int bufferAndPage(jint bufferId, jint page, unsigned char **feature)
{
	*feature = buffer(bufferId);
	return *feature == NULL ? 1 : page < 0 || page >= PAGES ? 11 : 0;
}

static jstring jInit(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "FingerprintB stand-in, in-memory module");
}

static jint jOpen(JNIEnv *env, jobject self, jint handle, jint baudNum, jint packetLen, jint level, jint pw0, jint pw1)
{
	opened = 1;
	hasImage = 0; /* the image and char buffers are RAM: empty at power-up */
	memset(charBuffer, 0, sizeof(charBuffer));
	baud = baudNum;
	packetSize = packetLen;
	securityLevel = level;
	return 1;
}

static jint jClose(JNIEnv *env, jobject self)
{
	opened = 0;
	return 0;
}

static jint jSetBaud(JNIEnv *env, jobject self, jint id, jint n)
{
	NEED_OPEN();
	if (n < 1 || n > 6)
		return 1;
	baud = n;
	return 0;
}

static jint jSetChipAddr(JNIEnv *env, jobject self, jint id, jcharArray addr)
{
	NEED_OPEN();
	bytesOfChars(env, addr, chipAddr, 4);
	return 0;
}

static jint jSetPwd(JNIEnv *env, jobject self, jint id, jcharArray pw)
{
	unsigned char b[4] = { 0 };
	NEED_OPEN();
	bytesOfChars(env, pw, b, 4);
	password = le(b, 4);
	return 0;
}

static jint jVfyPwd(JNIEnv *env, jobject self, jint id, jcharArray pw)
{
	unsigned char b[4] = { 0 };
	NEED_OPEN();
	bytesOfChars(env, pw, b, 4);
	return le(b, 4) == password ? 0 : 19;
}

static jint jSetPacketSize(JNIEnv *env, jobject self, jint id, jint len)
{
	NEED_OPEN();
	packetSize = len;
	return 0;
}

/* The preprocessed image size is the algorithm's: this call has no effect. */
static jint jSetImageSize(JNIEnv *env, jobject self, jint id)
{
	NEED_OPEN();
	return 0;
}

/* Words: status, sensor type, library size, security level, chip address (high, low), packet size, baud. */
static jint jReadParTable(JNIEnv *env, jobject self, jint id, jcharArray out)
{
	NEED_OPEN();
	jchar table[] = { 0, 0, PAGES, securityLevel, chipAddr[0] << 8 | chipAddr[1], chipAddr[2] << 8 | chipAddr[3],
		packetSize, baud };
	jsize n = (*env)->GetArrayLength(env, out);
	(*env)->SetCharArrayRegion(env, out, 0, n < 8 ? n : 8, table);
	return 0;
}

static jint jGetImage(JNIEnv *env, jobject self, jint id)
{
	NEED_OPEN();
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "fingerprintb.finger"));
	if (name == NULL)
		return 2;
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	int rc = readBmp(path, image);
	rc = rc == 0 ? 0 : rc == -1 ? 2 : 3;
	(*env)->ReleaseStringUTFChars(env, name, path);
	hasImage |= rc == 0;
	return rc;
}

static jint jUpImage(JNIEnv *env, jobject self, jint id, jcharArray out, jintArray len)
{
	NEED_OPEN();
	if (!hasImage)
		return 15;
	charsOfBytes(env, out, image, sizeof(image));
	setInt(env, len, sizeof(image));
	return 0;
}

static jint jDownImage(JNIEnv *env, jobject self, jint id, jcharArray in, jint len)
{
	NEED_OPEN();
	if (len <= 0)
		return 14;
	memset(image, 0xff, sizeof(image));
	bytesOfChars(env, in, image, len < (jint) sizeof(image) ? len : (jint) sizeof(image));
	hasImage = 1;
	return 0;
}

static jint jImgData2BMP(JNIEnv *env, jobject self, jcharArray data, jstring file)
{
	unsigned char pixels[IMAGE_W * IMAGE_H];
	memset(pixels, 0xff, sizeof(pixels));
	bytesOfChars(env, data, pixels, sizeof(pixels));
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	int rc = writeBmp(path, pixels);
	(*env)->ReleaseStringUTFChars(env, file, path);
	return rc == 0 ? 0 : 1;
}

static jint jGetImgDataFromBMP(JNIEnv *env, jobject self, jstring file, jcharArray out, jintArray len)
{
	unsigned char pixels[IMAGE_W * IMAGE_H];
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	int rc = readBmp(path, pixels);
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (rc != 0)
		return 1;
	charsOfBytes(env, out, pixels, sizeof(pixels));
	setInt(env, len, sizeof(pixels));
	return 0;
}

static jint jGenChar(JNIEnv *env, jobject self, jint id, jint bufferId)
{
	NEED_OPEN();
	unsigned char *feature = buffer(bufferId);
	if (feature == NULL)
		return 1;
	if (!hasImage)
		return 21;
	int lo = 255, hi = 0;
	for (int i = 0; i < FEATURE; i++) {
		int x = (i % 16) * (IMAGE_W / 16) + IMAGE_W / 32, y = (i / 16) * (IMAGE_H / 32) + IMAGE_H / 64;
		feature[i] = image[y * IMAGE_W + x];
		lo = feature[i] < lo ? feature[i] : lo;
		hi = feature[i] > hi ? feature[i] : hi;
	}
	return hi - lo <= SAMPLE_SLACK ? 7 : 0;
}

static jint jUpChar(JNIEnv *env, jobject self, jint id, jint bufferId, jbyteArray out, jintArray len)
{
	NEED_OPEN();
	unsigned char *feature = buffer(bufferId);
	if (feature == NULL)
		return 13;
	jsize n = (*env)->GetArrayLength(env, out);
	(*env)->SetByteArrayRegion(env, out, 0, n < FEATURE ? n : FEATURE, (jbyte *) feature);
	setInt(env, len, FEATURE);
	return 0;
}

static jint jDownChar(JNIEnv *env, jobject self, jint id, jint bufferId, jbyteArray in, jint len)
{
	NEED_OPEN();
	unsigned char *feature = buffer(bufferId);
	jsize n = (*env)->GetArrayLength(env, in);
	n = n < len ? n : len;
	if (feature == NULL || n <= 0)
		return 14;
	memset(feature, 0, FEATURE);
	(*env)->GetByteArrayRegion(env, in, 0, n < FEATURE ? n : FEATURE, (jbyte *) feature);
	return 0;
}

static jint jRegModule(JNIEnv *env, jobject self, jint id)
{
	NEED_OPEN();
	if (score(charBuffer[0], charBuffer[1]) < MATCH_SCORE)
		return 10;
	for (int i = 0; i < FEATURE; i++)
		charBuffer[0][i] = charBuffer[1][i] = (charBuffer[0][i] + charBuffer[1][i] + 1) / 2;
	return 0;
}

/* The best page (or, fast, the first) of [start, start + count) that matches the buffer. */
static jint search(JNIEnv *env, jint bufferId, jint start, jint count, jintArray address, int fast)
{
	NEED_OPEN();
	unsigned char *feature = buffer(bufferId);
	if (feature == NULL)
		return 1;
	if (start < 0 || start >= PAGES || count < 1)
		return 11;
	int best = -1, bestScore = 0;
	for (int page = start; page < start + count && page < PAGES && !(fast && best >= 0); page++) {
		int s = used[page] ? score(feature, library[page]) : 0;
		if (s >= MATCH_SCORE && s > bestScore) {
			best = page;
			bestScore = s;
		}
	}
	if (best < 0)
		return 9;
	jint result[2] = { best, bestScore };
	(*env)->SetIntArrayRegion(env, address, 0, 2, result);
	return 0;
}

static jint jSearch(JNIEnv *env, jobject self, jint id, jint bufferId, jint start, jint count, jintArray address)
{
	return search(env, bufferId, start, count, address, 0);
}

static jint jHighSpeedSearch(JNIEnv *env, jobject self, jint id, jint bufferId, jint start, jint count, jintArray address)
{
	return search(env, bufferId, start, count, address, 1);
}

static jint jMatch(JNIEnv *env, jobject self, jint id, jintArray scoreOut)
{
	NEED_OPEN();
	int s = score(charBuffer[0], charBuffer[1]);
	setInt(env, scoreOut, s);
	return s >= MATCH_SCORE ? 0 : 8;
}

static jint jTemplateNum(JNIEnv *env, jobject self, jint id, jintArray num)
{
	NEED_OPEN();
	int n = 0;
	for (int page = 0; page < PAGES; page++)
		n += used[page];
	setInt(env, num, n);
	return 0;
}

static jint jLoadChar(JNIEnv *env, jobject self, jint id, jint bufferId, jint page)
{
	unsigned char *feature;
	NEED_OPEN();
	int rc = bufferAndPage(bufferId, page, &feature);
	if (rc != 0)
		return rc;
	if (!used[page])
		return 12;
	memcpy(feature, library[page], FEATURE);
	return 0;
}

static jint jStoreChar(JNIEnv *env, jobject self, jint id, jint bufferId, jint page)
{
	unsigned char *feature;
	NEED_OPEN();
	int rc = bufferAndPage(bufferId, page, &feature);
	if (rc != 0)
		return rc;
	memcpy(library[page], feature, FEATURE);
	used[page] = 1;
	return 0;
}

static jint jDelChar(JNIEnv *env, jobject self, jint id, jint start, jint count)
{
	NEED_OPEN();
	if (start < 0 || count < 1 || start + count > PAGES)
		return 11;
	memset(used + start, 0, count);
	return 0;
}

static jint jEmpty(JNIEnv *env, jobject self, jint id)
{
	NEED_OPEN();
	memset(used, 0, sizeof(used));
	return 0;
}

static jint jUpChar2File(JNIEnv *env, jobject self, jint id, jint bufferId, jcharArray file)
{
	char path[4096];
	NEED_OPEN();
	unsigned char *feature = buffer(bufferId);
	pathOfChars(env, file, path, sizeof(path));
	FILE *f = feature == NULL ? NULL : fopen(path, "wb");
	if (f == NULL)
		return 13;
	int ok = fwrite(feature, 1, FEATURE, f) == FEATURE;
	return fclose(f) == 0 && ok ? 0 : 13;
}

static jint jDownCharFromFile(JNIEnv *env, jobject self, jint id, jint bufferId, jcharArray file)
{
	char path[4096];
	unsigned char b[FEATURE];
	NEED_OPEN();
	unsigned char *feature = buffer(bufferId);
	pathOfChars(env, file, path, sizeof(path));
	FILE *f = feature == NULL ? NULL : fopen(path, "rb");
	if (f == NULL)
		return 14;
	int ok = fread(b, 1, FEATURE, f) == FEATURE;
	fclose(f);
	if (!ok)
		return 14;
	memcpy(feature, b, FEATURE);
	return 0;
}

static jint jReadInfo(JNIEnv *env, jobject self, jint id, jint page, jcharArray out)
{
	NEED_OPEN();
	if (page < 0 || page >= NOTE_PAGES)
		return 11;
	charsOfBytes(env, out, notes[page], NOTE_SIZE);
	return 0;
}

static jint jWriteInfo(JNIEnv *env, jobject self, jint id, jint page, jcharArray in)
{
	NEED_OPEN();
	if (page < 0 || page >= NOTE_PAGES)
		return 11;
	memset(notes[page], 0, NOTE_SIZE);
	bytesOfChars(env, in, notes[page], NOTE_SIZE);
	return 0;
}

static jint jGetRandomData(JNIEnv *env, jobject self, jint id, jcharArray out)
{
	unsigned char b[8];
	NEED_OPEN();
	FILE *f = fopen("/dev/urandom", "rb");
	int ok = f != NULL && fread(b, 1, sizeof(b), f) == sizeof(b);
	if (f != NULL)
		fclose(f);
	if (!ok)
		return 1;
	charsOfBytes(env, out, b, sizeof(b));
	return 0;
}

static jint jSetSecurLevel(JNIEnv *env, jobject self, jint id, jint level)
{
	NEED_OPEN();
	securityLevel = level;
	return 0;
}

/* The module's cipher stands here as a reversal of the first len bytes: its own inverse. */
static jint jBtRev(JNIEnv *env, jobject self, jbyteArray data, jint len)
{
	jsize n = (*env)->GetArrayLength(env, data);
	if (len < 0 || len > n)
		return 1;
	jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
	for (jint i = 0; i < len / 2; i++) {
		jbyte t = b[i];
		b[i] = b[len - 1 - i];
		b[len - 1 - i] = t;
	}
	(*env)->ReleaseByteArrayElements(env, data, b, 0);
	return 0;
}

static JNINativeMethod methods[] = {
	{ "init", "()Ljava/lang/String;", jInit },
	{ "ZAZOpenDeviceEx", "(IIIIII)I", jOpen },
	{ "ZAZCloseDeviceEx", "()I", jClose },
	{ "ZAZSetBaud", "(II)I", jSetBaud },
	{ "ZAZSetChipAddr", "(I[C)I", jSetChipAddr },
	{ "ZAZSetPwd", "(I[C)I", jSetPwd },
	{ "ZAZVfyPwd", "(I[C)I", jVfyPwd },
	{ "ZAZSetPacketSize", "(II)I", jSetPacketSize },
	{ "ZAZSetImageSize", "(I)I", jSetImageSize },
	{ "ZAZReadParTable", "(I[C)I", jReadParTable },
	{ "ZAZGetImage", "(I)I", jGetImage },
	{ "ZAZUpImage", "(I[C[I)I", jUpImage },
	{ "ZAZDownImage", "(I[CI)I", jDownImage },
	{ "ZAZImgData2BMP", "([CLjava/lang/String;)I", jImgData2BMP },
	{ "ZAZGetImgDataFromBMP", "(Ljava/lang/String;[C[I)I", jGetImgDataFromBMP },
	{ "ZAZGenChar", "(II)I", jGenChar },
	{ "ZAZUpChar", "(II[B[I)I", jUpChar },
	{ "ZAZDownChar", "(II[BI)I", jDownChar },
	{ "ZAZRegModule", "(I)I", jRegModule },
	{ "ZAZSearch", "(IIII[I)I", jSearch },
	{ "ZAZMatch", "(I[I)I", jMatch },
	{ "ZAZTemplateNum", "(I[I)I", jTemplateNum },
	{ "ZAZLoadChar", "(III)I", jLoadChar },
	{ "ZAZStoreChar", "(III)I", jStoreChar },
	{ "ZAZDelChar", "(III)I", jDelChar },
	{ "ZAZEmpty", "(I)I", jEmpty },
	{ "ZAZHighSpeedSearch", "(IIII[I)I", jHighSpeedSearch },
	{ "ZAZUpChar2File", "(II[C)I", jUpChar2File },
	{ "ZAZDownCharFromFile", "(II[C)I", jDownCharFromFile },
	{ "ZAZReadInfo", "(II[C)I", jReadInfo },
	{ "ZAZGetRandomData", "(I[C)I", jGetRandomData },
	{ "ZAZWriteInfo", "(II[C)I", jWriteInfo },
	{ "ZAZSetSecurLevel", "(II)I", jSetSecurLevel },
	{ "ZAZBT_rev", "([BI)I", jBtRev },
};

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass c = (*env)->FindClass(env, "com/za/android060");
	if (c == NULL || (*env)->RegisterNatives(env, c, methods, sizeof(methods) / sizeof(methods[0])) != 0)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}
