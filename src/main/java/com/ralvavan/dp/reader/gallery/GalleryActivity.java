/*
 * Shows the current gallery's images as a grid built from GalleryManager's paths, decoding a small
 * bitmap for each cell. A tap opens GalleryDetailActivity with the tapped position and the gallery
 * description as extras. While open, it raises the manager's galleryOpened flag and lowers it in
 * onDestroy; the detail screen sets and clears that same flag.
 */
package com.ralvavan.dp.reader.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;

/**
 * The document's gallery as a grid of its images; a tap opens the image in the detail view.
 */
public class GalleryActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final GalleryManager manager = GalleryManager.getInstance();
        final String[] paths = manager.getImagePaths();
        // Without a gallery, the activity closes before the flag is raised or any view is set.
        if (paths == null)
        {
            finish();
            return;
        }
        manager.galleryOpened = true;
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        // Converts 120 density-independent pixels to pixels: density 2 gives 240.
        grid.setColumnWidth((int) (120 * getResources().getDisplayMetrics().density));
        // Resource id 0 is never inflated, since getView builds every cell itself.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                view.setAdjustViewBounds(true);
                // The image is decoded again each time the cell is bound, subsampled toward 256
                // pixels on its larger side.
                view.setImageBitmap(GalleryManager.decodeImage(getItem(position), 256));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                manager.setCurrentImage(paths[position]);
                Intent intent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
                intent.putExtra("ExtraDiaporamaIndex", position);
                intent.putExtra("ExtraGalleryDescription", manager.galleryDescription);
                startActivity(intent);
            }
        });
        // Scrolls to the image the caller names, or to the first image by default.
        int current = getIntent().getIntExtra("ExtraCurrentImage", 0);
        grid.setSelection(current);
        setContentView(grid);
    }

    @Override
    protected void onDestroy()
    {
        GalleryManager.getInstance().galleryOpened = false;
        super.onDestroy();
    }
}
