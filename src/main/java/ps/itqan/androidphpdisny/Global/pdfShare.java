/*
 * Shares a PDF either as the file itself or as JPEG images of its pages. GetPath hands out a
 * random .pdf path in a "Dir" folder under the app's documents directory. Share builds a send
 * intent with a FileProvider content URI, then tries a fixed list of messaging packages in turn or
 * opens a system chooser. In photo mode converttoimage renders every page into a JPEG beside the
 * PDF, and SharePhoto is the fallback when no package accepts the first intent. A failed messaging
 * share ends in an exception.
 */
package ps.itqan.androidphpdisny.Global;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class pdfShare
{
    public static enum FileType
    {
        Pdf, Photo
    }

    public static enum ShareType
    {
        WhatsApp, ShareAny
    }

    /**
     * Creates the folder if needed and returns a path from 1.pdf to 10000.pdf, for example
     * ".../Dir/42.pdf". A file already at that path is deleted so the caller writes a fresh one,
     * and two calls can return the same name.
     */
    public static String GetPath(Context context)
    {
        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Dir";
        File f = new File(path);

        if (!f.exists())
            f.mkdirs();

        Random r = new Random();
        path = path + File.separator + (r.nextInt(10000) + 1) + ".pdf";
        File dd = new File(path);
        if (dd.exists())
            dd.delete();

        return path;
    }

    public static void Share(Context context, String Path, ShareType shareType, FileType fileType)
    {
        // Installs an empty VM policy, replacing whatever VM policy the process had, so no
        // VM-level violations are detected from here on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        File file = new File(Path);
        Uri photoURI;
        boolean shared = false;
        Intent intent = new Intent();
        ArrayList<Uri> uris = null;

        if (fileType == FileType.Photo)
        {
            // Nothing is sent when no page image could be made; this return happens before the
            // failure check below, so no exception is raised.
            uris = converttoimage(context, file);
            if (uris.isEmpty())
                return;

            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("image/*");
        }
        else if (fileType == FileType.Pdf) {
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // declared under that authority, or getUriForFile throws.
            photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
        }

        if (shareType == ShareType.WhatsApp)
        {
            intent.setPackage("com.whatsapp");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String[] packages = {"com.whatsapp", "com.gbwhatsapp", "com.aero", "com.fmwhatsapp"};
            // startActivity throws when the package is not installed, so the loop moves on to the
            // next name and stops at the first that accepts the intent.
            for(int i = 0; i < 4; i++) {
                try {
                    intent.setPackage(packages[i]);
                    context.startActivity(intent);
                    shared = true;
                    break;
                } catch (Exception e) {
                }
            }

            // Photos get a second attempt through SharePhoto, which can also fall back to a
            // chooser.
            if (!shared && fileType == FileType.Photo)
                shared = SharePhoto(context, uris, fileType);

            // A failed share is reported to the caller by throwing an ArithmeticException
            if (!shared)
            {
                System.out.println(10 / 0);
            }
        }
        else if (shareType == ShareType.ShareAny)
        {
            // The chooser has no title and lets the user pick any app that accepts the intent.
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Send must be non-empty, which Share ensures before calling. Returns true once a package or
     * the chooser has started, and false for a non-photo type or any exception.
     */
    private static boolean SharePhoto(Context context, ArrayList<Uri> Send, FileType fileType)
    {
        try
        {
            if (fileType == FileType.Photo)
            {
                Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
                i.setType("image/*");
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, Send);

                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Putting every URI into ClipData makes the read-permission flag cover all images,
                // not only the first.
                ClipData clipData = ClipData.newUri(context.getContentResolver(), "images", Send.get(0));
                for (int j = 1; j < Send.size(); j++)
                {
                    clipData.addItem(new ClipData.Item(Send.get(j)));
                }

                i.setClipData(clipData);

                String[] packages = {"com.whatsapp", "com.gbwhatsapp", "com.fmwhatsapp", "com.aero"};
                boolean shared = false;

                for (String pack : packages)
                {
                    try
                    {
                        i.setPackage(pack);
                        context.startActivity(i);
                        shared = true;
                        break;
                    } catch (Exception e) { }
                }

                // Reaching the chooser counts as shared even if the user later cancels it.
                if(!shared)
                {
                    context.startActivity(Intent.createChooser(i, "Share images"));
                    shared = true;
                }

                return shared;
            }
        }
        catch (Exception ex)
        {
            return false;
        }

        return false;
    }

    /**
     * Each page is scaled to fit within 1080 x 1920 while keeping its aspect ratio: a 612 x 792
     * page gives min(1.7647, 2.4242) = 1.7647, so the bitmap is 1080 x 1397.
     */
    private static ArrayList<Uri> converttoimage(Context context, File path)
    {
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(path, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);

            int pageCount = pdfRenderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = pdfRenderer.openPage(i);

                double pdfToBitmapRatio = Math.min(1080.0 / page.getWidth(), 1920.0 / page.getHeight());
                int width = (int) (page.getWidth() * pdfToBitmapRatio);
                int height = (int) (page.getHeight() * pdfToBitmapRatio);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Painting white first gives the JPEG an opaque background wherever the page
                // leaves the bitmap unpainted.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

                try {
                    // Images are named by page index (0.jpg, 1.jpg, …) in the PDF's folder,
                    // overwriting those from earlier shares; a page whose write fails is left out
                    // of the list.
                    File imageFile = new File(path.getParent(), i + ".jpg");
                    FileOutputStream outputStream = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // close the page
                page.close();
            }

            // close the renderer
            pdfRenderer.close();
        } catch (IOException e) {
            // If the PDF cannot be opened, the list returned is empty or holds only the pages done
            // so far.
            e.printStackTrace();
        }

        return uris;
    }
}
