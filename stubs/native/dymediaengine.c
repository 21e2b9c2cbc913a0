/*
 * Stand-in for libdymediaengine, the native voice/media engine that
 * com.zallarix.audio.audioclient.AudioClient loads. It has no audio devices and no network: it
 * keeps what the Java side sets, answers what it reads back, returns 0 for success, and reports
 * the events the Java side waits for (auth result after a call starts, the call summary when it
 * stops, recording, playing and conversion reports) through AudioClient's fromJni* methods, on its
 * own thread as the engine does.
 * Recording captures silence, as raw PCM: 16 kHz, 16-bit little-endian mono, 32 bytes a millisecond,
 * for the time that passed. The file work is real: a voice message holds the silence recorded
 * between RecordAudio and StopRecordAudio (in the directory InitEx named), AudioDuration is a
 * file's length in milliseconds, a song recording (pauses left out) is written to StartRecordVoice's
 * filepath, MixVoice adds two files' samples, ConvertDyaFormat copies, and a path that does not
 * exist does not play. onRelease forgets what Init set. UploadVoice and DownloadVoice need the
 * maker's voice server: they only report.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>

#define FN(name) JNICALL Java_com_zallarix_audio_audioclient_AudioClient_##name

/* ---- reports to Java: queued and delivered in order on the engine thread ---- */

typedef struct report {
    struct report *next;
    jobject client;           /* global ref to the AudioClient */
    const char *name, *sig;   /* the fromJni* method */
    int ints[4];              /* the int arguments, in order */
    char *text;               /* the String argument */
    char *bytes[2];           /* the byte[] arguments (NULL: lens zero bytes) */
    int lens[2];
} report;

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static report *head, *tail;
static int worker_started;

static jbyteArray byte_array(JNIEnv *env, const char *bytes, int len) {
    jbyteArray array = (*env)->NewByteArray(env, len);
    if (len > 0) {
        (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) bytes);
    }
    return array;
}

static void deliver(JNIEnv *env, report *r) {
    jclass cls = (*env)->GetObjectClass(env, r->client);
    jmethodID m = (*env)->GetMethodID(env, cls, r->name, r->sig);
    jbyteArray bytes0 = byte_array(env, r->bytes[0], r->lens[0]);
    jbyteArray bytes1 = byte_array(env, r->bytes[1], r->lens[1]);
    jobject obj = r->client;
    int *ints = r->ints;
    if (m == NULL) {
        /* leaves the NoSuchMethodError pending: described below */
    } else if (!strcmp(r->sig, "(Ljava/lang/String;)V")) {
        (*env)->CallVoidMethod(env, obj, m, (*env)->NewStringUTF(env, r->text));
    } else if (!strcmp(r->sig, "(I)V")) {
        (*env)->CallVoidMethod(env, obj, m, ints[0]);
    } else if (!strcmp(r->sig, "(II)V")) {
        (*env)->CallVoidMethod(env, obj, m, ints[0], ints[1]);
    } else if (!strcmp(r->sig, "([BI)V")) {
        (*env)->CallVoidMethod(env, obj, m, bytes0, r->lens[0]);
    } else if (!strcmp(r->sig, "(I[BII)V")) {
        (*env)->CallVoidMethod(env, obj, m, ints[0], bytes0, r->lens[0], ints[1]);
    } else if (!strcmp(r->sig, "(II[BI)V")) {
        (*env)->CallVoidMethod(env, obj, m, ints[0], ints[1], bytes0, r->lens[0]);
    } else if (!strcmp(r->sig, "(IIII[BI[BI)V")) {
        (*env)->CallVoidMethod(env, obj, m, ints[0], ints[1], ints[2], ints[3], bytes0, r->lens[0], bytes1, r->lens[1]);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *worker(void *unused) {
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "dymediaengine", NULL};
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args);
    for (;;) {
        pthread_mutex_lock(&lock);
        while (head == NULL) {
            pthread_cond_wait(&wake, &lock);
        }
        report *r = head;
        head = r->next;
        if (head == NULL) {
            tail = NULL;
        }
        pthread_mutex_unlock(&lock);
        (*env)->PushLocalFrame(env, 16);
        deliver(env, r);
        (*env)->PopLocalFrame(env, NULL);
        (*env)->DeleteGlobalRef(env, r->client);
        free(r->text);
        free(r->bytes[0]);
        free(r->bytes[1]);
        free(r);
    }
    return NULL;
}

