/*
 * Manages PNG images stored in an "Items2" folder under the app's external pictures directory. The
 * constructor resolves that path and creates the folder; SaveImage writes a bitmap as
 * <fileid>.png, ReadImage decodes it back, and GetName reports how many entries the folder holds.
 */
package ps.itqan.androidphpdisny.Global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

public class ItemImages
{
    public String ParentPath = "", itemid;
    private Context context;

    public ItemImages(Context context, String itemid)
    {
        this.context = context;
        this.itemid = itemid;
        ParentPath = GetPath(context);
        Init();
    }

    /**
     * Static so the folder can be found without an instance; the result concatenates the directory
     * File with the separator and the folder name.
     */
    public static String GetPath(Context context)
    {
        return  context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items2";
    }

    /**
     * Returns the entry count as text, so a folder with three files yields "3".
     */
    public String GetName()
    {
        return new File(ParentPath).listFiles().length + "";
    }

    /**
     * Returns null on every path. On API 26 and later Files.createDirectory makes only the last
     * level and fails if a parent is missing, while older versions use mkdirs, which creates
     * parents too.
     */
    private Callable<Void> Init()
    {
        File f;
        try
        {
            File file = new File(ParentPath);
            if ( !file.isFile() && !file.isDirectory() )
            {
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        Files.createDirectory(Paths.get(file.getAbsolutePath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                else if (!file.mkdirs())
                    return null;

            }
            f = new File(ParentPath);
            if (f.exists()) {
            }

        }catch (Exception ex)
        {

        }
        return null;
    }

    /**
     * Returns null when the folder is absent; a missing image file makes the FileInputStream
     * constructor throw FileNotFoundException instead.
     */
    public Bitmap ReadImage(String fileid) throws IOException
    {
        if (!new File(ParentPath).exists())
            return null;

        File file = new File(ParentPath, fileid + ".png");
        FileInputStream inStream = new FileInputStream(file);

        BufferedInputStream buf = new BufferedInputStream(inStream);

        try
        {
            // decodeStream returns null for data it cannot decode, and closing the buffered stream
            // in finally also closes the underlying file stream.
            Bitmap myBitmap = BitmapFactory.decodeStream(buf);
            return  myBitmap;
        }
        finally
        {
            buf.close();
        }
    }

    /**
     * mkdir creates only the final folder level; an existing <fileid>.png is overwritten.
     */
    public void SaveImage(Bitmap bmp, String fileid) throws IOException
    {
        OutputStream fOut = null;
        File dir = new File(ParentPath);
        if (!dir.exists())
            dir.mkdir();

        File file = new File(ParentPath, fileid + ".png");
        fOut = new FileOutputStream(file);

        bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.flush();
        fOut.close();
    }
}
