/*
 * Shows one page (or a spread of pages) as a grid cell: a thumbnail with a footer of caption,
 * bookmark and note indicators, plus a progression overlay layered over the thumbnail. updateModel
 * binds a page, shows a blank placeholder shaped like the page, and schedules a delayed background
 * load. PageBitmapLoader then joins the page thumbnails, adds a shadow, and in onPostExecute sizes
 * the overlay to the visible picture. Rebinding a recycled cell flags the previous loader as
 * cancelled, so a late result is discarded and never replaces the newer page.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item's layout for the article products
 *
 *
 */
public class MatricePageGridItem extends FrameLayout implements AFIGenItem {

    /** The shared icons for the left page**/
    private static SharedIcons sharedIconsLeft = null;
    /** The shared icons for the right page**/
    private static SharedIcons sharedIconsRight= null;
    /** The shared icons for the spread page**/
    private static SharedIcons sharedIconsBoth =null;


    protected LinearLayout itemContainer;

    /**
     * Page's thumbnail imageview
     */
    protected AQImageView thumbnailView;

    protected TextView captionView;

    /**
     * Page's number of notes icon left
     */
    protected View notesIconLeft;
    /**
     * Page's bookmark icon  left
     */
    protected View bookmarkIconLeft;
    /**
     * Page's number of notes left
     */
    protected TextView notesCounterLeft;
    /**
     * Page's number of notes icon right
     */
    protected View notesIconRight;
    /**
     * Page's bookmark icon  right
     */
    protected View bookmarkIconRight;
    /**
     * Page's number of notes right
     */
    protected TextView notesCounterRight;

    private PageProgressionOverlayView overlayView;

    /**
     * Set by MatriceViewActivity.setPosition and compared with each bound page's index, so every
     * cell can tell whether it shows the current page.
     */
    public static String selectedPageIndex = "";

    /**
     * Latest loader started by loadRunnable; updateModel only sets its flag, it is never
     * interrupted.
     */
    PageBitmapLoader loadTask;

    MatriceViewActivity.PageModel pageModel;

    private int horizontalPadding;

    private int verticalPadding;

    /**
     * Shadow size in bitmap pixels, used both when drawing the shadow and when shrinking the
     * overlay to skip it.
     */
    private static int shadowRadius = 12;

    /**
     * Delays thumbnail loading so cells that are rebound quickly while scrolling never start a
     * load.
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();

    /**
     * Reads pageModel when it runs, not when posted, so it always loads whatever page the cell
     * holds at that moment.
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            Page page = pageModel.page;

            List<String> thumbnailFilePathes = SpreadHelper.splitString(page.getThumbnailFilePath());
            loadTask = new PageBitmapLoader();
            loadTask.execute(thumbnailFilePathes.toArray());

        }
    };

    /**
     * Decodes the joined, shadowed thumbnail off the UI thread and applies it on the UI thread.
     */
    public final class PageBitmapLoader extends AsyncTask<Object, Object, Object> {

        /**
         * Set from the UI thread when the cell is rebound; checked only in onPostExecute, so the
         * background work still runs to the end.
         */
        boolean cancelled = false;

        @Override
        protected Object doInBackground(Object... params) {
            List<String> files = new ArrayList<String>();
            for (int i = 0; i < params.length; i++) {
                files.add((String) params[i]);
            }

            // Thumbnails are scaled to a fixed 160dp height before being joined side by side.
            PreviewConstraint constraint = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, Pixels.convertDipsToPixels(getContext(), 160), true);
            Bitmap bitmap = SpreadHelper.concatBitmaps(files, constraint);
            Bitmap shadow = BitmapUtils.addShadow(bitmap, shadowRadius, Color.argb(192, 0 , 0 , 0));
            // The shadowed copy is a separate bitmap, so the unshadowed source can be freed at
            // once.
            bitmap.recycle();
            return shadow;
        }

