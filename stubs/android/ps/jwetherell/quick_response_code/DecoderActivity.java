// Stand-in for DecoderActivity of the QR scanner library ps.jwetherell.quick_response_code, of
// which the app holds only IDecoderActivity. Written from its subclass Itqan_Capture_Activity:
// the subclass sets a layout holding a SurfaceView R.id.preview_view and a ViewfinderView
// R.id.viewfinder_view; from onResume to onPause this activity runs the camera on that surface
// and decodes frames (DecoderActivityHandler) until handleDecode gets a code. The subclass may
// call onPause() and onResume() itself to pause scanning between codes.
package ps.jwetherell.quick_response_code;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import ps.itqan.androidphpdisny.R;
import ps.jwetherell.quick_response_code.camera.CameraManager;

public class DecoderActivity extends Activity implements IDecoderActivity, SurfaceHolder.Callback {

    private static final String TAG = DecoderActivity.class.getSimpleName();

    protected DecoderActivityHandler handler = null;
    protected ViewfinderView viewfinderView = null;
    protected CameraManager cameraManager = null;
    protected boolean hasSurface = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hasSurface = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraManager == null)
            cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        if (viewfinderView != null) {
            viewfinderView.setCameraManager(cameraManager);
            viewfinderView.drawViewfinder();
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        if (surfaceView == null)
            return;
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface)
            initCamera(surfaceHolder);
        else
            surfaceHolder.addCallback(this);
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (cameraManager != null)
            cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            if (surfaceView != null)
                surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Shows the frame the code was read from; subclasses act on the result. */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        drawResultPoints(barcode, rawResult);
    }

    /**
     * Marks the points of the code on its frame (a line for two points, dots otherwise) and shows
     * that frame in the viewfinder. The frame is at half the size the points were found in.
     */
    protected void drawResultPoints(Bitmap barcode, Result rawResult) {
        if (barcode == null || rawResult == null)
            return;
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0 && barcode.isMutable()) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.result_points));
            float scale = 0.5f;
            if (points.length == 2 && points[0] != null && points[1] != null) {
                paint.setStrokeWidth(4.0f);
                canvas.drawLine(scale * points[0].getX(), scale * points[0].getY(),
                        scale * points[1].getX(), scale * points[1].getY(), paint);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint p : points)
                    if (p != null)
                        canvas.drawPoint(scale * p.getX(), scale * p.getY(), paint);
            }
        }
        if (viewfinderView != null)
            viewfinderView.drawResultBitmap(barcode);
    }

    protected void initCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null)
                handler = new DecoderActivityHandler(this, cameraManager);
        } catch (Exception e) {
            // no camera, or it is in use: the screen stays without preview
            Log.w(TAG, "Camera: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
