/*
 * libnetwork: the app's gateway transport (loaded by controlService.UDPManager).
 * A packet lives in native memory (jni.JNIPacketInterface holds its pointer). sendData frames it
 * (AA 55 LAN header of 46 bytes, AA 88 remote header of 42 bytes, all fields big-endian, as
 * robot/server/LocalProtocol.java), sends it to its destIp:destPort and queues it; a resend thread
 * sends it again until a reply with its seq arrives, and after 5 LAN or 10 remote sends hands it back
 * with func 0. A receive thread parses each frame into a new packet and calls
 * UDPManager.onReceiveData(long); Java owns the packets handed to it.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define LOCAL_HEAD_LEN 46
#define REMOTE_HEAD_LEN 42
#define LOCAL_SEND_TIMES 5
#define REMOTE_SEND_TIMES 10
#define SEND_INTERVAL_MS 150

typedef struct packet {
    uint8_t dst_mac[8], src_mac[8], src_ip[4], control_func[2];
    uint8_t device_type, device_version, func, encryption_flag;
    int8_t signal;
    int seq, frame_cnt, frame_no, sport, dest_port, delay, resend_times, data_len;
    uint8_t *data;
    char dest_ip[64], ignore_mac[64];
    jlong last_send_time;
    jboolean is_resend, is_learning, is_clear_same, is_recv_mult, is_remote;
    struct packet *next;
} packet;

static JavaVM *g_vm;
static jobject g_manager;
static jmethodID g_on_receive;
static int g_sock = -1;
static volatile int g_running;
static int g_debug;
static packet *g_queue;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t g_recv_thread, g_resend_thread;

#define P(ptr) ((packet *)(intptr_t)(ptr))
#define LOG(...) do { if (g_debug) { fprintf(stderr, "libnetwork: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

static jlong now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static packet *packet_new(void) {
    packet *p = calloc(1, sizeof(packet));
    p->frame_cnt = 1;
    p->frame_no = 1;
    p->is_resend = JNI_TRUE;
    return p;
}

static void packet_free(packet *p) {
    if (p) { free(p->data); free(p); }
}

static void mac_string(const uint8_t *mac, char *out) {
    int i;
    for (i = 0; i < 8; i++) sprintf(out + i * 3, i < 7 ? "%02x-" : "%02x", mac[i]);
}

/* ---- framing ---- */

static void put16(uint8_t *b, int v) { b[0] = (uint8_t)(v >> 8); b[1] = (uint8_t)v; }
static int get16(const uint8_t *b) { return (b[0] << 8) | b[1]; }

static int build_frame(packet *p, uint8_t *f) {
    int head = p->is_remote ? REMOTE_HEAD_LEN : LOCAL_HEAD_LEN, o = 0;
    struct in_addr ip;
    memset(f, 0, head + p->data_len);
    f[o++] = 0xAA;
    f[o++] = p->is_remote ? 0x88 : 0x55;
    put16(f + o, head + p->data_len); o += 2;
    memcpy(f + o, p->src_mac, 8); o += 8;
    memcpy(f + o, p->dst_mac, 8); o += 8;
    if (inet_aton(p->dest_ip, &ip)) memcpy(f + o, &ip, 4);
    o += 4;
    put16(f + o, p->sport); o += 2;
    if (!p->is_remote) o += 6;
    put16(f + o, p->seq); o += 2;
    f[o++] = p->encryption_flag;
    f[o++] = (uint8_t)p->frame_cnt;
    f[o++] = (uint8_t)p->frame_no;
    f[o++] = (uint8_t)p->signal;
    o++; /* signal state */
    if (p->is_remote) {
        f[o++] = (p->control_func[0] || p->control_func[1]) ? p->control_func[0] : 1;
        f[o++] = (p->control_func[0] || p->control_func[1]) ? p->control_func[1] : 1;
    }
    f[o++] = p->device_type;
    f[o++] = p->device_version;
    f[o++] = p->func;
    put16(f + o, p->data_len); o += 2;
    o += 2; /* reserved */
    if (p->data_len > 0) memcpy(f + o, p->data, p->data_len);
    return o + p->data_len;
}

