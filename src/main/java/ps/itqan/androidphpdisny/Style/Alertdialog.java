/*
 * Wraps AlertDialog.Builder so callers can build a dialog in steps. The constructor applies the
 * title, message and icon, skipping empty strings and icon 0. The button setters attach either an
 * empty handler or one that runs a Callable. Buttons must be set before show(), which builds and
 * displays the dialog from the builder.
 */
package ps.itqan.androidphpdisny.Style;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.Callable;

public class Alertdialog

{
    Context context;
    String Title="";
    String Message="";
    int Icon=0;
    AlertDialog.Builder  builder;
    public Alertdialog(Context context,String title,String message,int icon)
    {
        this.context=context;
        this.Title=title;
        this.Message=message;
        this.Icon=icon;
        builder = new AlertDialog.Builder(context);

        // Empty title or message and icon 0 mean leave that part unset; title and message must not
        // be null, because equals is called on them.
        if(!message.equals("")) builder.setMessage(message);
        if(!title.equals("")) builder.setTitle(title);
        if(icon!=0)  builder.setIcon(icon);
    }

    /**
     * The empty handler still closes the dialog, because AlertDialog buttons dismiss on click.
     */
    public void setPositiveButton(String text)
    {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }
    public void setNegativeButton(String text)
    {
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }
    /**
     * Runs func when the button is clicked; an exception from it is only printed, and the dialog
     * still closes.
     */
    public void setPositiveButtonFunction(String text, final Callable<Void> func)
    {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    func.call();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    public void setNegativeButtonFunction(String text, final Callable<Void> func)
    {
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    func.call();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Each call builds and shows a new dialog from the same builder settings.
     */
    public void show()
    {
        builder.show();
    }
}
