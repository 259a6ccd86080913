package ps.itqan.androidphpdisny.Global;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Runtime permission requests; the work is Functions.CheckPermissions.
 */
public class ManagePermissions
{
    public static void CheckPermissions(Activity activity, Callable<Void> onGranted)
    {
        Functions.CheckPermissions(activity, onGranted);
    }
}
