// Stand-in part of the file picker library (com.droidninja:filepicker), which no registry
// serves: the screen FilePickerBuilder starts. It opens Android's own document picker
// (ACTION_OPEN_DOCUMENT), adds what was picked to the earlier selection, keeps at most the
// maximum count (the newest picks win) and returns the Uris in KEY_SELECTED_MEDIA or
// KEY_SELECTED_DOCS. Must be declared in the app's manifest.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import droidninja.filepicker.models.sort.SortingTypes;

public class PickerActivity extends Activity {

    static final int MEDIA = 1;
    static final int DOCS = 2;

    static final String EXTRA_KIND = "picker.kind";
    static final String EXTRA_MAX = "picker.max";
    static final String EXTRA_SELECTED = "picker.selected";
    static final String EXTRA_TYPES = "picker.types";
    static final String EXTRA_THEME = "picker.theme";
    static final String EXTRA_TITLE = "picker.title";
    static final String EXTRA_IMAGE_MB = "picker.imageMb";
    static final String EXTRA_VIDEO_MB = "picker.videoMb";
    static final String EXTRA_ORIENTATION = "picker.orientation";
    static final String EXTRA_SORT = "picker.sort";

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        int theme = in.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        if (in.getStringExtra(EXTRA_TITLE) != null) setTitle(in.getStringExtra(EXTRA_TITLE));
        int orientation = in.getIntExtra(EXTRA_ORIENTATION, -1);
        if (orientation != -1) setRequestedOrientation(orientation);

        if (savedInstanceState != null) return; // the document picker is already open

        ArrayList<String> types = in.getStringArrayListExtra(EXTRA_TYPES);
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(types != null && types.size() == 1 ? types.get(0) : "*/*");
        if (types != null && types.size() > 1)
            pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, in.getIntExtra(EXTRA_MAX, 1) > 1);
        pick.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            startActivityForResult(pick, PICK);
        } catch (Exception e) {
            // No document picker on the device: fall back to GET_CONTENT.
            Intent get = new Intent(Intent.ACTION_GET_CONTENT);
            get.addCategory(Intent.CATEGORY_OPENABLE);
            get.setType(pick.getType());
            get.putExtras(pick);
            startActivityForResult(get, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent in = getIntent();
        ArrayList<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                if (clip.getItemAt(i).getUri() != null) picked.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }

        long imageLimit = in.getIntExtra(EXTRA_IMAGE_MB, 0) * 1024L * 1024L;
        long videoLimit = in.getIntExtra(EXTRA_VIDEO_MB, 0) * 1024L * 1024L;
        ArrayList<Uri> accepted = new ArrayList<>();
        for (Uri u : picked) {
            String type = getContentResolver().getType(u);
            long size = sizeOf(u);
            // Oversized images and videos are dropped only after the user has picked them, with no
            // message, where the library leaves them out of its grid. A size the provider does not
            // report counts as 0, so that item always passes.
            if (type != null && type.startsWith("image/") && imageLimit > 0 && size > imageLimit) continue;
            if (type != null && type.startsWith("video/") && videoLimit > 0 && size > videoLimit) continue;
            try {
                getContentResolver().takePersistableUriPermission(u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
                // not every provider offers persistable grants
            }
            accepted.add(u);
        }
        sort(accepted, in.getStringExtra(EXTRA_SORT));

        ArrayList<Uri> result = new ArrayList<>();
        ArrayList<Uri> selected = in.getParcelableArrayListExtra(EXTRA_SELECTED);
        if (selected != null) result.addAll(selected);
        for (Uri u : accepted)
            if (!result.contains(u)) result.add(u);
        int max = Math.max(1, in.getIntExtra(EXTRA_MAX, 1));
        while (result.size() > max) result.remove(0);

        Intent out = new Intent();
        out.putParcelableArrayListExtra(in.getIntExtra(EXTRA_KIND, MEDIA) == DOCS
                ? FilePickerConst.KEY_SELECTED_DOCS : FilePickerConst.KEY_SELECTED_MEDIA, result);
        setResult(RESULT_OK, out);
        finish();
    }

    private void sort(ArrayList<Uri> list, String sortName) {
        if (sortName == null || sortName.equals(SortingTypes.NONE.name())) return;
        final SortingTypes sort = SortingTypes.valueOf(sortName);
        Collections.sort(list, new Comparator<Uri>() {
            @Override
            public int compare(Uri a, Uri b) {
                switch (sort) {
                    case SIZE:
                        return Long.compare(sizeOf(a), sizeOf(b));
                    case TYPE:
                        return String.valueOf(getContentResolver().getType(a)).compareTo(String.valueOf(getContentResolver().getType(b)));
                    default:
                        return String.valueOf(nameOf(a)).compareToIgnoreCase(String.valueOf(nameOf(b)));
                }
            }
        });
    }

    private long sizeOf(Uri u) {
        try (Cursor c = getContentResolver().query(u, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getLong(0);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private String nameOf(Uri u) {
        try (Cursor c = getContentResolver().query(u, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception ignored) {
        }
        return u.getLastPathSegment();
    }
}
