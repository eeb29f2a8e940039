package com.bribetra.android.dot.utils;

public class FrameRateCounter {

    protected int frameCount = 0;

    protected long elapsedMillis = 0;
    protected long startTime = 0;

    public double getFrameRate() {
        // Measures frames over the time since the first frame. Frames at 0, 500 and 1000 ms give 3
        // / 1.0 s = 3.0. With no time elapsed yet there is no rate.
        return (frameCount == 0 || elapsedMillis == 0) ? 0 : frameCount / (elapsedMillis / 1000.0);
    }

    public void countFrame() {
        // A startTime of 0 marks that no frame has been counted yet, so the first call starts the
        // clock.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        elapsedMillis = (System.currentTimeMillis() - startTime);
        frameCount += 1;
    }

}
