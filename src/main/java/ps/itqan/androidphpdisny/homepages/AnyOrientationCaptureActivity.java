/*
 * Reuses the barcode scanner library's CaptureActivity unchanged, under a class of its own.
 */
package ps.itqan.androidphpdisny.homepages;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {
}
