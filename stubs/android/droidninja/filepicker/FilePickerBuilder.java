// Stand-in for droidninja.filepicker.FilePickerBuilder of the file picker library
// (com.droidninja:filepicker), which no registry serves. Only the members the app calls. The
// picking is done by Android's own document picker (ACTION_OPEN_DOCUMENT) through
// PickerActivity, which returns the selection in FilePickerConst.KEY_SELECTED_MEDIA /
// KEY_SELECTED_DOCS, as the library did. The library's own grid is not reproduced: span, folder
// view, select-all, gif, camera and sorting settings only shaped that grid and are kept but not
// used.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import droidninja.filepicker.models.sort.SortingTypes;

public class FilePickerBuilder {

    private int maxCount = 1;
    private ArrayList<Uri> selected = new ArrayList<>();
    private int theme = 0;
    private String title = null;
    private int imageSizeLimitMb = 0;
    private int videoSizeLimitMb = 0;
    private boolean images = true;
    private boolean videos = false;
    private boolean gifs = true;
    private boolean docs = false;
    private int orientation = -1;
    private SortingTypes sorting = SortingTypes.NONE;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> files) {
        selected = files == null ? new ArrayList<Uri>() : new ArrayList<>(files);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder setImageSizeLimit(int mb) {
        imageSizeLimitMb = mb;
        return this;
    }

    public FilePickerBuilder setVideoSizeLimit(int mb) {
        videoSizeLimitMb = mb;
        return this;
    }

    /**
     * Both the span type and the count are ignored here; in the library this call sets how many
     * columns that tab's grid shows.
     */
    public FilePickerBuilder setSpan(FilePickerConst.SPAN_TYPE type, int count) {
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        videos = enable;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        images = enable;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        gifs = show;
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enable) {
        docs = enable;
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        sorting = type;
        return this;
    }

    /** Picks photos (and videos when enabled); the result carries KEY_SELECTED_MEDIA. */
    public void pickPhoto(Activity context, int requestCode) {
        ArrayList<String> types = new ArrayList<>();
        if (images) {
            types.add("image/jpeg");
            types.add("image/png");
            types.add("image/webp");
            if (gifs) types.add("image/gif");
        }
        if (videos) types.add("video/*");
        start(context, requestCode, PickerActivity.MEDIA, types);
    }

    public void pickPhoto(Activity context) {
        pickPhoto(context, FilePickerConst.REQUEST_CODE_PHOTO);
    }

    /** Picks documents; the result carries KEY_SELECTED_DOCS (request code 234). */
    public void pickFile(Activity context) {
        ArrayList<String> types = new ArrayList<>();
        types.add("application/pdf");
        types.add("application/msword");
        types.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        types.add("application/vnd.ms-excel");
        types.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        types.add("application/vnd.ms-powerpoint");
        types.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        types.add("text/plain");
        if (!docs) types.add("*/*");
        start(context, FilePickerConst.REQUEST_CODE_DOC, PickerActivity.DOCS, types);
    }

    private void start(Activity context, int requestCode, int kind, ArrayList<String> types) {
        Intent i = new Intent(context, PickerActivity.class);
        i.putExtra(PickerActivity.EXTRA_KIND, kind);
        i.putExtra(PickerActivity.EXTRA_MAX, maxCount);
        i.putParcelableArrayListExtra(PickerActivity.EXTRA_SELECTED, selected);
        i.putStringArrayListExtra(PickerActivity.EXTRA_TYPES, types);
        i.putExtra(PickerActivity.EXTRA_THEME, theme);
        i.putExtra(PickerActivity.EXTRA_TITLE, title);
        i.putExtra(PickerActivity.EXTRA_IMAGE_MB, imageSizeLimitMb);
        i.putExtra(PickerActivity.EXTRA_VIDEO_MB, videoSizeLimitMb);
        i.putExtra(PickerActivity.EXTRA_ORIENTATION, orientation);
        i.putExtra(PickerActivity.EXTRA_SORT, sorting.name());
        context.startActivityForResult(i, requestCode);
    }
}
