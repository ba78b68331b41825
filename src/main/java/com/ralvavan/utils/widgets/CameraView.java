package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * TextureView showing the preview of a device camera (the back one first). It opens the camera
 * when its texture is available and releases it when the texture goes; it can switch to the other
 * camera and take a JPEG picture into a file. A SurfaceTextureListener set on it hears the
 * texture events too.
 */
@SuppressWarnings("deprecation")
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener
{
    /**
     * Hears the pictures taken.
     */
    public interface OnCameraViewListener
    {
        /** The picture was written to this path. */
        void onPictureTaken(String picturePath);

        /** The picture could not be taken or written. */
        void onCameraError(Exception exception);
    }

    private Camera _camera;
    private int _cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceTexture _surfaceTexture;
    private SurfaceTextureListener _externalListener;

    public CameraView(Context context)
    {
        super(context);
        // The override below only stores an outside listener, so the view registers itself through
        // super.
        super.setSurfaceTextureListener(this);
    }

    /**
     * The listener hears the texture events after the view has handled them.
     */
    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener)
    {
        _externalListener = listener;
    }

    /**
     * The facing of the camera in use (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT).
     */
    public int getCameraType()
    {
        return _cameraType;
    }

    /** Id of the first camera with this facing, or -1. */
    private static int findCamera(int facing)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
            {
                return i;
            }
        }
        return -1;
    }

    private void openCamera()
    {
        releaseCamera();
        int id = findCamera(_cameraType);
        // With no camera of the wanted facing, camera 0 is used and its facing is adopted.
        if (id < 0 && Camera.getNumberOfCameras() > 0)
        {
            id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            _cameraType = info.facing;
        }
        if (id < 0)
        {
            return;
        }
        try
        {
            _camera = Camera.open(id);
            // The preview starts only once a texture exists; otherwise onSurfaceTextureAvailable()
            // reopens the camera.
            if (_surfaceTexture != null)
            {
                _camera.setPreviewTexture(_surfaceTexture);
                _camera.startPreview();
            }
        }
        catch (Exception e)
        {
            // A failed open leaves no camera, and takePicture() then reports an error.
            releaseCamera();
        }
    }

    private void releaseCamera()
    {
        if (_camera != null)
        {
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    /**
     * Goes to the other camera, if the device has one.
     */
    public void switchBetweenCamera()
    {
        int other = _cameraType == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Stays on the current camera when the device has no camera of the other facing.
        if (findCamera(other) >= 0)
        {
            _cameraType = other;
            openCamera();
        }
    }

    /**
     * The largest size within the given one that has the aspect ratio of the preview of the
     * camera of this facing (the given size when it is unknown).
     *
     * @param portrait
     *            whether the preview is shown upright, its width and height swapped
     */
    public Point getPerfectSizeLayout(Point available, int cameraType, boolean portrait)
    {
        Camera.Size previewSize = null;
        // The preview size is known only for the facing of the open camera; for any other facing
        // the available size comes back unchanged.
        if (_camera != null && cameraType == _cameraType)
        {
            previewSize = _camera.getParameters().getPreviewSize();
        }
        if (previewSize == null || previewSize.width == 0 || previewSize.height == 0)
        {
            // A copy, so the caller's Point is not shared.
            return new Point(available);
        }
        boolean availablePortrait = available.y > available.x;
        float width = previewSize.width;
        float height = previewSize.height;
        // The sides are swapped only when the available space is also taller than wide. Example: a
        // 1280x720 preview in 1080x1920 becomes 720x1280 and scales by 1.5 to 1080x1920.
        if (portrait && availablePortrait)
        {
            width = previewSize.height;
            height = previewSize.width;
        }
        float scale = Math.min(available.x / width, available.y / height);
        return new Point((int) (width * scale), (int) (height * scale));
    }

    /**
     * Takes a JPEG picture into this file; the listener hears the result.
     *
     * @param restartPreview
     *            whether the preview goes on after the picture
     */
    public void takePicture(final String path, final OnCameraViewListener listener, final boolean restartPreview)
    {
        if (_camera == null)
        {
            if (listener != null)
            {
                listener.onCameraError(new IllegalStateException("No camera open"));
            }
            return;
        }
        // The Camera API stops the preview when a picture is taken, which is why restartPreview
        // exists.
        _camera.takePicture(null, null, new Camera.PictureCallback()
        {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                Exception failure = null;
                FileOutputStream out = null;
                try
                {
                    out = new FileOutputStream(path);
                    out.write(data);
                }
                catch (Exception e)
                {
                    failure = e;
                }
                finally
                {
                    if (out != null)
                    {
                        try
                        {
                            out.close();
                        }
                        catch (IOException e)
                        {
                            // A failure on close replaces any earlier write failure.
                            failure = e;
                        }
                    }
                }
                // The camera may have been released between the shot and this callback.
                if (restartPreview && _camera != null)
                {
                    _camera.startPreview();
                }
                if (listener != null)
                {
                    if (failure == null)
                    {
                        listener.onPictureTaken(path);
                    }
                    else
                    {
                        listener.onCameraError(failure);
                    }
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        _surfaceTexture = surface;
        openCamera();
        if (_externalListener != null)
        {
            _externalListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        if (_externalListener != null)
        {
            _externalListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // The camera is released before the texture goes away.
        releaseCamera();
        _surfaceTexture = null;
        // With no outside listener, true lets the framework release the texture.
        return _externalListener == null || _externalListener.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
        if (_externalListener != null)
        {
            _externalListener.onSurfaceTextureUpdated(surface);
        }
    }
}
