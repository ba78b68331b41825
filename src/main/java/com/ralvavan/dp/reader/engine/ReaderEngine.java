/*
 * Turns action descriptions from a document into effects on layout elements, on navigation, on
 * started activities and on broadcast dispatch events. executeAction is the entry point. An action
 * type registered in processesByType is applied to each target found by resolveTargets, through
 * the ActionProcess steps prepare, executeWithSender per target, then finish. Other types go
 * through a switch. While a page navigation started by a go-to action is in flight, incoming
 * actions are queued per article and page in deferredActions. onPageSelected replays them once a
 * page is selected. Each action that is not queued is then re-published to ViewActionObserver
 * listeners.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.MailTo;
import android.text.Html;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.ReaderUiListener;
import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryManager;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.GenActionHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRegistry;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.layoutelements.ViewActionObserver;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureCallback;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.IAveActionXML;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Executes the Reader behaviors in response to action descriptions
 * (such as 'open URL', 'trigger the animation of a LayoutElement', ...)
 *
 */
public final class ReaderEngine implements IReaderFactory.EventsListener, PageSelectionListener, ViewActionObserver, LayoutElementActionListener {

    /**
     * Callback for outcomes the engine cannot complete by itself. Set it through the public
     * actionListener field. It may stay null, and every call site checks for that.
     */
    public interface ActionListener {

        /**
         * Invoked when an action that targets LayoutElements resolves to no LayoutElement known by this engine.
         * You should propagate this notification to the <code>ReaderView</code> that actually contains the view argument.
         * @param view
         * @param action
         */
        public void onActionNeedsPropagating(View view, AveActionDescription action);

        /**
         * Reached through notifyActionFailed or directly from the anchor branch. Without a
         * ReaderView, the -24 branch passes a substitute go-to-article action that targets the
         * summary article rather than the original action.
         */
        public void onExecuteActionsFailed(AveActionDescription actionDescription);

    }

    /** Optional: notified about actions that need propagating or that could not be executed. */
    public ActionListener actionListener;

    /**
     * An action queued while navigation is pending. It keeps its sender so that a "self" content
     * id still resolves to the same element when flushDeferredActions replays it.
     */
    private static final class PendingAction {

        View view;

        AveActionDescription description;

        public PendingAction(View view, AveActionDescription description) {
            super();
            this.view = view;
            this.description = description;
        }
    }

    /**
     * Used to show toasts, dialogs and activities. Several branches cast it to Activity
     * (runOnUiThread, overridePendingTransition), so those paths require an Activity context.
     */
    Context context;
    /**
     * May be null when built through the (Context, AVEDocument) constructor. Branches that use it
     * either check it or run only when a ReaderView supplies its own document.
     */
    public AVEDocument document;
    /**
     * Null unless built from a ReaderView. Many switch cases test it and fall back to ReaderUtils
     * helpers or to actionListener when it is absent.
     */
    private ReaderView readerView;


    /**
     * Set to true when a go-to-article or go-to-anchor action starts navigating to a different
     * page. Reset in onPageSelected. While it is true, executeAction queues actions instead of
     * running them.
     */
    private AtomicBoolean pendingNavigation;
    /**
     * Actions waiting for a page, keyed by article index and page index. Both deferAction and
     * flushDeferredActions turn a negative page index into 0, so their keys match.
     */
    private HashMap<Point, List<PendingAction>> deferredActions;
    /**
     * A single Point reused as the lookup and insert key. It is set to the wanted article and page
     * right before each get or put.
     */
    private Point deferredKey;
    /**
     * Article and page of the pending navigation, or -1 when none is pending. Actions that arrive
     * meanwhile are queued under these values.
     */
    private int pendingArticleIndex;
    private int pendingPageIndex;

    /**
     * Maps an action type to the process that applies it to each resolved target element.
     * executeAction handles a type missing from this map in its switch instead.
     */
    private SparseArray<ActionProcess> processesByType;

