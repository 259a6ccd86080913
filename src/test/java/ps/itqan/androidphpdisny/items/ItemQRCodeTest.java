/*
 * Feeds made-up camera frames that contain a QR code to two scanner screens and checks what each
 * screen shows. DeviceCamera records the Camera the scanner opens, so the test can read its
 * preview size and push frames through its preview callback. Speaker turns the scanner's beep into
 * a no-op; the zxing android package is instrumented so that shadow applies. frameShowing() builds
 * each frame. The first test points the Item-Detail-URL option at a StandIn's HTTP port and
 * follows the activity the scan starts. The second seeds an item with a barcode and waits for a
 * new dialog to replace the form.
 */
package ps.itqan.androidphpdisny.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Item details by QR: the camera sees a code, the scanner decodes it and the server's item page is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ItemQRCodeTest.DeviceCamera.class, ItemQRCodeTest.Speaker.class},
        instrumentedPackages = "com.google.zxing.client.android")
public class ItemQRCodeTest {
    /** Robolectric's camera, remembering the one the scanner opened. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so the test can reach the camera after the scanner opened it; both open overloads
         * set it, so it holds the last one opened.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            return opened = ShadowCamera.open();
        }

        @Implementation
        protected static Camera open(int id) {
            return opened = ShadowCamera.open(id);
        }
    }

    /** The speaker: Robolectric can neither play nor close the scanner's beep asset on Java 17. */
    @Implements(BeepManager.class)
    public static class Speaker {
        @Implementation
        protected MediaPlayer playBeepSound() {
            // Returning null skips creating a player at all.
            return null;
        }
    }

    /** A w x h preview frame (luminance plane first) showing text as a QR code in its middle. */
    static byte[] frameShowing(String text, int w, int h) throws Exception {
        // The code takes half the shorter edge: for 640x480, side is 240, so the code spans
        // columns 200 to 439 and rows 120 to 359.
        int side = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The first w*h bytes are the luminance plane and the remaining half-size chroma bytes
        // stay zero; only luminance is written.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int col = x - (w - side) / 2, row = y - (h - side) / 2;
                // A set QR module becomes 0 (black) and everything else 255 (white), stored as the
                // signed byte -1.
                yuv[y * w + x] = (byte) (col >= 0 && col < side && row >= 0 && row < side && qr.get(col, row) ? 0 : 255);
            }
        return yuv;
    }

    @Test
    public void scannedCodeOpensTheItemPageOfTheServer() throws Exception {
        StandIn server = new StandIn(-1, -1, 0);
        MainActivity home = AppFlow.home();
        // The scanned code is expected to reach the server through this URL; the shown page must
        // mention it.
        SystemOptions.Update("Item-Detail-URL", "http://127.0.0.1:" + server.httpPort + "/shop/getItem.php?id=XitemidX");
        Activity scanner = AppFlow.open(home, "ItemQRCode", null);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder only stores callbacks, so they are invoked by hand to make the scanner
        // start the camera.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);

        // The frame is built at the preview size the scanner set, so the callback gets a buffer of
        // the size it expects.
        Camera.Size size = DeviceCamera.opened.getParameters().getPreviewSize();
        ((ShadowCamera) shadowOf(DeviceCamera.opened)).invokePreviewCallback(frameShowing("6251002", size.width, size.height));
        // Polls for up to 5 s; peek leaves the intent in place so follow() can open it.
        for (int i = 0; i < 100 && shadowOf(scanner).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Activity page = AppFlow.follow(scanner);
        // Stopped before the assertions so a failing check does not leave the server running.
        server.stop();
        assertNotNull(page);
        String shown = ((TextView) page.findViewById(R.id.qr_Code_data)).getText().toString();
        assertTrue(shown, shown.contains("Tea") && shown.contains("6251002"));
    }

    @Test
    public void cameraPriceCheckShowsTheScannedItem() throws Exception {
        MainActivity home = AppFlow.home();
        ItemsTest.addItem(home, "Pen", "5", "3", "");
        // Gives the new item the barcode that the frames below encode.
        MySqlGlobal.setval("Barcode", "7290001", "Items", "ItemString", "Pen");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with id 0 so the barcode view has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Activity scanner = AppFlow.open(home, "BarcodeItems", null);
        TextureView preview = (TextureView) ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView().getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        // The listener is called by hand with the texture, which starts the camera preview on it.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        // The dialog already showing when scanning starts; the loop ends once a different dialog
        // is latest.
        Dialog form = ShadowDialog.getLatestDialog(), shown = form;
        for (int i = 0; i < 100 && shown == form; i++) { // the camera sends frames until one is read
            Camera.Size size = DeviceCamera.opened.getParameters().getPreviewSize();
            ((ShadowCamera) shadowOf(DeviceCamera.opened)).invokePreviewCallback(frameShowing("7290001", size.width, size.height));
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = ShadowDialog.getLatestDialog();
        }
        // The new dialog names the item whose barcode was read.
        assertEquals("Pen", ((TextView) shown.findViewById(R.id.textView2)).getText().toString());
    }
}
