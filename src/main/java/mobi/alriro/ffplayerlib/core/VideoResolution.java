/*
 * Export presets pairing the canvas's shorter side in pixels with a bitrate and a CRF value; the
 * recorder reads dpi and crf.
 */
package mobi.alriro.ffplayerlib.core;

public enum VideoResolution {


    DPI_320(320, 150000, 16),

    DPI_480(480, 300000, 14),
    DPI_640(640, 600000, 10),
    DPI_720(720, 700000, 8), DPI_1080(1080, 800000, 4);

    public int dpi;
    public int bitrate;
    public int crf;

    VideoResolution(int dpi_, int bitrate_, int cft_) {
        dpi = dpi_;
        bitrate = bitrate_;
        crf = cft_;
    }

}
