/*
 * Fades the pager out over half the duration, jumps to the target screen while invisible, then
 * fades back in over the other half. Only after the fade-in does it call the optional fade
 * listener. The inherited animating flag is raised for each half and lowered when each ends.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * A pager for slideshows, which can also change screen by fading out and in.
 */
public class PagerDiaporama extends Pager {

    /**
     * Told when a fade between screens ends.
     */
    public interface FadeAnimationChangeIndexListener {
        void onFadeAnimationEnd();
    }

    /**
     * Optional; while null, the end of a fade is not reported.
     */
    private FadeAnimationChangeIndexListener fadeListener;

    public PagerDiaporama(Context context, AVEDocument.NavigationModeType navigationMode) {
        super(context, navigationMode);
    }

    public final void setFadeAnimationChangeIndexListener(FadeAnimationChangeIndexListener listener) {
        this.fadeListener = listener;
    }

    /**
     * Fades out, jumps to the screen, fades in, over the whole duration.
     */
    public final void fadeToScreen(final int screen, final long duration) {
        this.animating = true;
        // Each half gets the duration divided by two in integer math: 600 ms gives 300 out and 300
        // in, and 601 ms also gives 300 each.
        this.animate().alpha(0f).setDuration(duration / 2).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The screen changes at alpha 0, with animating lowered only around the switch and
                // raised again before the fade-in.
                PagerDiaporama.this.animating = false;
                PagerDiaporama.this.setCurrentScreen(screen, false);
                PagerDiaporama.this.animating = true;
                PagerDiaporama.this.animate().alpha(1f).setDuration(duration / 2).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PagerDiaporama.this.animating = false;
                        if (PagerDiaporama.this.fadeListener != null) {
                            PagerDiaporama.this.fadeListener.onFadeAnimationEnd();
                        }
                    }
                });
            }
        });
    }
}
