/*
 * Drives HitRegionPool directly with touch coordinates and checks which region is pressed, where
 * the click lands on release, and that a click can be read only once. Regions take touches only
 * after activate. A slider that was pressed first keeps following the finger even outside its
 * bounds.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.Slot;

import org.junit.Before;
import org.junit.Test;

/** In this package so consumeClick's sound check can read GameActivity.gameState. */
public class HitRegionPoolTest {
    HitRegionPool pool;
    int button, other;

    @Before
    public void setUp() {
        // consumeClick reads the sound setting from GameActivity.gameState, so a fresh SaveData
        // must exist before any click.
        GameActivity.gameState = new SaveData();
        pool = new HitRegionPool();
        button = pool.acquire(1, 0, 100, 100, 50, 20);  // x 50..150, y 80..120
        // This region has the same size 200 units lower, at y 280..320, so the two regions never
        // overlap.
        other = pool.acquire(1, 0, 100, 300, 50, 20);
        pool.activate(button);
        pool.activate(other);
    }

    @Test
    public void pressAndReleaseInsideClicksOnce() {
        pool.onTouchDown(110, 105);
        Slot slot = pool.get(button);
        assertTrue(slot.pressed);
        // The drag offset is the touch point minus the region centre: 110-100 = 10 and 105-100 =
        // 5.
        assertEquals(10, slot.dragOffsetX, 0);
        assertEquals(5, slot.dragOffsetY, 0);
        assertFalse(pool.get(other).pressed);
        pool.onTouchDrag(120, 110);
        pool.onTouchUp(120, 110);
        assertFalse(slot.pressed);
        assertTrue(pool.consumeClick(button));
        assertFalse(pool.consumeClick(button));         // consumed
        assertFalse(pool.consume(other, false));
    }

    @Test
    public void draggingOffCancelsAndOntoAnotherClicksThatOne() {
        pool.onTouchDown(110, 105);
        // y 305 lies inside other, so the press passes from button to other.
        pool.onTouchDrag(110, 305);
        assertFalse(pool.get(button).pressed);
        assertTrue(pool.get(other).pressed);
        pool.onTouchUp(110, 305);
        assertFalse(pool.consume(button, false));
        assertTrue(pool.consume(other, false));
    }

    @Test
    public void inactiveRegionsTakeNoTouch() {
        int fresh = pool.acquire(1, 0, 100, 500, 50, 20);
        // Indexes 0 and 1 were taken in setUp, so the next acquire returns 2.
        assertEquals(2, fresh);                         // first free region
        pool.onTouchDown(100, 500);                     // acquired but not yet active
        pool.onTouchUp(100, 500);
        assertFalse(pool.consume(fresh, false));

        pool.onTouchDown(100, 100);
        pool.onTouchUp(100, 100);
        pool.deactivate(button);                        // a pending click is dropped
        assertFalse(pool.consume(button, false));
    }

    @Test
    public void onlyASliderPressedFirstFollowsTheFinger() {
        int slider = pool.acquire(2, 0, 100, 600, 100, 20);
        pool.activate(slider);
        Slot slot = pool.get(slider);
        pool.onTouchDown(110, 105);                     // starts on the button
        // The press began on the button, so the slider ignores this drag.
        pool.onTouchDrag(150, 600);
        pool.onTouchUp(150, 600);
        assertEquals(0, slot.offsetX, 0);
        assertFalse(pool.consume(slider, false));

        pool.onTouchDown(120, 600);
        pool.onTouchDrag(400, 50);                      // far outside the slider
        assertTrue(slot.pressed);
        // The offset is measured from the slider centre, not from the press point: 400-100 = 300
        // and 50-600 = -550. Measured from the press at 120, it would be 280.
        assertEquals(300, slot.offsetX, 0);
        assertEquals(-550, slot.offsetY, 0);
        pool.onTouchUp(400, 50);
        assertTrue(pool.consume(slider, false));
    }
}
