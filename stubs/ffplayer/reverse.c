/* tools.VideoReverse (one reverse job for the process): a time range of a file given back to front
 * in chunks. A video chunk is decoded forward from a key frame into a temp file of I420 frames
 * and read back last frame first; an audio chunk is decoded, passed through the grabber's speed
 * and volume, reversed and queued as PCM for getOutAudioReverse or the recorder. */
#include <string.h>
#include <unistd.h>
#include "ffplayer.h"

#define CHUNK_US 1000000

static struct {
    pthread_mutex_t lock;
    volatile int stop;
    int64_t start, end;   /* microseconds */
    Input vin;
    double fps;
    int stride, height, frame_size, frames, next;
    int64_t vend;
    struct SwsContext *sws;
    AVFrame *yuv;
    uint8_t *fbuf;
    char tmp_path[512];
    FILE *tmp;
    Input ain;
    int rate;
    float speed, volume;
    int64_t aend;
    SwrContext *swr;
    uint8_t *buf;
    int cap;
    AVAudioFifo *fifo;
    int *chunks;
    int nchunks, chunk_cap, last_read, flag;
} rv = { .lock = PTHREAD_MUTEX_INITIALIZER };

static void rv_close_video(void)
{
    input_close(&rv.vin);
    sws_freeContext(rv.sws);
    rv.sws = NULL;
    av_frame_free(&rv.yuv);
    free(rv.fbuf);
    rv.fbuf = NULL;
    if (rv.tmp)
        fclose(rv.tmp);
    rv.tmp = NULL;
    rv.frames = 0;
    rv.next = -1;
}

static void rv_close_audio(void)
{
    input_close(&rv.ain);
    swr_free(&rv.swr);
    free(rv.buf);
    rv.buf = NULL;
    rv.cap = 0;
}

static void rv_drop_queue(void)
{
    if (rv.fifo)
        av_audio_fifo_free(rv.fifo);
    rv.fifo = NULL;
    rv.nchunks = 0;
}

static void rv_delete_temp(void)
{
    if (rv.tmp_path[0])
        unlink(rv.tmp_path);
    rv.tmp_path[0] = 0;
}

/* Planes of a frame in fbuf: Y stride*h, U and V stride/2 per row. */
static void rv_planes(uint8_t *p[3], int len[3])
{
    len[0] = rv.stride * rv.height;
    len[1] = len[2] = rv.stride / 2 * ((rv.height + 1) / 2);
    p[0] = rv.fbuf;
    p[1] = p[0] + len[0];
    p[2] = p[1] + len[1];
}

/* Takes n samples off the front of the chunk list. */
static void rv_consume(int n)
{
    while (n > 0 && rv.nchunks) {
        int k = FFMIN(n, rv.chunks[0]);
        rv.chunks[0] -= k;
        n -= k;
        if (!rv.chunks[0])
            memmove(rv.chunks, rv.chunks + 1, --rv.nchunks * sizeof(int));
    }
}

/* Speed and volume over one chunk of PCM, then the samples reversed into the queue. */
static int rv_queue_reversed(const uint8_t *pcm, int len)
{
    AVFilterContext *src, *sink;
    AVFilterGraph *g = audio_graph(rv.rate, rv.speed, rv.volume, &src, &sink);
    AVFrame *f = av_frame_alloc();
    uint32_t *out = NULL;
    int n = 0;
    if (g) {
        f->format = AV_SAMPLE_FMT_S16;
        f->ch_layout = (AVChannelLayout)AV_CHANNEL_LAYOUT_STEREO;
        f->sample_rate = rv.rate;
        f->nb_samples = len;
        f->pts = 0;
        av_frame_get_buffer(f, 0);
        memcpy(f->data[0], pcm, (size_t)len * 4);
        if (av_buffersrc_add_frame(src, f) < 0)
            av_frame_unref(f);
        av_buffersrc_close(src, len, 0);
        while (av_buffersink_get_frame(sink, f) >= 0) {
            out = realloc(out, (size_t)(n + f->nb_samples) * 4);
            memcpy(out + n, f->data[0], (size_t)f->nb_samples * 4);
            n += f->nb_samples;
            av_frame_unref(f);
        }
    }
    for (int i = 0; i < n / 2; i++) {
        uint32_t t = out[i];
        out[i] = out[n - 1 - i];
        out[n - 1 - i] = t;
    }
    if (n > 0) {
        av_audio_fifo_write(rv.fifo, (void **)&out, n);
        if (rv.nchunks == rv.chunk_cap) {
            rv.chunk_cap = rv.chunk_cap ? rv.chunk_cap * 2 : 16;
            rv.chunks = realloc(rv.chunks, rv.chunk_cap * sizeof(int));
        }
        rv.chunks[rv.nchunks++] = n;
    }
    free(out);
    av_frame_free(&f);
    avfilter_graph_free(&g);
    return n;
}

