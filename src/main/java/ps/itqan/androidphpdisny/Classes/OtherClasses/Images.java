package ps.itqan.androidphpdisny.Classes.OtherClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image and image-folder helpers.
 */
public class Images {

    /** JPEG quality used for exported photos. */
    private static final int ExportQuality = 50;

    /** dp to pixels on this screen. */
    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Pixels to dp on this screen, truncated. */
    public static int convertPixelsToDp(int px, Context context) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes an image file, sub-sampled by a power of two so it is no smaller than the
     * requested size in either direction. Returns null when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (reqWidth > 0 && reqHeight > 0
                && (halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            inSampleSize *= 2;

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** The image file as JPEG bytes at the export quality. */
    public static byte[] getCompressedBitmap(String filePath) throws IOException {
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if (bmp == null)
            throw new IOException("Not an image: " + filePath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, ExportQuality, out);
        return out.toByteArray();
    }

    /** Number of files in the folder; 0 when it does not exist. */
    public static int getCount(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null)
            return 0;
        int count = 0;
        for (File f : files)
            if (f.isFile())
                count++;
        return count;
    }

    /**
     * Every file of the folder for upload: {"Type": label, "Files": [{"Name": file name,
     * "Data": Base64 of its bytes}, ...]}. A file that can't be read is left out.
     */
    public static JSONObject ExportImgs(String label, String dirPath) {
        JSONObject result = new JSONObject();
        JSONArray list = new JSONArray();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isFile())
                    continue;
                try {
                    JSONObject item = new JSONObject();
                    item.put("Name", f.getName());
                    item.put("Data", MyBase64.encode(readAll(f)));
                    list.put(item);
                } catch (IOException | JSONException ignored) {
                }
            }
        }
        try {
            result.put("Type", label);
            result.put("Files", list);
        } catch (JSONException ignored) {
        }
        return result;
    }

    private static byte[] readAll(File f) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Writes the bytes to dir/fileName.png, creating the folder and replacing any file of that
     * name. Readers look item pictures up as "<id>_<n>.png" and the header as "black.png".
     */
    public static void SaveImageToDirectory(String dir, String fileName, byte[] data) {
        File folder = new File(dir);
        if (!folder.exists())
            folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName + ".png"))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the files directly inside the folder; the folder itself stays. */
    public static void DeleteFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null)
            return;
        for (File f : files)
            if (f.isFile())
                f.delete();
    }
}
