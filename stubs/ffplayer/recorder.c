/* core.FFmpegFrameRecorder (one recorder for the process): RGB565 frames and an audio grabber's
 * PCM into an MP4 with H.264 and AAC; and tools.FFmpegConverter: a file's sound into AAC. */
#include <string.h>
#include "ffplayer.h"
#include <libavutil/opt.h>

/* An AAC stream fed with PCM of any format and rate. */
typedef struct {
    AVCodecContext *enc;
    AVStream *st;
    SwrContext *swr;
    int in_rate, in_fmt;
    AVChannelLayout in_layout;
    AVAudioFifo *fifo;
    AVFrame *frame;
    int64_t pts;
} AudioOut;

static void write_packets(AVFormatContext *out, AVCodecContext *c, AVStream *st, AVFrame *f)
{
    AVPacket *pkt = av_packet_alloc();
    if (avcodec_send_frame(c, f) >= 0 || !f) {
        while (avcodec_receive_packet(c, pkt) == 0) {
            if (!pkt->duration && c->codec_type == AVMEDIA_TYPE_VIDEO)
                pkt->duration = 1;
            av_packet_rescale_ts(pkt, c->time_base, st->time_base);
            pkt->stream_index = st->index;
            av_interleaved_write_frame(out, pkt);
        }
    }
    av_packet_free(&pkt);
}

static int aout_open(AudioOut *a, AVFormatContext *out, int rate, int bitrate, double quality)
{
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    memset(a, 0, sizeof(*a));
    if (!codec)
        return -1;
    const int *r = codec->supported_samplerates;
    while (r && *r && *r != rate)
        r++;
    a->enc = avcodec_alloc_context3(codec);
    a->enc->sample_fmt = codec->sample_fmts ? codec->sample_fmts[0] : AV_SAMPLE_FMT_FLTP;
    a->enc->sample_rate = r && *r ? rate : 44100;
    a->enc->ch_layout = (AVChannelLayout)AV_CHANNEL_LAYOUT_STEREO;
    a->enc->time_base = (AVRational){ 1, a->enc->sample_rate };
    if (quality > 0) {
        a->enc->flags |= AV_CODEC_FLAG_QSCALE;
        a->enc->global_quality = (int)(FF_QP2LAMBDA * quality);
    } else {
        a->enc->bit_rate = bitrate > 0 ? bitrate : 128000;
    }
    if (out->oformat->flags & AVFMT_GLOBALHEADER)
        a->enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(a->enc, codec, NULL) < 0) {
        avcodec_free_context(&a->enc);
        return -1;
    }
    a->st = avformat_new_stream(out, NULL);
    a->st->time_base = a->enc->time_base;
    avcodec_parameters_from_context(a->st->codecpar, a->enc);
    a->fifo = av_audio_fifo_alloc(a->enc->sample_fmt, 2, 4096);
    a->frame = av_frame_alloc();
    return 0;
}

static void aout_encode(AudioOut *a, AVFormatContext *out, int n)
{
    AVFrame *f = a->frame;
    av_frame_unref(f);
    f->format = a->enc->sample_fmt;
    f->ch_layout = a->enc->ch_layout;
    f->sample_rate = a->enc->sample_rate;
    f->nb_samples = n;
    av_frame_get_buffer(f, 0);
    av_audio_fifo_read(a->fifo, (void **)f->data, n);
    f->pts = a->pts;
    a->pts += n;
    write_packets(out, a->enc, a->st, f);
}

