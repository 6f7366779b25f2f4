/*
 * Stand-in for the app's native media library libffplayer: the native methods of VideoGrabber,
 * AudioGrabber, FFmpegFrameRecorder, VideoReverse and FFmpegConverter, written over FFmpeg 5.1.
 * Times handed to Java are microseconds for lengths and milliseconds for seeks; PCM is s16
 * interleaved stereo at the source's sample rate.
 */
#ifndef FFPLAYER_H
#define FFPLAYER_H

#include <jni.h>
#include <pthread.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavfilter/avfilter.h>
#include <libavfilter/buffersrc.h>
#include <libavfilter/buffersink.h>
#include <libswscale/swscale.h>
#include <libswresample/swresample.h>
#include <libavutil/audio_fifo.h>

#define JNI(cls, name) Java_mobi_alriro_ffplayerlib_##cls##_##name

enum { KIND_VIDEO = 1, KIND_AUDIO = 2 };

/* One decoded stream of a media file. */
typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *dec;
    AVStream *st;
    AVPacket *pkt;
    AVFrame *frame;
    int64_t start;   /* stream start in its time base */
    int eof;
} Input;

typedef struct {
    int kind;
    char *path;
    Input in;
    int opened, image, pending;
    double fps;
    AVFrame *last;   /* frame handed out last; a read past the end gives it again */
    AVFrame *yuv, *rgb;
    struct SwsContext *sws;
} VideoGrabber;

typedef struct {
    int kind;
    pthread_mutex_t lock;
    char *path;
    Input in;
    int opened, done, rate;
    float speed, volume;
    SwrContext *swr;
    uint8_t *buf;
    int cap;
    AVFilterGraph *graph;
    AVFilterContext *src, *sink;
    AVFrame *out;
    AVAudioFifo *fifo;
    int64_t pos, skip;   /* in output samples */
    int mix;             /* handle of the grabber mixed in, or -1 */
    SwrContext *mix_swr;
    int mix_rate;
    AVAudioFifo *mix_fifo;
    int last_read, flag;
} AudioGrabber;

int handle_put(void *p);
void *handle_get(int h, int kind);
void handle_drop(int h);
char *jstr(JNIEnv *env, jstring s);
jbyteArray jbytes(JNIEnv *env, const uint8_t *b, int len);

int input_open(Input *in, const char *path, enum AVMediaType type);
void input_close(Input *in);
AVFrame *input_next(Input *in);
void input_seek(Input *in, int64_t us);
int64_t input_us(Input *in, AVFrame *f);
int64_t input_duration(Input *in);

int i420_stride(int width);
void frame_to_i420(struct SwsContext **sws, AVFrame **tmp, AVFrame *f, uint8_t *p[3], const int len[3]);
int pcm_convert(SwrContext **swr, int rate, AVFrame *f, uint8_t **buf, int *cap);
AVFilterGraph *audio_graph(int rate, float speed, float volume, AVFilterContext **src, AVFilterContext **sink);

int ag_read(AudioGrabber *g, uint8_t **out, int max);
void ag_set_flag(int *flag, int left, int max, int done);
int rev_take_chunk(uint8_t **buf, int *rate);

#endif
