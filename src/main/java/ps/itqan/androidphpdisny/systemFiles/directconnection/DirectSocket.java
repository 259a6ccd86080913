/*
 * Wraps one TCP client connection and runs each network step on an AsyncTask, while the calling
 * thread blocks on get() for the result. ConnectToServer() opens the socket, and SendToServer()
 * writes a request exactly as given. requestFromServer() reads lines until the reply ends with
 * "End" and returns it without that marker. CloseSocket() can send "exit" before closing. Host and
 * port sit in static fields, so each new instance changes them for all.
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
import java.util.concurrent.ExecutionException;

import ps.itqan.androidphpdisny.Global.Functions;

public class DirectSocket {


    /**
     * Static, so the constructor overwrites it for every instance; the last instance constructed
     * sets the port and host they all use.
     */
    public static int NUMERO_PORT_SERVEUR;
    public static String Server;
    public boolean isConnected = false;
    private Socket socketClient;
    private BufferedReader bufferedReader;
    private Context context;
    /**
     * Incremented on null reads only. It is reset at the start of each request, so the 500 limit
     * applies to each request on its own.
     */
    private int countNulls;

    public DirectSocket(Context Ctx, String Server, int NumPort) {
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

    public boolean ConnectToServer() {

        try {

            // get() blocks the caller until the background connect attempt finishes, and its
            // result is stored here as well as inside the task.
            isConnected = new ConnctToSrv().execute().get();


        } catch (InterruptedException e) {
            Log.i("tag", " " + e.getMessage());
            isConnected = false;
        } catch (ExecutionException e) {
            Log.i("tag", " " + e.getMessage());
            isConnected = false;
        }

        return isConnected;
    }

    public class ConnctToSrv extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                InetSocketAddress Inet = new InetSocketAddress(Server, NUMERO_PORT_SERVEUR);
                socketClient = new Socket();
                // Allows 1000 ms to connect; a failure of any kind is logged and reported as false
                // rather than thrown.
                socketClient.connect(Inet, 1000);
                isConnected = true;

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

    /**
     * Méthode pour récupérer le résultat d'un service sous forme de String
     *
     * @return String de résultat
     */
    public String requestFromServer() {

        String s = "";
        try {
            // Blocks until the reply has been read; if the task itself fails, the caller gets "".
            s = new ShowMessage().execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public void SendToServer(final String request) {

        try {
            new AsyncTask<String, String, Void>() {

                @Override
                protected Void doInBackground(String... strings) {
                    try {


                        BufferedWriter bufferedWriter = new BufferedWriter(
                                new OutputStreamWriter(socketClient.getOutputStream()));
                        // No newline is added, and the caller's get() waits until this flush has
                        // happened.
                        bufferedWriter.write(strings[0]);
                        bufferedWriter.flush();


                    } catch (IOException e) {
                        Log.i("data", e.getMessage());
                    }
                    return null;
                }
            }.execute(request).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the device has an active network, regardless of the socket; without one it
     * shows the user a message and returns false.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr.getActiveNetworkInfo() != null) {
            return true;
        }
        Functions.ScreenMessages(context, "الرجاء تشغيل الاتصال اللاسلكي", true);
        return false;
    }

    public void CloseSocket(boolean sendExit) {
        try {
            // Because SendToServer waits for its task, "exit" is already flushed when close()
            // runs.
            if (sendExit)
                SendToServer("exit");
            socketClient.close();
            isConnected = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class ShowMessage extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... Void) {
            String temp = "";
            countNulls = 0;
            try {
                // A new reader is built on the same input stream for each request.
                bufferedReader = new BufferedReader(new InputStreamReader(socketClient.getInputStream()));

                // read until the message ends with "End", giving up after 500 null reads
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        temp += line;
                        if (temp.endsWith("End"))
                            break;
                    }
                    // The check runs before the increment, so if no "End" arrives the loop stops
                    // on the 501st null read.
                    if (countNulls == 500) {
                        // After 500 null reads this becomes "exit" once the last 3 chars are stripped.
                        temp = "exitEnd";
                        break;
                    }
                    if (line == null)
                        countNulls++;

                }
                // Cuts the 3-character "End" marker the loop stopped on, so "abcEnd" becomes
                // "abc".
                if (!temp.trim().equals(""))
                    temp = temp.substring(0, temp.length() - 3);

            } catch (Exception ee) {
                Log.i("EX", ee.getMessage() + " 1");

                // On a read error the text gathered so far is returned with no marker removed.
                return temp;
            }
            return temp;
        }
    }
}
