package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LayoutElementPopup;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the reader view, its engine and the popups.
 */
public final class ReaderUtils {

    private ReaderUtils() {
    }

    /**
     * The reader shows its pages full screen.
     */
    public static void applyDisplaySettings(Activity activity, AVEDocument document) {
        // Hides the status bar for the activity's window.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sends the actions of an element to an engine.
     */
    public static void bindActions(LayoutElement<?> layoutElement, ReaderEngine engine) {
        // The engine receives every action the element fires.
        layoutElement.setOnActionListener(engine);
    }

    /**
     * Runs a go-to-marker action when the engine knows its sub-layout.
     *
     * @return False when no element of the engine is the marker's sub-layout.
     */
    public static boolean performGoToMarker(ReaderEngine engine, View sender, AVEDocument document,
            AveActionGoToMarker marker) {
        // Nothing runs when the marker names no element of this engine.
        if (engine.resolveTargets(sender, marker).isEmpty()) {
            return false;
        }
        engine.executeAction(sender, marker);
        return true;
    }

    /**
     * Returns the first element whose description id equals the identifier, or null. The
     * identifier must not be null, since equals is called on it.
     */
    public static LayoutElement<?> findLayoutElement(String identifier, List<? extends LayoutElement<?>> elements) {
        for (LayoutElement<?> element : elements) {
            if (identifier.equals(element.getLayoutElementDescription().getID())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Elements with no groups are skipped. An element is added once even if its groups list the id
     * twice, and the elements keep their order.
     */
    public static List<LayoutElement<?>> findElementsByGroup(String groupIdentifier, List<LayoutElement<?>> elements) {
        List<LayoutElement<?>> found = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> element : elements) {
            List<String> groups = element.getLayoutElementDescription().getGroupsIDs();
            if (groups != null && groups.contains(groupIdentifier)) {
                found.add(element);
            }
        }
        return found;
    }

    /**
     * The channel must match exactly, and the elements keep their order.
     */
    public static List<LayoutElement<?>> findElementsByChannel(int channel, List<LayoutElement<?>> elements) {
        List<LayoutElement<?>> found = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> element : elements) {
            if (element.getLayoutElementDescription().getChannel() == channel) {
                found.add(element);
            }
        }
        return found;
    }

    /**
     * Pixels per document unit: the scale at which the document's first page fits the display, or
     * the display density when the document has no page.
     */
    public static double getEngineDpi(Context context, AVEDocument document) {
        // The first page of the first article sets the scale. A null document, or one with no
        // articles, falls back to the display density.
        Page page = document == null || document.getArticles().isEmpty() ? null : document.getPage(context, 0, 0);
        if (page == null || page.getSize() == null || page.getSize().width <= 0 || page.getSize().height <= 0) {
            return context.getResources().getDisplayMetrics().density;
        }
        Point display = DeviceUtils.getDisplaySize(context);
        // Both ratios must hold for the whole page to fit. A 1080 x 1920 display and a 768 x 1024
        // page give min(1.406, 1.875) = 1.406.
        return Math.min(display.x / page.getSize().width, display.y / page.getSize().height);
    }

    /**
     * Opens the action's address: in the browser (or mail application) in extern mode or for a
     * mailto address, else in the reader's full screen web view.
     */
    public static void openWebPage(Context context, AveActionGoToWeb goToWeb) {
        String url = goToWeb.getUrl();
        Intent intent;
        // A mailto address always goes to an outside application, even when extern mode is off.
        if (goToWeb.isExternMode() || MailTo.isMailTo(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(context, LEWebViewFullScreenActivity.class);
            intent.putExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK, url);
        }
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the element of a popup action: type 0 in a popup pointing at the sender, the others in
     * a popup activity.
     *
     * @return The popup shown, or null when it is an activity or the element is unknown.
     */
    public static LayoutElementPopup showPopup(Context context, View sender, AveActionShowPopup action,
            AVEDocument document, ReaderEngine engine, Constants.Size pageSize) {
        // A null document or an unknown content id shows nothing.
        LayoutElementDescription description = document == null ? null
                : document.findLayoutElementDescriptionByID(action.getContentID());
        if (description == null) {
            return null;
        }
        if (action.getPopupType() == 0) {
            // The anchor is the sender's centre in screen coordinates. With no sender, the popup
            // gets a null anchor.
            android.graphics.Point anchor = null;
            if (sender != null) {
                int[] location = new int[2];
                sender.getLocationOnScreen(location);
                anchor = new android.graphics.Point(location[0] + sender.getWidth() / 2, location[1] + sender.getHeight() / 2);
            }
            LayoutElementPopup popup = new LayoutElementPopup(context, description, anchor, engine);
            popup.show(sender);
            return popup;
        }
        // The document, description and engine go outside the intent, keyed by the popup activity
        // class. They are put there before the activity is started.
        ActivityExtraReference.getInstance().putExtras(LEPopupActivity.class, document, description, engine);
        Intent intent = new Intent(context, LEPopupActivity.class);
        // Always put: the activity reads its extras only when the intent has some.
        intent.putExtra(LEPopupActivity.EXTRA_INITIAL_SCALE,
                pageSize == null ? null : new Point((int) pageSize.width, (int) pageSize.height));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return null;
    }
}
