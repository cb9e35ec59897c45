/*
 * Builds a RelativeLayout that stacks a TextureView showing the live camera preview under an
 * overlay that starts out invisible. It drives the camera from the TextureView's surface
 * lifecycle. When the surface appears, it opens a camera, sets portrait orientation, hands the
 * camera to the overlay and starts the preview; when the surface is destroyed, it stops and
 * releases the camera. Horizontal drags on the container become azimuth nudges on the ArTracker,
 * which must be set with setSwipeListener before the first move event arrives.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

import app.course.ArTracker;

public class CameraPreview implements TextureView.SurfaceTextureListener {
    private Context context;
    private RelativeLayout container;
    private Camera camera;
    private CameraOverlayView overlay;
    private ArTracker swipeListener;
    private float downX = 0;
    private float downY = 0;

    /**
     * downX and downY hold the position of the last ACTION_DOWN, and every MOVE is compared with
     * that same origin. A long drag therefore calls nudgeAzimuth on each move event, not once per
     * swipe.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("MyCameraView", "onTouch " + event.getAction());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // Horizontal swipe detection
                    if (Math.abs(downX - currentX) > Math.abs(downY - currentY)) {
                        // Example: a press at x=100, y=200 followed by a move to x=160, y=220
                        // gives dx 60, which beats dy 20. Since 100 < 160, this counts as a
                        // rightward drag and nudges with true.
                        if (downX < currentX) {
                            swipeListener.nudgeAzimuth(true);
                        }

                        if (downX > currentX) {
                            swipeListener.nudgeAzimuth(false);
                        }
                    }

                    break;
            }
            // Returning true consumes the event, which is what keeps the MOVE events coming after
            // the DOWN.
            return true;
        }
    };

    public CameraPreview(Context context) {
        this.context = context;
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        container = new RelativeLayout(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);

        overlay = new CameraOverlayView(context, container);
        // The overlay stays hidden until a caller shows it through getOverlay.
        overlay.setVisibility(View.INVISIBLE);

        container.addView(textureView);
        // The overlay is added after the TextureView, so it draws above the preview.
        container.addView(overlay);
        container.setOnTouchListener(touchListener);
    }

    public CameraOverlayView getOverlay() {
        return overlay;
    }

    public Camera getCamera() {
        return camera;
    }

    public View getView() {
        return container;
    }

    public void setSwipeListener(ArTracker swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraId;
        // Scans camera ids and stops at the first back-facing camera.
        for (cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }

        camera = Camera.open(cameraId);
        // 90 degrees suits portrait at ROTATION_0; onSurfaceTextureSizeChanged changes it for
        // other display rotations.
        camera.setDisplayOrientation(90);
        // The overlay reads this camera's view angles to work out pixels per degree.
        overlay.setCamera(camera);
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException ioe) {
            Log.e("MyCameraView", "The preview has no texture to draw on", ioe);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The null check covers a surface destroyed when no camera is held.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // Returning true tells the TextureView it may release the SurfaceTexture itself, because
        // the camera no longer draws into it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Camera preview size has changed
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Turns the preview against the display rotation: ROTATION_90 needs 0 degrees and
        // ROTATION_270 needs 180.
        switch (rotation) {
            case Surface.ROTATION_0:
                camera.setDisplayOrientation(90);
                break;
            case Surface.ROTATION_90:
                camera.setDisplayOrientation(0);
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                camera.setDisplayOrientation(180);
                break;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Frame updated
    }
}
