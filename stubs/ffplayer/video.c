/* core.VideoGrabber: a video (or still image) file read frame by frame as RGB565, RGBA or I420. */
#include <math.h>
#include <string.h>
#include "ffplayer.h"
#include <libavutil/display.h>
#include <libavutil/imgutils.h>

static VideoGrabber *vg(int h)
{
    VideoGrabber *g = handle_get(h, KIND_VIDEO);
    return g && g->opened ? g : NULL;
}

/* The next frame in file order, or the one a seek stopped at; past the end the last one again. */
static AVFrame *vg_next(VideoGrabber *g)
{
    if (g->pending) {
        g->pending = 0;
    } else {
        AVFrame *f = input_next(&g->in);
        if (f) {
            av_frame_unref(g->last);
            av_frame_move_ref(g->last, f);
        }
    }
    return g->last->data[0] ? g->last : NULL;
}

JNIEXPORT jint JNICALL JNI(core_VideoGrabber, jniCreateDefault)(JNIEnv *env, jobject thiz, jstring path)
{
    VideoGrabber *g = calloc(1, sizeof(*g));
    g->kind = KIND_VIDEO;
    g->path = jstr(env, path);
    g->last = av_frame_alloc();
    return handle_put(g);
}

/* Opens the file and probes its video stream. */
JNIEXPORT void JNICALL JNI(core_VideoGrabber, jniStartUnsafe)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = handle_get(h, KIND_VIDEO);
    if (!g || g->opened || input_open(&g->in, g->path, AVMEDIA_TYPE_VIDEO) < 0)
        return;
    const char *name = g->in.fmt->iformat->name;
    g->image = !strcmp(name, "image2") || strstr(name, "_pipe") != NULL;
    AVRational r = av_guess_frame_rate(g->in.fmt, g->in.st, NULL);
    g->fps = r.num > 0 && r.den > 0 ? av_q2d(r) : 25;
    g->opened = 1;
}

JNIEXPORT jdouble JNICALL JNI(core_VideoGrabber, jniGetFrameRate)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    return g ? g->fps : 0;
}

JNIEXPORT jint JNICALL JNI(core_VideoGrabber, jniGetImageWidth)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    return g ? g->in.dec->width : 0;
}

JNIEXPORT jint JNICALL JNI(core_VideoGrabber, jniGetImageHeight)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    return g ? g->in.dec->height : 0;
}

JNIEXPORT jint JNICALL JNI(core_VideoGrabber, jniGetLineSizeWidth)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    return g ? i420_stride(g->in.dec->width) : 0;
}

JNIEXPORT jint JNICALL JNI(core_VideoGrabber, jniGetLengthInFrames)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    if (!g)
        return 0;
    if (g->image)
        return 1;
    if (g->in.st->nb_frames > 0)
        return (jint)g->in.st->nb_frames;
    return (jint)llround(input_duration(&g->in) * g->fps / 1e6);
}

/* Length in microseconds. */
JNIEXPORT jlong JNICALL JNI(core_VideoGrabber, jniGetLengthInTime)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    return g ? input_duration(&g->in) : 0;
}

/* Clockwise degrees the picture is turned for display: 0, 90, 180 or 270. */
JNIEXPORT jint JNICALL JNI(core_VideoGrabber, jniGetVideoRotate)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    if (!g)
        return 0;
    int rot = 0;
    uint8_t *m = av_stream_get_side_data(g->in.st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
    AVDictionaryEntry *e = av_dict_get(g->in.st->metadata, "rotate", NULL, 0);
    if (m) {
        double a = av_display_rotation_get((const int32_t *)m);
        rot = isnan(a) ? 0 : (int)lround(-a);
    } else if (e) {
        rot = atoi(e->value);
    }
    return ((rot % 360) + 360) % 360;
}

JNIEXPORT void JNICALL JNI(core_VideoGrabber, jniRelease)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = handle_get(h, KIND_VIDEO);
    if (!g)
        return;
    handle_drop(h);
    input_close(&g->in);
    av_frame_free(&g->last);
    av_frame_free(&g->yuv);
    av_frame_free(&g->rgb);
    sws_freeContext(g->sws);
    free(g->path);
    free(g);
}

