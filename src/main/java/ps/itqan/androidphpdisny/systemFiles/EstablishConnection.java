/*
 * Runs SocketClass.ConnectToServer on an AsyncTask worker and yields its result, turning any
 * exception into false; ConnectSetup waits on it with get().
 */
package ps.itqan.androidphpdisny.systemFiles;

import android.os.AsyncTask;

public class EstablishConnection extends AsyncTask<Void, Void, Boolean> {
    private SocketClass socketClass;

    public EstablishConnection(SocketClass socket) {
        this.socketClass = socket;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {

            if (socketClass.ConnectToServer())
                return true;
            else
                return false;

        } catch (Exception e) {
            return false;
        }

    }

    @Override
    protected void onPostExecute(final Boolean success) {
    }
}
