/* core.AudioGrabber: the audio of a file decoded to s16 stereo PCM through a speed/volume graph
 * into a FIFO, with another grabber's audio optionally mixed in. */
#include <string.h>
#include "ffplayer.h"

/* Read status: 0 more than a request is buffered, 1 less is, 3 the end was read, -1 nothing came. */
void ag_set_flag(int *flag, int left, int max, int done)
{
    *flag = left == 0 && done ? 3 : (max <= 0 || left < max ? 1 : 0);
}

static AudioGrabber *ag_lock(int h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    if (g)
        pthread_mutex_lock(&g->lock);
    return g;
}

static void ag_unlock(AudioGrabber *g)
{
    if (g)
        pthread_mutex_unlock(&g->lock);
}

static void ag_configure(AudioGrabber *g)
{
    avfilter_graph_free(&g->graph);
    g->graph = audio_graph(g->rate, g->speed, g->volume, &g->src, &g->sink);
}

/* Adds the mixed grabber's next n samples (resampled to this rate) to s, clipping the sum. */
static void ag_mix(AudioGrabber *g, int16_t *s, int n)
{
    AudioGrabber *m = handle_get(g->mix, KIND_AUDIO);
    if (!m || m == g)
        return;
    pthread_mutex_lock(&m->lock);
    if (!g->mix_fifo)
        g->mix_fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 2, n);
    if (!g->mix_swr || g->mix_rate != m->rate) {
        AVChannelLayout st = AV_CHANNEL_LAYOUT_STEREO;
        swr_free(&g->mix_swr);
        swr_alloc_set_opts2(&g->mix_swr, &st, AV_SAMPLE_FMT_S16, g->rate, &st, AV_SAMPLE_FMT_S16, m->rate, 0, NULL);
        swr_init(g->mix_swr);
        g->mix_rate = m->rate;
    }
    while (av_audio_fifo_size(g->mix_fifo) < n) {
        uint8_t *in = NULL;
        int k = m->opened ? ag_read(m, &in, 1024) : 0;
        if (k <= 0)
            break;
        int max = swr_get_out_samples(g->mix_swr, k);
        uint8_t *o = malloc((size_t)max * 4);
        int r = swr_convert(g->mix_swr, &o, max, (const uint8_t **)&in, k);
        if (r > 0)
            av_audio_fifo_write(g->mix_fifo, (void **)&o, r);
        free(o);
        free(in);
    }
    pthread_mutex_unlock(&m->lock);
    int k = FFMIN(n, av_audio_fifo_size(g->mix_fifo));
    int16_t *t = malloc((size_t)k * 4 + 4);
    av_audio_fifo_read(g->mix_fifo, (void **)&t, k);
    for (int i = 0; i < k * 2; i++) {
        int v = s[i] + t[i];
        s[i] = v > 32767 ? 32767 : v < -32768 ? -32768 : v;
    }
    free(t);
}

/* Feeds one more decoded frame through the graph into the FIFO; 0 once everything is out. */
static int ag_step(AudioGrabber *g)
{
    if (!g->opened || g->done || !g->graph)
        return 0;
    AVFrame *f = input_next(&g->in);
    if (!f) {
        av_buffersrc_close(g->src, g->pos, 0);
        g->done = 1;
    } else {
        int64_t at = av_rescale_q(input_us(&g->in, f), AV_TIME_BASE_Q, (AVRational){ 1, g->rate });
        int n = pcm_convert(&g->swr, g->rate, f, &g->buf, &g->cap);
        int cut = at < g->skip ? (int)FFMIN(n, g->skip - at) : 0;
        if (n - cut > 0) {
            AVFrame *p = av_frame_alloc();
            p->format = AV_SAMPLE_FMT_S16;
            p->ch_layout = (AVChannelLayout)AV_CHANNEL_LAYOUT_STEREO;
            p->sample_rate = g->rate;
            p->nb_samples = n - cut;
            p->pts = g->pos;
            av_frame_get_buffer(p, 0);
            memcpy(p->data[0], g->buf + cut * 4, (size_t)(n - cut) * 4);
            g->pos += n - cut;
            if (av_buffersrc_add_frame(g->src, p) < 0)
                g->done = 1;
            av_frame_free(&p);
        }
    }
    while (av_buffersink_get_frame(g->sink, g->out) >= 0) {
        if (g->mix > 0 && av_frame_make_writable(g->out) >= 0)
            ag_mix(g, (int16_t *)g->out->data[0], g->out->nb_samples);
        av_audio_fifo_write(g->fifo, (void **)g->out->data, g->out->nb_samples);
        av_frame_unref(g->out);
    }
    return 1;
}

