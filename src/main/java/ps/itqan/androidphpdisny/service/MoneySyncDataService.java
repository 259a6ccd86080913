package ps.itqan.androidphpdisny.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Orders;

/**
 * Runs a repeating sync of all orders while the service is alive and shows the result as a toast.
 */
public class MoneySyncDataService extends Service {

    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    public static final int notify = 12000;  //interval between two runs of the task, in milliseconds
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate(){
        if (mTimer != null) // Cancel if already existed
            mTimer.cancel();
        else {
            mTimer = new Timer();   //recreate new
        }
        DBVariables dbVariables = new DBVariables(MoneySyncDataService.this);
        dbVariables.open();
        // Delay 0 runs the first sync at once, then every notify ms (12000 = 12 s). At a fixed
        // rate, runs that were late are run back to back to catch up.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, notify);//Schedule task

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();  //For Cancel Timer
        // Closes the static database that onCreate opened through DBVariables.
        DBVariables.database.close();
        Toast.makeText(this, "Service is Destroyed", Toast.LENGTH_SHORT).show();
    }

    //class TimeDisplay for handling task
    class TimeDisplay extends TimerTask {
        boolean firsttime = true;

        @Override
        public void run() {
            // Timer runs this on its own background thread. Posting to mHandler, which is created
            // with the service, moves the sync and the Toast onto the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String MessageShow;
                    // Any exception from the sync is shown as a toast, and the task keeps running
                    // on the next tick.
                    try {
                        String status = Orders.Order_OrderAllSync('I');
                    MessageShow = "JOHN ROE HACKING"+status;
                    Toast.makeText(MoneySyncDataService.this, MessageShow, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e){
                        Toast.makeText(MoneySyncDataService.this, "Sync failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
}
