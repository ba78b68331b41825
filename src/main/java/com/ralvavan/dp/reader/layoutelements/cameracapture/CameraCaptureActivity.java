/*
 * Gets one picture, from the camera view or from the gallery, and stores it as two centre crops,
 * one per orientation, at the paths and ratios given in the starting intent. Both the camera
 * callback and the gallery result lead into saveForElement. It writes both files, sets RESULT_OK
 * only when both writes succeed, and then finishes. An undecodable picture or a failing stream
 * shows the same no-camera toast.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.utils.widgets.CameraView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (or picks one from the gallery) for an element, and writes it cropped to the
 * element's shape in each orientation: to "VerticalLayoutElementImagePath" at the ratio
 * "LayoutElementVRatio", and to "horizontalLayoutElementImagePath" at "LayoutElementHRatio"
 * (ratio = width / height).
 */
public class CameraCaptureActivity extends Activity implements CameraView.OnCameraViewListener {

    private CameraViewer viewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewer = new CameraViewer(this);
        this.viewer.setOnCameraViewListener(this);
        // The camera writes its raw picture to the path of the orientation current at creation;
        // saveForElement later overwrites that file with its cropped version.
        this.viewer.setCapturePath(getCapturePath());
        setContentView(this.viewer);
    }

    /** The photo goes first to the path of the current orientation. */
    private String getCapturePath() {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return getIntent().getStringExtra(portrait ? "VerticalLayoutElementImagePath" : "horizontalLayoutElementImagePath");
    }

    @Override
    public void onPictureTaken(String picturePath) {
        saveForElement(BitmapFactory.decodeFile(picturePath));
    }

    @Override
    public void onCameraError(Exception exception) {
        Toast.makeText(this, AppResources.Strings.afau_cameraview_no_camera_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 801: an image picked from the gallery by CameraViewer
        if (requestCode == 801 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                try {
                    saveForElement(BitmapFactory.decodeStream(in));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                onCameraError(e);
            }
        }
    }

    /**
     * Writes the picture cropped at the centre to both orientations' paths, then closes.
     */
    private void saveForElement(Bitmap picture) {
        // A picture that could not be decoded shows the error toast and leaves the activity open,
        // with no result set.
        if (picture == null) {
            onCameraError(null);
            return;
        }
        Intent intent = getIntent();
        // The non-short-circuit & runs the second write even when the first one fails; a missing
        // ratio extra reads as 0, which keeps the whole picture uncropped.
        boolean written = write(picture, intent.getFloatExtra("LayoutElementVRatio", 0),
                intent.getStringExtra("VerticalLayoutElementImagePath"))
                & write(picture, intent.getFloatExtra("LayoutElementHRatio", 0),
                intent.getStringExtra("horizontalLayoutElementImagePath"));
        setResult(written ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    static boolean write(Bitmap picture, float ratio, String path) {
        if (path == null) {
            return false;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Keeps the full height when the picture is wider than the ratio, and the full width
        // otherwise: a 4000x3000 picture at ratio 0.75 has 1.33 > 0.75, so width becomes
        // round(3000 * 0.75) = 2250.
        if (ratio > 0) {
            if ((float) width / height > ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        // Centres the crop: in that example the left edge is (4000 - 2250) / 2 = 875 and the top
        // edge is 0.
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                // The boolean from compress decides whether this write counts as done, and the
                // stream is closed either way.
                return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failure to open or write the file counts as a failed write instead of propagating.
            return false;
        }
    }
}