static packet *parse_frame(const uint8_t *f, int n) {
    int remote, head, o = 2, len, data_len;
    packet *p;
    if (n < 2 || f[0] != 0xAA || (f[1] != 0x55 && f[1] != 0x88)) return NULL;
    remote = f[1] == 0x88;
    head = remote ? REMOTE_HEAD_LEN : LOCAL_HEAD_LEN;
    if (n < head) return NULL;
    data_len = get16(f + head - 4);
    len = get16(f + o); o += 2;
    if (len != head + data_len || n - head < data_len) return NULL;
    p = packet_new();
    p->is_remote = (jboolean)remote;
    memcpy(p->src_mac, f + o, 8); o += 8;
    memcpy(p->dst_mac, f + o, 8); o += 8;
    memcpy(p->src_ip, f + o, 4); o += 4;
    p->sport = get16(f + o); o += 2;
    if (!remote) o += 6;
    p->seq = get16(f + o); o += 2;
    p->encryption_flag = f[o++];
    p->frame_cnt = f[o++];
    p->frame_no = f[o++];
    p->signal = (int8_t)f[o++];
    o++;
    if (remote) { memcpy(p->control_func, f + o, 2); o += 2; }
    p->device_type = f[o++];
    p->device_version = f[o++];
    p->func = f[o++];
    p->data_len = data_len;
    if (data_len > 0) { p->data = malloc(data_len); memcpy(p->data, f + head, data_len); }
    return p;
}

/* ---- sending and the resend queue ---- */

static void send_packet(packet *p) {
    uint8_t frame[LOCAL_HEAD_LEN + 65536];
    struct sockaddr_in to;
    int n = build_frame(p, frame);
    memset(&to, 0, sizeof(to));
    to.sin_family = AF_INET;
    to.sin_port = htons((uint16_t)p->dest_port);
    inet_aton(p->dest_ip, &to.sin_addr);
    p->last_send_time = now_ms();
    p->resend_times++;
    if (sendto(g_sock, frame, n, 0, (struct sockaddr *)&to, sizeof(to)) < 0) LOG("sendto %s:%d failed", p->dest_ip, p->dest_port);
    else LOG("sent seq %d func %d to %s:%d (send %d)", p->seq, p->func, p->dest_ip, p->dest_port, p->resend_times);
}

