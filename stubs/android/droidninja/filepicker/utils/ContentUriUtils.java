// Stand-in for droidninja.filepicker.utils.ContentUriUtils of the file picker library
// (com.droidninja:filepicker), which no registry serves. INSTANCE mirrors the library's Kotlin
// object. getFilePath gives a readable file path for a Uri: the path itself for file: Uris,
// otherwise a copy of the content in the app's cache, named after the document (with its
// extension), since documents from ACTION_OPEN_DOCUMENT have no path of their own.
package droidninja.filepicker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public final class ContentUriUtils {

    public static final ContentUriUtils INSTANCE = new ContentUriUtils();

    private ContentUriUtils() {
    }

    public String getFilePath(Context context, Uri uri) throws URISyntaxException {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
            return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
            throw new URISyntaxException(uri.toString(), "Unsupported scheme");

        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception ignored) {
        }
        if (name == null || name.trim().isEmpty())
            name = "file_" + Math.abs(uri.toString().hashCode());
        name = name.replace('/', '_');
        if (!name.contains(".")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            if (ext != null) name += "." + ext;
        }

        File dir = new File(context.getCacheDir(), "picked/" + Math.abs(uri.toString().hashCode()));
        dir.mkdirs();
        File out = new File(dir, name);
        try (InputStream is = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (is == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) os.write(buf, 0, n);
        } catch (Exception e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