/* Converts and encodes PCM; returns the number of AAC frames written. */
static int aout_push(AudioOut *a, AVFormatContext *out, const uint8_t **data, int n, int fmt,
                     const AVChannelLayout *layout, int rate)
{
    int frames = 0, fs = a->enc->frame_size > 0 ? a->enc->frame_size : 1024;
    if (!a->swr || a->in_rate != rate || a->in_fmt != fmt || av_channel_layout_compare(&a->in_layout, layout)) {
        swr_free(&a->swr);
        av_channel_layout_uninit(&a->in_layout);
        if (layout->order == AV_CHANNEL_ORDER_UNSPEC)
            av_channel_layout_default(&a->in_layout, layout->nb_channels);
        else
            av_channel_layout_copy(&a->in_layout, layout);
        swr_alloc_set_opts2(&a->swr, &a->enc->ch_layout, a->enc->sample_fmt, a->enc->sample_rate,
                            &a->in_layout, fmt, rate, 0, NULL);
        if (!a->swr || swr_init(a->swr) < 0) {
            swr_free(&a->swr);
            return 0;
        }
        a->in_rate = rate;
        a->in_fmt = fmt;
    }
    uint8_t **buf = NULL;
    int cap = swr_get_out_samples(a->swr, n);
    if (cap <= 0 || av_samples_alloc_array_and_samples(&buf, NULL, 2, cap, a->enc->sample_fmt, 0) < 0)
        return 0;
    int k = swr_convert(a->swr, buf, cap, data, n);
    if (k > 0)
        av_audio_fifo_write(a->fifo, (void **)buf, k);
    av_freep(&buf[0]);
    av_freep(&buf);
    for (; av_audio_fifo_size(a->fifo) >= fs; frames++)
        aout_encode(a, out, fs);
    return frames;
}

static void aout_close(AudioOut *a, AVFormatContext *out)
{
    if (!a->enc)
        return;
    if (out && av_audio_fifo_size(a->fifo) > 0)
        aout_encode(a, out, av_audio_fifo_size(a->fifo));
    if (out)
        write_packets(out, a->enc, a->st, NULL);
    avcodec_free_context(&a->enc);
    swr_free(&a->swr);
    av_channel_layout_uninit(&a->in_layout);
    av_audio_fifo_free(a->fifo);
    av_frame_free(&a->frame);
}

static AVFormatContext *open_output(const char *path, const char *fallback)
{
    AVFormatContext *out = NULL;
    if (avformat_alloc_output_context2(&out, NULL, NULL, path) < 0)
        avformat_alloc_output_context2(&out, NULL, fallback, path);
    return out;
}

static void close_output(AVFormatContext **out, int ok)
{
    if (!*out)
        return;
    if (ok)
        av_write_trailer(*out);
    avio_closep(&(*out)->pb);
    avformat_free_context(*out);
    *out = NULL;
}

static struct {
    pthread_mutex_t lock;
    char *path;
    int width, height, rate, bitrate, grabber, started;
    double fps, crf, audio_quality;
    AVFormatContext *out;
    AVCodecContext *venc;
    AVStream *vst;
    AVFrame *vframe;
    struct SwsContext *sws;
    int64_t last_pts;
    AudioOut audio;
} rec = { .lock = PTHREAD_MUTEX_INITIALIZER };

static void rec_stop(void)
{
    if (rec.out && rec.started) {
        aout_close(&rec.audio, rec.out);
        if (rec.venc)
            write_packets(rec.out, rec.venc, rec.vst, NULL);
    }
    aout_close(&rec.audio, NULL);
    close_output(&rec.out, rec.started);
    avcodec_free_context(&rec.venc);
    av_frame_free(&rec.vframe);
    sws_freeContext(rec.sws);
    rec.sws = NULL;
    rec.started = 0;
}

