package app.render;

import android.os.SystemClock;

public class FpsCounter {
    int frameCount;
    long lastTime = SystemClock.elapsedRealtime();
    public int fps;
    public int lastFrameCount;

    public FpsCounter() {
        frameCount = 0;
        fps = 0;
        lastFrameCount = 0;
    }

    public void tick() {
        ++frameCount;
        long currentTime = SystemClock.elapsedRealtime();
        // The window closes only after more than 1000 ms.
        if (currentTime - lastTime > 1000) {
            // lastFrameCount keeps the raw count for the window, which is also the fps.
            fps = lastFrameCount = frameCount;
            frameCount = 0;
            lastTime = currentTime;
        }
    }
}