/* Takes up to max samples (max <= 0: what one decoding step gives) into *out; the caller frees it. */
int ag_read(AudioGrabber *g, uint8_t **out, int max)
{
    *out = NULL;
    g->last_read = 0;
    g->flag = -1;
    if (!g->opened)
        return 0;
    while (av_audio_fifo_size(g->fifo) < (max > 0 ? max : 1) && ag_step(g))
        ;
    int n = av_audio_fifo_size(g->fifo);
    if (max > 0 && n > max)
        n = max;
    if (n <= 0)
        return 0;
    *out = malloc((size_t)n * 4);
    av_audio_fifo_read(g->fifo, (void **)out, n);
    g->last_read = n;
    ag_set_flag(&g->flag, av_audio_fifo_size(g->fifo), max, g->done);
    return n;
}

JNIEXPORT jint JNICALL JNI(core_AudioGrabber, jniCreateDefault)(JNIEnv *env, jobject thiz, jstring path)
{
    AudioGrabber *g = calloc(1, sizeof(*g));
    g->kind = KIND_AUDIO;
    pthread_mutex_init(&g->lock, NULL);
    g->path = jstr(env, path);
    g->speed = g->volume = 1;
    g->mix = -1;
    g->out = av_frame_alloc();
    return handle_put(g);
}

JNIEXPORT void JNICALL JNI(core_AudioGrabber, jniStartUnsafe)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = ag_lock(h);
    if (g && !g->opened && input_open(&g->in, g->path, AVMEDIA_TYPE_AUDIO) == 0) {
        g->rate = g->in.dec->sample_rate > 0 ? g->in.dec->sample_rate : 44100;
        g->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 2, 4096);
        ag_configure(g);
        g->opened = 1;
    }
    ag_unlock(g);
}

JNIEXPORT void JNICALL JNI(core_AudioGrabber, jniRelease)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = ag_lock(h);
    if (!g)
        return;
    handle_drop(h);
    input_close(&g->in);
    avfilter_graph_free(&g->graph);
    swr_free(&g->swr);
    swr_free(&g->mix_swr);
    if (g->fifo)
        av_audio_fifo_free(g->fifo);
    if (g->mix_fifo)
        av_audio_fifo_free(g->mix_fifo);
    av_frame_free(&g->out);
    free(g->buf);
    free(g->path);
    ag_unlock(g);
    pthread_mutex_destroy(&g->lock);
    free(g);
}

/* Rebuilds the graph with the current speed and volume. */
JNIEXPORT void JNICALL JNI(core_AudioGrabber, jniConfigureFilters)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = ag_lock(h);
    if (g && g->opened)
        ag_configure(g);
    ag_unlock(g);
}

JNIEXPORT jint JNICALL JNI(core_AudioGrabber, jniGetSampleRate)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    return g && g->opened ? g->rate : 0;
}

/* Channels of the PCM handed out. */
JNIEXPORT jint JNICALL JNI(core_AudioGrabber, jniGetAudioChannels)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    return g && g->opened ? 2 : 0;
}

/* Number of audio frames (codec packets) in the stream; -1 without audio. */
JNIEXPORT jint JNICALL JNI(core_AudioGrabber, jniGetLengthInSamples)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    if (!g || !g->opened)
        return -1;
    if (g->in.st->nb_frames > 0)
        return (jint)g->in.st->nb_frames;
    int fs = g->in.st->codecpar->frame_size > 0 ? g->in.st->codecpar->frame_size : 1024;
    return (jint)((input_duration(&g->in) * g->rate / 1000000 + fs - 1) / fs);
}

