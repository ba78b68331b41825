/*
 * List row that renders one AnnotationItem: a quoted excerpt styled by annotation type, an
 * optional bold title with the note, a page label and a preview bitmap. The constructor inflates
 * the layout once and keeps its child views. updateModel rewrites each of those views on every
 * bind, so a recycled row keeps nothing from its previous item.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.media.BitmapWrapper;

public class AnnotationItemView extends AFItem {

	protected View contentView;
	protected ImageView previewImage;
	protected TextView noteView;
	protected TextView textView;
	protected TextView pageLabel;
	
	protected BitmapWrapper preview;
	
	protected View noteLayout;

    @Override
	public void updateModel(Object model) {
        // The model must be an AnnotationItem; any other type throws ClassCastException.
        AnnotationItem item = (AnnotationItem)model;

		IAnnotation annotation = item.getAnnotation();
		
		if (!TextUtils.isEmpty(annotation.getText())) {
			textView.setVisibility(View.VISIBLE);			
    		
    		// Newlines are removed rather than replaced by spaces, so a, newline, b shows as ab
    		// inside double quotes. The spans below cover the quotes too.
    		String t = "\"" + annotation.getText().replace("\n", "") + "\"";
    		Spannable textContent = Spannable.Factory.getInstance().newSpannable(t);
    		
    		int color = annotation.getColor();
    		
    		if (annotation.getType() == AnnotationTypeEnum.HIGHLIGHT) {
    			
    			// OR with Color.BLACK (0xFF000000) sets the alpha byte to opaque, so a translucent
    			// highlight colour such as 0x80FFFF00 is drawn as 0xFFFFFF00 text.
    			textContent.setSpan(new ForegroundColorSpan(color | Color.BLACK), 0, t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			
    		}
    		else if (annotation.getType() == AnnotationTypeEnum.UNDERLINE) {
    			
    			textContent.setSpan(new UnderlineSpan(), 0, t.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    			textContent.setSpan(new ForegroundColorSpan(color | Color.BLACK), 0, t.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    			
    		}
    		else if (annotation.getType() == AnnotationTypeEnum.CROSS_OUT) {

    			// Cross-out text is lightened by the 1.5 luminosity factor before it is made
    			// opaque.
    			color = ColorUtils.scaleLuminosity(color, 1.5f);
    			color = Color.BLACK | color;
    			
    			textContent.setSpan(new StrikethroughSpan(), 0, t.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    			textContent.setSpan(new ForegroundColorSpan(color), 0, t.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    			
    		}

    		// Types other than these three keep unstyled text. Span colours override the white
    		// base colour set further down.
    		textView.setText(textContent);
		}
		else {
			textView.setVisibility(View.GONE);
		}
		
    	// Title and note are joined as HTML, so title Idea and note Check this give <b>Idea:</b>
    	// Check this. The note also passes through Html.fromHtml, so any markup in it is
    	// interpreted.
    	String r = (TextUtils.isEmpty(annotation.getTitle())) ? "" : "<b>" + annotation.getTitle() + ":</b> ";
    	r += (TextUtils.isEmpty(annotation.getNote())) ? "" : (annotation.getNote());
    	
    	// With neither title nor note, the note area is hidden and the excerpt takes the full
    	// height with up to five lines. Otherwise the excerpt wraps and is capped at three lines.
    	if (TextUtils.isEmpty(r)) {
    		noteLayout.setVisibility(View.GONE);
        	textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setMaxLines(5);
    	}
    	else {
    		noteLayout.setVisibility(View.VISIBLE);
    		noteView.setText(Html.fromHtml(r));
        	textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    		textView.setMaxLines(3);
    	}
    	
    	String pageText = getResources().getString(AppResources.Strings.afdpreadermodel_menubar_label_page);
    	// Label string, a space, then the page number.
    	pageText = String.format("%s %s", pageText, item.getPageNumber());
    	pageLabel.setText(pageText);

        // Clearing first stops a recycled row from showing the previous item's preview while the
        // wrapper built around previewImage loads the new path.
        previewImage.setImageBitmap(null);
        textView.setTextColor(Color.WHITE);
        
        preview.reuse(item.getPreviewPath());
        preview.load();

	}

	public AnnotationItemView(Context context)
	{
        super(context);
        // Inflated with a null root, so layout_ attributes on the layout's root element are not
        // applied before the view is added to this item.
        contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.Layouts.afdpreader_annotations_item_view, null);
        addView(contentView);
        previewImage = (ImageView) contentView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_preview);
        textView = (TextView) contentView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_text);
        noteView = (TextView) contentView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_note);
        pageLabel = (TextView) contentView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_page_text);
        noteLayout = contentView.findViewById(AppResources.Ids.afdpreaderengine_annotations_item_view_note_Layout);
        
        preview = new BitmapWrapper(getContext(), new BitmapWrapper.SimpleImageViewProviderListener(previewImage));
	}
}
