package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnnotationDrawingHelper {


    /**
     * Expresses each edge as a fraction of the container width or height, e.g. left 50 in a
     * 200-wide container gives 0.25. Edges are not offset by the container origin.
     */
    public static RectF getRatioFrom(RectF container, RectF rect) {
        float toLeft = getRatioFrom(container.right - container.left, rect.left);
        float toTop = getRatioFrom(container.bottom - container.top, rect.top);
        float toRight = getRatioFrom(container.right - container.left, rect.right);
        float toBottom = getRatioFrom(container.bottom - container.top, rect.bottom);
        RectF toReturn = new RectF(toLeft, toTop, toRight, toBottom);
        return toReturn;
    }


    /**
     * Inverse of getRatioFrom: 0.25 in a 200-wide container gives 50, relative to the container
     * origin at zero.
     */
    public static RectF getRectFromRatio(RectF container, RectF originalRatio) {
        float toLeft = (container.right - container.left) * originalRatio.left;
        float toRight = (container.right - container.left) * originalRatio.right;
        float toTop = (container.bottom - container.top) * originalRatio.top;
        float toBottom = (container.bottom - container.top) * originalRatio.bottom;
        RectF toReturn = new RectF(toLeft, toTop, toRight, toBottom);
        return toReturn;
    }

    /**
     * Returns null, not an empty array, for a null or empty input.
     */
    public static RectF[] getRatiosFrom(RectF container, RectF[] rects) {
        RectF[] toReturn = null;
        if (rects != null && rects.length > 0) {
            toReturn = new RectF[rects.length];
            for (int ii = 0, ll = rects.length; ii < ll; ii++) {
                toReturn[ii] = getRatioFrom(container, rects[ii]);
            }
        }

        return toReturn;
    }

    /**
     * Throws on a null array, unlike getRatiosFrom.
     */
    public static RectF[] getRectFromRatios(RectF container, RectF[] ratios) {
        RectF[] toReturn = new RectF[ratios.length];
        for (int ii = 0, ll = ratios.length; ii < ll; ii++) {
            toReturn[ii] = getRectFromRatio(container, ratios[ii]);
        }
        return toReturn;
    }

    @SuppressWarnings("all")
    public static PointF getPointFRatio(float parentWidth, float x, float parentHeight, float y) {
        float xRatio = getRatioFrom(parentWidth, x);
        float yRatio = getRatioFrom(parentHeight, y);
        PointF toReturn = new PointF(xRatio, yRatio);
        return toReturn;
    }

    public static float getRatioFrom(float container, float value) {
        // A zero or negative container yields 0 instead of dividing by zero.
        return (container <= 0) ? 0 : value / container;
    }

    /**
     * A mother class to compute the ratios of different structures given in paramater.
     * You should not implement this, but extend either RectFRatio or PointFRatio
     * @param <T> the structure we want to delegate to ratio to
     */
    public abstract static class Ratio<T> {

        protected T _structure;
        protected List<String> _keys;

        /**
         * provideKeys is called from the constructor, so subclasses must not rely on their own
         * fields in it.
         */
        Ratio(T structure) {
            _structure = structure;
            _keys = provideKeys();
        }

        public T getStructure() {
            return _structure;
        }

        /**
         * Provides the different keys of the structure
         * @return a list of keys exposed by the object
         */
        protected abstract List<String> provideKeys();

        /**
         * Checks whether all the given keys are exposed by this object
         * @return true if every key is exposed
         */
        public boolean contain(String... keys) {
            // Returns true when no keys are given.
            boolean toReturn = true;
            for (String key : keys) {
                toReturn &= _keys.contains(key);
            }
            return toReturn;
        }

        /**
         * Get the value of the key
         * @param key we want to get the value of the original structure
         * @return the value of the key. -1 if the key doesnt exist
         */
        public abstract float get(String key);

        /**
         * Copy the different value into another structure without copying the reference itself
         * @return a copy of the ratio object
         */
        public abstract Ratio<T> deepCopy();
    }

    /**
     * The object used to expose a new object, similar to a RectF comportement, but using all raw/ratio logic
     */
    public static class RectFRatio extends Ratio<RectF> {

        public RectFRatio(RectF rectF) {
            super(rectF);
        }

        @Override
        public List<String> provideKeys() {
            return new ArrayList<String>(Arrays.asList("left", "top", "right", "bottom"));
        }

        @Override
        public Ratio<RectF> deepCopy() {
            RectFRatio rectFRatio = new RectFRatio(new RectF(getStructure().left, getStructure().top, getStructure().right, getStructure().bottom));
            return rectFRatio;
        }

        @Override
        public float get(String key) {
            // An unknown key yields -1, which cannot be told apart from a real value of -1.
            float toReturn = -1f;
            if (key.equals("left")) {
                toReturn = _structure.left;
            } else if (key.equals("top")) {
                toReturn = _structure.top;
            } else if (key.equals("right")) {
                toReturn = _structure.right;
            } else if (key.equals("bottom")) {
                toReturn = _structure.bottom;
            }
            return toReturn;
        }
    }

    public static class PointFRatio extends Ratio<PointF> {


        public PointFRatio(PointF pointF) {
            super(pointF);
        }

        @Override
        public float get(String key) {
            float toReturn = -1;
            if (key.equals("x")) {
                toReturn = _structure.x;
            } else if (key.equals("y")) {
                toReturn = _structure.y;
            }
            return toReturn;
        }

        @Override
        protected List<String> provideKeys() {
            return new ArrayList<String>(Arrays.asList("x", "y"));
        }

        @Override
        public Ratio<PointF> deepCopy() {
            PointFRatio pointFRatio = new PointFRatio(new PointF(getStructure().x, getStructure().y));
            return pointFRatio;
        }
    }
}