static char *dup_bytes(const char *bytes, int len) {
    char *copy = calloc(len + 1, 1);
    if (bytes != NULL) {
        memcpy(copy, bytes, len);
    }
    return copy;
}

/* Queues a copy of the report for the engine thread. */
static void post(JNIEnv *env, jobject client, report r) {
    report *copy = malloc(sizeof r);
    *copy = r;
    copy->next = NULL;
    copy->client = (*env)->NewGlobalRef(env, client);
    copy->text = r.text ? dup_bytes(r.text, strlen(r.text)) : NULL;
    for (int k = 0; k < 2; k++) {
        copy->bytes[k] = dup_bytes(r.bytes[k], r.lens[k]);
    }
    pthread_mutex_lock(&lock);
    if (!worker_started) {
        pthread_t thread;
        pthread_create(&thread, NULL, worker, NULL);
        pthread_detach(thread);
        worker_started = 1;
    }
    if (tail) {
        tail->next = copy;
    } else {
        head = copy;
    }
    tail = copy;
    pthread_cond_signal(&wake);
    pthread_mutex_unlock(&lock);
}

#define REPORT(method, signature, ...) post(env, thiz, (report) {.name = method, .sig = signature, __VA_ARGS__})

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

/* ---- engine state ---- */

#define MAX_PARAMS 64

/* Set and read from several Java threads (callers, the queue worker, the engine thread). */
static pthread_mutex_t params_lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int key[MAX_PARAMS];
    char *value[MAX_PARAMS];
    int count;
} params;

static struct {
    int uid, peer_uid, game_id, channel_id, net_type, chat_mode, mic;
    char server[256];
    int server_port;
    int started;
    long long started_ms;
    int echo;
    char record_dir[512], record_path[600], voice_path[512];
    int recording, record_playing, mix_state, voice_recording;
    long long record_started_ms, call_record_started_ms, voice_started_ms, voice_recorded_ms;
    char playing[512];
    int play_pos, play_voice_pos, record_voice_pos, record_call_format;
} st;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

