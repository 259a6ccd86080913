/*
 * A screen that attaches photos and documents to one record, named by an id from the launch
 * intent, and copies them into a folder inside the app's external documents directory. onCreate
 * chooses the folder and id from the extras and lists the files already stored for that id. The
 * camera and the two pickers return through onActivityResult into photoPaths and docPaths, and
 * addThemToView shows the stored and new items together in a grid. pickSaveClicked copies each new
 * item into the folder and then closes the screen. Both addThemToView and pickSaveClicked join the
 * lists in the same order (stored, photos, documents), so index i is the same item in each and in
 * isSavedPaths.
 */
package ps.itqan.androidphpdisny.files;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.ContentUriUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.TakeCheckPhoto;
import ps.itqan.androidphpdisny.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class files extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    Button btn_Save;

    /**
     * Request code given to the photo picker in onPickPhoto and matched in onActivityResult to
     * read the chosen media.
     */
    private static final int CUSTOM_REQUEST_CODE = 532;

    /**
     * EasyPermissions request codes; each one ties a permission result back to the method
     * annotated with it, so that method runs again once the permission is granted.
     */
    public static final int RC_PHOTO_PICKER_PERM = 123;
    public static final int RC_FILE_PICKER_PERM = 321;

    /**
     * Upper bound on photos plus documents chosen in this session; files already stored in the
     * folder are not counted.
     */
    private int MAX_ATTACHMENT_COUNT = 10;
    /**
     * Current picker selections; the photo and document results replace these lists, while camera
     * shots are appended to photoPaths.
     */
    private ArrayList<Uri> photoPaths = new ArrayList<>();
    private ArrayList<Uri> docPaths = new ArrayList<>();

    /**
     * Parallel lists: each stored file adds one Uri here and one true to isSavedPaths at the same
     * moment, which keeps an entry's index the same in both.
     */
    private ArrayList<Uri> SavedPaths = new ArrayList<>();
    private ArrayList<Boolean> isSavedPaths = new ArrayList<>();

    /**
     * Target folder for reading and copying, set from the intent extras in onCreate.
     */
    String Destpath ;
    TakeCheckPhoto takeCheckPhoto;

    /**
     * Record id and file name prefix; it stays empty when the intent carries neither id, and then
     * nothing is listed.
     */
    String MyId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);

        // Default folder, used when the intent has no id extra or reading the extras fails.
        Destpath= getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+ File.separator + "Invoices";


        Functions.CheckPermissions(files.this, null);

        findViewById(R.id.pick_photoCam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.CheckPermissions(files.this, null);

                pickPhotoCamClicked();
            }
        });
        findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.CheckPermissions(files.this, null);

                pickPhotoClicked();
            }
        });
        findViewById(R.id.pick_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.CheckPermissions(files.this, null);
                pickDocClicked();
            }
        });
        btn_Save= findViewById(R.id.pick_Save);
         // Stays disabled until addThemToView runs, which happens after files are listed or after
         // a picker or camera returns.
         btn_Save.setEnabled(false);

        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.CheckPermissions(files.this, null);
                pickSaveClicked();
            }
        });

        // Any exception while reading the extras ends in the empty catch. MyId is assigned before
        // the label text is read, so a missing "InvoiceString" or "MoneyString" still leaves the
        // id and folder set.
        try {


            Intent i = getIntent();
            if(i !=null)
            {
                 Bundle b = i.getExtras();
                 if(b!=null)
                 {
                     if(!(b.get("InvoiceId") == null)) {

                         MyId = b.get("InvoiceId").toString();
                         // A leading "*" selects the unsuffixed folder, and replace then strips
                         // every "*" in the id: "*15" gives id "15" in "Invoices", while "15"
                         // stays "15" and uses "Invoices_1".
                         if (MyId.startsWith("*"))
                         {
                             Destpath= getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+
                                     File.separator + "Invoices";
                             MyId=MyId.replace("*","");
                         }
                         else
                         {
                             Destpath= getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+
                                     File.separator + "Invoices_1";
                         }
                         // initializing the text view

                         final TextView textView = findViewById(R.id.file_name);
                         // setting the text view with the string data
                         textView.setText(b.get("InvoiceString").toString());
                     }
                     else if(!(b.get("MoneyId") == null)) {
                         MyId = b.get("MoneyId").toString();
                         if(MyId.startsWith("*"))
                         {
                             Destpath= getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+
                                     File.separator + "Money";
                             MyId=MyId.replace("*","");
                         }
                         else
                         {
                             Destpath= getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+
                                     File.separator + "Money_1";
                         }


                         // initializing the text view

                         final TextView textView = findViewById(R.id.file_name);
                         // setting the text view with the string data
                         textView.setText(b.get("MoneyString").toString());
                     }
                 }
            }

        }
        catch(Exception e){}


        // Only a non-empty id lists stored files; an empty prefix would make the "_" check match
        // any file whose name starts with "_".
        if (!MyId.isEmpty()) {
            ReadFiles();
        }

    }

    /**
     * Rebuilds SavedPaths from the files in Destpath whose names carry this record's prefix. When
     * the folder does not exist yet, listFiles returns null and the loop throws into the empty
     * catch, so addThemToView is not reached and the save button stays disabled.
     */
    private  void ReadFiles(){
        try {
            SavedPaths.clear();
            File f = new File(Destpath );
            File[] files = f.listFiles();
            ArrayList<Uri> PhotoPathSaved = new ArrayList<>();
            ArrayList<Uri> DocPathSaved = new ArrayList<>();
            String fileName = "";
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String Fullpath = file.getAbsolutePath();
                fileName = Fullpath.substring(Fullpath.lastIndexOf(File.separator) + 1);
                // The "_" after the id keeps records apart: for id "1", "1_0.jpg" matches but
                // "12_0.jpg" does not.
                if (fileName.startsWith(MyId + "_")) {
                    if (fileName.endsWith("jpg") || fileName.endsWith("png") || fileName.endsWith("jpeg"))
                        PhotoPathSaved.add(Uri.parse(Fullpath));
                    else
                        DocPathSaved.add(Uri.parse(Fullpath));

                    // Marks this entry as already stored so that pickSaveClicked skips it at the
                    // same index.
                    isSavedPaths.add(true);
                    SavedPaths.add(Uri.parse(Fullpath));
                }
            }
            // Passing null for both lists shows only the stored files and suppresses the item
            // count toast.
            addThemToView(null, null);
        }
        catch (Exception e){}

    }
    /**
     * The shot comes back in onActivityResult, which reads its Uri from this takeCheckPhoto
     * instance.
     */
    public void pickPhotoCamClicked() {
        takeCheckPhoto =new TakeCheckPhoto(files.this);
        takeCheckPhoto.OpenCam("1");
    }
    /**
     * With no storage permission the request is made instead, and EasyPermissions calls this
     * method again after it is granted.
     */
    @AfterPermissionGranted(RC_PHOTO_PICKER_PERM)
    public void pickPhotoClicked() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            onPickPhoto();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_photo_picker),
                    RC_PHOTO_PICKER_PERM,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @AfterPermissionGranted(RC_FILE_PICKER_PERM)
    public void pickDocClicked() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            onPickDoc();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_doc_picker),
                    RC_FILE_PICKER_PERM,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Copies every entry of the combined list that is not yet stored into Destpath, shows a
     * success message and closes the screen after two seconds.
     */
    public void pickSaveClicked() {
        ArrayList<Uri> All = new ArrayList<>();

        // هذه هي التي تحمل مسار الاصلي ولا نريد اعادة حفظها

        if (SavedPaths != null)
            All.addAll(SavedPaths);

        if (photoPaths != null)
            All.addAll(photoPaths);


        if (docPaths != null)
            All.addAll(docPaths);



        try {
            File destinationFile = new File(Destpath);
            if (!destinationFile.exists()) {
                destinationFile.mkdirs();
            }

            for (int i = 0; i < All.size(); i++) {
                // Stored entries sit at the front of All, so the first SavedPaths.size() indices
                // are skipped. Entries added to isSavedPaths inside this loop sit at indices the
                // loop has already passed.
                if ( (i < isSavedPaths.size()) && isSavedPaths.get(i))
                {}
               else
                {
                    // Picker and camera results can be content Uris, so they are first turned into
                    // a file path to read from; this call can throw URISyntaxException, which the
                    // outer catch turns into the failure toast.
                    String realPath= ContentUriUtils.INSTANCE.getFilePath(files.this,All.get(i));

                    // An entry whose path cannot be resolved is skipped without notice, and the
                    // success message still appears.
                    if (realPath !=null && !realPath.isEmpty()) {
                        // A path with no dot gives -1 here, and the copy then gets no extension.
                        int ext= realPath.lastIndexOf(".");
                        String extension= ext >= 0 ? realPath.substring(ext) : "";

                        // Files are named by their index in All, or the next free number when that
                        // name is taken, so they come after the files
                        // already saved. With 2 saved files and one new photo, the photo becomes
                        // "<MyId>_2.jpg".
                        int n = i;
                        while (new File(Destpath + "/" + MyId+"_"+ n + extension).exists())
                            n++;
                        String DestfileName = Destpath + "/" + MyId+"_"+ n + extension;
                             SaveFile(DestfileName,realPath);

                            // Records the new copy so the stored and flag lists stay the same
                            // length and in step.
                            isSavedPaths.add(true);
                            SavedPaths.add(Uri.parse(DestfileName));
                    }

                }
            }
            Functions.ScreenMessages(files.this,"تم الحفظ بنجاح",false);
            // The delay lets the success message show before the screen closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
        catch (Exception e){
            // A failure stops the loop partway, and files copied before it stay in the folder.
            e.printStackTrace();
            Toast.makeText(files.this, "فشل الحفظ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies the file at path FileName to path Dest in 1024-byte chunks; an I/O error is rethrown
     * unchecked so that pickSaveClicked stops and reports the failure.
     */
    void SaveFile(String Dest, String FileName) {
        BufferedInputStream bis = null;

        BufferedOutputStream bos = null;


        try {
            bis = new BufferedInputStream(new FileInputStream(FileName));

            // false opens the target for overwrite rather than append; pickSaveClicked passes only
            // names that do not exist yet.
            bos = new BufferedOutputStream(new FileOutputStream(Dest, false));

            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {

                // Closing the buffered output stream flushes its last partial buffer to the file.
                if (bis != null)
                    bis.close();

                if (bos != null)
                    bos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch updates only its own list, and the refresh after the switch runs for every
        // request code, including a cancelled picker.
        switch (requestCode) {
            case FilePickerConst.REQUEST_CODE_DOC:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picker was opened with the current selection, so its result replaces
                    // docPaths as a whole instead of being added to it.
                    ArrayList<Uri> docPaths =  data.getParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS);
                    if(docPaths != null){
                        this.docPaths = new ArrayList<>();
                        this.docPaths.addAll(docPaths);
                    }
                }
                break;
            case CUSTOM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Uri> photoPaths = data.getParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA);
                    if (photoPaths != null) {
                        this.photoPaths = new ArrayList<>();
                        this.photoPaths.addAll(photoPaths);
                    }
                }
                break;

            case 1888:
                // takeCheckPhoto is set only in pickPhotoCamClicked, so this case skips the shot
                // when the camera was not opened from this instance.
                if (resultCode == Activity.RESULT_OK && takeCheckPhoto != null && takeCheckPhoto.imageUri != null) {
                    // Camera shots are added to the current photo list, unlike picker results,
                    // which replace it.
                    photoPaths.add( takeCheckPhoto.imageUri);

                }
        }
        addThemToView(this.photoPaths, this.docPaths);
    }

    /**
     * Rebuilds the grid from the stored files plus the given lists, and enables saving.
     */
    private void addThemToView(ArrayList<Uri> photoPaths, ArrayList<Uri> docPaths) {

        // Uses the same order as pickSaveClicked, so adapter position i matches isSavedPaths index
        // i.
        ArrayList<Uri> All = new ArrayList<>();

        // هذه هي التي تحمل مسار الاصلي ولا نريد اعادة حفظها

        if (SavedPaths != null)
            All.addAll(SavedPaths);

        if (photoPaths != null)
            All.addAll(photoPaths);


        if (docPaths != null)
            All.addAll(docPaths);

        btn_Save.setEnabled(true); // activate it

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);// RecyclerView

        if (recyclerView != null) {
            // Three columns in a vertical staggered grid; the gap strategy lets items move between
            // columns to fill gaps.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new ImageAdapter(this, All,isSavedPaths, new ImageAdapter.ImageAdapterListener() {
                @Override
                public void onItemClick(Uri path) {
                    try {
                        // Tapping an item shows its resolved file path; a Uri that cannot be
                        // resolved shows nothing.
                        String realPath= ContentUriUtils.INSTANCE.getFilePath(recyclerView.getContext(), path);
                        if(realPath !=null)
                            Toast.makeText(recyclerView.getContext(), realPath, Toast.LENGTH_SHORT).show();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        // Both lists are non-null only on calls from onActivityResult, which passes the fields, so
        // the count toast never shows on the first listing from ReadFiles.
        if (photoPaths != null && docPaths != null)
            Toast.makeText(this, "العناصر المحددة: " + All.size(), Toast.LENGTH_SHORT).show();


    }

    public void onPickPhoto() {

        // Six photos and four documents give 10, which blocks another pick; files already stored
        // in the folder do not count.
        int photoSize = photoPaths.size();
        int docSize = docPaths.size();
        int allSize = photoSize + docSize;
        // The check counts photos and documents together, and it stops once the total reaches
        // MAX_ATTACHMENT_COUNT.
        if (allSize >= MAX_ATTACHMENT_COUNT) {
            Toast.makeText(this, "لا يمكن اختيار " + MAX_ATTACHMENT_COUNT + " عنصر", Toast.LENGTH_SHORT).show();
            return;
        }

        // The picker allows 10 items on its own, whatever room is left under MAX_ATTACHMENT_COUNT,
        // and starts with the current photo selection ticked.
        FilePickerBuilder.getInstance().setMaxCount(10)
                .setSelectedFiles(photoPaths)
                .setActivityTheme(R.style.FilePickerTheme)

                .setActivityTitle("الرجاء تحديد الوسائط")

                .setImageSizeLimit(5)
                .setVideoSizeLimit(10)
                .setSpan(FilePickerConst.SPAN_TYPE.FOLDER_SPAN, 3)
                .setSpan(FilePickerConst.SPAN_TYPE.DETAIL_SPAN, 4)

                .enableVideoPicker(true)
                .enableCameraSupport(true)
                .showGifs(true)
                .showFolderView(false)
                .enableSelectAll(true)
                .enableImagePicker(true)
                .setCameraPlaceholder(R.drawable.custom_camera)
                .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)

                .pickPhoto(this, CUSTOM_REQUEST_CODE);
    }

    /**
     * Same combined limit as onPickPhoto; the chosen documents come back under
     * FilePickerConst.REQUEST_CODE_DOC in onActivityResult.
     */
    public void onPickDoc() {
        int photoSize = photoPaths.size();
        int docSize = docPaths.size();
        int allSize = photoSize + docSize;
        if (allSize >= MAX_ATTACHMENT_COUNT) {
            Toast.makeText(this, "لا يمكن اختيار " + MAX_ATTACHMENT_COUNT + " عنصر", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] zips = {"zip", "rar"};
        String[] audios = {"aac"};

        // Only one document can be chosen at a time, and docPaths is passed in as the current
        // selection.
        FilePickerBuilder.getInstance().setMaxCount(1)

                .setSelectedFiles(docPaths)
                .setActivityTheme(R.style.FilePickerTheme)

                .setActivityTitle("الرجاء تحديد الملفات")

                .setImageSizeLimit(5)
                .setVideoSizeLimit(20)

                .enableDocSupport(true)
                .enableSelectAll(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)

                .pickFile(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onOpenFragmentClicked(View v) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Do nothing.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Once a permission is permanently denied, the system no longer shows the request, so the
        // user is sent to the app settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
