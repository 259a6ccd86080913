// Stand-in part of the QR scanner library ps.jwetherell.quick_response_code, of which the app
// holds only IDecoderActivity: the main-thread handler of DecoderActivity. It asks the camera for
// a frame, has a background thread decode it with ZXing (com.google.zxing:core) and passes a
// decoded Result with its frame to IDecoderActivity.handleDecode; a frame with no code asks for
// the next one.
package ps.jwetherell.quick_response_code;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import ps.itqan.androidphpdisny.R;
import ps.jwetherell.quick_response_code.camera.CameraManager;

/**
 * Runs a loop between the camera and a HandlerThread named decode. Each one-shot preview frame
 * goes to decodeHandler, which tries ZXing on the framing square and posts decode_succeeded or
 * decode_failed back to this main-thread handler. A failure asks for the next frame. A success
 * goes to handleDecode and pauses the loop until restart_preview arrives. The constructor starts
 * in SUCCESS so that its first restartPreviewAndDecode requests a frame, and quitSynchronously
 * sets DONE so that late results are dropped.
 */
public final class DecoderActivityHandler extends Handler {

    private static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State { PREVIEW, SUCCESS, DONE }

    private final IDecoderActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    DecoderActivityHandler(final IDecoderActivity activity, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // QR codes (server addresses, item codes) and the usual product barcodes.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.ITF));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                ViewfinderView v = activity.getViewfinder();
                if (v != null) v.addPossibleResultPoint(point);
            }
        });
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode)
                    decode(reader, (byte[]) msg.obj, msg.arg1, msg.arg2);
                else if (msg.what == R.id.quit)
                    getLooper().quit();
            }
        };

        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
                // no code in this frame
            } finally {
                reader.reset();
            }
        }
        if (result != null) {
            Message m = Message.obtain(this, R.id.decode_succeeded, result);
            Bundle b = new Bundle();
            b.putParcelable(BARCODE_BITMAP, thumbnail(source));
            m.setData(b);
            m.sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }

    /** The frame at half size, mutable so the result points can be drawn on it. */
    private static Bitmap thumbnail(PlanarYUVLuminanceSource source) {
        int[] pixels = source.renderThumbnail();
        int w = source.getThumbnailWidth(), h = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            if (state == State.DONE) return;
            state = State.SUCCESS;
            Bitmap barcode = message.getData() == null ? null : (Bitmap) message.getData().getParcelable(BARCODE_BITMAP);
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            if (state == State.DONE) return;
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /** Stops decoding and the preview; the decode thread ends. */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeHandler, R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            ViewfinderView v = activity.getViewfinder();
            if (v != null) v.drawViewfinder();
        }
    }
}