/* Length in microseconds. */
JNIEXPORT jlong JNICALL JNI(core_AudioGrabber, jniGetLengthInTime)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    return g && g->opened ? input_duration(&g->in) : 0;
}

JNIEXPORT jfloat JNICALL JNI(core_AudioGrabber, jniGetAudioSpeed)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    return g ? g->speed : 0;
}

/* Takes effect at the next jniConfigureFilters. */
JNIEXPORT void JNICALL JNI(core_AudioGrabber, jniSetAudioSpeed)(JNIEnv *env, jobject thiz, jint h, jfloat speed)
{
    AudioGrabber *g = ag_lock(h);
    if (g)
        g->speed = speed;
    ag_unlock(g);
}

JNIEXPORT jfloat JNICALL JNI(core_AudioGrabber, jniGetVolume)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    return g ? g->volume : 0;
}

/* Takes effect at once on the running graph. */
JNIEXPORT void JNICALL JNI(core_AudioGrabber, jniSetVolume)(JNIEnv *env, jobject thiz, jint h, jfloat volume)
{
    AudioGrabber *g = ag_lock(h);
    if (g) {
        char v[32];
        g->volume = volume;
        snprintf(v, sizeof(v), "%d/10000", (int)(volume * 10000 + 0.5f));
        if (g->graph)
            avfilter_graph_send_command(g->graph, "volume", "volume", v, NULL, 0, 0);
    }
    ag_unlock(g);
}

JNIEXPORT jbyteArray JNICALL JNI(core_AudioGrabber, jniReadSample)(JNIEnv *env, jobject thiz, jint h)
{
    uint8_t *b = NULL;
    AudioGrabber *g = ag_lock(h);
    int n = g ? ag_read(g, &b, 0) : 0;
    ag_unlock(g);
    jbyteArray a = jbytes(env, b, n * 4);
    free(b);
    return a;
}

/* Up to size samples (s16 stereo, 4 bytes each), or null when nothing is left. */
JNIEXPORT jbyteArray JNICALL JNI(core_AudioGrabber, jniReadSampleFromFifo)(JNIEnv *env, jobject thiz, jint h, jint size)
{
    uint8_t *b = NULL;
    AudioGrabber *g = ag_lock(h);
    int n = g ? ag_read(g, &b, size > 0 ? size : 1024) : 0;
    ag_unlock(g);
    jbyteArray a = jbytes(env, b, n * 4);
    free(b);
    return a;
}

/* Samples the last read gave. */
JNIEXPORT jint JNICALL JNI(core_AudioGrabber, jniGetReadFifoSampleSize)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    return g ? g->last_read : -1;
}

JNIEXPORT jint JNICALL JNI(core_AudioGrabber, jniGetReadSampleFifoFlag)(JNIEnv *env, jobject thiz, jint h)
{
    AudioGrabber *g = handle_get(h, KIND_AUDIO);
    return g ? g->flag : -1;
}

/* Seeks to a time in milliseconds, exact to the sample. */
JNIEXPORT void JNICALL JNI(core_AudioGrabber, jniSetTimestamp)(JNIEnv *env, jobject thiz, jint h, jlong ms)
{
    AudioGrabber *g = ag_lock(h);
    if (g && g->opened) {
        input_seek(&g->in, ms * 1000 - 100000);
        swr_free(&g->swr);
        g->skip = g->pos = ms * g->rate / 1000;
        g->done = 0;
        g->last_read = 0;
        g->flag = 0;
        av_audio_fifo_reset(g->fifo);
        ag_configure(g);
    }
    ag_unlock(g);
}

/* -1 mixes nothing in. */
JNIEXPORT void JNICALL JNI(core_AudioGrabber, jniSetMixAudio)(JNIEnv *env, jobject thiz, jint h, jint mix)
{
    AudioGrabber *g = ag_lock(h);
    if (g) {
        g->mix = mix;
        if (g->mix_fifo)
            av_audio_fifo_reset(g->mix_fifo);
    }
    ag_unlock(g);
}