static void get_str(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* A JSON string literal of s (quotes and backslashes escaped). */
static const char *quote(const char *s, char *out, size_t size) {
    size_t n = 0;
    out[n++] = '"';
    for (; *s && n + 3 < size; s++) {
        if (*s == '"' || *s == '\\') {
            out[n++] = '\\';
        }
        out[n++] = *s;
    }
    out[n++] = '"';
    out[n] = 0;
    return out;
}

/* Reports {"desc":desc,"id":id,"file":file,"result":0} through the given String callback. */
static void report_info(JNIEnv *env, jobject thiz, const char *method, const char *desc, int id, const char *file) {
    char text[1200], q[1100];
    snprintf(text, sizeof text, "{\"desc\":\"%s\",\"id\":%d,\"file\":%s,\"result\":0}", desc, id, quote(file, q, sizeof q));
    REPORT(method, "(Ljava/lang/String;)V", .text = text);
}

static jstring new_str(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

#define BYTES_PER_MS 32

/* The whole file, or NULL when it can't be read; *len gets its size. */
static char *read_file(const char *path, long *len) {
    FILE *in = fopen(path, "rb");
    if (in == NULL) {
        return NULL;
    }
    fseek(in, 0, SEEK_END);
    *len = ftell(in);
    fseek(in, 0, SEEK_SET);
    char *data = malloc(*len + 1);
    *len = fread(data, 1, *len, in);
    fclose(in);
    return data;
}

/* Writes len bytes to path (data NULL: silence); -1 when it can't be written. */
static int write_file(const char *path, const char *data, long len) {
    FILE *out = fopen(path, "wb");
    if (out == NULL) {
        return -1;
    }
    char zero[BYTES_PER_MS] = {0};
    for (long n = 0; n < len; n += BYTES_PER_MS) {
        long part = len - n < BYTES_PER_MS ? len - n : BYTES_PER_MS;
        fwrite(data ? data + n : zero, 1, part, out);
    }
    fclose(out);
    return 0;
}

static int file_exists(const char *path) {
    struct stat info;
    return stat(path, &info) == 0 && S_ISREG(info.st_mode);
}

/* ---- call control ---- */

JNIEXPORT void FN(ReceiveDataFromRemoteSocket)(JNIEnv *env, jobject thiz, jbyteArray data, jint size, jlong fd, jint flags, jint ip) {
}

JNIEXPORT jint FN(onEnableMic)(JNIEnv *env, jobject thiz, jboolean enable, jint flags) {
    st.mic = enable;
    return 0;
}

JNIEXPORT jstring FN(OnGetCtrlParam)(JNIEnv *env, jobject thiz, jint key, jstring desc) {
    jstring value = NULL;
    pthread_mutex_lock(&params_lock);
    for (int k = 0; k < params.count && value == NULL; k++) {
        if (params.key[k] == key) {
            value = new_str(env, params.value[k]);
        }
    }
    pthread_mutex_unlock(&params_lock);
    return value != NULL ? value : new_str(env, "");
}

/* Keeps the last value set under each key (10002 is the engine's log line). */
JNIEXPORT jint FN(OnSetCtrlParam)(JNIEnv *env, jobject thiz, jint key, jstring desc) {
    char value[4096];
    get_str(env, desc, value, sizeof value);
    pthread_mutex_lock(&params_lock);
    int k = 0;
    while (k < params.count && params.key[k] != key) {
        k++;
    }
    if (k < MAX_PARAMS) {
        if (k == params.count) {
            params.key[params.count++] = key;
        } else {
            free(params.value[k]);
        }
        params.value[k] = strdup(value);
    }
    pthread_mutex_unlock(&params_lock);
    return k < MAX_PARAMS ? 0 : -1;
}

JNIEXPORT void FN(setCrashPath)(JNIEnv *env, jobject thiz, jstring path, jstring product, jint uid) {
}

JNIEXPORT jint FN(onPause)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint FN(onResume)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint FN(onRelease)(JNIEnv *env, jobject thiz) {
    st.started = 0;
    st.echo = 0;
    st.uid = 0;
    st.chat_mode = 0;
    return 0;
}

JNIEXPORT jint FN(onInit)(JNIEnv *env, jobject thiz, jint uid, jstring product, jint vad, jint fec, jint chatmode,
        jint heartbeat, jstring fileDir, jint plr, jint pktTimeout, jint loginTimeout, jint cbMs) {
    st.uid = uid;
    st.chat_mode = chatmode;
    return 0;
}

JNIEXPORT jint FN(onInit2)(JNIEnv *env, jobject thiz, jint productId, jstring product, jstring androidId, jint heartbeat,
        jint pktTimeout, jint connectTimeout, jint interval) {
    return 0;
}

/* The call starts and the server's auth answer (1: success) follows on the engine thread. */
static jint start(JNIEnv *env, jobject thiz, jchar netType, jint peerUid, jint channelId, jint gamesid, jstring asip, jint asport) {
    st.net_type = netType;
    st.peer_uid = peerUid;
    st.channel_id = channelId;
    st.game_id = gamesid;
    get_str(env, asip, st.server, sizeof st.server);
    st.server_port = asport;
    st.started = 1;
    st.started_ms = now_ms();
    REPORT("fromJniOnAuthRes", "(II)V", .ints = {0, 1});
    return 0;
}

JNIEXPORT jint FN(onStart)(JNIEnv *env, jobject thiz, jint pktVer, jchar signalType, jchar netType, jint peerUid,
        jstring username, jstring password, jint channelId, jint channelsid, jint gamesid, jstring asip, jint asport,
        jstring dgwParam, jint dgwType) {
    return start(env, thiz, netType, peerUid, channelId, gamesid, asip, asport);
}

JNIEXPORT jint FN(onStart2)(JNIEnv *env, jobject thiz, jint pktVer, jchar signalType, jchar netType, jint chatMode,
        jint vad, jint plr, jint fec, jint peerUid, jstring username, jstring password, jint channelId, jint channelsid,
        jint gamesid, jstring asip, jint asport, jstring dgwParam, jint dgwType) {
    st.chat_mode = chatMode;
    return start(env, thiz, netType, peerUid, channelId, gamesid, asip, asport);
}

/*
 * The call stops and its summary follows: no loss, no packets, no rtt, the server address, and
 * the statistics line of 23 space-separated fields: uid, peer uid, game id, channel id, net type,
 * chat mode, mic on, call seconds, then 13 packet and jitter counters (all 0 here), the count of
 * unknown events (0) and the jitter-buffer status ("0": no channels).
 */
JNIEXPORT jint FN(onStop)(JNIEnv *env, jobject thiz, jint ssrc) {
    if (st.started) {
        char server[300], line[300];
        snprintf(server, sizeof server, "%s:%d", st.server, st.server_port);
        snprintf(line, sizeof line, "%d %d %d %d %d %d %d %lld 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0",
                st.uid, st.peer_uid, st.game_id, st.channel_id, st.net_type, st.chat_mode, st.mic,
                (now_ms() - st.started_ms) / 1000);
        REPORT("fromJniOnPackStatistics", "(IIII[BI[BI)V", .ints = {0, 0, 0, 0},
                .bytes = {server, line}, .lens = {(int) strlen(server), (int) strlen(line)});
        st.started = 0;
    }
    return 0;
}

/* ---- in-call ---- */

JNIEXPORT jint FN(adjustPlayerVol)(JNIEnv *env, jobject thiz, jfloat volume, jint track, jint flags) {
    return 0;
}

JNIEXPORT jint FN(enablePlay)(JNIEnv *env, jobject thiz, jboolean enable, jint track, jint flags) {
    return 0;
}

JNIEXPORT jint FN(adjustMicVol)(JNIEnv *env, jobject thiz, jfloat volume, jint flags) {
    return 0;
}

/* Nobody speaks and the mic hears silence. */
JNIEXPORT jstring FN(querySpeakers)(JNIEnv *env, jobject thiz, jint flags) {
    return new_str(env, "");
}

JNIEXPORT jfloat FN(getMicVolLevel)(JNIEnv *env, jobject thiz, jint flags) {
    return 0;
}

JNIEXPORT jint FN(startRecordCall)(JNIEnv *env, jobject thiz, jint fid, jstring path, jint format, jint uid) {
    st.record_call_format = format;
    st.call_record_started_ms = now_ms();
    return 0;
}

/* The recorded call (the silence since startRecordCall) is reported when recording stops. */
JNIEXPORT jint FN(stopRecordCall)(JNIEnv *env, jobject thiz, jint fid) {
    int len = st.call_record_started_ms ? (int) (now_ms() - st.call_record_started_ms) * BYTES_PER_MS : 0;
    REPORT("fromJniRecordCall", "(I[BII)V", .ints = {fid, st.record_call_format}, .lens = {len});
    st.call_record_started_ms = 0;
    return 0;
}

JNIEXPORT jint FN(socketReconnect)(JNIEnv *env, jobject thiz, jstring url) {
    return 0;
}

/* ---- echo test: once run, one line to the call's server, with no echo packets measured ---- */

JNIEXPORT jint FN(StartAudioEcho)(JNIEnv *env, jobject thiz, jstring json) {
    st.echo = 1;
    return 0;
}

JNIEXPORT jint FN(StopAudioEcho)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jstring FN(GetEchoResult)(JNIEnv *env, jobject thiz) {
    char text[600], q[300];
    if (st.echo && st.server[0]) {
        snprintf(text, sizeof text, "{\"lines\":1,\"delay\":{\"0\":{\"ip\":%s,\"port\":%d,\"count\":0,\"timeouts\":0,"
                "\"max\":0,\"min\":0,\"avg\":0}}}", quote(st.server, q, sizeof q), st.server_port);
    } else {
        snprintf(text, sizeof text, "{\"lines\":0,\"delay\":{}}");
    }
    return new_str(env, text);
}

/* ---- audio engine (sound effects, record data) ---- */

JNIEXPORT jint FN(InitAudio)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint FN(ReleaseAudio)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint FN(playAudio)(JNIEnv *env, jobject thiz, jstring url, jint role, jint flags, jint cid, jint fid, jstring param) {
    char file[512];
    get_str(env, url, file, sizeof file);
    report_info(env, thiz, "fromJniAudioStatus", "audio_play", flags, file);
    return 0;
}

JNIEXPORT jint FN(pauseAudio)(JNIEnv *env, jobject thiz, jint cid, jboolean pause) {
    report_info(env, thiz, "fromJniAudioStatus", pause ? "audio_pause" : "audio_resume", cid, "");
    return 0;
}

JNIEXPORT jint FN(stopAudio)(JNIEnv *env, jobject thiz, jint cid) {
    report_info(env, thiz, "fromJniAudioStatus", "audio_stop", cid, "");
    return 0;
}

/* One 20 ms frame of 16 kHz 16-bit silence. */
JNIEXPORT jint FN(startRecordData)(JNIEnv *env, jobject thiz, jfloat volume) {
    char frame[640] = {0};
    REPORT("fromJniOnRecordData", "([BI)V", .bytes = {frame}, .lens = {sizeof frame});
    return 0;
}

JNIEXPORT jint FN(stopRecordData)(JNIEnv *env, jobject thiz) {
    report_info(env, thiz, "fromJniAudioStatus", "record_data_stop", 0, "");
    return 0;
}

/* ---- song engine ---- */

JNIEXPORT jint FN(InitSong)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint FN(ReleaseSong)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint FN(PlayVoice)(JNIEnv *env, jobject thiz, jstring filepath, jstring fileurl, jint offset, jint uid) {
    char file[512];
    get_str(env, filepath, file, sizeof file);
    if (!file_exists(file)) {
        return -1;
    }
    st.play_voice_pos = offset;
    report_info(env, thiz, "fromJniSongInfo", "voice_play", uid, file);
    return 0;
}

JNIEXPORT jint FN(PausePlayVoice)(JNIEnv *env, jobject thiz, jint cid) {
    report_info(env, thiz, "fromJniSongInfo", "voice_pause", cid, "");
    return 0;
}

JNIEXPORT jint FN(StopPlayVoice)(JNIEnv *env, jobject thiz) {
    report_info(env, thiz, "fromJniSongInfo", "voice_stop", 0, "");
    return 0;
}

JNIEXPORT jint FN(AdjustPlayVoicePos)(JNIEnv *env, jobject thiz, jint pos) {
    st.play_voice_pos = pos;
    return 0;
}

JNIEXPORT jint FN(GetPlayVoicePos)(JNIEnv *env, jobject thiz) {
    return st.play_voice_pos;
}

/*
 * Record states as VoiceTypesDef.VOICE_RECORD_STATUS: 0 start, 1 pause, 2 stop. The silence recorded
 * while not paused is written to filepath on stop.
 */
JNIEXPORT jint FN(StartRecordVoice)(JNIEnv *env, jobject thiz, jstring username, jstring token, jstring filepath, jint fid,
        jint uid, jboolean autoProcess) {
    get_str(env, filepath, st.voice_path, sizeof st.voice_path);
    if (write_file(st.voice_path, NULL, 0) != 0) {
        return -1;
    }
    st.record_voice_pos = 0;
    st.voice_recording = 1;
    st.voice_recorded_ms = 0;
    st.voice_started_ms = now_ms();
    REPORT("fromJniVoiceRecordStatus", "(I)V", .ints = {0});
    return 0;
}

/* A flag pauses the recording, 0 resumes it. */
JNIEXPORT jint FN(PauseRecordVoice)(JNIEnv *env, jobject thiz, jint cid) {
    if (st.voice_recording && cid && st.voice_started_ms) {
        st.voice_recorded_ms += now_ms() - st.voice_started_ms;
        st.voice_started_ms = 0;
    } else if (st.voice_recording && !cid && !st.voice_started_ms) {
        st.voice_started_ms = now_ms();
    }
    REPORT("fromJniVoiceRecordStatus", "(I)V", .ints = {cid ? 1 : 0});
    return 0;
}

JNIEXPORT jint FN(StopRecordVoice)(JNIEnv *env, jobject thiz) {
    int result = 0;
    if (st.voice_recording) {
        long long ms = st.voice_recorded_ms + (st.voice_started_ms ? now_ms() - st.voice_started_ms : 0);
        result = write_file(st.voice_path, NULL, ms * BYTES_PER_MS);
        st.voice_recording = 0;
        st.voice_started_ms = 0;
    }
    REPORT("fromJniVoiceRecordStatus", "(I)V", .ints = {2});
    return result;
}

JNIEXPORT jint FN(AdjustRecordVoicePos)(JNIEnv *env, jobject thiz, jint pos) {
    st.record_voice_pos = pos;
    return 0;
}

JNIEXPORT jint FN(GetRecordVoicePos)(JNIEnv *env, jobject thiz) {
    return st.record_voice_pos;
}

JNIEXPORT jint FN(AdjustRecordVoiceMode)(JNIEnv *env, jobject thiz, jint mode, jint bcare) {
    return 0;
}

JNIEXPORT jint FN(UploadVoice)(JNIEnv *env, jobject thiz, jint cid, jstring token, jint fid, jstring uri, jstring appKey) {
    char file[512];
    get_str(env, token, file, sizeof file);
    report_info(env, thiz, "fromJniSongInfo", "voice_upload", cid, file);
    return 0;
}

JNIEXPORT jint FN(DownloadVoice)(JNIEnv *env, jobject thiz, jint cid, jint fid, jstring url) {
    char file[512];
    get_str(env, url, file, sizeof file);
    report_info(env, thiz, "fromJniSongInfo", "voice_download", cid, file);
    return 0;
}

static int sample(const char *data, long len, long k) {
    return k + 1 < len ? (short) ((unsigned char) data[k] | data[k + 1] << 8) : 0;
}

/* dstUrl gets the two inputs' samples added (clipped), as long as the longer input. */
JNIEXPORT jint FN(MixVoice)(JNIEnv *env, jobject thiz, jstring srcUrl, jstring mixUrl, jint offset, jint flags, jstring dstUrl) {
    char src[512], mix[512], file[512];
    long src_len, mix_len;
    get_str(env, srcUrl, src, sizeof src);
    get_str(env, mixUrl, mix, sizeof mix);
    get_str(env, dstUrl, file, sizeof file);
    char *a = read_file(src, &src_len), *b = read_file(mix, &mix_len);
    if (a == NULL || b == NULL) {
        free(a);
        free(b);
        return -1;
    }
    long len = src_len > mix_len ? src_len : mix_len;
    char *out = calloc(len + 1, 1);
    for (long k = 0; k + 1 < len; k += 2) {
        int s = sample(a, src_len, k) + sample(b, mix_len, k);
        s = s > 32767 ? 32767 : s < -32768 ? -32768 : s;
        out[k] = s & 0xff;
        out[k + 1] = (s >> 8) & 0xff;
    }
    int result = write_file(file, out, len);
    free(a);
    free(b);
    free(out);
    if (result == 0) {
        report_info(env, thiz, "fromJniSongInfo", "voice_mix", flags, file);
    }
    return result;
}

JNIEXPORT jint FN(AdjustSoundEffect)(JNIEnv *env, jobject thiz, jint vol) {
    return 0;
}

JNIEXPORT jint FN(AdjustPlayVolume)(JNIEnv *env, jobject thiz, jfloat left, jfloat right) {
    return 0;
}

/* ---- voice messages (Ex) ---- */

JNIEXPORT jint FN(InitEx)(JNIEnv *env, jobject thiz, jstring clientId, jint productId, jstring serverUrl, jstring fileDir,
        jstring sdCardDir, jstring token, jint quality, jint fecMode) {
    get_str(env, sdCardDir, st.record_dir, sizeof st.record_dir);
    return 0;
}

JNIEXPORT jint FN(ReleaseEx)(JNIEnv *env, jobject thiz) {
    st.recording = 0;
    st.playing[0] = 0;
    return 0;
}

/* Starts a voice message: a file in the InitEx record directory, filled with silence on stop. */
JNIEXPORT jint FN(RecordAudio)(JNIEnv *env, jobject thiz, jint fid, jint uid) {
    st.record_started_ms = now_ms();
    snprintf(st.record_path, sizeof st.record_path, "%s/%lld.dya", st.record_dir, st.record_started_ms);
    if (write_file(st.record_path, NULL, 0) != 0) {
        return -1;
    }
    st.recording = 1;
    return 0;
}

JNIEXPORT jstring FN(StopRecordAudio)(JNIEnv *env, jobject thiz) {
    if (!st.recording) {
        return new_str(env, "");
    }
    st.recording = 0;
    write_file(st.record_path, NULL, (now_ms() - st.record_started_ms) * BYTES_PER_MS);
    report_info(env, thiz, "fromJniVoiceExInfo", "record_stop", 0, st.record_path);
    return new_str(env, st.record_path);
}

JNIEXPORT jint FN(PauseRecordAudio)(JNIEnv *env, jobject thiz, jstring url, jboolean enable) {
    return 0;
}

JNIEXPORT jint FN(IsAudioRecording)(JNIEnv *env, jobject thiz) {
    return st.recording;
}

JNIEXPORT jfloat FN(RecordAudioVolume)(JNIEnv *env, jobject thiz, jint role) {
    return 0;
}

static jint play(JNIEnv *env, jobject thiz, jstring url) {
    char file[512];
    get_str(env, url, file, sizeof file);
    if (!file_exists(file)) {
        return -1;
    }
    strcpy(st.playing, file);
    st.play_pos = 0;
    report_info(env, thiz, "fromJniVoiceExInfo", "play_start", 0, st.playing);
    return 0;
}

JNIEXPORT jint FN(PlayAudio)(JNIEnv *env, jobject thiz, jstring url, jint role, jstring param) {
    return play(env, thiz, url);
}

JNIEXPORT jint FN(PlayAudioFromFile)(JNIEnv *env, jobject thiz, jstring url, jint role) {
    return play(env, thiz, url);
}

JNIEXPORT jint FN(StopPlayAudio)(JNIEnv *env, jobject thiz, jstring url) {
    char file[512];
    get_str(env, url, file, sizeof file);
    if (!strcmp(file, st.playing)) {
        st.playing[0] = 0;
        report_info(env, thiz, "fromJniVoiceExInfo", "play_stop", 0, file);
    }
    return 0;
}

JNIEXPORT jint FN(PausePlayAudio)(JNIEnv *env, jobject thiz, jstring url, jboolean pause) {
    return 0;
}

JNIEXPORT jint FN(IsAudioPlaying)(JNIEnv *env, jobject thiz, jstring url) {
    char file[512];
    get_str(env, url, file, sizeof file);
    return st.playing[0] && !strcmp(file, st.playing);
}

JNIEXPORT jint FN(GetAudioPlayPos)(JNIEnv *env, jobject thiz, jstring url) {
    return st.play_pos;
}

JNIEXPORT jint FN(SetAudioPlayPos)(JNIEnv *env, jobject thiz, jstring url, jint pos) {
    st.play_pos = pos;
    return 0;
}

JNIEXPORT jfloat FN(PlayAudioVolume)(JNIEnv *env, jobject thiz, jstring url, jint role) {
    return 0;
}

/* A file's length in milliseconds of recorded audio; -1 when it does not exist. */
JNIEXPORT jint FN(AudioDuration)(JNIEnv *env, jobject thiz, jstring url) {
    char file[512];
    struct stat info;
    get_str(env, url, file, sizeof file);
    return stat(file, &info) == 0 ? (jint) (info.st_size / BYTES_PER_MS) : -1;
}

/* Converts by copying: the source bytes go to dst_url (when given) and to the callback, done 100%. */
JNIEXPORT jint FN(ConvertDyaFormat)(JNIEnv *env, jobject thiz, jstring srcUrl, jint srcFormat, jstring dstUrl,
        jint dstFormat, jint flags) {
    char src[512], dst[512];
    long len;
    get_str(env, srcUrl, src, sizeof src);
    get_str(env, dstUrl, dst, sizeof dst);
    char *data = read_file(src, &len);
    if (data == NULL) {
        return -1;
    }
    if (dst[0]) {
        write_file(dst, data, len);
    }
    REPORT("fromJniConvertDyaCallback", "(II[BI)V", .ints = {flags, 100}, .bytes = {data}, .lens = {(int) len});
    free(data);
    return 0;
}

/* The stand-in recognises no speech: transcription starts and stops with no text. */
JNIEXPORT jint FN(StartTranscribe)(JNIEnv *env, jobject thiz, jstring url) {
    return 0;
}

JNIEXPORT jint FN(StopTranscribe)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint FN(SetAudioMix)(JNIEnv *env, jobject thiz, jint cid, jint fid, jint offset, jstring url) {
    st.mix_state = 1;
    return 0;
}

JNIEXPORT jint FN(GetAudioMixState)(JNIEnv *env, jobject thiz, jint cid) {
    return st.mix_state;
}

JNIEXPORT jint FN(AdjustAudioPlayVol)(JNIEnv *env, jobject thiz, jfloat pct) {
    return 0;
}

JNIEXPORT jint FN(AdjustAudioRecordVol)(JNIEnv *env, jobject thiz, jfloat pct) {
    return 0;
}

JNIEXPORT jint FN(RecordAndPlay)(JNIEnv *env, jobject thiz) {
    st.record_playing = 1;
    return 0;
}

JNIEXPORT jint FN(StopRecordPlay)(JNIEnv *env, jobject thiz) {
    st.record_playing = 0;
    return 0;
}

JNIEXPORT jint FN(IsAudioRecordAndPlaying)(JNIEnv *env, jobject thiz) {
    return st.record_playing;
}

/* Downloads and uploads of voice messages go through the Java HTTP task. */
JNIEXPORT jint FN(DownloadAudio)(JNIEnv *env, jobject thiz, jint cid, jint fid, jstring url) {
    return 0;
}

JNIEXPORT jint FN(UploadAudio)(JNIEnv *env, jobject thiz, jint cid, jstring token, jint fid, jstring url, jstring appKey) {
    return 0;
}
