package ps.itqan.androidphpdisny.items;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Item details by QR: the camera sees a code, the scanner decodes it and the server's item page is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ItemQRCodeTest.DeviceCamera.class)
public class ItemQRCodeTest {
    /** Robolectric's camera, remembering the one the scanner opened. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static Camera opened;

        @Implementation
        protected static Camera open() {
            return opened = ShadowCamera.open();
        }
    }

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn(-1, -1, 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A w x h preview frame (luminance plane first) of a camera turned for portrait, showing text as a QR code in its middle. */
    static byte[] frameShowing(String text, int w, int h) throws Exception {
        int side = 120;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int col = h - 1 - y - (h - side) / 2, row = x - (w - side) / 2; // the upright picture is h wide, w high
                boolean dark = col >= 0 && col < side && row >= 0 && row < side && qr.get(col, row);
                yuv[y * w + x] = (byte) (dark ? 0 : 255);
            }
        return yuv;
    }

    @Test
    public void scannedCodeOpensTheItemPageOfTheServer() throws Exception {
        MainActivity home = AppFlow.home();
        SystemOptions.Update("Item-Detail-URL", "http://127.0.0.1:" + server.httpPort + "/shop/getItem.php?id=XitemidX");
        Activity scanner = AppFlow.open(home, "ItemQRCode", null);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);

        Camera.Size size = DeviceCamera.opened.getParameters().getPreviewSize();
        ((ShadowCamera) shadowOf(DeviceCamera.opened)).invokePreviewCallback(frameShowing("6251002", size.width, size.height));
        for (int i = 0; i < 100 && shadowOf(scanner).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Activity page = AppFlow.follow(scanner);
        assertNotNull(page);
        String shown = ((TextView) page.findViewById(R.id.qr_Code_data)).getText().toString();
        assertTrue(shown, shown.contains("Tea") && shown.contains("6251002"));
    }
}