static int rec_start(void)
{
    const AVCodec *codec = avcodec_find_encoder_by_name("libx264");
    if (!codec)
        codec = avcodec_find_encoder(AV_CODEC_ID_H264);
    if (!codec)
        codec = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
    rec.out = open_output(rec.path, "mp4");
    if (!rec.out || !codec || rec.width < 2 || rec.height < 2)
        return -1;
    AVCodecContext *c = rec.venc = avcodec_alloc_context3(codec);
    double fps = rec.fps > 0 ? rec.fps : 30;
    c->width = rec.width & ~1;
    c->height = rec.height & ~1;
    c->pix_fmt = AV_PIX_FMT_YUV420P;
    c->framerate = av_d2q(fps, 100000);
    c->time_base = av_inv_q(c->framerate);
    c->gop_size = (int)(fps * 2 + 0.5);
    if (rec.out->oformat->flags & AVFMT_GLOBALHEADER)
        c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (codec->id == AV_CODEC_ID_H264 && rec.crf >= 0) {
        av_opt_set(c->priv_data, "preset", "veryfast", 0);
        av_opt_set_double(c->priv_data, "crf", rec.crf, 0);
        if (rec.bitrate > 0) {
            c->rc_max_rate = rec.bitrate;
            c->rc_buffer_size = rec.bitrate * 2;
        }
    } else {
        c->bit_rate = rec.bitrate > 0 ? rec.bitrate : 2000000;
    }
    if (avcodec_open2(c, codec, NULL) < 0)
        return -1;
    rec.vst = avformat_new_stream(rec.out, NULL);
    rec.vst->time_base = c->time_base;
    avcodec_parameters_from_context(rec.vst->codecpar, c);
    rec.vframe = av_frame_alloc();
    rec.vframe->format = c->pix_fmt;
    rec.vframe->width = c->width;
    rec.vframe->height = c->height;
    av_frame_get_buffer(rec.vframe, 0);
    AudioGrabber *g = handle_get(rec.grabber, KIND_AUDIO);
    if (g && g->opened && aout_open(&rec.audio, rec.out, rec.rate, 0, rec.audio_quality) < 0)
        return -1;
    if (avio_open(&rec.out->pb, rec.path, AVIO_FLAG_WRITE) < 0 || avformat_write_header(rec.out, NULL) < 0)
        return -1;
    rec.last_pts = -1;
    rec.started = 1;
    return 0;
}

static int rec_push_s16(const uint8_t *pcm, int n, int rate)
{
    AVChannelLayout st = AV_CHANNEL_LAYOUT_STEREO;
    if (!rec.started || !rec.audio.enc || n <= 0)
        return 0;
    return aout_push(&rec.audio, rec.out, &pcm, n, AV_SAMPLE_FMT_S16, &st, rate);
}

/* One decoding step of the grabber, unless the audio is already half a second ahead of the video. */
static void rec_grabber_step(void)
{
    AudioGrabber *g = handle_get(rec.grabber, KIND_AUDIO);
    if (!g || !rec.started || !rec.audio.enc)
        return;
    int64_t video_us = av_rescale_q(rec.last_pts + 1, rec.venc->time_base, AV_TIME_BASE_Q);
    int64_t audio_us = (rec.audio.pts + av_audio_fifo_size(rec.audio.fifo)) * 1000000 / rec.audio.enc->sample_rate;
    if (audio_us > video_us + 500000)
        return;
    uint8_t *b = NULL;
    pthread_mutex_lock(&g->lock);
    int n = ag_read(g, &b, 0), rate = g->rate;
    pthread_mutex_unlock(&g->lock);
    rec_push_s16(b, n, rate);
    free(b);
}

#define REC_SET(name, type, field) \
    JNIEXPORT void JNICALL JNI(core_FFmpegFrameRecorder, name)(JNIEnv *env, jobject thiz, type v) \
    { pthread_mutex_lock(&rec.lock); rec.field = v; pthread_mutex_unlock(&rec.lock); }

REC_SET(jniSetImageWidth, jint, width)
REC_SET(jniSetImageHeight, jint, height)
REC_SET(jniSetSampleRate, jint, rate)
REC_SET(jniSetFrameRate, jdouble, fps)
REC_SET(jniSetVideoBitrate, jint, bitrate)
REC_SET(jniSetVideoQuality, jdouble, crf)
REC_SET(jniSetAudioQuality, jdouble, audio_quality)
REC_SET(jniSetAudioGrabber, jint, grabber)

/* A new path begins a new recording: an unfinished one is closed and the settings reset. */
JNIEXPORT void JNICALL JNI(core_FFmpegFrameRecorder, jniSetVideoPath)(JNIEnv *env, jobject thiz, jstring path)
{
    pthread_mutex_lock(&rec.lock);
    rec_stop();
    free(rec.path);
    rec.path = jstr(env, path);
    rec.rate = 44100;
    rec.fps = 30;
    rec.crf = rec.audio_quality = -1;
    rec.bitrate = rec.grabber = 0;
    pthread_mutex_unlock(&rec.lock);
}

