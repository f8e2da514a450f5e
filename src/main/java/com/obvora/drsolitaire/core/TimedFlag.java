/*
 * Pairs an on/off flag with a float timer; it holds no logic.
 */
package com.obvora.drsolitaire.core;

public class TimedFlag{
    public boolean enabled=false;
    public float timer=0.0f;
}
