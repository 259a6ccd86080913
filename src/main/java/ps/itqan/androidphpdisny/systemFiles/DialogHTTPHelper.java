/*
 * Runs the import parse off the main thread while a non-cancelable progress dialog tracks it.
 * processDataWithProgress shows the dialog and hands the parser a callback that reports a running
 * count. Every dialog update and the final success or failure callback are posted to the main
 * looper, because the parse runs on a worker thread.
 */
package ps.itqan.androidphpdisny.systemFiles;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ps.itqan.androidphpdisny.R;

public class DialogHTTPHelper {

    TextView txt_title;
    TextView progressText1;
    TextView progressText2;
    ProgressBar progressBar;
    AlertDialog progressDialog;
    int total;
    Context context;
    ClassesHolder classesHolder;
    Handler mainHandler;
    OnProcessComplete callbackOnFail;
    OnProcessComplete callbackOnSuccess;

    public interface OnProcessComplete {
        void onComplete(String message);
    }

    public DialogHTTPHelper(Context context, ClassesHolder classesHolder) {
        this.context = context;
        this.classesHolder = classesHolder;
        // The total is read once here and fixed as the bar's maximum, so lists added to the holder
        // after construction are not reflected.
        this.total = classesHolder.getTotal();
    }

    public void processDataWithProgress(OnProcessComplete onSuccess, OnProcessComplete onFail) {
        callbackOnFail = onFail;
        callbackOnSuccess = onSuccess;

        // Initialize the AlertDialog
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);

        txt_title = dialogView.findViewById(R.id.title);
        progressBar = dialogView.findViewById(R.id.progressBar);
        progressText1 = dialogView.findViewById(R.id.progressText1);
        progressText2 = dialogView.findViewById(R.id.progressText2);
        progressBar.setMax(total);

        progressDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        progressDialog.show();

        // A single-thread executor runs the one parse task; calling shutdown right after execute
        // lets that task finish and lets the thread end once it does.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            try {

                // this::UpdateProgress fits OnUpdateProgress, so the parser can report each count
                // as it goes; any exception it throws lands in the catch and becomes the failure
                // message.
                new HTTPDataParser(context, classesHolder).StartParse(this::UpdateProgress);

                String message = "تم الاستيراد بنجاح";
                DisplayOnSuccessMssg(message);
            } catch (Exception e) {

                // If the exception has no message, the text begins with "null".
                String message = e.getMessage() + "\n" + e.toString();

                DisplayOnFailMssg(message);
            }
        });
        executor.shutdown();
    }

    private void UpdateProgress(int i) {
        mainHandler.post(() -> {
            progressBar.setProgress(i);
            progressText1.setText(i + "/" + total);
            // Example: 3 of 8 gives 37.5, shown as 37% because the cast truncates. With a total of
            // 0, a count of 0 gives NaN, which the cast turns into 0%.
            double percent = (i * 1.0 * 100) / (total * 1.0);
            progressText2.setText(((int) percent) + "%");
        });
    }

    private void DisplayOnSuccessMssg(String message) {
        mainHandler.post(() -> {
            progressDialog.dismiss();
            if (callbackOnSuccess != null) {
                callbackOnSuccess.onComplete(message);
            }
        });
    }

    private void DisplayOnFailMssg(String message) {
        mainHandler.post(() -> {
            progressDialog.dismiss();
            if (callbackOnFail != null) {
                callbackOnFail.onComplete(message);
            }
        });
    }

    public interface OnUpdateProgress {
        void UpdateProgress(int i);
    }
}
