// Stand-in for ViewfinderView of the QR scanner library ps.jwetherell.quick_response_code, of
// which the app holds only IDecoderActivity. Written from the app's use: the view over the camera
// preview (R.id.viewfinder_view) that darkens all but the framing square, draws its frame, a
// blinking laser line and the candidate points, and shows the frozen frame of a decoded code.
package ps.jwetherell.quick_response_code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.R;
import ps.jwetherell.quick_response_code.camera.CameraManager;

/**
 * Redraws itself every 80 ms from onDraw while the live square is shown. Each pass draws a mask
 * around the CameraManager's framing rectangle, a two-pixel frame, a laser line on alternate
 * passes, and the candidate points collected since the last pass, scaled from preview to screen
 * coordinates. Once drawResultBitmap sets a frame, that frame is drawn inside the square and the
 * repeat stops.
 */
public final class ViewfinderView extends View {

    private static final long REFRESH_MS = 80L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private Bitmap resultBitmap;
    private boolean laserOn;
    private List<ResultPoint> possiblePoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null)
            return;
        Rect frame = cameraManager.getFramingRect();
        int w = canvas.getWidth(), h = canvas.getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(resultBitmap != null ? R.color.result_view : R.color.viewfinder_mask));
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, w, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, w, h, paint);

        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }

        paint.setColor(getResources().getColor(R.color.viewfinder_frame));
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        laserOn = !laserOn;
        if (laserOn) {
            paint.setColor(getResources().getColor(R.color.viewfinder_laser));
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
        }

        Rect preview = cameraManager.getFramingRectInPreview();
        List<ResultPoint> points;
        synchronized (this) {
            points = possiblePoints;
            possiblePoints = new ArrayList<>();
        }
        if (preview != null && preview.width() > 0 && preview.height() > 0 && !points.isEmpty()) {
            float sx = frame.width() / (float) preview.width();
            float sy = frame.height() / (float) preview.height();
            paint.setColor(getResources().getColor(R.color.possible_result_points));
            for (ResultPoint p : points)
                canvas.drawCircle(frame.left + p.getX() * sx, frame.top + p.getY() * sy, 6f, paint);
        }

        postInvalidateDelayed(REFRESH_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** Back to the live viewfinder. */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /** Shows the frame a code was read from in place of the live square. */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        if (possiblePoints.size() < 20)
            possiblePoints.add(point);
    }
}
