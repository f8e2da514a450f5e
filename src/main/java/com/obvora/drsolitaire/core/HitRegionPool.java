/*
 * Keeps a fixed pool of 64 rectangular touch regions and turns raw touch events into per-region
 * pressed, hovered and clicked flags. Touch handlers run down, then drag, then up, and up converts
 * pressed into clicked. The game later reads each click once through consume or consumeClick. A
 * slot with kind 0 is free, and every touch loop stops at the first free slot, so only regions
 * before any kind-0 gap get touch input.
 */
package com.obvora.drsolitaire.core;

import com.obvora.drsolitaire.GameAssets;

//Note :  It consume "rectangular area" on screen only..

public class HitRegionPool {
    /**
     * Slots are allocated once here and reused. Indexes passed to the methods are not
     * range-checked, so 64 or above throws.
     */
    private static final int MAX_REGIONS = 64;
    public Slot[] regions = new Slot[MAX_REGIONS];

    public HitRegionPool() {
            for (int i = 0; i < MAX_REGIONS; i++) {
                regions[i] = new Slot();
            }
    }

    /**
     * Same as configureRegion but always makes the region clickable.
     */
    public void setRegion(int slot, int kind, int extra, float x, float y, float halfW, float halfH) {
        configureRegion(slot, kind, extra, x, y, halfW, halfH, true);
    }

    public void configureRegion(int slot, int kind, int extra, float x, float y, float halfW, float halfH, boolean setClickable) {
        // Overwrites the slot even if it is in use. A kind of 0 here marks it free and hides every
        // later slot from the touch loops.
        regions[slot].kind = kind;
        regions[slot].extra = extra;
        regions[slot].x = x;
        regions[slot].y = y;
        regions[slot].halfW = halfW;
        regions[slot].halfH = halfH;
        if (setClickable) activate(slot);
    }

    /**
     * An already active region returns early, so a pending pressed or clicked state survives
     * repeated calls.
     */
    public void activate(int index) {
        if (regions[index].active) return;
        regions[index].active = true;
        regions[index].pressed=false;
        regions[index].clicked=false;
    }

    public int acquire(int kind, int extra, float x, float y, float halfW, float halfH) {
        return acquireLabeled(kind, extra, x, y, halfW, halfH, "");
    }

    /**
     * Finds the first slot with kind 0. The region starts inactive and ignores touches until
     * activate is called. A kind of 0 passed in leaves the slot still free, so the next call
     * reuses it.
     */
    public int acquireLabeled(int kind, int extra, float x, float y, float halfW, float halfH, String label) {    //takes the first free region, -1 if none
        for (int i = 0; i < MAX_REGIONS; i++) {
            if (regions[i].kind == 0) {
                regions[i].kind = kind;
                regions[i].active = false;
                regions[i].extra = extra;
                regions[i].x = x;
                regions[i].y = y;
                regions[i].halfW = halfW;
                regions[i].halfH = halfH;
                regions[i].label = label;
                return i;
            }
        }

        return -1;
    }

    /**
     * Clears all interaction state but keeps kind and geometry, so slots stay allocated and can be
     * reactivated.
     */
    public void deactivateAll() {
            for (int i = 0; i < MAX_REGIONS; i++) {
                regions[i].active = false;
                regions[i].pressed = false;
                regions[i].clicked = false;
            }

    }

    public void deactivate(int index) {
        regions[index].active = false;
        regions[index].pressed = false;
        regions[index].clicked = false;
    }


    //@desc  consumes the click and plays sound.
    public boolean consumeClick(int index) {
        return consume(index, true);
    }

    //@desc  consumes the click; plays sound only if asked.
    public boolean consume(int index, boolean playSound) {
        // The click is cleared whether or not it counted, so an inactive region also loses a
        // pending click. Each click is reported at most once.
        boolean result = regions[index].clicked && regions[index].active;
        if (result && playSound) {
            GameAssets.playSound(0);
        }
        regions[index].clicked = false;
        return result;
    }

    public Slot get(int index) {
        return regions[index];
    }

    /**
     * Containment uses strict bounds: for x = 100 and halfW = 20, only 80 < x < 120 hits, and the
     * edge points miss. Every hit region is pressed, so overlapping regions can all be pressed at
     * once.
     */
    public void onTouchDown(float x, float y) {
        for (int i = 0; i < MAX_REGIONS; i++) {
                if (regions[i].kind == 0) break;
                if (!regions[i].active) continue;
                if ((x > regions[i].x - regions[i].halfW) && (x < regions[i].x + regions[i].halfW) &&
                    (y > regions[i].y - regions[i].halfH) && (y < regions[i].y + regions[i].halfH)
                ) {
                    regions[i].pressed = true;
                    regions[i].hovered = true;
                    // All three offset pairs start equal at the grab point. Only offsetX and
                    // offsetY are updated later by drag and up.
                    regions[i].offsetX = x - regions[i].x;
                    regions[i].offsetY = y - regions[i].y;
                    regions[i].altOffsetX = x - regions[i].x;
                    regions[i].altOffsetY = y - regions[i].y;
                    regions[i].dragOffsetX = x - regions[i].x;
                    regions[i].dragOffsetY = y - regions[i].y;
                    continue;
                }
                regions[i].pressed = false;
                regions[i].hovered = false;
            }
    }

    //@desc  marks only which active regions hold the cursor point.
    public void updateCursor(float x, float y) {
        for (int i = 0; i < MAX_REGIONS; i++) {
            if (regions[i].kind == 0) break;
            if (!regions[i].active) continue;
            regions[i].hovered = (x > regions[i].x - regions[i].halfW) && (x < regions[i].x + regions[i].halfW) &&
                (y > regions[i].y - regions[i].halfH) && (y < regions[i].y + regions[i].halfH);
        }
    }

    public void onTouchDrag(float x, float y) {
        for (int i = 0; i < MAX_REGIONS; i++) {
            if (regions[i].kind == 0) break;
            if (!regions[i].active) continue;
            // Kind 2 is tracked only when the press began on it. It follows the pointer even
            // outside its rectangle, and the return stops later regions from updating during that
            // drag.
            if (regions[i].kind == 2) {
                if (!regions[i].pressed) continue;    //only when the start is this slider
                regions[i].offsetX = x - regions[i].x;
                regions[i].offsetY = y - regions[i].y;
                return;
            }
            // Other kinds follow the pointer: pressed while inside the rectangle and released
            // outside it. Dragging back in presses the region again.
            if ((x > regions[i].x - regions[i].halfW) && (x < regions[i].x + regions[i].halfW) &&
                (y >regions[i].y - regions[i].halfH) && (y < regions[i].y + regions[i].halfH)) {
                regions[i].offsetX = x - regions[i].x;
                regions[i].offsetY = y - regions[i].y;
                regions[i].pressed = true;
                continue;
            }
            regions[i].pressed = false;
        }
    }

    public void onTouchUp(float x, float y) {
        for (int i = 0; i < MAX_REGIONS; i++) {
                if (regions[i].kind == 0) break;
                // Hover is cleared on release for every active region.
                if (!regions[i].active) continue;
                regions[i].hovered = false;
                // Only regions still pressed at release become clicked. A press dragged off a
                // region does not click it.
                if (!regions[i].pressed) continue;

                regions[i].pressed = false;
                regions[i].clicked = true;
                regions[i].offsetX=x-regions[i].x;
                regions[i].offsetY=y-regions[i].y;
            }
    }
}
