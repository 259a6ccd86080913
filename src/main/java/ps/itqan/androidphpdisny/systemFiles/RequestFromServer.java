/*
 * Runs one step of the socket dialogue with the server as an AsyncTask: it sends its first
 * parameter, reads one reply and acts on it. A "Connected" reply starts a new task that sends the
 * real request, and a "ReRequest" reply starts one that asks again, so a whole exchange is a chain
 * of tasks sharing one SocketClass. A request starting with "RecieveData" is uploaded in chunks
 * first. Every other reply closes the socket, dismisses a dialog and usually shows a message.
 */
package ps.itqan.androidphpdisny.systemFiles;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Style.Progressdialog;

public class RequestFromServer extends AsyncTask<String, Void, Boolean> {

    /**
     * This field is static so that the follow-up task, a new instance, can dismiss the transfer
     * dialog the previous task created on "Connected".
     */
    private static Progressdialog pdNew1;
    int x = 0;
    private Context context;
    private SocketClass socketClass;
    private Progressdialog pdNew;
    private TextView Label;


    public RequestFromServer(Context context, TextView Tag, Progressdialog pdNew, SocketClass socketClass) {
        this.Label = Tag;
        this.context = context;
        this.socketClass = socketClass;
        this.pdNew = pdNew;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        try {
            // For a chain started by Receive, the follow-up task takes this path, since the first
            // task of the chain carries "Connect".
            if (params[0].startsWith("RecieveData")) {
                this.socketClass.SendToServer("RecieveData");
                String Chunk;
                params[0] = params[0].substring("RecieveData".length());
                // The payload is split into ten chunks of length/10 characters, and whatever the
                // integer division leaves over goes out after the loop. Example: 25 characters
                // give a Range of 2, so ten chunks of 2 are sent, then the last 5 characters
                // followed by "End". With fewer than 10 characters, Range is 0, so ten empty
                // chunks go out and the whole payload follows with "End".
                int Range = (params[0].length() / 10);
                this.x = 0;
                while (this.x < 10) {
                    if (Range > params[0].length())
                        Chunk = params[0].substring(0);
                    else
                        Chunk = params[0].substring(0, Range);
                    this.socketClass.SendToServer(Chunk);
                    params[0] = params[0].substring(Range);
                    final int step = this.x;
                    this.Label.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress runs 10, 20, up to 100 across the ten chunks, and is
                            // updated on the UI thread through the label.
                            Progressdialog.pd1.setProgress(step * 10 + 10);
                        }
                    });
                    // wait for the server to acknowledge the chunk
                    this.socketClass.requestFromServer(this.context).equals("Done");
                    this.x++;
                }
                this.socketClass.SendToServer(params[0] + "End");
            } else {
                this.socketClass.SendToServer(params[0].toString());
            }
            // Each reply is matched exactly, except "DoneRecieve", which only has to begin the
            // reply. Only the "DoneRecieve", "Done", "Connected" and "ReRequest" branches return
            // true; the rest fall through to false.
            final String mssg = this.socketClass.requestFromServer(this.context);
            if (mssg.equals("Empty")) {
                this.socketClass.CloseSocket();
                if (pdNew1 != null) pdNew1.dismiss();
                this.Label.post(new Runnable() {
                    @Override
                    public void run() {
                        Functions.ScreenMessages(RequestFromServer.this.context, "لا يوجد بيانات", false);
                    }
                });
            } else if (mssg.startsWith("DoneRecieve")) {
                this.socketClass.CloseSocket();
                // The dismissal and the message wait one second after the socket closes.
                this.Label.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pdNew1 != null) pdNew1.dismiss();
                        Functions.ScreenMessages(RequestFromServer.this.context, "تم تصدير البيانات بنجاح", false);
                    }
                }, 1000);
                return true;
            } else if (mssg.equals("Done")) {
                this.socketClass.CloseSocket();
                if (pdNew1 != null) pdNew1.dismiss();
                this.Label.post(new Runnable() {
                    @Override
                    public void run() {
                        Functions.ScreenMessages(RequestFromServer.this.context, "تم إستيراد البيانات بنجاح", false);
                    }
                });
                return true;
            } else if (mssg.equals("Error")) {
                this.socketClass.CloseSocket();
                if (pdNew1 != null) pdNew1.dismiss();
            } else if (mssg.equals("Connected")) {
                if (this.pdNew != null) {
                    this.pdNew.dismiss();
                }
                // A fourth parameter, as Receive passes, is forwarded as the follow-up task's
                // second parameter; without one, an empty string is forwarded.
                final String st = params.length > 3 ? params[3] : "";
                this.Label.post(new Runnable() {
                    @Override
                    public void run() {
                        // The transfer dialog and the next task are created on the UI thread, and
                        // the socket stays open for that task.
                        RequestFromServer.pdNew1 = new Progressdialog(RequestFromServer.this.context, "تم الإتصال", params[2].toString(), true);
                        RequestFromServer.pdNew1.show();
                        new RequestFromServer(RequestFromServer.this.context, RequestFromServer.this.Label, RequestFromServer.this.pdNew, RequestFromServer.this.socketClass).execute(params[1], st);
                    }
                });
                return true;
            } else if (mssg.equals("ReRequest")) {
                // The new task sends "ReRequest" over the still-open socket and handles the next
                // reply the same way.
                new RequestFromServer(this.context, this.Label, this.pdNew, this.socketClass).execute("ReRequest");
                return true;
            } else if (mssg.equals("Reject")) {
                this.socketClass.CloseSocket();
                // This branch dismisses the connecting dialog pdNew, not the transfer dialog
                // pdNew1.
                if (this.pdNew != null) this.pdNew.dismiss();
                this.Label.post(new Runnable() {
                    @Override
                    public void run() {
                        Functions.ScreenMessages(RequestFromServer.this.context, "تم رفض الوصول إلى البيانات", true);
                    }
                });
            } else {
                this.socketClass.CloseSocket();
                if (pdNew1 != null) pdNew1.dismiss();
                // A blank reply shows no message.
                if (!mssg.trim().isEmpty())
                    this.Label.post(new Runnable() {
                        @Override
                        public void run() {
                            Functions.ScreenMessages(RequestFromServer.this.context, mssg, true);
                        }
                    });
            }
        } catch (Exception e) {
            // Errors are logged, the socket is closed, the dialogs are dismissed, and the method
            // returns false.
            e.printStackTrace();
            try {
                this.socketClass.CloseSocket();
            } catch (Exception ignored) {
            }
            if (pdNew1 != null) pdNew1.dismiss();
            if (this.pdNew != null) this.pdNew.dismiss();
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
    }
}
