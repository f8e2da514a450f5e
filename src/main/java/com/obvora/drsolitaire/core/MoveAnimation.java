/*
 * Moves a group of cards from a start point to a target over successive update calls and reports
 * completion through finished. Effects 16 and 17 interpolate along a fast timer. Effects 24 and 74
 * travel, then scale up and back down with a sound. Effects above 500 interpolate, then linger at
 * the target. Every other effect travels at a speed that shrinks as the target nears. A call to
 * reset ends an animation, and start must run before any motion.
 */
package com.obvora.drsolitaire.core;

import com.obvora.drsolitaire.GameAssets;

import java.util.ArrayList;

public class MoveAnimation {

    public boolean active;
    public boolean finished;
    public int effect;
    public float time;

    private boolean bounced;
    private float targetX, targetY;
    public float startX, startY, x, y;
    private float deltaX, deltaY;
    private float remaining;
    private float dirX, dirY;
    public float scale;

    public ArrayList<Card> cards = new ArrayList<>();

    public MoveAnimation() {
        reset();
    }

    public boolean isSpecialEffect() {
        // Effects above 500 use the timed interpolation branch in update.
        return effect>500;
    }

    /**
     * The finished flag is left as it is, which lets update call reset and then report finished.
     * Only start clears the flag.
     */
    public void reset() {
        active = false;
        effect = 0;
        time = 0f;
        scale = 1.0f;
        startX = startY = x = y = targetX=targetY=deltaX=deltaY=remaining=time=dirX=dirY=0.0f;
        bounced=false;
        cards.clear();
    }

    public void start(float startX, float startY, float targetX, float targetY, int effect) {
        time = 1.0f;
        scale = 1f;
        this.startX = startX;
        this.startY = startY;
        this.x = startX;
        this.y = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        deltaX = targetX-startX;
        deltaY = targetY-startY;
        active = true;
        bounced=false;
        this.effect=effect;
        finished=false;
        // The direction is fixed here and not recomputed as the card moves. When start equals
        // target, the angle is 0, the direction is (1, 0) and remaining is 0, so the first update
        // snaps to the target.
        float angle = (float) Math.atan2(deltaY, deltaX);
        remaining = (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY);
        dirX=(float)Math.cos(angle);
        dirY=(float)Math.sin(angle);
    }

    /**
     * Restarts from the stored startX and startY, not from the current x and y. After reset both
     * are 0.
     */
    public void startFromCurrent(float targetX, float targetY, int effect){
        start(startX, startY, targetX, targetY, effect);
    }

    public void update(float deltaTime) {
        if (!active) return;
        float c;
        float v;
        float speed;
        float dx, dy;
        switch(effect){
            case 16:
            case 17:
                // Time runs from 1 to 0 at eight units per second, so the move lasts about 1/8 s.
                // At time 0.5, x is halfway between start and target.
                time -= deltaTime*8;
                if(time<0){
                    reset();
                    // Set after reset, so the caller sees finished with active false.
                    finished=true;
                    return;
                }
                c = time;
                x = targetX - deltaX*c;
                y = targetY - deltaY*c;
                break;
            case 74: //place to place, then a short bounce
            case 24:
                time-=deltaTime;
                dx = targetX - x;
                dy = targetY - y;
                if(!(remaining<=1f)){
                    // The speed is (distance left + 40) * 12 per second. For 100 px left that is
                    // 1680, about 27 px at 60 fps.
                    v=((float)Math.sqrt(dx*dx+dy*dy)+40.0f)*12.0f;
                    speed=v*deltaTime;
                    x+=dirX*speed;
                    y+=dirY*speed;
                    remaining-=speed;
                    if(remaining<=1f){
                        x=targetX;
                        y=targetY;
                        remaining=0.0f;
                    }
                    return;
                }
                x=targetX;
                y=targetY;
                remaining=0.0f;
                // Once arrived, the scale grows by 1 per second to 1.05, plays sound 5 once, then
                // shrinks. The animation ends when the scale drops below 1.
                if(!bounced){
                    scale+=deltaTime;
                    if(scale>1.05f){
                        scale=1.05f;
                        GameAssets.playSound(5);
                        bounced=true;
                    }
                }else{
                    scale-=deltaTime;
                    if(scale<1f) {
                        reset();
                        finished = true;
                    }
                }
                break;
            default:
                if(effect>500){
                    // Time drops at two units per second and is clamped at 0. The card reaches the
                    // target at time 0 and holds there until time -1.5, about 0.75 s later. This
                    // branch resets without setting finished.
                    time -= deltaTime*2;
                    if(time<-1.5f){
                        reset();
                        return;
                    }
                    c = (time < 0.0f) ? 0.0f : time;
                    x = targetX - deltaX*c;
                    y = targetY - deltaY*c;
                    break;
                }
                time-=deltaTime;
                dx = targetX - x;
                dy = targetY - y;
                float distance=(float)Math.sqrt(dx*dx+dy*dy);
                //faster when the target is farther
                v=(effect==-100)? (distance+50.0f)*15.0f : (distance+40.0f)*12.0f;
                speed=v*deltaTime;
                x+=dirX*speed;
                y+=dirY*speed;
                remaining-=speed;
                // Remaining tracks path length, so overshoot on a large frame is caught here and
                // snapped onto the target.
                if(remaining<=1f){
                    x=targetX;
                    y=targetY;
                    remaining=0.0f;
                    finished=true;
                    reset();
                }
        }
    }
}