/* Next chunk of PCM, taken whole by the recorder; returns its sample count and rate. */
int rev_take_chunk(uint8_t **buf, int *rate)
{
    int n = 0;
    *buf = NULL;
    pthread_mutex_lock(&rv.lock);
    if (rv.fifo && rv.nchunks) {
        n = FFMIN(rv.chunks[0], av_audio_fifo_size(rv.fifo));
        *buf = malloc((size_t)n * 4 + 4);
        av_audio_fifo_read(rv.fifo, (void **)buf, n);
        rv_consume(rv.chunks[0]);
        *rate = rv.rate;
    }
    pthread_mutex_unlock(&rv.lock);
    return n;
}

/* Starts a new job over [start, end) milliseconds of the file. */
JNIEXPORT void JNICALL JNI(tools_VideoReverse, createVideoReverse)(JNIEnv *env, jobject thiz, jlong start, jlong end)
{
    pthread_mutex_lock(&rv.lock);
    rv_close_video();
    rv_close_audio();
    rv_drop_queue();
    rv_delete_temp();
    rv.stop = 0;
    rv.start = start * 1000;
    rv.end = end * 1000;
    pthread_mutex_unlock(&rv.lock);
}

JNIEXPORT void JNICALL JNI(tools_VideoReverse, prepareVideo)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = handle_get(h, KIND_VIDEO);
    pthread_mutex_lock(&rv.lock);
    rv_close_video();
    rv_delete_temp();
    if (g && input_open(&rv.vin, g->path, AVMEDIA_TYPE_VIDEO) == 0) {
        const char *dir = getenv("TMPDIR");
        AVRational r = av_guess_frame_rate(rv.vin.fmt, rv.vin.st, NULL);
        rv.fps = r.num > 0 && r.den > 0 ? av_q2d(r) : 25;
        rv.stride = i420_stride(rv.vin.dec->width);
        rv.height = rv.vin.dec->height;
        rv.frame_size = rv.stride * rv.height + 2 * (rv.stride / 2 * ((rv.height + 1) / 2));
        rv.fbuf = malloc(rv.frame_size);
        rv.vend = rv.end;
        snprintf(rv.tmp_path, sizeof(rv.tmp_path), "%s/ffplayer-reverse-XXXXXX", dir && *dir ? dir : "/tmp");
        int fd = mkstemp(rv.tmp_path);
        rv.tmp = fd >= 0 ? fdopen(fd, "w+b") : NULL;
        if (!rv.tmp) {
            rv.tmp_path[0] = 0;
            rv_close_video();
        }
    }
    pthread_mutex_unlock(&rv.lock);
}

/* Takes speed, volume and rate from an audio grabber (or the file of a video grabber as it is). */
JNIEXPORT void JNICALL JNI(tools_VideoReverse, prepareAudio)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *a = handle_get(h, KIND_AUDIO);
    VideoGrabber *v = handle_get(h, KIND_VIDEO);
    char *path = NULL;
    pthread_mutex_lock(&rv.lock);
    rv_close_audio();
    rv_drop_queue();
    rv.speed = rv.volume = 1;
    if (a) {
        pthread_mutex_lock(&a->lock);
        path = strdup(a->path);
        rv.speed = a->speed;
        rv.volume = a->volume;
        pthread_mutex_unlock(&a->lock);
    } else if (v) {
        path = strdup(v->path);
    }
    if (path && input_open(&rv.ain, path, AVMEDIA_TYPE_AUDIO) == 0) {
        rv.rate = rv.ain.dec->sample_rate > 0 ? rv.ain.dec->sample_rate : 44100;
        rv.aend = rv.end;
        rv.fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 2, 4096);
    }
    free(path);
    pthread_mutex_unlock(&rv.lock);
}

/* Decodes the next video chunk going backwards; returns its frame count, 0 when all are done. */
JNIEXPORT jint JNICALL JNI(tools_VideoReverse, videoReverse)(JNIEnv *env, jobject thiz)
{
    int n = 0;
    uint8_t *p[3];
    int len[3];
    pthread_mutex_lock(&rv.lock);
    while (!n && rv.tmp && !rv.stop && rv.vend > rv.start) {
        int64_t fd = (int64_t)(1e6 / rv.fps), half = fd / 2, first = -1;
        int64_t lower = FFMAX(rv.start, rv.vend - 2 * CHUNK_US);
        AVFrame *f;
        rewind(rv.tmp);
        input_seek(&rv.vin, rv.vend - fd);
        while (!rv.stop && (f = input_next(&rv.vin))) {
            int64_t t = input_us(&rv.vin, f);
            if (t + half >= rv.vend)
                break;
            if (t + half < lower)
                continue;
            if (first < 0)
                first = t;
            rv_planes(p, len);
            frame_to_i420(&rv.sws, &rv.yuv, f, p, len);
            fwrite(rv.fbuf, rv.frame_size, 1, rv.tmp);
            n++;
        }
        rv.vend = first >= 0 ? first + half : lower;
    }
    rv.frames = n;
    rv.next = n - 1;
    if (rv.tmp)
        fflush(rv.tmp);
    if (!n) {
        rv_close_video();
        rv_delete_temp();
    }
    pthread_mutex_unlock(&rv.lock);
    return n;
}

