/*
 * Wraps one socket session to the server. The constructor picks the server address, Connect opens
 * the socket and sends the profile, and Send or Receive then start the RequestFromServer chain
 * that imports or exports data. Send and Receive rely on Connect having succeeded, because it
 * opens the socket those tasks talk over and creates the waiting dialog they dismiss.
 */
package ps.itqan.androidphpdisny.systemFiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Style.Progressdialog;

public class ConnectSetup {
    /**
     * These fields are static and reset by every constructor, so all instances share them and they
     * reflect only the latest setup.
     */
    public static String Mssg = "";
    public static Double Len = 0.0;
    public static String Type = "";
    private TextView Label;
    private Context context;
    private Progressdialog pdNew;
    private SocketClass socketClass;
    private String _DATASEND = "GetData";
    private String _DATARECIEVE = "RecieveData";

    public ConnectSetup(Context context, TextView TAG, int Mode) {
        this.context = context;
        this.Label = TAG;
        Mssg = "";
        Len = 0.0;
        Type = "";
        // If either the saved address or the saved port is missing, the socket uses the
        // single-argument SocketClass constructor; both must be present for the saved pair to be
        // used.
        SharedPreferences settings = context.getSharedPreferences("Preff", Mode);
        String serverIp = settings.getString("SERVERIP", null);
        String portNum = settings.getString("PORTNUM", null);
        if (serverIp == null || portNum == null) {
            socketClass = new SocketClass(context);
        } else {
            int portNum1 = Functions.IntegerTryParse(portNum);
            socketClass = new SocketClass(context, serverIp, portNum1);
        }
    }

    public boolean Connect(String defProfile) {

        if (!socketClass.isConnected()) {
            return false;
        }

        try {
            // execute().get() blocks the calling thread until the background connect returns; an
            // interrupt or a failure inside the task makes Connect return false.
            Boolean connectionSuccess = new EstablishConnection(socketClass).execute().get();
            if (!connectionSuccess) {
                return false;
            }
            Type = defProfile;
            socketClass.SendToServer(defProfile);
        } catch (InterruptedException | ExecutionException ignored) {
            return false;
        }

        pdNew = new Progressdialog(context, "الرجاء الإنتظار", "يتم الآن الإتصال ...", false);
        pdNew.show();

        return true;
    }

    /**
     * Sends "Connect" first; when the server answers "Connected", the follow-up task sends
     * "GetData" and reports the import result.
     */
    public void Send() {
        new RequestFromServer(context, Label, pdNew, socketClass).execute("Connect", _DATASEND, "الرجاء الإنتظار بينما يتم جلب البيانات ...");
    }

    public void Receive(String data, String Message) {
        // Builds the request from the field prefix and this call's data only. After
        // "Connected", this string is sent with its "RecieveData" prefix, and that prefix selects
        // the chunked upload.
        String request = _DATARECIEVE + data;
        new RequestFromServer(context, Label, pdNew, socketClass).execute("Connect", request, "الرجاء الإنتظار بينما يتم تصدير البيانات ...", Message);
    }
}
