package com.ralvavan.easing;

/**
 * Easing curves: each maps the elapsed fraction of an animation (0 to 1) to the fraction of its
 * value change.
 */
public enum Easing
{
    LINEAR
    {
        @Override
        public float ease(float t)
        {
            return t;
        }
    },
    QUADRATIC_IN
    {
        @Override
        public float ease(float t)
        {
            return t * t;
        }
    },
    QUADRATIC_OUT
    {
        @Override
        public float ease(float t)
        {
            // Example: t 0.5 gives 0.75.
            return t * (2f - t);
        }
    },
    QUADRATIC_IN_OUT
    {
        @Override
        public float ease(float t)
        {
            // Both halves give 0.5 at t 0.5, and the second gives 1 at t 1. t is not clamped, so
            // values outside 0 to 1 give values past the curve's ends.
            return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
        }
    };

    public abstract float ease(float t);
}
