/*
 * Wraps one named SharedPreferences file with a single editor reused for every write. Each setter
 * commits at once, so the change is stored before the method returns. GetData returns null for a
 * missing key.
 */
package ps.itqan.androidphpdisny.Global;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref
{
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String PrefName;
    int Mode;

    public SharedPref(Context context, String PrefName, int Mode)
    {
        this.context = context;
        this.PrefName = PrefName;
        this.Mode = Mode;
        prefs = context.getSharedPreferences(PrefName, Mode);
        editor = prefs.edit();
    }

    public void SetData(String field, String data)
    {
        editor.putString(field, data);
        editor.commit();
    }

    public String GetData(String field)
    {
        return  prefs.getString(field, null);
    }

    public void Clear()
    {
        editor.clear();
        editor.commit();
    }

    public void remove(String field)
    {
        editor.remove(field);
        editor.commit();
    }
}
