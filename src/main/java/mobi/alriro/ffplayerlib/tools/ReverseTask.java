/*
 * Runs one reverse job start to finish. It first posts a start request to the session through the
 * handler, then calls VideoReverse's write methods in an order chosen by reverseType and
 * reverseMode. It ends by queueing the end marker and releasing sources. Every write advances the
 * shared timestamps and frame counter, so the call order here is the order of segments in the
 * output.
 */
package mobi.alriro.ffplayerlib.tools;

class ReverseTask implements Runnable {

    final VideoReverse videoReverse;

    ReverseTask(VideoReverse videoReverse) {
        this.videoReverse = videoReverse;
    }

    @Override
    public void run() {

        if (videoReverse.session != null) {
            // Posted rather than called, so the session's start runs on the handler's thread, not
            // on this worker.
            videoReverse.handler.post(new StartEncoderTask(this));
        }

        // REVERSE writes only the reversed clip. REVERSE_ORIGINAL writes reversed then forward.
        // ORIGINAL_REVERSE writes forward then reversed.
        switch (videoReverse.reverseType){
            case REVERSE:
                videoReverse.writeVideoReverse();
                if(videoReverse.reverseMode== VideoReverse.ReverseMode.REVERSE)
                    videoReverse.writeAudioReverse();
                else if(videoReverse.reverseMode== VideoReverse.ReverseMode.ADD_MUSIC)
                    videoReverse.writeAudioFrames();
                break;
            case REVERSE_ORIGINAL:
                // With ADD_MUSIC the music is written once, after both video passes. With REVERSE
                // each video pass is followed by its own audio pass. NONE writes video only, and
                // any other mode writes nothing.
                if(videoReverse.reverseMode== VideoReverse.ReverseMode.ADD_MUSIC){
                    videoReverse.writeVideoReverse();
                    videoReverse.writeVideoFrames();
                    videoReverse.writeAudioFrames();
                }else if(videoReverse.reverseMode== VideoReverse.ReverseMode.REVERSE){
                    videoReverse.writeVideoReverse();
                    videoReverse.writeAudioReverse();
                    videoReverse.writeVideoFrames();
                    videoReverse.writeForwardFrames();
                }else if(videoReverse.reverseMode== VideoReverse.ReverseMode.NONE){
                    videoReverse.writeVideoReverse();
                    videoReverse.writeVideoFrames();
                }
                break;
            case ORIGINAL_REVERSE:
                if(videoReverse.reverseMode== VideoReverse.ReverseMode.ADD_MUSIC){
                    videoReverse.writeVideoFrames();
                    videoReverse.writeVideoReverse();
                    videoReverse.writeAudioFrames();
                }else if(videoReverse.reverseMode== VideoReverse.ReverseMode.REVERSE){
                    videoReverse.writeVideoFrames();
                    videoReverse.writeForwardFrames();
                    videoReverse.writeVideoReverse();
                    videoReverse.writeAudioReverse();
                }else if(videoReverse.reverseMode== VideoReverse.ReverseMode.NONE){
                    videoReverse.writeVideoFrames();
                    videoReverse.writeVideoReverse();
                }
                break;
            default:
                break;
        }

        // Reached in every branch, even when nothing was written, so stopOnError's drain loop,
        // which waits for the type 3 marker, can return.
        videoReverse.signalEnd();


        //释放源
        videoReverse.releaseSources();
    }

}
