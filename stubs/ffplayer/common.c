/* Shared parts of libffplayer: int handles for native objects, decoding one stream of a file,
 * frame and sample conversion, and the speed/volume filter graph. */
#include <string.h>
#include "ffplayer.h"
#include <libavutil/imgutils.h>

static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
static void **table;
static int table_len, table_cap;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    av_log_set_level(AV_LOG_ERROR);
    return JNI_VERSION_1_6;
}

/* Handles start at 1 and are never reused, so a stale handle finds nothing. */
int handle_put(void *p)
{
    pthread_mutex_lock(&table_lock);
    if (table_len == table_cap) {
        table_cap = table_cap ? table_cap * 2 : 64;
        table = realloc(table, table_cap * sizeof(void *));
    }
    table[table_len++] = p;
    int h = table_len;
    pthread_mutex_unlock(&table_lock);
    return h;
}

void *handle_get(int h, int kind)
{
    void *p = NULL;
    pthread_mutex_lock(&table_lock);
    if (h > 0 && h <= table_len)
        p = table[h - 1];
    pthread_mutex_unlock(&table_lock);
    return p && *(int *)p == kind ? p : NULL;
}

void handle_drop(int h)
{
    pthread_mutex_lock(&table_lock);
    if (h > 0 && h <= table_len)
        table[h - 1] = NULL;
    pthread_mutex_unlock(&table_lock);
}

char *jstr(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jbyteArray jbytes(JNIEnv *env, const uint8_t *b, int len)
{
    if (!b || len <= 0)
        return NULL;
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)b);
    return a;
}

int input_open(Input *in, const char *path, enum AVMediaType type)
{
    const AVCodec *codec = NULL;
    memset(in, 0, sizeof(*in));
    if (!path || avformat_open_input(&in->fmt, path, NULL, NULL) < 0)
        return -1;
    if (avformat_find_stream_info(in->fmt, NULL) < 0)
        goto fail;
    int i = av_find_best_stream(in->fmt, type, -1, -1, &codec, 0);
    if (i < 0 || !codec)
        goto fail;
    for (unsigned k = 0; k < in->fmt->nb_streams; k++)
        if ((int)k != i)
            in->fmt->streams[k]->discard = AVDISCARD_ALL;
    in->st = in->fmt->streams[i];
    in->dec = avcodec_alloc_context3(codec);
    if (!in->dec || avcodec_parameters_to_context(in->dec, in->st->codecpar) < 0)
        goto fail;
    in->dec->pkt_timebase = in->st->time_base;
    if (avcodec_open2(in->dec, codec, NULL) < 0)
        goto fail;
    in->pkt = av_packet_alloc();
    in->frame = av_frame_alloc();
    in->start = in->st->start_time == AV_NOPTS_VALUE || in->st->start_time < 0 ? 0 : in->st->start_time;
    return 0;
fail:
    input_close(in);
    return -1;
}

void input_close(Input *in)
{
    avcodec_free_context(&in->dec);
    avformat_close_input(&in->fmt);
    av_packet_free(&in->pkt);
    av_frame_free(&in->frame);
    in->st = NULL;
}

/* Next decoded frame of the stream, or NULL at its end. */
AVFrame *input_next(Input *in)
{
    if (!in->dec)
        return NULL;
    for (;;) {
        int r = avcodec_receive_frame(in->dec, in->frame);
        if (r == 0)
            return in->frame;
        if (r == AVERROR_EOF || in->eof)
            return NULL;
        if (av_read_frame(in->fmt, in->pkt) < 0) {
            in->eof = 1;
            avcodec_send_packet(in->dec, NULL);
            continue;
        }
        if (in->pkt->stream_index == in->st->index)
            avcodec_send_packet(in->dec, in->pkt);
        av_packet_unref(in->pkt);
    }
}

/* Goes to the key frame at or before the time; the caller decodes forward from there. */
void input_seek(Input *in, int64_t us)
{
    if (!in->dec)
        return;
    int64_t ts = in->start + av_rescale_q(us < 0 ? 0 : us, AV_TIME_BASE_Q, in->st->time_base);
    if (av_seek_frame(in->fmt, in->st->index, ts, AVSEEK_FLAG_BACKWARD) < 0)
        av_seek_frame(in->fmt, in->st->index, ts, 0);
    avcodec_flush_buffers(in->dec);
    in->eof = 0;
}

int64_t input_us(Input *in, AVFrame *f)
{
    int64_t pts = f->best_effort_timestamp != AV_NOPTS_VALUE ? f->best_effort_timestamp : f->pts;
    if (pts == AV_NOPTS_VALUE)
        return 0;
    return av_rescale_q(pts - in->start, in->st->time_base, AV_TIME_BASE_Q);
}

int64_t input_duration(Input *in)
{
    if (!in->st)
        return 0;
    if (in->st->duration != AV_NOPTS_VALUE && in->st->duration > 0)
        return av_rescale_q(in->st->duration, in->st->time_base, AV_TIME_BASE_Q);
    return in->fmt->duration != AV_NOPTS_VALUE ? in->fmt->duration : 0;
}

