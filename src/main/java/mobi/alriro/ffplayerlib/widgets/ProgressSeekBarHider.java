package mobi.alriro.ffplayerlib.widgets;

// Shrinks the thumb dot step by step after the touch ends
class ProgressSeekBarHider implements Runnable {
    final ProgressSeekBar bar;

    ProgressSeekBarHider(ProgressSeekBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        // Each run shrinks the dot by 1 px and repeats 30 ms later until it falls below the bar
        // thickness. Example: thumb 54 and thickness 8 take 47 runs, about 1.4 s.
        bar.dotSize -= 1;
        bar.invalidate();
        if (bar.dotSize >= bar.barThickness) {
            bar.handler.postDelayed(this, 30);
        }
    }
}
