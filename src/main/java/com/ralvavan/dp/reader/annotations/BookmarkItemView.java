/*
 * List row for a bookmark, showing a preview image, a page label and a delete button. updateModel
 * keeps the bound AnnotationItem. The delete button sends that item's annotation to
 * DeleteAnnotationListener listeners through DispatchListenersManager.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.media.BitmapWrapper;

public class BookmarkItemView extends AFItem {

    public interface DeleteAnnotationListener {
        public void onDeleteAnnotation(IAnnotation annotation);
    }

    private View itemView;
	private ImageView previewImage;
	private TextView titleView;
	private BitmapWrapper preview;
    private ImageView deleteButton;

    /**
     * Null until the first updateModel. The delete handler reads this field at click time, so a
     * recycled row deletes the item it is currently bound to.
     */
    private AnnotationItem annotationItem = null;

	@Override
    public void updateModel(Object model) {

        this.annotationItem = (AnnotationItem)model;

        preview.reuse(annotationItem.getPreviewPath());
        preview.load();

        String pageText = this.getResources().getString(AppResources.Strings.afdpreadermodel_menubar_label_page);
		// Label string, a space, then the page number.
		pageText += " " + annotationItem.getPageNumber();

		titleView.setText(pageText);
	}

	public BookmarkItemView(Context context)
	{
        super(context);
        // Inflated against this view with attachToRoot false, so the root's layout_ attributes are
        // applied before the view is added explicitly.
        itemView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(AppResources.Layouts.afdpreader_bookmarks_item_view, this, false);
        addView(itemView);
        previewImage = (ImageView) itemView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_preview_left);
        titleView = (TextView) itemView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_text);
        preview = new BitmapWrapper(getContext(), new BitmapWrapper.SimpleImageViewProviderListener(previewImage));

        deleteButton = (ImageView)itemView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The row deletes nothing itself; it hands the annotation to whichever listeners
                // are registered for DeleteAnnotationListener.
                DispatchListenersManager.getInstance().perform(new DispatchEvent(DeleteAnnotationListener.class) {
                    @Override
                    public void dispatch(Object o)
                    {
                        ((DeleteAnnotationListener) o).onDeleteAnnotation(annotationItem.getAnnotation());
                    }
                });
            }
        });

    }
}
