/*
 * Global static state shared across the app: separator characters for joining values into strings,
 * a date-time pattern, two flags, a request map, two DirectSocket slots, and a table string with a
 * table map; nothing here initialises or guards them.
 */
package ps.itqan.androidphpdisny.Global;

import java.util.ArrayList;
import java.util.HashMap;

import ps.itqan.androidphpdisny.systemFiles.directconnection.DirectSocket;

public class AndVars
{
    /**
     * SEP is a char, while the other separators below are one-character Strings built by string
     * concatenation, so each joins or splits text as a single character.
     */
    public static char SEP = (char) 9608;
    public static String SEPD2 = (char) 9827 + "";
    public static String SEPR2 = (char) 9830 + "";
    public static String SEPT1 = (char) 9829 + "";
    public static String SEPAMB = (char) 9730 + "";
    public static String SEPRASKRIGHT = (char) 5528 + "";
    public static String DateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static boolean Disconnect, NewSync;
    public static HashMap<String, ArrayList<String>> Requests = new HashMap<>();
    public static DirectSocket DSocket, DSocketNew;
    public static String Tables = "";
    public static HashMap<String, String> TablesHash = new HashMap<>();
}