        @Override
        protected void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            // A stale result is recycled instead of shown, keeping a newer page's image in place.
            if (!cancelled) {
                thumbnailView.setImageBitmap(bitmap);

                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float bitmapRatio = bitmapWidth / bitmapHeight;
                // Uses the measured size, so the cell must already have been laid out when the
                // result arrives.
                float imageViewWidth = thumbnailView.getMeasuredWidth();
                float imageViewHeight = thumbnailView.getMeasuredHeight();
                // Width the picture would take if FIT_CENTER fitted it to the view's height;
                // newHeight is the height it would take if fitted to the width.
                float newRatio = imageViewHeight * bitmapRatio;
                float newHeight = imageViewWidth * (bitmapHeight / bitmapWidth);
                FrameLayout.LayoutParams overlayLayoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
                // Height-limited case, e.g. view 200x150 and bitmap 100x100: newRatio 150,
                // newHeight 200 > 150, shadowSize 150/100*12 = 18, overlay 133x133 with left
                // margin 25 + horizontalPadding + 19.
                if (newHeight > imageViewHeight) {
                    float shadowSize = newRatio / bitmapWidth * shadowRadius;
                    overlayLayoutParams.width = (int) (newRatio - shadowSize + 1);
                    overlayLayoutParams.height = (int) (imageViewHeight - imageViewHeight / bitmapHeight * shadowRadius + 1);
                    overlayLayoutParams.topMargin = verticalPadding;
                    overlayLayoutParams.leftMargin = (int) ((imageViewWidth - newRatio) / 2 + horizontalPadding + shadowSize + 1);
                } else {
                    float shadowSize = imageViewWidth / bitmapWidth * shadowRadius;
                    overlayLayoutParams.width = (int) (imageViewWidth - shadowSize + 1);
                    overlayLayoutParams.height = (int) (newHeight - newHeight / bitmapHeight * shadowRadius + 1);
                    overlayLayoutParams.topMargin = (int) (verticalPadding + (imageViewHeight - newHeight) / 2 + 1);
                    overlayLayoutParams.leftMargin = (int) (horizontalPadding + shadowSize + 1);
                }
                overlayView.setLayoutParams(overlayLayoutParams);
                // Applies the new size and margins, then reveals the overlay over the picture.
                overlayView.requestLayout();

                overlayView.setVisibility(VISIBLE);
            } else {
                bitmap.recycle();
            }


        }

    }




	/**
	 * MatriceViewActivity.WIDTH_GRID_ITEM must already be set, since it sets the cell height and,
	 * less 40dp, the thumbnail height.
	 */
	public MatricePageGridItem(Context context) {
		super(context);
        // The three icon sets are static, so they are built once by the first cell and reused by
        // all later cells.
        if(sharedIconsLeft==null){
            sharedIconsLeft=new SharedIcons(getContext(), com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_icon_bookmarked, com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_icon_show_note,true,false);
        }
        if(sharedIconsRight==null){
            sharedIconsRight=new SharedIcons(getContext(), com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_icon_bookmarked, com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_icon_show_note,false,true);
        }
        if(sharedIconsBoth==null){
            sharedIconsBoth=new SharedIcons(getContext(), com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_icon_bookmarked, com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_icon_show_note,true,true);
        }

        itemContainer = new LinearLayout(getContext());
		itemContainer.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM));
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setBackgroundResource(com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_matrice_view_item_selector);
        horizontalPadding = (int) Pixels.convertDipsToPixels(getContext(), 12);
        verticalPadding = (int) Pixels.convertDipsToPixels(getContext(), 6);
		itemContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);

		thumbnailView = new AQImageView(getContext());
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM - (int) Pixels.convertDipsToPixels(getContext(), 40));
        lpImage.gravity = Gravity.CENTER_HORIZONTAL;
		thumbnailView.setLayoutParams(lpImage);

		LayoutInflater lInflater = LayoutInflater.from(getContext());
		// The footer is inflated without a parent, so its own layout params are used when it is
		// added to the container.
		RelativeLayout footer=(RelativeLayout) lInflater.inflate(com.ralvavan.dp.reader.AppResources.Layouts.afdpreader_matrice_grid_item, null);
		captionView = (TextView) footer.findViewById(com.ralvavan.dp.reader.AppResources.Ids.textview_nb_pages);
        // Pressed text is light grey, any other state white; the pressed entry comes first because
        // the empty set matches every state. updateModel replaces these colours.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        },new int[] {
                0xFFCCCCCC,
                0xFFFFFFFF
        }
        );
        captionView.setTextColor(colorStateList);
        captionView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams lpCaption = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) Pixels.convertDipsToPixels(
						getContext(), 28));


        notesIconLeft=footer.findViewById(com.ralvavan.dp.reader.AppResources.Ids.icon_nb_notes_left);
        bookmarkIconLeft=footer.findViewById(com.ralvavan.dp.reader.AppResources.Ids.icon_bookmarked_left);
        notesCounterLeft=(TextView)footer.findViewById(com.ralvavan.dp.reader.AppResources.Ids.notes_counter_left);

        notesIconRight=footer.findViewById(com.ralvavan.dp.reader.AppResources.Ids.icon_nb_notes_right);
        bookmarkIconRight=footer.findViewById(com.ralvavan.dp.reader.AppResources.Ids.icon_bookmarked_right);
        notesCounterRight=(TextView)footer.findViewById(com.ralvavan.dp.reader.AppResources.Ids.notes_counter_right);

		itemContainer.addView(thumbnailView);
		itemContainer.addView(footer);

        // Added after the container so it is drawn above the thumbnail; it stays invisible until a
        // thumbnail has loaded.
        overlayView = new PageProgressionOverlayView(getContext());
        overlayView.setVisibility(INVISIBLE);
        overlayView.progressBar.removeIndeterminateState();
        overlayView.resetProgress();
        FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // Starts at the padding offset; onPostExecute later sets the exact margins for the loaded
        // picture.
        overlayLayoutParams.setMargins(horizontalPadding, verticalPadding, 0, 0);
        overlayView.setLayoutParams(overlayLayoutParams);

		addView(itemContainer);
        addView(overlayView);
	}

    /**
     * Called on every bind, including recycled cells, so every indicator below is set again for
     * the new page.
     */
    @Override
	public void updateModel(Object item) {
        pageModel = (MatriceViewActivity.PageModel) item;

        Page page = pageModel.page;

        List<String> thumbnailFilePathes = SpreadHelper.splitString(page.getThumbnailFilePath());

        if (loadTask != null) {
            loadTask.cancelled = true;
        }
        overlayView.setVisibility(INVISIBLE);
        // Drops a pending load from the previous bind before scheduling the new one, leaving at
        // most one pending load per cell.
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, 500);
        overlayView.setModel(page);
        overlayView.setVisibility(GONE);

        // The placeholder is 100px wide and its height takes sizes[0] as width and sizes[1] as
        // height, e.g. 200x300 gives 100/(200/300) = 150px.
        int[] sizes = SpreadHelper.decodeSizeBitmaps(thumbnailFilePathes);
        // Neutral placeholder with the pages' aspect ratio until the thumbnail is loaded
        Bitmap placeholder = null;
        // If either size is zero or negative no placeholder is made and the image is cleared with
        // null.
        if (sizes[0] > 0 && sizes[1] > 0) {
            placeholder = Bitmap.createBitmap(100, (int) (100.0F / ((float) sizes[0] / sizes[1])), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(placeholder);
            canvas.drawColor(Color.argb(65, 16, 27, 35));
        }
        thumbnailView.setImageBitmap(placeholder);
		requestLayout();

        int articleIndex=page.getArticleIndex();
        int indexInArticle=page.getIndexInArticle();

        AVEDocument document = pageModel.document;

        // Side 0 is the left page and side 1 the right page of the spread; a non-null bookmark
        // shows the matching icon.
        if(document.getAnnotationsManager().getBookmark(articleIndex, indexInArticle, 0)!=null){
            bookmarkIconLeft.setVisibility(View.VISIBLE);
        }else{
            bookmarkIconLeft.setVisibility(View.INVISIBLE);
        }
        if(document.getAnnotationsManager().getBookmark(articleIndex, indexInArticle, 1)!=null){
            bookmarkIconRight.setVisibility(View.VISIBLE);
        }else{
            bookmarkIconRight.setVisibility(View.INVISIBLE);
        }

        // The note icon appears only for one or more notes, while the counter is set even for
        // zero.
        List<IAnnotation> notes=document.getAnnotationsManager().getNotes(articleIndex, indexInArticle, 0);
        if(notes!=null){
            if(notes.size()>0){
                notesIconLeft.setVisibility(View.VISIBLE);
            }else{
                notesIconLeft.setVisibility(View.GONE);
            }
            notesCounterLeft.setText(Integer.toString(notes.size()));
        }

        List<IAnnotation> notesRight=document.getAnnotationsManager().getNotes(articleIndex, indexInArticle, 1);
        if(notesRight!=null){
            if(notesRight.size()>0){
                notesIconRight.setVisibility(View.VISIBLE);
            }else{
                notesIconRight.setVisibility(View.GONE);
            }
            notesCounterRight.setText(Integer.toString(notesRight.size()));
        }

		captionView.setText(SpreadHelper.getPageCaptionForDisplay(page));

        // Same state order as in the constructor, but with the colours from the description.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },new int[] {
                pageModel.description.getItemTextStrokeColor(),
                pageModel.description.getItemTextColor()
        }
        );
        captionView.setTextColor(colorStateList);

        // A stroke colour of -1 means no colour is configured, and the default selector resource
        // is used.
        int color = pageModel.description.getItemStrokeColor();
        // The current page gets a solid background, while other pages only show the colour when
        // pressed or selected.
        if (selectedPageIndex.equals(page.getIndex()) && color != -1) {
            itemContainer.setBackgroundColor(color);
        } else if (pageModel.description.getItemStrokeColor() != -1) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{
                            android.R.attr.state_pressed},
                    new ColorDrawable(color));
            stateListDrawable.addState(new int[]{
                            android.R.attr.state_selected},
                    new ColorDrawable(color));
            // The wildcard entry must come last: a StateListDrawable uses the first state that
            // matches, so placed earlier it would hide the pressed and selected colours.
            stateListDrawable.addState(StateSet.WILD_CARD,
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ViewUtils.setBackgroundDrawable(itemContainer, stateListDrawable);
        }
        else{
            itemContainer.setBackgroundResource(com.ralvavan.dp.reader.AppResources.Drawables.afdpreader_matrice_view_item_selector);
        }
	}




}
