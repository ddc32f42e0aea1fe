/*
 * Stand-in for libCodecEngine.so, the FFmpeg codec engine behind com.cydelor.nativecodec, for the
 * export path (FFmpeg encode controller) and the FFmpeg audio decoder. The codecs are not rebuilt:
 * the "encoder" passes each frame it is given straight on as one packet (its bytes unchanged, pts
 * counting frames) to the uploader the Java side registered, and on stop sends the end-of-stream
 * packet; the "muxer" writes every packet's bytes to the output file in order. The file is
 * therefore the raw frames, not a playable MP4. The "demuxer" reads such a file back: each read
 * fills the caller's buffer with the next bytes as one video packet (pts counting packets), and
 * gives size -1 at the end. The "decoder" takes any file as raw 16-bit stereo PCM at 44100 Hz, its
 * duration from its size, and hands it on in 4096-byte frames through the uploader's buffers; a
 * path that is not a regular file fails to load.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct { jobject uploader; jlong frames; jint type; } Encoder;
typedef struct { FILE *file; jint streams; } Muxer;

#define ENC(h) ((Encoder *) (intptr_t) (h))
#define MUX(h) ((Muxer *) (intptr_t) (h))

JNIEXPORT jlong JNICALL Java_com_cydelor_nativecodec_NativeEncoder_create(JNIEnv *env, jclass c, jobject ctx, jint type) {
    Encoder *e = calloc(1, sizeof(Encoder));
    e->type = type;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeEncoder_destroy(JNIEnv *env, jclass c, jlong h) {
    Encoder *e = ENC(h);
    if (!e) return;
    if (e->uploader) (*env)->DeleteGlobalRef(env, e->uploader);
    free(e);
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeEncoder_registerUploader(JNIEnv *env, jclass c, jlong h, jobject uploader) {
    Encoder *e = ENC(h);
    if (e->uploader) (*env)->DeleteGlobalRef(env, e->uploader);
    e->uploader = uploader ? (*env)->NewGlobalRef(env, uploader) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeEncoder_prepare(JNIEnv *env, jclass c, jlong h, jobject info) {
    return ENC(h) != NULL && info != NULL;
}

/* Hands one packet of size bytes (copied from data, or none) to the uploader. */
static void upload(JNIEnv *env, Encoder *e, const jbyte *data, jint size, jboolean eof) {
    if (!e->uploader) return;
    jclass cls = (*env)->GetObjectClass(env, e->uploader);
    jmethodID setEof = (*env)->GetMethodID(env, cls, "setEOF", "(Z)V");
    jmethodID receive = (*env)->GetMethodID(env, cls, "receivePacket", "(JJII)Ljava/nio/ByteBuffer;");
    jmethodID notify = (*env)->GetMethodID(env, cls, "notifyUpload", "()V");
    (*env)->CallVoidMethod(env, e->uploader, setEof, eof);
    jobject buffer = (*env)->CallObjectMethod(env, e->uploader, receive, e->frames, e->frames, size, eof ? 0 : 1);
    if (buffer && data && size > 0) {
        jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
        void *address = (*env)->GetDirectBufferAddress(env, buffer);
        if (address) memcpy(address, data, size < capacity ? size : (size_t) capacity);
    }
    (*env)->CallVoidMethod(env, e->uploader, notify);
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeEncoder_encode(JNIEnv *env, jclass c, jlong h, jbyteArray data) {
    Encoder *e = ENC(h);
    if (!e || !data) return JNI_FALSE;
    jint size = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    upload(env, e, bytes, size, JNI_FALSE);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    e->frames++;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_cydelor_nativecodec_NativeEncoder_getExtraDataSize(JNIEnv *env, jclass c, jlong h) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeEncoder_getExtraData(JNIEnv *env, jclass c, jlong h, jbyteArray out) {
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeEncoder_stop(JNIEnv *env, jclass c, jlong h) {
    Encoder *e = ENC(h);
    if (e) upload(env, e, NULL, 0, JNI_TRUE);
}

JNIEXPORT jlong JNICALL Java_com_cydelor_nativecodec_NativeMuxer_create(JNIEnv *env, jclass c, jobject ctx) {
    return (jlong) (intptr_t) calloc(1, sizeof(Muxer));
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeMuxer_destroy(JNIEnv *env, jclass c, jlong h) {
    Muxer *m = MUX(h);
    if (!m) return;
    if (m->file) fclose(m->file);
    free(m);
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeMuxer_prepare(JNIEnv *env, jclass c, jlong h, jstring path) {
    Muxer *m = MUX(h);
    if (!m || !path) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    m->file = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    return m->file != NULL;
}

JNIEXPORT jint JNICALL Java_com_cydelor_nativecodec_NativeMuxer_addStream(JNIEnv *env, jclass c, jlong h, jobject track) {
    Muxer *m = MUX(h);
    return m ? m->streams++ : -1;
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeMuxer_startMuxer(JNIEnv *env, jclass c, jlong h) {
    Muxer *m = MUX(h);
    return m && m->file;
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeMuxer_writePacket(JNIEnv *env, jclass c, jlong h, jint type, jobject packet) {
    Muxer *m = MUX(h);
    if (!m || !m->file || !packet) return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, packet);
    jint size = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, cls, "size", "I"));
    jint offset = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, cls, "offset", "I"));
    jobject buffer = (*env)->GetObjectField(env, packet, (*env)->GetFieldID(env, cls, "buffer", "Ljava/nio/ByteBuffer;"));
    char *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (address && size > 0) fwrite(address + offset, 1, size, m->file);
    return JNI_TRUE;
}

typedef struct { FILE *file; jlong packets; } Demuxer;
#define DMX(h) ((Demuxer *) (intptr_t) (h))

JNIEXPORT jlong JNICALL Java_com_cydelor_nativecodec_NativeDemuxer_init(JNIEnv *env, jclass c, jobject ctx) {
    return (jlong) (intptr_t) calloc(1, sizeof(Demuxer));
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeDemuxer_openFile(JNIEnv *env, jclass c, jlong h, jstring path) {
    Demuxer *d = DMX(h);
    if (!d || !path) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    d->file = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    d->packets = 0;
    return d->file != NULL;
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeDemuxer_seekTo(JNIEnv *env, jclass c, jlong h, jlong timeUs) {
    Demuxer *d = DMX(h);
    if (d && d->file && timeUs == 0) { fseek(d->file, 0, SEEK_SET); d->packets = 0; }
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeDemuxer_readSampleData(JNIEnv *env, jclass c, jlong h, jobject packet) {
    Demuxer *d = DMX(h);
    if (!d || !packet) return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, packet);
    jint offset = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, cls, "offset", "I"));
    jobject buffer = (*env)->GetObjectField(env, packet, (*env)->GetFieldID(env, cls, "buffer", "Ljava/nio/ByteBuffer;"));
    char *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    jlong capacity = buffer ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    size_t n = (d->file && address && capacity > offset) ? fread(address + offset, 1, capacity - offset, d->file) : 0;
    (*env)->SetIntField(env, packet, (*env)->GetFieldID(env, cls, "type", "I"), 2);
    (*env)->SetIntField(env, packet, (*env)->GetFieldID(env, cls, "size", "I"), n > 0 ? (jint) n : -1);
    (*env)->SetLongField(env, packet, (*env)->GetFieldID(env, cls, "pts", "J"), d->packets);
    if (n > 0) d->packets++;
    return n > 0;
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeDemuxer_destroy(JNIEnv *env, jclass c, jlong h) {
    Demuxer *d = DMX(h);
    if (!d) return;
    if (d->file) fclose(d->file);
    free(d);
}

/* The decoder's one format: 16-bit stereo PCM at 44100 Hz, 1024 samples a frame. */
#define RATE 44100
#define CHANNELS 2
#define FRAME (1024 * CHANNELS * 2)

typedef struct { FILE *file; jobject uploader; jlong size, read; jboolean end; } Decoder;
#define DEC(h) ((Decoder *) (intptr_t) (h))

JNIEXPORT jlong JNICALL Java_com_cydelor_nativecodec_NativeDecoder_create(JNIEnv *env, jclass c, jobject ctx, jint flag) {
    return (jlong) (intptr_t) calloc(1, sizeof(Decoder));
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeDecoder_registerFrameUploader(JNIEnv *env, jclass c, jlong h, jobject uploader) {
    Decoder *d = DEC(h);
    if (d->uploader) (*env)->DeleteGlobalRef(env, d->uploader);
    d->uploader = uploader ? (*env)->NewGlobalRef(env, uploader) : NULL;
    if (!uploader) return;
    jclass cls = (*env)->GetObjectClass(env, uploader);
    (*env)->CallVoidMethod(env, uploader, (*env)->GetMethodID(env, cls, "initFrame", "(I)V"), FRAME);
}

/* 0 when the path is a regular file that opens, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_cydelor_nativecodec_NativeDecoder_loadRes(JNIEnv *env, jclass c, jlong h, jstring path) {
    Decoder *d = DEC(h);
    if (!d || !path) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat st;
    d->file = stat(p, &st) == 0 && S_ISREG(st.st_mode) ? fopen(p, "rb") : NULL;
    (*env)->ReleaseStringUTFChars(env, path, p);
    d->size = d->file ? st.st_size : 0;
    return d->file ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cydelor_nativecodec_NativeDecoder_startDecode(JNIEnv *env, jclass c, jlong h) {
    return DEC(h) && DEC(h)->file ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cydelor_nativecodec_NativeDecoder_getChannelCount(JNIEnv *env, jclass c, jlong h) {
    return CHANNELS;
}

JNIEXPORT jint JNICALL Java_com_cydelor_nativecodec_NativeDecoder_getSampleRate(JNIEnv *env, jclass c, jlong h) {
    return RATE;
}

JNIEXPORT jlong JNICALL Java_com_cydelor_nativecodec_NativeDecoder_getBitRate(JNIEnv *env, jclass c, jlong h) {
    return RATE * CHANNELS * 16;
}

/* Milliseconds, from the file's size. */
JNIEXPORT jlong JNICALL Java_com_cydelor_nativecodec_NativeDecoder_getAudioDuration(JNIEnv *env, jclass c, jlong h) {
    return DEC(h)->size * 1000 / (RATE * CHANNELS * 2);
}

JNIEXPORT jlong JNICALL Java_com_cydelor_nativecodec_NativeDecoder_getCurrentPos(JNIEnv *env, jclass c, jlong h) {
    return DEC(h)->read * 1000 / (RATE * CHANNELS * 2);
}

/*
 * Reads the next FRAME bytes (the last ones padded with silence) into the uploader's back buffer
 * and swaps it to the front; false when none is left. A short read is the end.
 */
JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeDecoder_dequeueFrame(JNIEnv *env, jclass c, jlong h) {
    Decoder *d = DEC(h);
    if (!d->file || !d->uploader || d->end) return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, d->uploader);
    jbyteArray buffer = (*env)->CallObjectMethod(env, d->uploader, (*env)->GetMethodID(env, cls, "getBackDirectBuffer", "()[B"));
    if (!buffer) return JNI_FALSE;
    jbyte bytes[FRAME] = {0};
    size_t n = fread(bytes, 1, FRAME, d->file);
    d->end = n < FRAME;
    if (n == 0) return JNI_FALSE;
    (*env)->SetByteArrayRegion(env, buffer, 0, FRAME, bytes);
    (*env)->CallVoidMethod(env, d->uploader, (*env)->GetMethodID(env, cls, "swapBuffer", "()V"));
    d->read += n;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_cydelor_nativecodec_NativeDecoder_isEnd(JNIEnv *env, jclass c, jlong h) {
    return DEC(h)->end;
}

/* pos in milliseconds, on a whole sample of every channel. */
JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeDecoder_seek(JNIEnv *env, jclass c, jlong h, jfloat pos) {
    Decoder *d = DEC(h);
    if (!d->file) return;
    jlong at = (jlong) (pos * RATE / 1000) * CHANNELS * 2;
    d->read = at < 0 ? 0 : at > d->size ? d->size : at;
    fseek(d->file, d->read, SEEK_SET);
    d->end = JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeDecoder_flush(JNIEnv *env, jclass c, jlong h) {
}

JNIEXPORT void JNICALL Java_com_cydelor_nativecodec_NativeDecoder_destroy(JNIEnv *env, jclass c, jlong h) {
    Decoder *d = DEC(h);
    if (!d) return;
    if (d->file) fclose(d->file);
    if (d->uploader) (*env)->DeleteGlobalRef(env, d->uploader);
    free(d);
}
