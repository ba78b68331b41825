package com.ralvavan.dp.reader.widget.pager.eventwell;

/**
 * How a drag on a pager ends: where it comes to rest.
 */
public final class SwipeBehavior {

    /**
     * SWIPE turns one screen when the drag went far enough or flung; SCROLL rests on the nearest
     * screen.
     */
    public static final class Mode {
        public static final int SWIPE = 1;
        public static final int SCROLL = 2;

        private Mode() {
        }
    }

    /**
     * Fraction of a screen a drag must cover to turn it.
     */
    static final float TURN_FRACTION = 0.15f;

    /**
     * Velocity, in pixels per second, above which a fling turns the screen.
     */
    static final float FLING_VELOCITY = 500f;

    private SwipeBehavior() {
    }

    /**
     * The screen a drag rests on.
     *
     * @param mode SWIPE or SCROLL.
     * @param current The screen shown when the drag began.
     * @param position The distance dragged from the first screen, in screens (may be fractional).
     * @param count The number of screens.
     */
    static int restingScreen(int mode, int current, float position, int count) {
        // SCROLL, and any other mode value, rests on the nearest screen. Example: 1.53 gives 2.
        int target = Math.round(position);
        if (mode == Mode.SWIPE) {
            // Turns at most one screen per drag. Example: current 1, position 1.2 gives 2; 1.1
            // stays on 1; 2.7 still gives 2.
            if (position > current + TURN_FRACTION) {
                target = current + 1;
            } else if (position < current - TURN_FRACTION) {
                target = current - 1;
            } else {
                target = current;
            }
        }
        // With no screens this gives 0.
        return Math.max(0, Math.min(target, count - 1));
    }
}
