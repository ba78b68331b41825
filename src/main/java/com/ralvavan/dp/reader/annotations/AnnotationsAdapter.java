/*
 * Builds list rows for annotations. Each row is inflated from the given layout once, and its text
 * view is cached in the row's tag so recycled rows skip findViewById. The view is then filled with
 * HTML that shows the title in large bold coloured text, followed by a colon and the note.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public final class AnnotationsAdapter extends ArrayAdapter<IAnnotation>
{

    private LayoutInflater inflater;

    private int layoutResId;

    private List<IAnnotation> annotations;

    public AnnotationsAdapter(Context context, int resource, List<IAnnotation> objects)
    {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        this.layoutResId = resource;
        // Keeps the same list object passed to the ArrayAdapter, so changes made to it appear
        // after notifyDataSetChanged.
        this.annotations = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;
        if (convertView == null)
        {
            convertView = inflater.inflate(layoutResId, parent, false);
            textView = (TextView) convertView.findViewById(R.id.note_text);
            // The tag is keyed by the view id, so the cached TextView is found again in the else
            // branch when the row is recycled.
            convertView.setTag(R.id.note_text, textView);
        }
        else
        {
            textView = (TextView) convertView.getTag(R.id.note_text);
        }

        IAnnotation annotation = annotations.get(position);
        // Title and note are inserted into the markup as they are, so any tags they contain are
        // rendered as formatting.
        textView.setText(Html.fromHtml("<big><big><b><font color='#0474F2'>" + annotation.getTitle() + ":</font></b></big></big> "
                + annotation.getNote()));
        return convertView;
    }

}
