// Stand-in for result.ResultHandlerFactory of the QR scanner library
// ps.jwetherell.quick_response_code, of which the app holds only IDecoderActivity. It parses the
// decoded Result with ZXing's ResultParser (com.google.zxing:core).
package ps.jwetherell.quick_response_code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(activity, rawResult, ResultParser.parseResult(rawResult));
    }
}
