/*
 * Activity that only shows the capture_qrcode layout and inflates its options menu; returning true
 * from onCreateOptionsMenu lets that menu appear.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import ps.itqan.androidphpdisny.R;

public class CaptureQRCode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_qrcode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.capture_qrcode, menu);
        return true;
    }

}
