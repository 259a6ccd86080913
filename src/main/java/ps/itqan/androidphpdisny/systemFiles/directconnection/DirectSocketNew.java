/*
 * Performs one request per connection without blocking the caller. ConnectToServer(param) starts a
 * task that opens the socket, writes param and starts a reading task. That reader collects lines
 * until the reply ends with "End", then always writes "exit" and closes the socket. When the
 * request was "GetTables" it stores the reply in AndVars.Tables; otherwise the reply is not passed
 * back. Host and port are static, so each new instance changes them for all.
 */
package ps.itqan.androidphpdisny.systemFiles.directconnection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;

public class DirectSocketNew {


    public static int NUMERO_PORT_SERVEUR;
    public static String Server;
    public boolean isConnected = false;
    private Socket socketClient;
    private BufferedReader bufferedReader;
    private Context context;
    /**
     * Counts passes of the read loop whether the line is null or not, and is reset when each read
     * starts, so one request gets at most 501 reads.
     */
    private int countNulls;

    public DirectSocketNew(Context Ctx, String Server, int NumPort) {
        context = Ctx;
        this.Server = Server;
        NUMERO_PORT_SERVEUR = NumPort;
        countNulls = 0;

    }

    /**
     * Méthode pour se connecter au serveur
     *
     * @return boolean de confirmation de connection ou non
     */

    public boolean ConnectToServer(String Param) {

        try {

            // execute() only queues the task and returns at once, so the value returned below is
            // the flag from before this connection attempt, not its outcome.
            new ConnectToServer().execute(Param);


        } catch (Exception e) {
            Log.i("tag", " " + e.getMessage());
            isConnected = false;
        }

        return isConnected;
    }

    /**
     * Méthode pour récupérer le résultat d'un service
     */
    private void requestFromServer(final String Param) {


        try {
            // Started from the connect task's background thread; ShowMessage overrides no
            // onPostExecute, so its only effects are the stored tables and the isConnected flag.
            new ShowMessage().execute(Param);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void SendToServer(final String request) {

        try {
            new AsyncTask<String, String, Void>() {

                @Override
                protected Void doInBackground(String... strings) {
                    try {

                        BufferedWriter bufferedWriter = new BufferedWriter(
                                new OutputStreamWriter(socketClient.getOutputStream()));
                        // Written as given without a newline; execute() does not wait, so the
                        // caller carries on before the write happens.
                        bufferedWriter.write(strings[0]);
                        bufferedWriter.flush();


                    } catch (IOException e) {
                        Log.i("data", e.getMessage());
                    }
                    return null;
                }
            }.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr.getActiveNetworkInfo() != null) {
            return true;
        }
        Functions.ScreenMessages(context, "الرجاء تشغيل الاتصال اللاسلكي", true);
        return false;
    }

    /**
     * Writes "exit" on the current thread instead of through SendToServer, which would only queue
     * the write, so the flush happens before close() runs.
     */
    private void CloseSocket(boolean sendExit) {
        try {
            if (sendExit) {
                try {
                    BufferedWriter bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(socketClient.getOutputStream()));
                    bufferedWriter.write("exit");
                    bufferedWriter.flush();
                } catch (IOException e) {
                    Log.i("data", e.getMessage());
                }
            }
            socketClient.close();
            isConnected = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ShowMessage extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            String temp = "";
            countNulls = 0;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(socketClient.getInputStream()));

                // read until the message ends with "End", giving up after 500 reads
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        temp += line;
                        if (temp.endsWith("End"))
                            break;
                    }
                    // Counts the passes of this request.
                    if (countNulls == 500) {
                        // Once the marker is stripped below, this becomes "exit".
                        temp = "exitEnd";
                        break;
                    }
                    countNulls++;

                }

                // Removes the 3-character "End", so "abcEnd" becomes "abc".
                if (!temp.trim().equals(""))
                    temp = temp.substring(0, temp.length() - 3);

            } catch (Exception ee) {
                Log.i("EX", ee.getMessage() + " 1");
                temp = "exit";


            }
            // Runs after every reply whatever the outcome, so a further request needs a new
            // ConnectToServer call.
            CloseSocket(true);
            // "exit" here means the server sent exit, the read failed or the 500-pass limit was
            // hit. The caller gets "".
            if (temp.startsWith("exit")) {
                isConnected = false;
                return "";
            } else {
                // Only the "GetTables" request keeps its reply, in the shared AndVars.Tables.
                if (strings[0].equals("GetTables"))
                    AndVars.Tables = temp;
            }
            return temp;
        }
    }

    public class ConnectToServer extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                InetSocketAddress Inet = new InetSocketAddress(Server, NUMERO_PORT_SERVEUR);
                socketClient = new Socket();
                // 1000 ms connect timeout; on failure the send and the read below are skipped.
                socketClient.connect(Inet, 1000);
                isConnected = true;
                // Sends through the instance held in AndVars.DSocketNew, which must be this object
                // for the write to use the socket just opened. Both the write and the read start
                // as new tasks, and AsyncTask's default serial executor runs them in this order
                // after this task ends.
                AndVars.DSocketNew.SendToServer(params[0]);
                requestFromServer(params[0]);

            } catch (UnknownHostException ex) {
                isConnected = false;
                Log.i("tag", " " + ex.getMessage());
            } catch (IOException ee) {
                Log.i("tag", " " + ee.getMessage());
                isConnected = false;
            } catch (Exception ex) {
                Log.i("tag", " " + ex.getMessage());
                isConnected = false;
            }


            return isConnected;
        }
    }
}