/* Row length of the Y plane handed to Java; U and V rows are half of it. */
int i420_stride(int width)
{
    return FFALIGN(width, 16);
}

/* Copies a frame as I420 into three planes of stride i420_stride(width), as far as they reach. */
void frame_to_i420(struct SwsContext **sws, AVFrame **tmp, AVFrame *f, uint8_t *p[3], const int len[3])
{
    int w = f->width, h = f->height, s = i420_stride(w);
    AVFrame *src = f;
    if (f->format != AV_PIX_FMT_YUV420P) {
        if (!*tmp || (*tmp)->width != w || (*tmp)->height != h) {
            av_frame_free(tmp);
            *tmp = av_frame_alloc();
            (*tmp)->format = AV_PIX_FMT_YUV420P;
            (*tmp)->width = w;
            (*tmp)->height = h;
            av_frame_get_buffer(*tmp, 0);
        }
        *sws = sws_getCachedContext(*sws, w, h, f->format, w, h, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
        sws_scale(*sws, (const uint8_t *const *)f->data, f->linesize, 0, h, (*tmp)->data, (*tmp)->linesize);
        src = *tmp;
    }
    for (int i = 0; i < 3; i++) {
        int rs = i ? s / 2 : s, rows = i ? (h + 1) / 2 : h, cols = i ? (w + 1) / 2 : w;
        for (int y = 0; y < rows && (y + 1) * rs <= len[i]; y++)
            memcpy(p[i] + y * rs, src->data[i] + y * src->linesize[i], cols);
    }
}

/* Converts decoded audio to s16 stereo at the given rate into *buf (grown as needed). */
int pcm_convert(SwrContext **swr, int rate, AVFrame *f, uint8_t **buf, int *cap)
{
    if (!*swr) {
        AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO, in = { 0 };
        if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
            av_channel_layout_default(&in, f->ch_layout.nb_channels);
        else
            av_channel_layout_copy(&in, &f->ch_layout);
        swr_alloc_set_opts2(swr, &stereo, AV_SAMPLE_FMT_S16, rate, &in, f->format, f->sample_rate, 0, NULL);
        av_channel_layout_uninit(&in);
        if (!*swr || swr_init(*swr) < 0) {
            swr_free(swr);
            return 0;
        }
    }
    int max = swr_get_out_samples(*swr, f->nb_samples);
    if (max > *cap) {
        *cap = max;
        *buf = realloc(*buf, (size_t)max * 4);
    }
    int n = swr_convert(*swr, buf, max, (const uint8_t **)f->extended_data, f->nb_samples);
    return n < 0 ? 0 : n;
}

/* Graph from s16 stereo at rate through tempo and volume back to s16 stereo at rate. Numbers
 * are written as integer ratios, so the C locale's decimal point does not matter. */
AVFilterGraph *audio_graph(int rate, float speed, float volume, AVFilterContext **src, AVFilterContext **sink)
{
    char args[128], desc[512];
    int n = 0;
    AVFilterGraph *g = avfilter_graph_alloc();
    AVFilterInOut *outs = avfilter_inout_alloc(), *ins = avfilter_inout_alloc();
    snprintf(args, sizeof(args), "sample_rate=%d:sample_fmt=s16:channel_layout=stereo:time_base=1/%d", rate, rate);
    if (avfilter_graph_create_filter(src, avfilter_get_by_name("abuffer"), "in", args, NULL, g) < 0
            || avfilter_graph_create_filter(sink, avfilter_get_by_name("abuffersink"), "out", NULL, NULL, g) < 0)
        goto fail;
    if (!(speed > 0))
        speed = 1;
    for (; speed < 0.5f; speed *= 2)
        n += snprintf(desc + n, sizeof(desc) - n, "atempo=1/2,");
    for (; speed > 2.0f; speed /= 2)
        n += snprintf(desc + n, sizeof(desc) - n, "atempo=2,");
    snprintf(desc + n, sizeof(desc) - n,
             "atempo=%d/10000,volume=%d/10000,aformat=sample_fmts=s16:channel_layouts=stereo:sample_rates=%d",
             (int)(speed * 10000 + 0.5f), (int)(volume * 10000 + 0.5f), rate);
    outs->name = av_strdup("in");
    outs->filter_ctx = *src;
    ins->name = av_strdup("out");
    ins->filter_ctx = *sink;
    if (avfilter_graph_parse_ptr(g, desc, &ins, &outs, NULL) < 0 || avfilter_graph_config(g, NULL) < 0)
        goto fail;
    avfilter_inout_free(&ins);
    avfilter_inout_free(&outs);
    return g;
fail:
    avfilter_inout_free(&ins);
    avfilter_inout_free(&outs);
    avfilter_graph_free(&g);
    return NULL;
}
