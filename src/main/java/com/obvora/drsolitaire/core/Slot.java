package com.obvora.drsolitaire.core;

//a rectangular hit region of HitRegionPool: centre x,y and half sizes
public class Slot {
    public int kind, extra;
    /**
     * The top edge is y - halfH, and DrawAndMoveTest measures card rows from there.
     */
    public float x, y, halfW, halfH;
    public boolean active, pressed, clicked, hovered;
    public float offsetX, offsetY, altOffsetX, altOffsetY, dragOffsetX, dragOffsetY;
    public String label;
}
