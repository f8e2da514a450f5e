/*
 * Simulates one short-lived sprite particle. launch places it and stores a one-time acceleration,
 * and update turns that into velocity on the next frame. Each update then moves the particle along
 * its angle, shrinks its scale, and damps its velocity until the scale runs out and it
 * deactivates.
 */
package com.obvora.drsolitaire.core;

import app.math.MathUtil;

//a particle
public class Particle {
    public boolean active;
    public short frameIndex;
    public Vector2 position = new Vector2();  //2D Position
    public Vector2 velocity = new Vector2();      //2D velocity
    public Vector2 acceleration = new Vector2();      //2D acceleration
    public float scale;
    public float angle;

    public Particle() {
        reset();
    }

    //call whenever in need for particle
    public void launch(float x, float y, boolean activate, short frame, int index, float particleFactor, float angleDegrees){
        // Position, velocity and acceleration are reset even when activate is false. In that case
        // active, frame, scale and angle keep their previous values.
        position.set(x,y);

        //velocity
        velocity.set(0f,0f);

        acceleration.set(0f,0f);
        if(!activate) return;

        active=true;
        frameIndex=frame;

        // Larger indexes launch harder and draw bigger. With index 4 and factor 10, the
        // acceleration is 50 on both axes and the scale is 0.5.
        acceleration.set((index+1)*particleFactor,(index+1)*particleFactor);
        scale=(index+1)*particleFactor*0.01f;
        // The scale is clamped to the range 0.3 to 0.65.
        if(scale<0.3f) scale=0.3f;
        if(scale>0.65f) scale=0.65f;
        angle=MathUtil.TO_RADIANS*angleDegrees;
    }

    public void reset() {
        position.set(-10000f,-10000f);

        //velocity
        velocity.set(0f,0f);

        acceleration.set(0f,0f);
        active=false;
        frameIndex=-1;
        scale=1.0f;    //1.0f -> 0.0f
        angle=0.0f;
    }

    public void update(float deltaTime) {
        if(!active) return;
        final float FALL= 0.2f;
        applyAcceleration();
        // The x step uses the cosine and the y step the sine of the angle, so the angle sets the
        // direction of travel.
        position.x += velocity.x*(float) Math.cos(angle)*deltaTime;
        position.y += velocity.y*(float) Math.sin(angle)*deltaTime;
        // At 0.2 per second, a particle starting at scale 0.65 lives about 3.25 s before it
        // deactivates.
        if(scale>0) scale-=FALL*deltaTime;
        else active=false;      //particle deleted
        applyFriction(deltaTime);
    }
    /**
     * The acceleration is added once, times 10, then cleared, so it acts as a single impulse. An
     * acceleration of 50 gives a velocity of 500 on the first update.
     */
    private void applyAcceleration() {
        final float Slide=10.0f;
        velocity.x += acceleration.x * Slide;
        velocity.y += acceleration.y * Slide;
        acceleration.set(0.0f, 0.0f);
    }

    private void applyFriction(float deltaTime) {
        float FRICTION=1.0f;
        //local constants
        float amountX = FRICTION * velocity.x * deltaTime;
        float amountY = FRICTION * velocity.y * deltaTime;

        // Positive velocity loses the fraction deltaTime of itself each frame and is clamped at 0
        // so it cannot reverse.
        if (velocity.x > 0) {
            velocity.x -= amountX;
            if (velocity.x < 0) velocity.x = 0;
        } else if (velocity.x < 0){
            velocity.x += amountX;
            if (velocity.x > 0) velocity.x = 0;
        }

        if (velocity.y > 0) {
            velocity.y -= amountY;
            if (velocity.y < 0) velocity.y = 0;
        } else if (velocity.y < 0){
            velocity.y += amountY;
            if (velocity.y > 0) velocity.y = 0;
        }
    }
}