JNIEXPORT void JNICALL JNI(core_VideoGrabber, jniSkipFrame)(JNIEnv *env, jobject thiz, jint h)
{
    VideoGrabber *g = vg(h);
    if (g)
        vg_next(g);
}

/* The next read gives frame n (time n / frame rate). */
JNIEXPORT void JNICALL JNI(core_VideoGrabber, jniSetFrameNumber)(JNIEnv *env, jobject thiz, jint h, jint n)
{
    VideoGrabber *g = vg(h);
    if (!g)
        return;
    if (!g->image) {
        int64_t target = llround(n * 1e6 / g->fps), half = llround(5e5 / g->fps);
        AVFrame *f;
        input_seek(&g->in, target);
        while ((f = input_next(&g->in))) {
            int64_t t = input_us(&g->in, f);
            av_frame_unref(g->last);
            av_frame_move_ref(g->last, f);
            if (t + half >= target)
                break;
        }
    }
    g->pending = g->last->data[0] != NULL;
}

/* w*h*2 bytes take RGB565 (Bitmap RGB_565 order); w*h*4 bytes take RGBA (ARGB_8888 order). swscale
 * writes rows in whole blocks past their end, so it fills a padded frame whose rows are then copied. */
JNIEXPORT void JNICALL JNI(core_VideoGrabber, jniReadFrameToArray)(JNIEnv *env, jobject thiz, jint h, jbyteArray target)
{
    VideoGrabber *g = vg(h);
    AVFrame *f = g && target ? vg_next(g) : NULL;
    if (!f)
        return;
    int w = f->width, ht = f->height, len = (*env)->GetArrayLength(env, target), bpp;
    enum AVPixelFormat fmt;
    if (len >= w * ht * 4) {
        fmt = AV_PIX_FMT_RGBA;
        bpp = 4;
    } else if (len >= w * ht * 2) {
        fmt = AV_PIX_FMT_RGB565LE;
        bpp = 2;
    } else {
        return;
    }
    if (!g->rgb || g->rgb->width != w || g->rgb->height != ht || g->rgb->format != fmt) {
        av_frame_free(&g->rgb);
        g->rgb = av_frame_alloc();
        g->rgb->format = fmt;
        g->rgb->width = w;
        g->rgb->height = ht;
        av_frame_get_buffer(g->rgb, 0);
    }
    g->sws = sws_getCachedContext(g->sws, w, ht, f->format, w, ht, fmt, SWS_BILINEAR, NULL, NULL, NULL);
    sws_scale(g->sws, (const uint8_t *const *)f->data, f->linesize, 0, ht, g->rgb->data, g->rgb->linesize);
    uint8_t *dst = (*env)->GetPrimitiveArrayCritical(env, target, NULL);
    av_image_copy_plane(dst, w * bpp, g->rgb->data[0], g->rgb->linesize[0], w * bpp, ht);
    (*env)->ReleasePrimitiveArrayCritical(env, target, dst, 0);
}

/* Three planes: Y of stride*h, then U and V of stride/2 per row. */
JNIEXPORT void JNICALL JNI(core_VideoGrabber, jniReadFrameYUV)(JNIEnv *env, jobject thiz, jint h, jobjectArray yuv)
{
    VideoGrabber *g = vg(h);
    AVFrame *f = g && yuv && (*env)->GetArrayLength(env, yuv) >= 3 ? vg_next(g) : NULL;
    if (!f)
        return;
    jbyteArray a[3];
    uint8_t *p[3];
    int len[3];
    for (int i = 0; i < 3; i++) {
        a[i] = (*env)->GetObjectArrayElement(env, yuv, i);
        len[i] = a[i] ? (*env)->GetArrayLength(env, a[i]) : 0;
        p[i] = a[i] ? (uint8_t *)(*env)->GetByteArrayElements(env, a[i], NULL) : NULL;
        if (!p[i])
            len[i] = 0;
    }
    frame_to_i420(&g->sws, &g->yuv, f, p, len);
    for (int i = 0; i < 3; i++)
        if (p[i])
            (*env)->ReleaseByteArrayElements(env, a[i], (jbyte *)p[i], 0);
}