static void deliver(packet *p) {
    JNIEnv *env;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
    (*env)->CallVoidMethod(env, g_manager, g_on_receive, (jlong)(intptr_t)p);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

/* Drops queued packets the new one replaces: the same seq, and with isClearSameTypePacket the same
 * seq high byte, target and func (or any learning packet). Caller holds g_lock. */
static void unqueue_replaced(packet *np) {
    packet **pp = &g_queue;
    while (*pp) {
        packet *q = *pp;
        int same_type = (q->seq >> 8) == (np->seq >> 8) && np->is_clear_same
                && !memcmp(q->dst_mac, np->dst_mac, 8) && (q->func == np->func || q->is_learning);
        if (q != np && (q->seq == np->seq || same_type)) { *pp = q->next; packet_free(q); }
        else pp = &q->next;
    }
}

static void *resend_loop(void *arg) {
    (void)arg;
    while (g_running) {
        packet *done = NULL, **pp, *p;
        jlong now = now_ms();
        pthread_mutex_lock(&g_lock);
        pp = &g_queue;
        while ((p = *pp) != NULL) {
            int max = p->is_remote ? REMOTE_SEND_TIMES : LOCAL_SEND_TIMES;
            int interval = 300 * (p->resend_times > 3 ? 3 : p->resend_times);
            if (now - p->last_send_time < interval) { pp = &p->next; continue; }
            if ((p->resend_times >= 1 && !p->is_resend) || (p->resend_times >= max && !p->is_learning)) {
                *pp = p->next;
                p->func = 0;
                p->next = done;
                done = p;
                LOG("seq %d failed after %d sends", p->seq, p->resend_times);
                continue;
            }
            if (p->resend_times >= max) {
                packet *fail = packet_new();
                fail->seq = p->seq;
                fail->next = done;
                done = fail;
                p->resend_times = 0;
            }
            if (!p->is_learning || now - p->last_send_time >= 5000) send_packet(p);
            pp = &p->next;
        }
        pthread_mutex_unlock(&g_lock);
        while (done) { p = done; done = p->next; p->next = NULL; deliver(p); }
        usleep(SEND_INTERVAL_MS * 1000);
    }
    return NULL;
}

/* ---- receiving ---- */

static void *recv_loop(void *arg) {
    static uint8_t buf[65536];
    (void)arg;
    while (g_running) {
        struct sockaddr_in from;
        socklen_t fl = sizeof(from);
        int n = (int)recvfrom(g_sock, buf, sizeof(buf), 0, (struct sockaddr *)&from, &fl);
        packet *p, **pp, *q;
        int drop = 0;
        if (n <= 0) continue;
        p = parse_frame(buf, n);
        if (!p) { LOG("bad frame of %d bytes", n); continue; }
        /* the reply's sender is where the gateway is reached */
        strcpy(p->dest_ip, inet_ntoa(from.sin_addr));
        p->dest_port = p->sport = ntohs(from.sin_port);
        memcpy(p->src_ip, &from.sin_addr, 4);
        pthread_mutex_lock(&g_lock);
        for (pp = &g_queue; (q = *pp) != NULL; pp = &q->next) {
            char mac[32];
            if (q->seq != p->seq) continue;
            p->is_recv_mult = q->is_recv_mult;
            p->is_learning = q->is_learning;
            mac_string(p->src_mac, mac);
            if (q->ignore_mac[0] && !strcasecmp(q->ignore_mac, mac)) drop = 1;
            else if (!q->is_recv_mult) { *pp = q->next; packet_free(q); }
            break;
        }
        pthread_mutex_unlock(&g_lock);
        LOG("received seq %d func %d from %s:%d", p->seq, p->func, p->dest_ip, p->dest_port);
        if (drop) packet_free(p);
        else deliver(p);
    }
    return NULL;
}

/* ---- UDPManager natives ---- */

#define UDP(name) Java_com_evsabex_ismartandroid2_controlService_UDPManager_##name

JNIEXPORT void JNICALL UDP(setDebug)(JNIEnv *env, jobject thiz, jboolean enable) {
    (void)env; (void)thiz;
    g_debug = enable;
}

JNIEXPORT void JNICALL UDP(initUDPSocket)(JNIEnv *env, jobject thiz, jint port) {
    struct sockaddr_in addr;
    int on = 1;
    (*env)->GetJavaVM(env, &g_vm);
    g_manager = (*env)->NewGlobalRef(env, thiz);
    g_on_receive = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onReceiveData", "(J)V");
    g_sock = socket(AF_INET, SOCK_DGRAM, 0);
    setsockopt(g_sock, SOL_SOCKET, SO_BROADCAST, &on, sizeof(on));
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t)port);
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    bind(g_sock, (struct sockaddr *)&addr, sizeof(addr));
    g_running = 1;
    pthread_create(&g_recv_thread, NULL, recv_loop, NULL);
    pthread_create(&g_resend_thread, NULL, resend_loop, NULL);
}