/* Fills the planes with the chunk's next frame, last first; 0 when the chunk is used up. */
JNIEXPORT jint JNICALL JNI(tools_VideoReverse, getOutReverseFrame)(JNIEnv *env, jobject thiz, jobjectArray yuv)
{
    int r = 0;
    uint8_t *p[3];
    int len[3];
    pthread_mutex_lock(&rv.lock);
    if (rv.tmp && rv.next >= 0 && !rv.stop && yuv && (*env)->GetArrayLength(env, yuv) >= 3) {
        fseek(rv.tmp, (long)rv.next-- * rv.frame_size, SEEK_SET);
        if (fread(rv.fbuf, rv.frame_size, 1, rv.tmp) == 1) {
            rv_planes(p, len);
            for (int i = 0; i < 3; i++) {
                jbyteArray a = (*env)->GetObjectArrayElement(env, yuv, i);
                if (a)
                    (*env)->SetByteArrayRegion(env, a, 0, FFMIN(len[i], (*env)->GetArrayLength(env, a)), (jbyte *)p[i]);
            }
            r = 1;
        }
    }
    pthread_mutex_unlock(&rv.lock);
    return r;
}

/* Decodes and reverses the next audio chunk going backwards; returns its sample count, 0 when
 * all are done. */
JNIEXPORT jint JNICALL JNI(tools_VideoReverse, audioReverse)(JNIEnv *env, jobject thiz)
{
    int n = 0;
    pthread_mutex_lock(&rv.lock);
    while (!n && rv.fifo && rv.ain.dec && !rv.stop && rv.aend > rv.start) {
        int64_t cs = FFMAX(rv.start, rv.aend - CHUNK_US);
        int64_t s0 = av_rescale(cs, rv.rate, 1000000), s1 = av_rescale(rv.aend, rv.rate, 1000000);
        int len = (int)(s1 - s0);
        uint8_t *pcm = calloc((size_t)len + 1, 4);
        AVFrame *f;
        input_seek(&rv.ain, cs - 100000);
        swr_free(&rv.swr);
        while (!rv.stop && (f = input_next(&rv.ain))) {
            int64_t at = av_rescale(input_us(&rv.ain, f), rv.rate, 1000000);
            int k = pcm_convert(&rv.swr, rv.rate, f, &rv.buf, &rv.cap);
            int64_t a = FFMAX(at, s0), b = FFMIN(at + k, s1);
            if (b > a)
                memcpy(pcm + (a - s0) * 4, rv.buf + (a - at) * 4, (size_t)(b - a) * 4);
            if (at + k >= s1)
                break;
        }
        rv.aend = cs;
        if (!rv.stop && len > 0)
            n = rv_queue_reversed(pcm, len);
        free(pcm);
    }
    if (!n)
        rv_close_audio();
    rv.flag = 0;
    pthread_mutex_unlock(&rv.lock);
    return n;
}

/* Up to length samples of reversed PCM (s16 stereo), or null when the queue is empty. */
JNIEXPORT jbyteArray JNICALL JNI(tools_VideoReverse, getOutAudioReverse)(JNIEnv *env, jobject thiz, jint length)
{
    uint8_t *b = NULL;
    pthread_mutex_lock(&rv.lock);
    int n = rv.fifo ? FFMIN(length, av_audio_fifo_size(rv.fifo)) : 0;
    rv.last_read = n > 0 ? n : 0;
    rv.flag = -1;
    if (n > 0) {
        b = malloc((size_t)n * 4);
        av_audio_fifo_read(rv.fifo, (void **)&b, n);
        rv_consume(n);
        ag_set_flag(&rv.flag, av_audio_fifo_size(rv.fifo), length, 1);
    }
    pthread_mutex_unlock(&rv.lock);
    jbyteArray a = jbytes(env, b, n * 4);
    free(b);
    return a;
}

JNIEXPORT jint JNICALL JNI(tools_VideoReverse, getReadSampleFifoFlag)(JNIEnv *env, jobject thiz)
{
    return rv.flag;
}

JNIEXPORT jint JNICALL JNI(tools_VideoReverse, getReadFifoSampleSize)(JNIEnv *env, jobject thiz)
{
    return rv.last_read;
}

/* Cancels the job: a chunk being decoded stops early, then everything but the temp file is freed. */
JNIEXPORT void JNICALL JNI(tools_VideoReverse, stopReleaseing)(JNIEnv *env, jobject thiz)
{
    rv.stop = 1;
    pthread_mutex_lock(&rv.lock);
    rv_close_video();
    rv_close_audio();
    rv_drop_queue();
    pthread_mutex_unlock(&rv.lock);
}

JNIEXPORT void JNICALL JNI(tools_VideoReverse, deleteTempFiles)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&rv.lock);
    rv_delete_temp();
    pthread_mutex_unlock(&rv.lock);
}