    /**
     * Applies the action to each target's content index. Direction NONE sets the given index,
     * PREVIOUS steps back and NEXT steps forward. For PREVIOUS and NEXT, the value kept for the
     * group is computed from the index read before the step. Example: with a current index of 3
     * and NEXT, the group value becomes 4.
     */
    private ActionProcess changeContentIndexProcess = new ActionProcess() {

        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            int index = ((AveActionChangeContentIndex)description).getIndex();
            AveActionChangeContentIndex.Direction dir = ((AveActionChangeContentIndex)description).getDirection();
            if (dir == AveActionChangeContentIndex.Direction.NONE)
            {
                layoutElement.changeContentIndex(index);
            }
            else if (dir == AveActionChangeContentIndex.Direction.PREVIOUS)
            {
                index = layoutElement.getContentIndex() - 1;
                layoutElement.previousContentIndex();
            }
            else if (dir == AveActionChangeContentIndex.Direction.NEXT)
            {
                index = layoutElement.getContentIndex() + 1;
                layoutElement.nextContentIndex();
            }
            // When the action has a group, the resulting index is stored under the group key
            // "change_content_index" in LayoutElementValues.
            if (description.getGroupID() != null) {
                LayoutElementValues.getInstance().setGroupValue(description.getGroupID(), "change_content_index", index);
            }
        }
    };

    /**
     * Shows or hides each target. getHidden 0 shows, 1 hides and any other value toggles. The
     * visible field carries one target visibility per action from prepare, through every target,
     * to finish.
     */
    private ActionProcess hideElementProcess = new ActionProcess() {

        // target visibility of the group, computed once per action in prepare()
        boolean visible = true;

        // Runs once per action, only for grouped actions. For a toggle, it reads the group's
        // stored "hidden" value (default true) into visible, and finish stores its opposite.
        // Example: nothing stored, so visible is true and the members are shown, then hidden=false
        // is stored. The next toggle reads false, so the members are hidden and hidden=true is
        // stored.
        @Override
        public void prepare(AveActionDescription description) {
            if (description.getGroupID() != null) {
                visible = true;
                switch (((AveActionHideElement)description).getHidden())
                {
                    case 0:
                    {
                        visible = true;
                    }
                    break;

                    case 1:
                    {
                        visible = false;
                    }
                    break;

                    default:
                    {
                        visible = LayoutElementValues.getInstance().getGroupBoolean(Arrays.asList(new String[] { description.getGroupID() }), 
                                "hidden", 
                                true);
                    }
                    break;
                }
            }
        }

        // For a toggle without a persistent group, each element flips its own isShown state, so
        // ungrouped targets can end in different states. For a persistent group, all of them take
        // the shared visible value.
        @Override
        public void execute(Context context, final LayoutElement<?> layoutElement, AveActionDescription description)
        {
            int visibility = View.VISIBLE;
            boolean show = true;

            switch (((AveActionHideElement)description).getHidden())
            {
                case 0:
                {
                    show = true;
                }
                break;
                case 1:
                {
                    show = false;
                }
                break;
                default:
                {
                    boolean toggled = layoutElement.isShown() ? false : true;

                    if (description.getGroupID() != null && ((AveActionHideElement)description).isPersistent())
                    {
                        toggled = visible;
                    }

                    show = toggled;
                }
                break;
            }

            // A positive fade duration is passed as a long to the timed overload. Otherwise the
            // overload without a duration is used. Both hide with INVISIBLE rather than GONE.
            if (((AveActionHideElement)description).getFadeDuration() > 0)
            {
                visibility = show ? View.VISIBLE : View.INVISIBLE;
                layoutElement.setVisibilityWithAnimation(visibility, (long)((AveActionHideElement)description).getFadeDuration());
            }
            else
            {
                visibility = show ? View.VISIBLE : View.INVISIBLE;
                layoutElement.setVisibilityWithAnimation(visibility);
            }
        }

        // Stores the group's "hidden" value only for persistent grouped actions, once after all
        // targets have been processed. The value is the opposite of the shared visible result.
        @Override
        public void finish(Context context, AveActionDescription description)
        {
            super.finish(context, description);

            if (description.getGroupID() != null && ((AveActionHideElement)description).isPersistent())
            {
                LayoutElementValues.getInstance().setGroupValue(description.getGroupID(), "hidden", !visible);
            }
        }
    };
    
    private ActionProcess startAnimationProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            layoutElement.startAnimationFromDescription();
        }
    };

    /**
     * Casts every target to LEMap and moves its map view to the action's latitude, longitude and
     * zoom, then applies the map type. A target of another type throws, and executeAction's
     * per-target catch absorbs the exception.
     */
    private ActionProcess goToLocationProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            AveActionMapGoToLocation actionLocation = (AveActionMapGoToLocation)description;
            LEMap mapNode = (LEMap)layoutElement;

            double latitude = actionLocation.getLatitude();
            double longitude = actionLocation.getLongitude();
            float zoom = actionLocation.getZoom();
            LEMapDescription.LEMapType mapType = actionLocation.getMapType();

            mapNode.mapView.setMapCenterParameter(latitude, longitude, zoom);
            mapNode.mapView.setMapType(mapType);
        }
    };
    
    private ActionProcess stopAnimationProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            layoutElement.stopAnimationFromDescription();
        }
    };
        
    /**
     * The media processes below act only on targets that are LayoutElementMedia. Other targets are
     * skipped without notice.
     */
    private ActionProcess mediaGoToProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia)layoutElement).applyGoTo((AveActionMediaGoTo)description);
            }
        }
    };

    private ActionProcess mediaToggleProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia)layoutElement).toggle();
            }
        }
    };
    
    private ActionProcess mediaResetProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia)layoutElement).reset();
            }
        }
    };

    /**
     * Resolves the action's marker id through the document anchors captured at construction, then
     * lets a sub-layout target navigate to that anchor. An unknown id yields a null anchor from
     * the map. Targets that are not LESubLayout are ignored.
     */
    private ActionProcess subLayoutMarkerProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LESubLayout) {
                String markerID = ((AveActionGoToMarker)description).getMarkerId();
                Anchor anchor = anchors.get(markerID);

                ((LESubLayout)layoutElement).navigateToAnchor(anchor);
            }
        }
    };

    /**
     * A media target is started. Otherwise, when the description carries XML and the target is an
     * LEWebView, that XML is handed to the web view's JavaScript bridge.
     */
    private ActionProcess startGameProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LayoutElementMedia)
            {
                ((LayoutElementMedia)layoutElement).start();
            }
            else if (description instanceof IAveActionXML)
            {
                if (layoutElement instanceof LEWebView)
                {
                    ((LEWebView) layoutElement).launchActionInJavascript(((AveActionStartGame)description).getXML());
                }
            }
        }
    };

    private ActionProcess mediaPauseProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia)layoutElement).pause2();
            }
        }
    };

    private ActionProcess fullscreenProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            layoutElement.startFullscreen();
        }
    };

    /**
     * The recording processes act only on LESound targets.
     */
    private ActionProcess startRecordProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LESound) {
                ((LESound)layoutElement).startRecording();
            }
        }
    };

    private ActionProcess stopRecordProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LESound) {
                ((LESound)layoutElement).stopRecording();
            }
        }
    };

    private ActionProcess deleteRecordProcess = new ActionProcess() {
        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LESound) {
                ((LESound)layoutElement).discardRecording();
            }
        }
    };

    /**
     * Needs an element implementing CameraCaptureCallback, an AveActionPhotoCapture description
     * and API level 14 or later. Otherwise it shows a device-compatibility toast. The element's
     * width/height ratio is computed for the portrait and landscape layouts. A ratio of 0 (no
     * matching layout, page or element) is replaced by the other orientation's ratio. Example:
     * portrait 0 and landscape 1.5 give 1.5 for both.
     */
    private ActionProcess photoCaptureProcess = new ActionProcess() {

        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            // Without a sender view, the process runs the same path with a null view.
            executeWithSender(context, null, layoutElement, description);
        }

        @Override
        public void executeWithSender(Context context, View v, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof CameraCaptureCallback && description instanceof AveActionPhotoCapture && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                float ratioPortrait = getElementRatio(ReaderEngine.this, layoutElement, LayoutDescription.LAYOUT_ORIENTATION_VERTICAL);
                float ratioLandscape = getElementRatio(ReaderEngine.this, layoutElement, LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL);
                if (ratioPortrait == 0)
                {
                    ratioPortrait = ratioLandscape;
                }
                if (ratioLandscape == 0)
                {
                    ratioLandscape = ratioPortrait;
                }
                ((AveActionPhotoCapture) description).addOrientationRatio(Configuration.ORIENTATION_PORTRAIT, ratioPortrait);
                ((AveActionPhotoCapture) description).addOrientationRatio(Configuration.ORIENTATION_LANDSCAPE, ratioLandscape);

                CameraCaptureCallback element = (CameraCaptureCallback) layoutElement;
                element.startPhotoCapture((AveActionPhotoCapture) description);
            } 
            else 
            {
                Toast.makeText(ReaderEngine.this.context, AppResources.Strings.afau_device_compatibility_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Forwards generic actions, together with the triggering view, to targets that implement
     * GenActionHandler. execute passes a null view.
     */
    private ActionProcess genActionProcess = new ActionProcess() {

        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
        	executeWithSender(context, null, layoutElement, description);
        }
        
		@Override
        public void executeWithSender(Context context, View v, LayoutElement<?> layoutElement, AveActionDescription description) {
			if (layoutElement instanceof GenActionHandler && description instanceof AveGenAction) {
				((GenActionHandler) layoutElement).performGenAction(v, (AveGenAction) description);
			}
        }
    };

    /**
     * The description itself becomes the target's tap actions.
     */
    private ActionProcess tapActionsProcess = new ActionProcess() {

        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            layoutElement.setTapActions(description);
        }

    };

    /**
     * Sets an LEImage target's bitmap from the action's file source. Other targets or descriptions
     * are ignored.
     */
    private ActionProcess imageFileSourceProcess = new ActionProcess() {

        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LEImage && description instanceof AveActionSetImageFileSource)
            {
                ((LEImage)layoutElement).setBitmapFromFileSource(((AveActionSetImageFileSource)description).getFileSource());
            }
        }

    };

    /**
     * Looks up the element named by getTargetToBindTo and, when it has a single page, sets that
     * element's current container's boundLayoutContainer to the acting sub-layout's current
     * container.
     */
    private ActionProcess bindSubLayoutProcess = new ActionProcess() {

        @Override
        public void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description) {
            if (layoutElement instanceof LESubLayout && description instanceof AveActionBindSubLayout)
            {
                LESubLayout fromElement = (LESubLayout) layoutElement;
                LESubLayout toElement = (LESubLayout)ReaderEngine.this.findLayoutElement(((AveActionBindSubLayout)description).getTargetToBindTo());
                if (toElement.hasSinglePage()) {
                    toElement.getCurrentLayoutContainer().boundLayoutContainer = fromElement.getCurrentLayoutContainer();
                }
            }
        }

    };

    /**
     * Elements registered through addLayoutElements. getAllLayoutElements places them before the
     * current page's elements.
     */
    public List<LayoutElement<?>> extraLayoutElements = new ArrayList<LayoutElement<?>>();
    /**
     * Anchor map taken from the document at construction and read by subLayoutMarkerProcess. It
     * stays null when there is no document.
     */
    private Map<String, Anchor> anchors;

    //----------------------------------------------------------------------------------------------------------
    // Lifecycle
    //----------------------------------------------------------------------------------------------------------

    /**
     * Set up the deferred-action state and the action processes keyed by action type.
     * @param context - The context used to execute actions.
     */
    private ReaderEngine(Context context)
    {
        this.context = context;
        
        // Starts with no pending navigation and no queued actions. -1 marks the absence of a
        // pending target page.
        pendingNavigation = new AtomicBoolean(false);
        deferredActions = new HashMap<Point, List<PendingAction>>();
        deferredKey = new Point(-1, -1);
        pendingArticleIndex = -1;
        pendingPageIndex = -1;
        
        // A type registered here is dispatched through resolveTargets and the
        // prepare/execute/finish cycle instead of through the switch in executeAction.
        processesByType = new SparseArray<ActionProcess>();
        processesByType.put(802, changeContentIndexProcess);
        processesByType.put(-21, subLayoutMarkerProcess);
        processesByType.put(804, hideElementProcess);
        processesByType.put(803, fullscreenProcess);
        processesByType.put(812, startGameProcess);
        processesByType.put(813, mediaResetProcess);
        processesByType.put(814, mediaPauseProcess);
        processesByType.put(815, mediaToggleProcess);
        processesByType.put(818, startAnimationProcess);
        processesByType.put(819, stopAnimationProcess);
        processesByType.put(-20, mediaGoToProcess);
        processesByType.put(822, startRecordProcess);
        processesByType.put(823, stopRecordProcess);
        processesByType.put(824, deleteRecordProcess);
        processesByType.put(832, photoCaptureProcess);
        processesByType.put(-22, goToLocationProcess);
        processesByType.put(-27, imageFileSourceProcess);
        processesByType.put(-26, tapActionsProcess);
        processesByType.put(-28, bindSubLayoutProcess);
        processesByType.put(-1, genActionProcess);
    }

    /**
     * Takes the context and the document from the view, then keeps the view. The view-based switch
     * branches (navigation, popups, overlays) need it.
     */
    public ReaderEngine(ReaderView readerView)
    {
        this(readerView.getContext(), readerView.getAVEDocument());
        this.readerView = readerView;
    }

    /**
     * Without a ReaderView, view-dependent actions fall back to ReaderUtils helpers or report
     * failure through actionListener. The anchor map is read only when a document is given.
     */
    public ReaderEngine(Context context, AVEDocument document)
    {
        this(context);
        this.document = document;
        if (this.document != null) {
            this.anchors = this.document.getAnchors();
        }
    }

    /**
     * Receives the intent for the detected reader of a document opened by openModalAve. An intent
     * aimed at ReaderActivity is retargeted to ReaderPrivateActivity. The intent is then started
     * through runOnUiThread, so the start happens on the UI thread whatever thread calls back.
     */
    @Override
    public void onDocTypeDetermined(Object result)
    {
        final Intent readerIntent = (Intent) result;
        if (readerIntent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity"))
        {
            readerIntent.setClassName(context, "com.ralvavan.dp.reader.ReaderPrivateActivity");
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.startActivity(readerIntent);
            }
        });
    }

    /**
     * Shows a dialog on the UI thread. The fatal-error string is formatted with the exception
     * message. Icon -1 and an empty title are passed as given.
     */
    @Override
    public void onDocTypeDeterminationException(final Exception exception)
    {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = String.format(context.getString(AppResources.Strings.afdpreaderengine_fatal_error_cant_find_reader),
                        exception.getMessage());
                DialogUtils.showSimpleDialog(context, -1, "", message, null);
            }
        });
    }

    //----------------------------------------------------------------------------------------------------------
    // Calling Actions
    //----------------------------------------------------------------------------------------------------------

    private void goToLocation(AveActionDescription description) {
        // Builds a ReaderLocation of the action's location type, fills it with the action's
        // location value, and asks the attached ReaderView to resolve it. The method needs a
        // non-null readerView.
        ReaderLocation location = ReaderLocation.createReaderLocation(((AveActionGoToLocation) description).getLocationType());
        location.setLocation(((AveActionGoToLocation) description).getLocation());
        readerView.resolveLocation(location, false);
    }

    /**
     * Opens the document at the action's file source on top of the current one. The factory is
     * looked up by class name and built reflectively with the context and the resolved path. Any
     * exception anywhere in the sequence, including a missing factory class or a null view, is
     * caught and discarded, and no reader is started.
     */
    private void openModalAve(AveActionDescription description)
    {
        AVEDocument doc = this.document;
        try {
            if (doc != null) {
                FileSource  fileSource = ((AveActionReadModalAVE) description).getFileSource();

                Class<?> readerFactoryClass = Class.forName("com.ralvavan.dp.reader.ReaderFactory");
                Constructor<?> constructor = readerFactoryClass.getConstructor(Context.class, String.class);
                IReaderFactory readerFactory = ((IReaderFactory)constructor.newInstance(this.context, document.getPathForFileSource(fileSource)));

                DocumentHistoryEntry entry = new DocumentHistoryEntry();
                entry.setDocumentPath(document.getDocumentPath());

                // Records the state of each element on the current page that returns a non-null
                // saved state, keyed by element id, in the history entry alongside the current
                // document path.
                final List<LayoutElement<?>> layoutElements = readerView.getCurrentLayoutContainer().getLayoutElements();
                for (LayoutElement<?> layoutElement : layoutElements)
                {
                    LayoutElementState  state = layoutElement.saveInstanceState();
                    if (state != null)
                    {
                        entry.addLEState(layoutElement.getLayoutElementDescription().getID(), state);
                    }
                }

                AveActionReadModalAVE modalDesc = (AveActionReadModalAVE) description;
                // A start location is passed to the new reader only when both the location type
                // and the location value are non-empty.
                if (!TextUtils.isEmpty(modalDesc.getReaderLocationType()) && !TextUtils.isEmpty(modalDesc.getReaderLocation())) {
                    ReaderLocation location = ReaderLocation.createReaderLocation(modalDesc.getReaderLocationType());
                    location.setLocation(modalDesc.getReaderLocation());
                    readerFactory.putExtraLocation(location);
                }

                readerFactory.putExtraHistoryEntry(entry);

                // The engine is the factory's EventsListener, so the outcome arrives in
                // onDocTypeDetermined or onDocTypeDeterminationException.
                readerFactory.start(ReaderEngine.this);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Appends the action to the queue for the given article and page, creating that queue on first
     * use. flushDeferredActions replays queues in arrival order. A negative page index is stored
     * as 0. Example: article 2, page -1 gives the key (2, 0).
     */
    private void deferAction(View sender, int articleIndex, int pageIndex, AveActionDescription description)
    {
        if (pageIndex < 0)
        {
            pageIndex = 0;
        }
        deferredKey.set(articleIndex, pageIndex);
        PendingAction toBeExecuted = new PendingAction(sender, description);
        List<PendingAction> actions = deferredActions.get(deferredKey);
        if (actions == null)
        {
            actions = new ArrayList<PendingAction>();
            actions.add(toBeExecuted);
            deferredActions.put(deferredKey, actions);
        }
        else
        {
            actions.add(toBeExecuted);
        }
    }

    /**
     * Any page selection ends the pending state, even if it is not the requested page. The engine
     * removes itself from the view's listeners, then replays the actions queued for the page now
     * shown.
     */
    @Override
    public void onPageSelected(ReaderViewAbs readerView, int articleIndex, int pageIndex, boolean isManual, int transition) {
        pendingNavigation.set(false);
        pendingArticleIndex = -1;
        pendingPageIndex = -1;

        if (this.readerView != null)
        {
            this.readerView.listeners.remove(ReaderEngine.this);
        }

        flushDeferredActions();
    }

    /**
     * Takes the queue for the view's current article and page (a negative page counts as 0) and
     * removes it, so it runs only once. Each action then goes through executeAction in order. If
     * one of them starts a new navigation, the actions after it are queued again under the new
     * target. Without a ReaderView nothing is replayed.
     */
    private void flushDeferredActions()
    {
        if (readerView != null)
        {
            int currentArticleIndex = readerView.getCurrentArticleIndex();
            int currentPageIndex = readerView.getCurrentPageIndex();
            if (currentPageIndex < 0)
            {
                currentPageIndex = 0;
            }
            deferredKey.set(currentArticleIndex, currentPageIndex);
            List<PendingAction> queue = deferredActions.get(deferredKey);
            if (queue != null)
            {
                deferredActions.remove(deferredKey);

                for (PendingAction action : queue) {
                    executeAction(action.view, action.description);
                }
            }
        }
    }

    /**
     * Execute a single AveAction and potentially apply its effects to one or more LayoutElement instances.
     * @param sender - the view that triggered the action; it is used to resolve "self" LayoutElement targets.
     * @param description - the action to be executed.
     */
    @Override
    public void executeAction(final View sender, final AveActionDescription description)
    {
        // A null description is ignored entirely and is not re-published to observers.
        if (description != null)
        {
            // While navigation is pending, the action is queued by the else branch at the end of
            // this method. Neither it nor its observer event runs until the page is selected.
            if (!pendingNavigation.get())
            {
                boolean  hasProcess = (processesByType.get(description.getType()) != null);
                if (hasProcess)
                {
                    // When no target matches, actionListener is asked to propagate the action to
                    // the view that holds the sender. prepare and finish still run below with the
                    // empty list.
                    List<LayoutElement<?>> layoutElements = resolveTargets(sender, description);
                    if (layoutElements.isEmpty() && actionListener != null)
                    {
                        actionListener.onActionNeedsPropagating(sender, description);
                    }

                    ActionProcess process = processesByType.get(description.getType());
                    if (process != null)
                    {
                        // prepare runs once before the targets and finish once after them, so
                        // group-wide values such as hideElementProcess's shared visibility are
                        // computed and stored once per action.
                        process.prepare(description);

                        for (LayoutElement<?> layoutElement : layoutElements)
                        {
                            // An exception from one target is caught, so the remaining targets
                            // still get the action.
                            try
                            {
                                process.executeWithSender(context, sender, layoutElement, description);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        process.finish(context, description);
                    }
                }
                else
                {
                    // Handles types with no registered process. Each case casts the description to
                    // the action class it expects. A type with no case shows an "Unknown action"
                    // toast.
                    switch (description.getType())
                    {
                        // QuitRequestEvent decides at dispatch time whether to quit all readers or
                        // only the current one.
                        case 816:
                        {
                            QuitRequestEvent doExecuteActions =
                                    new QuitRequestEvent(this, QuitRequestListener.class, description);
                            DispatchListenersManager.getInstance().perform(doExecuteActions);
                            break;
                        }

                        case -25:
                        {
                            QuitAllReadersEvent doExecuteActions = new QuitAllReadersEvent(this, QuitRequestListener.class);
                            DispatchListenersManager.getInstance().perform(doExecuteActions);
                            break;
                        }

                        // With a view, nested readers are asked to quit and this reader moves to
                        // page 0 of the summary article. Without a view, a go-to-article action
                        // for the summary article is passed to notifyActionFailed, and only when
                        // actionListener is set.
                        case -24:
                        {
                            if (readerView != null)
                            {
                                QuitNestedReadersEvent doExecuteActions = new QuitNestedReadersEvent(this, QuitRequestListener.class);
                                DispatchListenersManager.getInstance().perform(doExecuteActions);
                                readerView.navigateToPage(readerView.getAVEDocument().getIndexForSummaryArticle(), 0);
                            }
                            else if (actionListener != null)
                            {
                                AveActionGoToArticle goToAction = new AveActionGoToArticle();
                                goToAction.setArticleId(document.getArticle(document.getIndexForSummaryArticle()).getID());
                                notifyActionFailed(goToAction);
                            }
                            break;
                        }

                        // Both branches open the page through ReaderUtils.openWebPage. Only the
                        // view branch can also show it in the view's web overlay.
                        case 800:
                        {
                            if (readerView != null)
                            {
                                AveActionGoToWeb goToWeb = (AveActionGoToWeb) description;
                                ReaderUtils.openWebPage(readerView.getContext(), goToWeb);
                                String url = goToWeb.getUrl();
                                // in-app web pages opened from a LayoutElement are also shown in the reader
                                if (!goToWeb.isExternMode() && !MailTo.isMailTo(url) && sender instanceof LayoutElement)
                                {
                                    readerView.webOverlay.show(goToWeb);
                                }
                            }
                            else
                            {
                                ReaderUtils.openWebPage(context, (AveActionGoToWeb) description);
                            }
                            break;
                        }

                        // Target resolution runs in this order. A single page id is looked up as
                        // an anchor first, then as a page id. Otherwise an article id is mapped to
                        // its index and the action's page index is used. Otherwise the action's
                        // page index is mapped to an article through
                        // getIndexArticleFromPageIndexAVEPDF, with page -1. Example: article id
                        // set and page index 3 give getIndexForArticle(id) and page 3.
                        case 801:
                        {
                            if (readerView != null)
                            {
                                AveActionGoToArticle goToAction = (AveActionGoToArticle)description;
                                int articleIndex = -1;
                                int pageIndex = -1;
                                AVEDocument doc = readerView.getAVEDocument();
                                String pageId = goToAction.getSinglePageId();
                                if (pageId != null)
                                {
                                    Anchor anchor = doc.getAnchor(pageId);
                                    if (anchor != null)
                                    {
                                        articleIndex = anchor.getArticleIndex();
                                        pageIndex = anchor.getPageIndexInArticle();
                                    }
                                    else
                                    {
                                        Page page = doc.getPageWithPageId(context, pageId);
                                        if (page != null)
                                        {
                                            articleIndex = page.getArticleIndex();
                                            pageIndex = page.getIndexInArticle();
                                        }
                                    }
                                }
                                else
                                {
                                    String articleId = goToAction.getArticleID();
                                    if (articleId != null)
                                    {
                                        articleIndex = doc.getIndexForArticle(articleId);
                                        pageIndex = goToAction.getPageIndex();
                                    }
                                    else
                                    {
                                        articleIndex = doc.getIndexArticleFromPageIndexAVEPDF(goToAction.getPageIndex());
                                        pageIndex = -1;
                                    }
                                }

                                // An unresolved article (-1) does nothing. Navigation is requested
                                // for any resolved target. Only a target different from the
                                // current page sets the pending state and registers for
                                // onPageSelected. Example: at (1,0) going to (1,0), nothing is
                                // queued afterwards.
                                if (articleIndex != -1)
                                {
                                    if (articleIndex != readerView.getCurrentArticleIndex() || pageIndex != readerView.getCurrentPageIndex())
                                    {
                                        pendingNavigation.set(true);
                                        pendingArticleIndex = articleIndex;
                                        pendingPageIndex = pageIndex;
                                        readerView.addPageSelectionListener(ReaderEngine.this);
                                    }

                                    readerView.navigateToPageWithAnimation(articleIndex, pageIndex, true);
                                }
                            }
                            else
                            {
                                if (actionListener != null) {
                                    notifyActionFailed(description);
                                }
                            }
                            break;
                        }

                        case -22:
                            goToLocation(description);
                            break;

                        // See openModalAve. Failures there are silent.
                        case 810:
                        {
                            openModalAve(description);
                            break;
                        }
                        
                        // With a view, the view shows the popup. Otherwise ReaderUtils shows it
                        // with this engine as action handler. When the sender is a LayoutElement
                        // inside a container, that container's page model size is passed.
                        // Otherwise the size is null.
                        case 805: {
                            if (readerView != null)
                            {
                                readerView.showPopup(sender, (AveActionShowPopup) description);
                            }
                            else
                            {
                                Constants.Size pageSize = null;
                                if (sender instanceof LayoutElement<?> && ((LayoutElement<?>)sender).getLayoutContainerParent() != null)
                                {
                                	pageSize = ((LayoutElement<?>)sender).getLayoutContainerParent().getPageModelSize();
                                }
                                ReaderUtils.showPopup(context, sender, (AveActionShowPopup) description, document, this, pageSize);
                            }
                            break;
                        }

                        case 806:
                        case 807:
                        {
                            Toast.makeText(context,"Action " + description.toString() + " not implemented yet", Toast.LENGTH_LONG).show();
                            break;
                        }

                        // Starts the drawing activity with the action as the "leDescription" extra
                        // and a fade-in transition. The transition call needs an Activity context.
                        case 809:
                        {
                            Intent drawIntent = new Intent(context, SimpleDrawActivity.class);
                            drawIntent.putExtra("leDescription", (AveActionSimpleDraw)description);
                            context.startActivity(drawIntent);
                            ((Activity)context).overridePendingTransition(android.R.anim.fade_in, 0);
                            break;
                        }

                        // Builds an ACTION_SEND intent of type message/rfc822 and lets the user
                        // pick a mail app through a chooser. When no app can handle it, an error
                        // dialog with a close button is shown instead.
                        case 817:
                        {
                            if (description != null && description instanceof AveActionSendMail)
                            {
                                AveActionSendMail actionSendMail = (AveActionSendMail) description;

                                // The subject and body are formatted text (entities, line breaks): sent as plain text; a
                                // missing one is empty.
                                String mailSubject = actionSendMail.getSubject() == null ? "" : Html.fromHtml(actionSendMail.getSubject()).toString();
                                String mailBody = actionSendMail.getBody() == null ? "" : Html.fromHtml(actionSendMail.getBody()).toString();

                                // The recipient lists become String arrays, the type Android
                                // expects for EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC.
                                String[] to = actionSendMail.getTo().toArray(new String[0]);
                                String[] cc = actionSendMail.getCC().toArray(new String[0]);
                                String[] bcc = actionSendMail.getBCC().toArray(new String[0]);

                                Intent mailIntent = new Intent(Intent.ACTION_SEND);

                                mailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                                mailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                                mailIntent.putExtra(Intent.EXTRA_CC, cc);
                                mailIntent.putExtra(Intent.EXTRA_BCC, bcc);
                                mailIntent.setType("message/rfc822");

                                if (IntentSupport.isIntentAvailable(context, mailIntent))
                                {
                                    context.startActivity(Intent.createChooser(mailIntent, context.getString(AppResources.Strings.afdpreaderengine_send_email)));
                                }
                                else
                                {
                                    String titleAlert = context.getString(AppResources.Strings.afdpreaderengine_dialog_title_error);
                                    String alertMessage = context.getString(AppResources.Strings.afdpreaderengine_error_mailapp_notfound);
                                    String closeBtnText = context.getString(AppResources.Strings.afdpreaderengine_dialog_btn_close);

                                    DialogUtils.showSimpleQuestionDial(context, android.R.drawable.ic_dialog_alert, titleAlert, alertMessage, closeBtnText, null, null);
                                }
                            }
                            break;
                        }

                        // When the document describes a side toolbar, SideToolbarController
                        // listeners are asked to toggle it. Otherwise ReaderUiListener listeners
                        // toggle the whole reader UI.
                        case 833:
                        {
                            if (document.getSideToolbarDescription() != null)
                            {
                                DispatchListenersManager.getInstance().perform(new ToggleSideToolbarEvent(this, SideToolbarController.class));
                            }
                            else
                            {
                                DispatchListenersManager.getInstance().perform(new ToggleReaderUiEvent(this, ReaderUiListener.class));
                            }
                            break;
                        }

                        // With a view, the named anchor is looked up in the view's document. An
                        // unknown anchor name does nothing.
                        case 820:
                            if (readerView != null)
                            {
                                AveActionDescription extraAction = null;
                                Anchor anchor = readerView.getAVEDocument().getAnchor(((AveActionGoToAnchor)description).getAnchorName());
                                if (anchor != null)
                                {
                                    int articleIndex = anchor.getArticleIndex();
                                    int pageIndex = anchor.getPageIndexInArticle();
                                    // A sublayout-marker anchor is handed to the view by name. An
                                    // image-collection anchor instead becomes a
                                    // change-content-index action for the anchor's element, and it
                                    // is queued for the anchor's page. Example: an anchor on
                                    // article 4, page 2 with index 5 queues the action under
                                    // (4,2). After arrival, onPageSelected replays it and the
                                    // element shows index 5.
                                    if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker)
                                    {
                                        readerView.goToAnchor(((AveActionGoToAnchor)description).getAnchorName());
                                    }
                                    else if (anchor.getAnchorType() == Anchor.AnchorType.ImgCollectionContentIndex)
                                    {
                                        extraAction = new AveActionChangeContentIndex();
                                        extraAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                                        extraAction.setContentId(anchor.getLayoutElementID());
                                        ((AveActionChangeContentIndex) extraAction).setIndex(anchor.getIndexInLayoutElement());
                                    }

                                    if (extraAction != null)
                                    {
                                        // The extra action is queued before any navigation starts,
                                        // so onPageSelected or the flush below always finds it.
                                        deferAction(sender, articleIndex, pageIndex, extraAction);
                                    }

                                    // The pending state and the navigation are set up only when
                                    // the anchor lies on another page.
                                    if (articleIndex != readerView.getCurrentArticleIndex() || pageIndex != readerView.getCurrentPageIndex())
                                    {
                                        pendingArticleIndex = articleIndex;
                                        pendingPageIndex = pageIndex;
                                        pendingNavigation.set(true);
                                        readerView.addPageSelectionListener(ReaderEngine.this);

                                        readerView.navigateToPageWithAnimation(articleIndex, pageIndex, true);
                                    }
                                    else
                                    {
                                        // already on the target page: run the deferred actions now
                                        flushDeferredActions();
                                    }
                                }
                            }
                            else if (document != null)
                            {
                                // Without a view, only sublayout-marker anchors are handled. They
                                // become a go-to-marker action run by
                                // ReaderUtils.performGoToMarker. A false result is reported to
                                // actionListener with the original action.
                                Anchor anchor = document.getAnchor(((AveActionGoToAnchor) description).getAnchorName());
                                if (anchor != null && anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker)
                                {
                                    AveActionGoToMarker goToMarkerAction = new AveActionGoToMarker();
                                    goToMarkerAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                                    goToMarkerAction.setContentId(anchor.getLayoutElementID());
                                    goToMarkerAction.setMarkerId(anchor.getName());

                                    if (!ReaderUtils.performGoToMarker(this, sender, document, goToMarkerAction))
                                    {
                                        if (actionListener != null)
                                            actionListener.onExecuteActionsFailed(description);
                                    }
                                }
                            }
                            else
                            {
                                if (actionListener != null) {
                                    notifyActionFailed(description);
                                }
                            }

                            break;

                        // Sends an app-scoped broadcast whose action is the package name followed
                        // by ".intent.action.notification". It carries a fixed notification type
                        // plus the action's name and parameter.
                        case 821:
                            if (description != null && description instanceof AveActionBroadcastNotification) {
                                AveActionBroadcastNotification actionIntent = (AveActionBroadcastNotification) description;
                                Intent notificationIntent = new Intent(context.getPackageName() + ".intent.action.notification");
                                notificationIntent.putExtra("notificationType", "readerActionNotification");
                                notificationIntent.putExtra("notificationName", actionIntent.getNotificationName());
                                notificationIntent.putExtra("notificationParameter", actionIntent.getParameter());
                                context.sendBroadcast(notificationIntent);
                            }
                            break;

                        // Acts only when GalleryManager holds a gallery description. It clears the
                        // resolved and opened flags and makes the first image path current when
                        // any exist. Mode 1 opens the full-screen list, mode 2 the detail view,
                        // and any other mode GalleryActivity. Each passes the action's starting
                        // image under its own extra key.
                        case 825:
                            Intent galleryIntent = null;
                            if (description != null && GalleryManager.getInstance().galleryDescription != null)
                            {
                                GalleryManager.getInstance().imagesResolved = false;
                                GalleryManager.getInstance().galleryOpened = false;

                                GalleryManager galleryManager = GalleryManager.getInstance();
                                String[] paths = galleryManager.getImagePaths();
                                if (paths != null && paths.length > 0)
                                {
                                    galleryManager.setCurrentImage(paths[0]);
                                }

                                AveActionStartGallery actionStartGallery = (AveActionStartGallery) description;
                                if (actionStartGallery.getMode() == 1)
                                {
                                    galleryIntent = new Intent(context, LEImageListFullScreenActivity.class);
                                    galleryIntent.putExtra("ExtraDiaporamaIndex", actionStartGallery.getImageStarter());
                                    galleryIntent.putExtra("ExtraGalleryDescription", GalleryManager.getInstance().galleryDescription);
                                }
                                else if (actionStartGallery.getMode() == 2)
                                {
                                    galleryIntent = new Intent(context, GalleryDetailActivity.class);
                                    galleryIntent.putExtra("ExtraDiaporamaIndex", actionStartGallery.getImageStarter());
                                    galleryIntent.putExtra("ExtraGalleryDescription", GalleryManager.getInstance().galleryDescription);
                                }
                                else
                                {
                                    galleryIntent = new Intent(context, GalleryActivity.class);
                                    galleryIntent.putExtra("ExtraCurrentImage", actionStartGallery.getImageStarter());
                                    galleryIntent.putExtra("ExtraGallery", GalleryManager.getInstance().galleryDescription);
                                }
                            }
                            else if (GalleryManager.getInstance().galleryDescription != null)
                            {
                                galleryIntent = new Intent(context, GalleryActivity.class);
                                galleryIntent.putExtra("name", "first Image");
                                galleryIntent.putExtra("mode", 0);
                            }
                            if (galleryIntent != null) {
                                context.startActivity(galleryIntent);
                            }
                            break;

                        // The clipping tool is started only when a view is attached. Otherwise the
                        // action has no effect.
                        case 831:
                        {
                            if (readerView != null)
                            {
                                ClippingToolActivity.start(readerView.getContext(), readerView, null);
                            }
                        }
                        break;

                        // Accepted with no effect, so it does not reach the unknown-action toast.
                        // It is still re-published to observers below.
                        case -23:
                        {
                            break;
                        }

                        // Handled like a location action through goToLocation, which needs a
                        // ReaderView.
                        case 834:
                            goToLocation(description);
                            break;

                        default:
                        {
                            Toast.makeText(context,"Unknown action : " + description.getType(), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }

                // Finally, dispatch the ViewActionObserver event
                DispatchEvent observerEvent = new DispatchEvent(ViewActionObserver.class) {

                    @Override
                    public void dispatch(Object listener) {
                        ((ViewActionObserver)listener).executeAction(sender, description);
                    }
                };
                // Observers receive every action that was not queued here, including
                // process-handled and unknown types. Queued actions reach them when replayed.
                DispatchListenersManager.getInstance().perform(observerEvent);
            }
            else
            {
                // Queued under the pending target. A pending page index of -1 is stored as page 0.
                deferAction(sender, pendingArticleIndex, pendingPageIndex, description);
            }
        }
    }

    /**
     * An action sent out by an element.
     */
    @Override
    public void onAveAction(LayoutElement<?> layoutElement, AveActionDescription description) {
        // The element itself is the sender, so a "self" content id resolves to it.
        this.executeAction(layoutElement, description);
    }

    @Override
    public void onAveActions(LayoutElement<?> layoutElement, List<AveActionDescription> descriptions) {
        this.executeActions(layoutElement, descriptions);
    }

    /**
     * Runs the actions in list order. A null list is ignored. If one action starts navigation to
     * another page, the following ones are queued for that page instead of running now.
     */
    @Override
    public void executeActions(View sender, List<AveActionDescription> actions) {
        if (actions != null) {
            for (AveActionDescription description : actions) {
                executeAction(sender, description);
            }
        }
    }

    /**
     * Resolve the LayoutElement instances that are the target of the given AveAction instance.
     * @param sender - the view that triggered the action
     * @param description - the action whose targets are resolved
     * @return the targets, by content id, group or channel; empty if none
     */
    public List<LayoutElement<?>> resolveTargets(View sender, AveActionDescription description)
    {
        // Only the first non-empty selector is used: content id, then group id, then channel (-1
        // means no channel). "self" selects the sender when it is a LayoutElement. Any other id
        // goes through findLayoutElement. The result is never null, and it is empty when nothing
        // matches.
        List<LayoutElement<?>> targets = null;
        if (!TextUtils.isEmpty(description.getContentID()))
        {
            targets = new ArrayList<LayoutElement<?>>();
            if (description.getContentID().equals("self") && sender != null && sender instanceof LayoutElement<?>) {
                targets.add((LayoutElement<?>)sender);
            }
            else {
                LayoutElement<?> targetElement = findLayoutElement(description.getContentID());
                if (targetElement != null) {
                    targets.add(targetElement);
                }
            }
        }
        else if (!TextUtils.isEmpty(description.getGroupID()))
        {
            String groupIdentifier = description.getGroupID();
            targets = new ArrayList<LayoutElement<?>>();
            List<LayoutElement<?>> allLayoutElements = getAllLayoutElements();
            targets.addAll(ReaderUtils.findElementsByGroup(groupIdentifier, allLayoutElements));
        }
        else if (description.getChannel() != -1)
        {
            int channel = description.getChannel();
            targets = new ArrayList<LayoutElement<?>>();
            List<LayoutElement<?>> allLayoutElements = getAllLayoutElements();
            targets.addAll(ReaderUtils.findElementsByChannel(channel, allLayoutElements));
        }
        else
        {
            targets = new ArrayList<LayoutElement<?>>();
        }


        return targets;
    }

    /**
     * Nothing in this class removes these elements, so they stay searchable for every later
     * action.
     */
    public void addLayoutElements(List<LayoutElement<?>> elements)
    {
        extraLayoutElements.addAll(elements);
    }

    private List<LayoutElement<?>> getAllLayoutElements()
    {
        // A new list is built on each call: extra elements first, then the current page's elements
        // when a view exists.
        List<LayoutElement<?>> allLayoutElements = new ArrayList<LayoutElement<?>>();

        allLayoutElements.addAll(extraLayoutElements);
        if (readerView != null)
        {
            allLayoutElements.addAll(readerView.getCurrentLayoutContainer().getLayoutElements());
        }

        return allLayoutElements;
    }

    private LayoutElement<?> findLayoutElement(String identifier)
    {
        // When no live element matches, an element is built from the document's description of
        // that id. This method does not keep it, so repeated lookups can each create a new
        // instance.
        List<LayoutElement<?>> allLayoutElements = getAllLayoutElements();
        LayoutElement<?> result = ReaderUtils.findLayoutElement(identifier, allLayoutElements);
        if (result == null && document != null)
        {
            LayoutElementDescription description = document.findLayoutElementDescriptionByID(identifier);
            if (description != null)
            {
                result = LayoutElementRegistry.createElement(description, context);
            }
        }
        return result;
    }

    //----------------------------------------------------------------------------------------------------------
    // Utils
    //----------------------------------------------------------------------------------------------------------


    private static float getElementRatio(ReaderEngine readerEngine, LayoutElement<?> layoutElement, int orientation)
    {
        // Finds the article layout for the given orientation and, within it, the page whose page
        // index equals the element's parent page index. It then finds the description with the
        // element's id. The result is frame width × page width divided by frame height × page
        // height. Example: a 0.5 × 0.25 relative frame on an 800 × 600 page gives 400 / 150 ≈
        // 2.67. When no layout, page or element matches, it returns 0.
        float ratioLandscape = 0;
        Page parentPage = layoutElement.getLayoutElementDescription().getParentPage();

        LayoutDescription refLayoutByOrientation = parentPage.findRefLayoutByOrientation(orientation);
        Page finalPage = null;
        if (refLayoutByOrientation != null && readerEngine.document != null) {
            List<Page> refLayoutPages = readerEngine.document.getArticle(parentPage.getArticleIndex()).getLayout(refLayoutByOrientation).getPages();
            if (refLayoutPages != null) {
                Page currentPageWithArticleIndex = null;
                // The loop stops at the first page with a matching page index.
                for (int i = 0; i < refLayoutPages.size() && currentPageWithArticleIndex == null; i++) {
                    currentPageWithArticleIndex = (refLayoutPages.get(i).getPageIndex().equals(parentPage.getPageIndex()) ? refLayoutPages.get(i) : currentPageWithArticleIndex);
                }
                if (currentPageWithArticleIndex != null)
                {
                    finalPage = currentPageWithArticleIndex;
                }
            }
        }

        if (finalPage != null)
        {
            List<LayoutElementDescription> layoutElements = finalPage.getLayoutElements();
            for (LayoutElementDescription layoutElementDescription : layoutElements)
            {
                if (layoutElementDescription.getID().equals(layoutElement.getLayoutElementDescription().getID()))
                {
                    Constants.Rect relativeFrame = layoutElementDescription.getRelativeFrame();
                    Constants.Size pageSize = layoutElementDescription.getOriginalPageSize();
                    
                    ratioLandscape = (float)((relativeFrame.size.width * pageSize.width) / (relativeFrame.size.height * pageSize.height));
                    return ratioLandscape;
                }
            }
        }
        return ratioLandscape;
    }
    
    /**
     * Reports through actionListener when one is set. Otherwise the failure is dropped.
     */
    private void notifyActionFailed(AveActionDescription description)
    {
        if (actionListener != null)
        {
            actionListener.onExecuteActionsFailed(description);
        }
    }
}