JNIEXPORT void JNICALL UDP(sendData)(JNIEnv *env, jobject thiz, jlong ptr) {
    packet *p = P(ptr);
    (void)env; (void)thiz;
    if (p->delay > 0) usleep(p->delay * 1000);
    pthread_mutex_lock(&g_lock);
    unqueue_replaced(p);
    send_packet(p);
    p->next = g_queue;
    g_queue = p;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL UDP(freeSocket)(JNIEnv *env, jobject thiz) {
    (void)thiz;
    g_running = 0;
    shutdown(g_sock, SHUT_RDWR);
    close(g_sock);
    if (g_manager) { (*env)->DeleteGlobalRef(env, g_manager); g_manager = NULL; }
}

JNIEXPORT void JNICALL UDP(deletePacketBySeqH)(JNIEnv *env, jobject thiz, jint seq_h) {
    packet **pp = &g_queue, *q;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    while ((q = *pp) != NULL) {
        if (((q->seq >> 8) & 0xFF) == (seq_h & 0xFF)) { *pp = q->next; packet_free(q); }
        else pp = &q->next;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jstring JNICALL UDP(getLocalSocketIP)(JNIEnv *env, jobject thiz) {
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    (void)thiz;
    getsockname(g_sock, (struct sockaddr *)&addr, &len);
    return (*env)->NewStringUTF(env, inet_ntoa(addr.sin_addr));
}

/* ---- JNIPacketInterface natives ---- */

#define PKT(name) Java_com_evsabex_ismartandroid2_jni_JNIPacketInterface_##name

static jbyteArray to_array(JNIEnv *env, const uint8_t *b, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
    return a;
}

static void from_array(JNIEnv *env, jbyteArray a, uint8_t *dst, int max) {
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    memset(dst, 0, max);
    (*env)->GetByteArrayRegion(env, a, 0, n < max ? n : max, (jbyte *)dst);
}

#define INT_FIELD(Get, Set, field, jtype) \
    JNIEXPORT jtype JNICALL PKT(Get)(JNIEnv *e, jclass c, jlong ptr) { (void)e; (void)c; return (jtype)P(ptr)->field; } \
    JNIEXPORT void JNICALL PKT(Set)(JNIEnv *e, jclass c, jlong ptr, jtype v) { (void)e; (void)c; P(ptr)->field = v; }

INT_FIELD(getLastSendTime, setLastSendTime, last_send_time, jlong)
INT_FIELD(isResend, setIsResend, is_resend, jboolean)
INT_FIELD(isLearningState, setIsLearningState, is_learning, jboolean)
INT_FIELD(isClearSameTypePacket, setIsClearSameTypePacket, is_clear_same, jboolean)
INT_FIELD(isReciveMult, setIsReciveMult, is_recv_mult, jboolean)
INT_FIELD(isRemote, setRemote, is_remote, jboolean)
INT_FIELD(getFunc, setFunc, func, jbyte)
INT_FIELD(getDeviceType, setDeviceType, device_type, jbyte)
INT_FIELD(getEncryptionflag, setEncryptionflag, encryption_flag, jbyte)
INT_FIELD(getFrameCnt, setFrameCnt, frame_cnt, jint)
INT_FIELD(getFrameNo, setFrameNo, frame_no, jint)
INT_FIELD(getDelay, setDelay, delay, jint)
INT_FIELD(getDeviceVersion, setDeviceVersion, device_version, jbyte)
INT_FIELD(getSport, setSport, sport, jint)
INT_FIELD(getDestPort, setDestPort, dest_port, jint)

JNIEXPORT jlong JNICALL PKT(newPacket)(JNIEnv *e, jclass c) { (void)e; (void)c; return (jlong)(intptr_t)packet_new(); }
JNIEXPORT void JNICALL PKT(deletePacket)(JNIEnv *e, jclass c, jlong ptr) { (void)e; (void)c; packet_free(P(ptr)); }
JNIEXPORT jint JNICALL PKT(getResendTime)(JNIEnv *e, jclass c, jlong ptr) { (void)e; (void)c; return P(ptr)->resend_times; }
JNIEXPORT void JNICALL PKT(increaseResendTime)(JNIEnv *e, jclass c, jlong ptr) { (void)e; (void)c; P(ptr)->resend_times++; }
JNIEXPORT void JNICALL PKT(resetResendTime)(JNIEnv *e, jclass c, jlong ptr) { (void)e; (void)c; P(ptr)->resend_times = 0; }
JNIEXPORT jint JNICALL PKT(getSeq)(JNIEnv *e, jclass c, jlong ptr) { (void)e; (void)c; return P(ptr)->seq; }
JNIEXPORT void JNICALL PKT(setSeq)(JNIEnv *e, jclass c, jlong ptr, jint v) { (void)e; (void)c; P(ptr)->seq = v & 0xFFFF; }
JNIEXPORT jbyte JNICALL PKT(getSignal)(JNIEnv *e, jclass c, jlong ptr) { (void)e; (void)c; return P(ptr)->signal; }
JNIEXPORT void JNICALL PKT(setSignal)(JNIEnv *e, jclass c, jlong ptr, jint v) { (void)e; (void)c; P(ptr)->signal = (int8_t)v; }

JNIEXPORT jbyteArray JNICALL PKT(getControlFunc)(JNIEnv *e, jclass c, jlong ptr) { (void)c; return to_array(e, P(ptr)->control_func, 2); }
JNIEXPORT void JNICALL PKT(setControlFunc)(JNIEnv *e, jclass c, jlong ptr, jbyteArray a, jint n) {
    (void)c; (void)n;
    from_array(e, a, P(ptr)->control_func, 2);
}

JNIEXPORT jbyteArray JNICALL PKT(getData)(JNIEnv *e, jclass c, jlong ptr) { (void)c; return to_array(e, P(ptr)->data, P(ptr)->data_len); }
JNIEXPORT void JNICALL PKT(setData)(JNIEnv *e, jclass c, jlong ptr, jbyteArray a, jint n) {
    packet *p = P(ptr);
    (void)c;
    free(p->data);
    p->data = n > 0 ? malloc(n) : NULL;
    p->data_len = n;
    (*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)p->data);
}

JNIEXPORT jbyteArray JNICALL PKT(getDstMac)(JNIEnv *e, jclass c, jlong ptr) { (void)c; return to_array(e, P(ptr)->dst_mac, 8); }
JNIEXPORT void JNICALL PKT(setDstMac)(JNIEnv *e, jclass c, jlong ptr, jbyteArray a) { (void)c; from_array(e, a, P(ptr)->dst_mac, 8); }
JNIEXPORT jbyteArray JNICALL PKT(getSrcMac)(JNIEnv *e, jclass c, jlong ptr) { (void)c; return to_array(e, P(ptr)->src_mac, 8); }
JNIEXPORT void JNICALL PKT(setSrcMac)(JNIEnv *e, jclass c, jlong ptr, jbyteArray a, jint n) { (void)c; (void)n; from_array(e, a, P(ptr)->src_mac, 8); }
JNIEXPORT jbyteArray JNICALL PKT(getSrcIp)(JNIEnv *e, jclass c, jlong ptr) { (void)c; return to_array(e, P(ptr)->src_ip, 4); }
JNIEXPORT void JNICALL PKT(setSrcIp)(JNIEnv *e, jclass c, jlong ptr, jbyteArray a, jint n) { (void)c; (void)n; from_array(e, a, P(ptr)->src_ip, 4); }

JNIEXPORT jstring JNICALL PKT(getDestIp)(JNIEnv *e, jclass c, jlong ptr) { (void)c; return (*e)->NewStringUTF(e, P(ptr)->dest_ip); }

static void copy_string(JNIEnv *e, jstring s, char *dst, int max) {
    const char *v;
    dst[0] = 0;
    if (!s) return;
    v = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(dst, max, "%s", v);
    (*e)->ReleaseStringUTFChars(e, s, v);
}

JNIEXPORT void JNICALL PKT(setDestIp)(JNIEnv *e, jclass c, jlong ptr, jstring s) { (void)c; copy_string(e, s, P(ptr)->dest_ip, 64); }
JNIEXPORT void JNICALL PKT(setIgnoreMac)(JNIEnv *e, jclass c, jlong ptr, jstring s) { (void)c; copy_string(e, s, P(ptr)->ignore_mac, 64); }
