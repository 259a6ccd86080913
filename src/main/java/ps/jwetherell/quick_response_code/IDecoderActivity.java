/*
 * Contract for an activity used in barcode decoding: it exposes a Handler, CameraManager and
 * ViewfinderView, and receives a decoded ZXing Result with its bitmap through handleDecode.
 */
package ps.jwetherell.quick_response_code;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

import ps.jwetherell.quick_response_code.camera.CameraManager;

public interface IDecoderActivity {
	public Handler getHandler();
	public CameraManager getCameraManager();
	public ViewfinderView getViewfinder();
	public void handleDecode(Result r, Bitmap barcode);
}
