package ps.itqan.androidphpdisny;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity.getCurrentFocus answers only a focus set by the test; a device answers the
 * window's focused view (a layout's requestFocus). Tests of screens that hide the keyboard of the
 * focused view use this: @Config(shadows = FocusShadowActivity.class).
 */
@Implements(Activity.class)
public class FocusShadowActivity extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected View getCurrentFocus() {
        View set = super.getCurrentFocus();
        return set != null ? set : real.getWindow().getDecorView().findFocus();
    }
}
