/*
 * Black overlay that shows the thumbnail of the page being left and fades from opaque to
 * transparent once it is attached to a window. When the source is a spread, a valid page index
 * inside the spread selects that page's thumbnail. The listener set through setAnimationListener
 * receives the fade's start and end.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;

/**
 * Covers the pager during a long jump: it shows the page being left, and fades out once attached;
 * the listener's start is when the pager jumps underneath.
 */
public final class PagerAnimationFrame extends FrameLayout {

    /**
     * In milliseconds.
     */
    private static final long DURATION = 400;

    private final AlphaAnimation animation = new AlphaAnimation(1f, 0f);

    public PagerAnimationFrame(Context context, AVEDocument document, int fromArticle, int fromPage, int fromPageInSpread,
            int toArticle, int toPage, int toPageInSpread) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
        this.animation.setDuration(DURATION);
        // Keeps the frame transparent after the fade ends, until it is removed.
        this.animation.setFillAfter(true);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = this.thumbnail(document, fromArticle, fromPage, fromPageInSpread);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        this.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private Bitmap thumbnail(AVEDocument document, int article, int page, int pageInSpread) {
        // A negative article or page means there is nothing to show, so only the black background
        // is visible.
        if (article < 0 || page < 0) {
            return null;
        }
        Page model = document.getPage(this.getContext(), article, page);
        // For a spread of two pages, pageInSpread 1 picks the second page, while -1 or 2 keeps the
        // spread itself.
        if (model instanceof Spread && pageInSpread >= 0 && pageInSpread < ((Spread) model).getPages().size()) {
            model = ((Spread) model).getPages().get(pageInSpread);
        }
        // Without a thumbnail path, or when decoding fails, the image stays empty over the black
        // background.
        return model == null || model.getThumbnailFilePath() == null ? null
                : BitmapFactory.decodeFile(model.getThumbnailFilePath());
    }

    /**
     * Must be set before the frame is attached, because the fade starts on attach.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animation.setAnimationListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs again each time the frame is reattached.
        this.startAnimation(this.animation);
    }
}
