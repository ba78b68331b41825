package com.ralvavan.dp.reader.layoutelements;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Compute the frame of a LayoutElement from its relative frame and its original page size.
 */
public final class LayoutElementGeometry {

    /**
     * Compute frame in unfitted mode
     * @param layoutElementDescription
     * @param ratio the ratio applies to the original page size
     * @return the scaled frame, or an empty frame if the relative frame or the original page size is not defined
     */
    public static Rect computeFrame(LayoutElementDescription layoutElementDescription, double ratio) {
        // This starts as an empty rectangle. It is returned unchanged when the relative frame or
        // the page size is missing.
        Rect frame = new Constants.Rect();

        Rect leRelativeFrame = layoutElementDescription.getRelativeFrame();
        Size leOriginalPageSize = layoutElementDescription.getOriginalPageSize();

        // Relative coordinates are fractions of the original page. For example, x 0.25 on a page
        // 800 wide at ratio 1.5 gives 0.25 × 800 × 1.5 = 300.
        if (leRelativeFrame != null && leOriginalPageSize != null) {

            // X and width scale with the page width, and y and height scale with the page height.
            // This keeps the element's position on the page when the width and height differ.
            frame.origin.x = leRelativeFrame.origin.x * leOriginalPageSize.width * ratio;
            frame.origin.y = leRelativeFrame.origin.y * leOriginalPageSize.height * ratio;
            frame.size.width = leRelativeFrame.size.width * leOriginalPageSize.width * ratio;
            frame.size.height = leRelativeFrame.size.height * leOriginalPageSize.height * ratio;
        }
        return frame;
    }

    /**
     * Compute frame, then scale it down so that it fits in the given size
     * @param layoutElementDescription
     * @param size the available size
     * @param ratio the ratio applies to the original page size
     * @return the fitted frame, or an empty frame if the relative frame or the original page size is not defined
     */
    public static Rect computeFrameFitted(LayoutElementDescription layoutElementDescription, Point size, double ratio) {
        // Frame
        Rect frame = new Constants.Rect();

        Rect leRelativeFrame = layoutElementDescription.getRelativeFrame();
        Size leOriginalPageSize = layoutElementDescription.getOriginalPageSize();

        if (leRelativeFrame != null && leOriginalPageSize != null) {
            // Scale
            frame.origin.x = leRelativeFrame.origin.x * leOriginalPageSize.width * ratio;
            frame.origin.y = leRelativeFrame.origin.y * leOriginalPageSize.height * ratio;
            frame.size.width = leRelativeFrame.size.width * leOriginalPageSize.width * ratio;
            frame.size.height = leRelativeFrame.size.height * leOriginalPageSize.height * ratio;



            // horizontal fit
            double ratioAspect = frame.size.width / (float) size.x;
            // This shrinks only when the frame is wider than size.x. Narrower frames are left as
            // they are, never enlarged. All four values use one factor, so the aspect ratio is
            // kept. For example, a width of 1200 in 600 gives ×0.5.
            if (ratioAspect > 1.0d) {
                // The factor is the inverse of the test value, so the width becomes exactly
                // size.x. A size.x of 0 makes the test value Infinity or NaN; with Infinity the
                // factor is 0 and the frame collapses.
                ratioAspect = size.x / frame.size.width;
                // The origin is scaled too, so the whole rectangle shrinks toward (0,0), not just
                // its size.
                frame.origin.x *= ratioAspect;
                frame.origin.y *= ratioAspect;
                frame.size.width *= ratioAspect;
                frame.size.height *= ratioAspect;
            }

            // vertical fit
            ratioAspect = frame.size.height / (float) size.y;
            // This tests the height after the horizontal fit. Because the first shrink may already
            // have reduced the height, the second one applies only if the height still overflows.
            // Both fits together leave the frame within size.x by size.y.
            if (ratioAspect > 1.0d) {
                ratioAspect = size.y / frame.size.height;
                frame.origin.x *= ratioAspect;
                frame.origin.y *= ratioAspect;
                frame.size.width *= ratioAspect;
                frame.size.height *= ratioAspect;
            }
        }


        return frame;
    }


}
