package com.obvora.drsolitaire.core;

public class Vector2 {
    public float x;
    public float y;

    public float scrollU;

    public Vector2() {
        // Starts at the limit, so the first advanceScroll() with y > 0 wraps at once.
        scrollU = 1000.0f;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    //@summary Increases the scrollU and if it goes above 1000, set it to -limitY * x
    public void advanceScroll(float limitY) {
        scrollU += y * 2.0f;
        if (scrollU > 1000.0f) {
            // For example, limitY 500 and x 1 restart the scroll at -500.
            scrollU = -limitY * x;
        }
    }
}
