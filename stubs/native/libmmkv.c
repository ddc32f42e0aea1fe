/*
 * Stand-in for MMKV's native library (libmmkv.so), which is Android-only. It backs the real
 * com.tencent.mmkv.MMKV Java class with a plain in-memory key-value table, one table per
 * root directory and MMKV id, for the life of the process. Only the methods StorageSdk calls.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

enum { T_BOOL, T_INT, T_LONG, T_FLOAT, T_DOUBLE, T_STRING };

typedef struct Entry {
    int store;
    char *key;
    int type;
    jlong l;
    double d;
    char *s;
    struct Entry *next;
} Entry;

static char *root_dir;
static char **stores;
static int store_count;
static Entry *entries;

static char *dup_utf(JNIEnv *env, jstring str) {
    if (!str) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, str, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, str, c);
    return r;
}

static jlong open_store(JNIEnv *env, jstring id, jstring dir) {
    char *name = dup_utf(env, id);
    char *base = dir ? dup_utf(env, dir) : (root_dir ? strdup(root_dir) : strdup(""));
    size_t n = strlen(base) + strlen(name) + 2;
    char *full = malloc(n);
    snprintf(full, n, "%s/%s", base, name);
    free(name);
    free(base);
    for (int i = 0; i < store_count; i++) {
        if (strcmp(stores[i], full) == 0) { free(full); return i + 1; }
    }
    stores = realloc(stores, sizeof(char *) * (store_count + 1));
    stores[store_count++] = full;
    return store_count;
}

static Entry *find(jlong h, JNIEnv *env, jstring key, int create) {
    char *k = dup_utf(env, key);
    if (!k) return NULL;
    for (Entry *e = entries; e; e = e->next) {
        if (e->store == h && strcmp(e->key, k) == 0) { free(k); return e; }
    }
    if (!create) { free(k); return NULL; }
    Entry *e = calloc(1, sizeof(Entry));
    e->store = (int) h;
    e->key = k;
    e->next = entries;
    entries = e;
    return e;
}

static Entry *put(jlong h, JNIEnv *env, jstring key, int type) {
    Entry *e = find(h, env, key, 1);
    if (e) { free(e->s); e->s = NULL; e->type = type; }
    return e;
}

static Entry *get(jlong h, JNIEnv *env, jstring key, int type) {
    Entry *e = find(h, env, key, 0);
    return e && e->type == type ? e : NULL;
}

#define FN(name) Java_com_tencent_mmkv_MMKV_##name

JNIEXPORT void JNICALL FN(jniInitialize)(JNIEnv *env, jclass c, jstring dir, jstring cache, jint level) {
    free(root_dir);
    root_dir = dup_utf(env, dir);
}

JNIEXPORT jlong JNICALL FN(getMMKVWithID)(JNIEnv *env, jclass c, jstring id, jint mode, jstring key, jstring dir) {
    return open_store(env, id, dir);
}

JNIEXPORT jlong JNICALL FN(getDefaultMMKV)(JNIEnv *env, jclass c, jint mode, jstring key) {
    jstring id = (*env)->NewStringUTF(env, "mmkv.default");
    return open_store(env, id, NULL);
}

JNIEXPORT jboolean JNICALL FN(checkProcessMode)(JNIEnv *env, jclass c, jlong h) { return JNI_TRUE; }

JNIEXPORT jboolean JNICALL FN(encodeBool)(JNIEnv *env, jobject o, jlong h, jstring k, jboolean v) {
    Entry *e = put(h, env, k, T_BOOL); if (e) e->l = v; return e != NULL;
}
JNIEXPORT jboolean JNICALL FN(decodeBool)(JNIEnv *env, jobject o, jlong h, jstring k, jboolean def) {
    Entry *e = get(h, env, k, T_BOOL); return e ? (jboolean) e->l : def;
}
JNIEXPORT jboolean JNICALL FN(encodeInt)(JNIEnv *env, jobject o, jlong h, jstring k, jint v) {
    Entry *e = put(h, env, k, T_INT); if (e) e->l = v; return e != NULL;
}
JNIEXPORT jint JNICALL FN(decodeInt)(JNIEnv *env, jobject o, jlong h, jstring k, jint def) {
    Entry *e = get(h, env, k, T_INT); return e ? (jint) e->l : def;
}
JNIEXPORT jboolean JNICALL FN(encodeLong)(JNIEnv *env, jobject o, jlong h, jstring k, jlong v) {
    Entry *e = put(h, env, k, T_LONG); if (e) e->l = v; return e != NULL;
}
JNIEXPORT jlong JNICALL FN(decodeLong)(JNIEnv *env, jobject o, jlong h, jstring k, jlong def) {
    Entry *e = get(h, env, k, T_LONG); return e ? e->l : def;
}
JNIEXPORT jboolean JNICALL FN(encodeFloat)(JNIEnv *env, jobject o, jlong h, jstring k, jfloat v) {
    Entry *e = put(h, env, k, T_FLOAT); if (e) e->d = v; return e != NULL;
}
JNIEXPORT jfloat JNICALL FN(decodeFloat)(JNIEnv *env, jobject o, jlong h, jstring k, jfloat def) {
    Entry *e = get(h, env, k, T_FLOAT); return e ? (jfloat) e->d : def;
}
JNIEXPORT jboolean JNICALL FN(encodeDouble)(JNIEnv *env, jobject o, jlong h, jstring k, jdouble v) {
    Entry *e = put(h, env, k, T_DOUBLE); if (e) e->d = v; return e != NULL;
}
JNIEXPORT jdouble JNICALL FN(decodeDouble)(JNIEnv *env, jobject o, jlong h, jstring k, jdouble def) {
    Entry *e = get(h, env, k, T_DOUBLE); return e ? e->d : def;
}
JNIEXPORT jboolean JNICALL FN(encodeString)(JNIEnv *env, jobject o, jlong h, jstring k, jstring v) {
    Entry *e = put(h, env, k, T_STRING); if (e) e->s = dup_utf(env, v); return e != NULL;
}
JNIEXPORT jstring JNICALL FN(decodeString)(JNIEnv *env, jobject o, jlong h, jstring k, jstring def) {
    Entry *e = get(h, env, k, T_STRING);
    if (!e) return def;
    return e->s ? (*env)->NewStringUTF(env, e->s) : NULL;
}
JNIEXPORT jboolean JNICALL FN(containsKey)(JNIEnv *env, jobject o, jlong h, jstring k) {
    return find(h, env, k, 0) != NULL;
}
JNIEXPORT void JNICALL FN(removeValueForKey)(JNIEnv *env, jobject o, jlong h, jstring k) {
    char *key = dup_utf(env, k);
    if (!key) return;
    for (Entry **p = &entries; *p; p = &(*p)->next) {
        Entry *e = *p;
        if (e->store == h && strcmp(e->key, key) == 0) {
            *p = e->next;
            free(e->key); free(e->s); free(e);
            break;
        }
    }
    free(key);
}
JNIEXPORT jlong JNICALL FN(count)(JNIEnv *env, jobject o, jlong h) {
    jlong n = 0;
    for (Entry *e = entries; e; e = e->next) if (e->store == h) n++;
    return n;
}
