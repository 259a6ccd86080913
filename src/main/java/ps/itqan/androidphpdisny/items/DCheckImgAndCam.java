/*
 * Lets the user photograph a check or open an image picker, and sends a camera photo to a server
 * over a DirectSocket. On creation it shows a wait label and calls Connect. Connect uses
 * CheckConnect, which reuses an open socket or opens a new one to the stored server address.
 * TakePhoto launches the camera with a file target kept in uriSavedImage. onActivityResult later
 * reads that file, Base64-encodes it and sends it to the server in a background task. So TakePhoto
 * must run before a camera result arrives.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import ps.itqan.androidphpdisny.Classes.OtherClasses.MyBase64;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.TakeCheckPhoto;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.systemFiles.directconnection.DirectSocket;

public class DCheckImgAndCam extends Activity {

    private Context context;
    private DirectSocket DSocket;
    private TextView Label;
    /**
     * Request codes let onActivityResult tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_IMAGE = 1889;
    Uri uriSavedImage = null;
    TakeCheckPhoto takephoto = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcheck_img_and_cam);

//		initiating
        context = this;

        Label = (TextView) findViewById(R.id.Dchecks_Image_Status);
        Label.setText("الرجاء الإنتظار");

        Functions.OverrideFonts(context, findViewById(android.R.id.content));
//		connect to server
        Connect(null);
    }

    public void TakePhoto(View view) {
        // Photos go under the app's external documents directory in ChecksFolder; mkdirs creates
        // it on first use and leaves an existing one as it is.
        File folder = new File
                (context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + "/ChecksFolder");
        folder.mkdirs();
        Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The file name is the count of files already in the folder: with 3 existing files the new
        // photo is 3.jpg.
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + "/ChecksFolder/" + folder.listFiles().length + ".jpg");
        uriSavedImage = Uri.fromFile(photo);
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        startActivityForResult(cameraintent, CAMERA_REQUEST);
    }

    public void TakePhotoFromG(View view) {
        new Check_images_Dialog(context);
    }

    /**
     * The View parameter lets this serve as a layout click handler; onCreate passes null.
     */
    public void Connect(View view) {
        // check connection
        if (CheckConnect() == false) {
            // The label stays visible in red, telling the user to wait, until a later Connect
            // succeeds.
            Label.setText("الرجاء الإنتظار >>>");
            Label.setVisibility(View.VISIBLE);
            Label.setBackgroundColor(Color.RED);
        } else {
            Label.setVisibility(View.GONE);
        }
    }

    public boolean CheckConnect() {
        // check connection
        if (DSocket == null || DSocket.isConnected == false) {
            if (!Functions.CheckConnection(context)) {
                return false;
            } else {
                SharedPref myPreferences = new SharedPref(context, "Preff", MODE_PRIVATE);
                // connect to the server
                DSocket = new DirectSocket(context, myPreferences.GetData("SERVERIP"), 12347);
                boolean connected = DSocket.ConnectToServer();

                if (connected) {
                    return true;
                } else {
                    // The message asks the user to start the accounting program or turn off
                    // antivirus software.
                    Functions.ScreenMessages(context, "الرجاء تشغيل برنامج المحاسبة\n" + "أو إطفاء مضاد الفايروسات", true);
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
//return for Gallery
        if ((requestCode == PICK_IMAGE) && (resultCode == RESULT_OK)) {
            // A gallery result only logs the keys of its extras; no image is sent.
            Bundle bundle = data.getExtras();
            final Set<String> keys1 = bundle.keySet();
            for (String key1 : keys1) {
                Log.i("data",key1);
            }
        }

//return for Camera
        if ((requestCode == CAMERA_REQUEST) && (resultCode == RESULT_OK)) {
            String imgencoded;
            try {
                InputStream input = getContentResolver().openInputStream(uriSavedImage);
                byte[] buf = getBytes(input);
                imgencoded = MyBase64.encode(buf);
            } catch (Exception e) {
                e.printStackTrace();
                // If the photo can't be read, an empty string is still sent, giving the bare
                // "ImgsCHKEnd" message.
                imgencoded = "";
            }

            AsyncTask<String, Void, Void> send = new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... strings) {
                    try {
                        // The payload is framed by the "ImgsCHK" prefix and the "End" suffix; send
                        // failures are only logged.
                        DSocket.SendToServer("ImgsCHK" + strings[0] + "End");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            // On the pool: SendToServer waits for its own task on the serial executor, which a task
            // still running there would keep from ever starting.
            send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgencoded);
        }
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1: a 2500-byte file takes reads of
     * 1024, 1024 and 452 bytes.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

}
