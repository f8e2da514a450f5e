package com.obvora.drsolitaire.core;

public class Vector2 {
    public float x;
    public float y;

    public float damping;

    public Vector2() {
        damping = 1000.0f;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    //@summary Increases the damping and if it goes above 1000, set it to -limitY * x
    public void limitDamping(float limitY) {
        damping += y * 2.0f;
        if (damping > 1000.0f) {
            damping = -limitY * x;
        }
    }
}
