package ps.itqan.androidphpdisny.Global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Check photos: taken with the camera into one folder (GetPath) and read back from it. Files
 * are named by the caller, e.g. "42_1.jpg" for the first photo of check 42. It mirrors
 * ItemImages (ParentPath, GetPath, ReadImage), for the check folder and ".jpg" files.
 */
public class TakeCheckPhoto
{
    /** Request code of the camera activity; onActivityResult handlers test for it. */
    public static final int CAMERA_REQUEST = 1888;

    public String ParentPath;
    /** Where the last OpenCam asked the camera to write. */
    public Uri imageUri;
    private final Context context;

    /** context must be an Activity for OpenCam. */
    public TakeCheckPhoto(Context context)
    {
        this.context = context;
        ParentPath = GetPath(context);
    }

    /** The check photo folder. */
    public static String GetPath(Context context)
    {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Checks";
    }

    /**
     * Opens the camera (request 1888) writing to ParentPath/fileName, a name without extension
     * taking ".jpg" as ReadImage reads it, and keeps that target in imageUri.
     */
    public void OpenCam(String fileName)
    {
        if (!fileName.contains("."))
            fileName += ".jpg";
        File dir = new File(ParentPath);
        if (!dir.exists())
            dir.mkdirs();
        // The camera app writes through the app's file provider (starting the capture grants it
        // the Uri), as it may not write into this app's own external folder by path.
        imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(dir, fileName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        ((Activity) context).startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * The photo ParentPath/fileid.jpg, or null when there is no such file or it is not an image.
     */
    public Bitmap ReadImage(String fileid) throws IOException
    {
        File file = new File(ParentPath, fileid + ".jpg");
        if (!file.isFile())
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
