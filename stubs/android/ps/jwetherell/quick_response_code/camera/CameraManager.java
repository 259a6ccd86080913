// Stand-in for the camera part (camera.CameraManager) of the QR scanner library
// ps.jwetherell.quick_response_code, of which the app holds only IDecoderActivity. Written from
// the app's use: it opens the back camera on the preview surface, hands single preview frames to
// the decoder and gives the framing square the viewfinder draws and the decoder reads.
package ps.jwetherell.quick_response_code.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point previewSize;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        this.context = context;
    }

    private boolean portrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private Point screen() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null)
                throw new IOException("No camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters params = camera.getParameters();
        Point s = screen();
        // Preview frames are landscape; the closest size to the landscape screen is used.
        int sw = Math.max(s.x, s.y), sh = Math.min(s.x, s.y);
        Camera.Size best = null;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null)
            for (Camera.Size z : sizes)
                if (best == null || Math.abs(z.width * z.height - sw * sh) < Math.abs(best.width * best.height - sw * sh))
                    best = z;
        if (best != null)
            params.setPreviewSize(best.width, best.height);
        List<String> focus = params.getSupportedFocusModes();
        if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        try {
            camera.setParameters(params);
        } catch (RuntimeException ignored) {
            // some devices refuse a parameter set; the camera's own defaults stay
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
        camera.setDisplayOrientation(portrait() ? 90 : 0);
        framingRect = null;
        framingRectInPreview = null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what: obj the frame bytes, arg1/arg2 its
     * width and height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing)
            return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                if (handler != null && previewSize != null)
                    handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
            }
        });
    }

    /** The centred square, in screen pixels, where codes are read. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point s = screen();
            int side = Math.min(s.x, s.y) * 5 / 8;
            int left = (s.x - side) / 2, top = (s.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The framing square in the coordinates of the (upright) frame given to the decoder. */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            if (previewSize == null)
                return null;
            Rect r = new Rect(getFramingRect());
            Point s = screen();
            int pw = portrait() ? previewSize.y : previewSize.x;
            int ph = portrait() ? previewSize.x : previewSize.y;
            r.left = r.left * pw / s.x;
            r.right = r.right * pw / s.x;
            r.top = r.top * ph / s.y;
            r.bottom = r.bottom * ph / s.y;
            framingRectInPreview = r;
        }
        return framingRectInPreview;
    }

    /**
     * The luminance of the framing square of a preview frame. In portrait the frame is turned
     * upright first, so barcodes read the way the user sees them.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (portrait()) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    rotated[x * height + height - y - 1] = data[y * width + x];
            data = rotated;
            int t = width;
            width = height;
            height = t;
        }
        Rect r = getFramingRectInPreview();
        if (r == null)
            return null;
        return new PlanarYUVLuminanceSource(data, width, height, r.left, r.top, r.width(), r.height(), false);
    }
}
