// Stand-in for droidninja.filepicker.FilePickerConst of the file picker library
// (com.droidninja:filepicker), which no registry serves. Only the members the app uses.
package droidninja.filepicker;

public final class FilePickerConst {

    /** Result extra: the chosen photos / videos, an ArrayList of Uri. */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    /** Result extra: the chosen documents, an ArrayList of Uri. */
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    /** Request code of pickFile (files.onActivityResult handles 234). */
    public static final int REQUEST_CODE_DOC = 234;
    /** Default request code of pickPhoto. */
    public static final int REQUEST_CODE_PHOTO = 233;

    public enum SPAN_TYPE {
        FOLDER_SPAN,
        DETAIL_SPAN
    }

    private FilePickerConst() {
    }
}
