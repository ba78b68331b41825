package com.ralvavan.dp.reader.layoutelements.cameracapture;

import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;

/**
 * An element whose picture the user can replace with a photo (action 832): the engine asks it to
 * start the capture.
 */
public interface CameraCaptureCallback {

    /**
     * The element starts the capture itself when the engine calls this.
     */
    void startPhotoCapture(AveActionPhotoCapture photoCapture);
}
