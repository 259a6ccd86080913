// Stand-in for result.ResultHandler of the QR scanner library ps.jwetherell.quick_response_code,
// of which the app holds only IDecoderActivity. The app reads only getDisplayContents.
package ps.jwetherell.quick_response_code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public class ResultHandler {

    private final Activity activity;
    private final Result rawResult;
    private final ParsedResult result;

    ResultHandler(Activity activity, Result rawResult, ParsedResult result) {
        this.activity = activity;
        this.rawResult = rawResult;
        this.result = result;
    }

    public ParsedResult getResult() {
        return result;
    }

    public ParsedResultType getType() {
        return result.getType();
    }

    /**
     * The text to show and use. Plain text, addresses and product codes are given exactly as
     * scanned (the app reads server addresses and item codes from them); other kinds (contacts,
     * Wi-Fi, ...) as ZXing's readable form. Carriage returns are dropped.
     */
    public CharSequence getDisplayContents() {
        String contents;
        switch (result.getType()) {
            case TEXT:
            case URI:
            case PRODUCT:
            case ISBN:
                contents = rawResult.getText();
                break;
            default:
                contents = result.getDisplayResult();
        }
        return contents == null ? "" : contents.replace("\r", "");
    }
}
