/*
 * Holds one TCP client connection whose host and port are static, so every instance shares them.
 * Callers open it with ConnectToServer(), write newline-terminated requests with SendToServer(),
 * and read replies with requestFromServer(). That method gathers lines, tracks them in
 * ConnectSetup and hands them to DataParser. CloseSocket() sends "exit" before closing.
 * ShowMessage turns an account and money payload into stored records, then closes the socket.
 */
package ps.itqan.androidphpdisny.systemFiles;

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

import ps.itqan.androidphpdisny.Global.Functions;

public class SocketClass {


    /**
     * Static, like Server, so each constructor that sets them changes the host and port for all
     * instances; the single-argument constructor keeps whatever port is already here.
     */
    public static int NUMERO_PORT_SERVEUR = 12346;
    public static String Server;
    public static Context Ctx2;
    private Socket socketClient;
    private BufferedReader bufferedReader;
    private boolean isConnected = false;
    private  Context context;

    public SocketClass(Context Ctx, String Server, int NumPort) {
        context = Ctx;
        this.Server = Server;
        NUMERO_PORT_SERVEUR = NumPort;
    }
    public SocketClass(Context Ctx) {
        context = Ctx;
        this.Server = "192.168.1.102";
    }
    /**
     * Méthode pour se connecter au serveur
     *
     * @return boolean de confirmation de connection ou non
     */
    public boolean ConnectToServer() {


        try {
            InetSocketAddress Inet = new InetSocketAddress(Server, NUMERO_PORT_SERVEUR);
            socketClient = new Socket();
            // Dropping the old reader makes requestFromServer wrap this new socket's stream rather
            // than a previous one.
            bufferedReader = null;
            // Waits up to 5000 ms; a timeout, a refusal or an unknown host lands in a catch and
            // the method returns false.
            socketClient.connect(Inet, 5000);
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

    /**
     * Méthode pour récupérer le résultat d'un service sous forme de String
     *
     * @return String de résultat
     */
    public String requestFromServer(Context ctx) {
        String result = "";

        try {
            // One reader is reused for all requests on a connection, so lines it has already
            // buffered carry over to the next call.
            if (bufferedReader == null)
                bufferedReader = new BufferedReader(new InputStreamReader(socketClient
                        .getInputStream()));
            String res = "";
            while ((res = bufferedReader.readLine()) != null) {
                // status lines are parsed on their own; data lines are collected
                // until a chunk ends with "ReRequest" or the message ends with "End"
                if (!res.equals("Connected") && !res.equals("Reject") && !res.startsWith("DoneRecieve")) {
                    result += res;
                    if (result.endsWith("ReRequest")) {
                        // Removes the 9-character "ReRequest": for "abcReRequest" (12 chars) Len
                        // grows by 3 and Mssg gains "abc", while res keeps the marker for the
                        // parser.
                        ConnectSetup.Len += (result.length() - 9);
                        ConnectSetup.Mssg += result.substring(0, result.length() - 9);
                        res = result;

                    } else if (!result.endsWith("End"))
                        continue;
                    else {
                        // Len leaves out the 3-character "End" but Mssg keeps it, so "abcEnd" adds
                        // 3 to Len and all 6 characters to Mssg; this method only appends to them
                        // and never resets them.
                        ConnectSetup.Len += (result.length() - 3);
                        ConnectSetup.Mssg += result;
                        Log.i("mssg" + ConnectSetup.Len, "" + ConnectSetup.Len);
                        res = ConnectSetup.Mssg;
                    }
                }
                // Any line that gets here ends the read: either a status line or a chunk that has
                // just completed.
                break;
            }

            // res is null only if the stream ended first; then nothing is parsed and "Done" is
            // returned.
            if (res != null) {
                DataParser dp = new DataParser(res);

                // A valid reply returns its state at once; otherwise StartParse decides, and if it
                // also fails the method falls through to "Done".
                if (dp.ValidateData())
                {
                    return dp.State;
                }
                else {
                    if (dp.StartParse(ctx))
                        return dp.State;
                }
            }

        } catch (Exception ex) {
            Log.i("EX", ex.getMessage() + " 1");
            return "Error";

        }
        return "Done";
    }

    public void SendToServer(String request) {

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(socketClient.getOutputStream()));
            // Each request goes out as one newline-terminated line through a fresh writer on the
            // same stream.
            bufferedWriter.write(request + "\n");
            bufferedWriter.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the device's active network, not this socket; with no network it shows the user a
     * message and returns false.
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

    public void CloseSocket() {
        try {
            // SendToServer catches its own IOException, so the socket still closes if sending
            // "exit" fails.
            SendToServer("exit");
            socketClient.close();
            isConnected = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Parses a payload of the form accounts^money, each section holding "*"-separated records of
     * comma fields, into the Accounts and MoneyDet tables, closing the socket both on success and
     * on any exception.
     */
    public class ShowMessage extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... strings) {

            String temp = "";
            try {
                temp = strings[0].toString();
                // Payloads without "^", or whose first section lacks "*" or ",", return early and
                // leave the stored rows and the socket untouched.
                if (!temp.contains("^"))
                    return null;
                String[] mainres = temp.split("\\^");

                if (!mainres[0].contains("*"))
                    return null;
                if (!mainres[0].contains(","))
                    return null;
                String Accs = mainres[0];
                String[] Accounts = Accs.split("\\*");

                // Old accounts are deleted first; one Accounts object is refilled from each
                // "id,text" record and inserted.
                ps.itqan.androidphpdisny.Classes.Accounts.DeleteAll();
                ps.itqan.androidphpdisny.Classes.Accounts Acc = new ps.itqan.androidphpdisny.Classes.Accounts();
                for (int ai = 0; ai < Accounts.length; ai++) {

                    Acc.AccountId = Accounts[ai].split(",")[0];
                    Acc.AccountString = Accounts[ai].split(",")[1];

                    Acc.Insert();

                }

                Accs = mainres[1];
                String[] Money = Accs.split("\\*");

                ps.itqan.androidphpdisny.Classes.MoneyDet.DeleteAll();
                ps.itqan.androidphpdisny.Classes.MoneyDet mzd = new ps.itqan.androidphpdisny.Classes.MoneyDet();

                for (int mi = 0; mi < Money.length; mi++) {
                    String ttempSt = Money[mi];
                    String ttemp[] = ttempSt.split(",");



                    // Each money record needs 9 fields in this order; a missing field or a
                    // non-numeric id throws into the catch below.
                    mzd.MoneyId = Long.parseLong(ttemp[0]);
                    mzd.DetId = Long.parseLong(ttemp[1]);
                    mzd.theAccountId = ttemp[2];
                    mzd.MoneyDetString = ttemp[3];
                    mzd.MoneyDetType = ttemp[4];

                    mzd.MoneyPos = Functions.DoubleTryParse(ttemp[5]);
                    // Rounds to two decimals: 3.14159 becomes Math.round(314.159) / 100.0 = 3.14.
                    mzd.MoneyPos = Math.round(mzd.MoneyPos * 100) / 100.0;
                    mzd.MoneyNeg = Functions.DoubleTryParse(ttemp[6]);
                    mzd.MoneyNeg = Math.round(mzd.MoneyNeg * 100) / 100.0;
                    mzd.Checks = Long.parseLong(ttemp[7]);
                    mzd.theInvoiceId = Long.parseLong(ttemp[8]);

                    mzd.Insert();


                }
                CloseSocket();

            } catch (Exception ee) {
                CloseSocket();

                return null;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void Results) {
        }



    }
}