JNIEXPORT void JNICALL JNI(core_FFmpegFrameRecorder, jniStartUnsafe)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&rec.lock);
    rec_stop();
    if (rec_start() < 0)
        rec_stop();
    pthread_mutex_unlock(&rec.lock);
}

JNIEXPORT void JNICALL JNI(core_FFmpegFrameRecorder, jniStop)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&rec.lock);
    rec_stop();
    pthread_mutex_unlock(&rec.lock);
}

/* timestamp counts frames at the set frame rate; a frame not later than the last is dropped. */
JNIEXPORT jboolean JNICALL JNI(core_FFmpegFrameRecorder, jniRecordImageTimestamp)(JNIEnv *env, jobject thiz, jbyteArray buffer, jlong timestamp)
{
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&rec.lock);
    if (rec.started && buffer && timestamp > rec.last_pts
            && (*env)->GetArrayLength(env, buffer) >= rec.width * rec.height * 2
            && av_frame_make_writable(rec.vframe) >= 0) {
        rec.sws = sws_getCachedContext(rec.sws, rec.width, rec.height, AV_PIX_FMT_RGB565LE, rec.vframe->width,
                                       rec.vframe->height, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
        const uint8_t *src[4] = { (*env)->GetPrimitiveArrayCritical(env, buffer, NULL) };
        int ls[4] = { rec.width * 2 };
        sws_scale(rec.sws, src, ls, 0, rec.height, rec.vframe->data, rec.vframe->linesize);
        (*env)->ReleasePrimitiveArrayCritical(env, buffer, (void *)src[0], JNI_ABORT);
        rec.vframe->pts = rec.last_pts = timestamp;
        write_packets(rec.out, rec.venc, rec.vst, rec.vframe);
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&rec.lock);
    return ok;
}

JNIEXPORT void JNICALL JNI(core_FFmpegFrameRecorder, jniRecordAudioFromAudioGrabber)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&rec.lock);
    rec_grabber_step();
    pthread_mutex_unlock(&rec.lock);
}

/* Encodes the next chunk of reversed audio and returns its AAC frame count; with none waiting,
 * takes one step of the grabber's forward audio and returns 0. */
JNIEXPORT jint JNICALL JNI(core_FFmpegFrameRecorder, jniRecordAudioReverseData)(JNIEnv *env, jobject thiz)
{
    uint8_t *b = NULL;
    int frames = 0, rate = 0;
    pthread_mutex_lock(&rec.lock);
    int n = rev_take_chunk(&b, &rate);
    if (n > 0)
        frames = rec_push_s16(b, n, rate);
    else
        rec_grabber_step();
    free(b);
    pthread_mutex_unlock(&rec.lock);
    return frames;
}

/* Writes the sound of src to dst as AAC (ADTS for a .aac name) at the given bit rate. */
JNIEXPORT void JNICALL JNI(tools_FFmpegConverter, codingVideoFromAAC)(JNIEnv *env, jclass cls, jstring src, jstring dst, jint bitrate)
{
    char *in_path = jstr(env, src), *out_path = jstr(env, dst);
    Input in;
    AudioOut a;
    AVFormatContext *out = NULL;
    int ok = 0;
    memset(&a, 0, sizeof(a));
    if (input_open(&in, in_path, AVMEDIA_TYPE_AUDIO) < 0)
        goto end;
    out = open_output(out_path, "adts");
    if (!out || aout_open(&a, out, in.dec->sample_rate, bitrate, 0) < 0
            || avio_open(&out->pb, out_path, AVIO_FLAG_WRITE) < 0 || avformat_write_header(out, NULL) < 0)
        goto end;
    for (AVFrame *f; (f = input_next(&in));)
        aout_push(&a, out, (const uint8_t **)f->extended_data, f->nb_samples, f->format, &f->ch_layout, f->sample_rate);
    aout_close(&a, out);
    ok = 1;
end:
    aout_close(&a, NULL);
    close_output(&out, ok);
    input_close(&in);
    free(in_path);
    free(out_path);
}
