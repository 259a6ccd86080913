/*
 * Carries the identity, operation type and payload of one exchange with the server.
 */
package ps.itqan.androidphpdisny.systemFiles;

import ps.itqan.androidphpdisny.Global.Enums;

public class HttpHolder {
    public String CustomerId;
    public int UserId;
    public String DefProfile;
    public String MacAddress;
    public  String Data;
    public HttpOperationType HttpOperationType;
    public Enums.Version Version;

    /**
     * Joins the two ids with a bar: CustomerId "C7" and UserId 12 give "C7|12", and a null
     * CustomerId gives "null|12".
     */
    public String getUId() {
        return CustomerId + "|" + UserId;
    }

    @Override
    public String toString() {
        return "CustomerId:" + CustomerId +
                " UserId:" + UserId +
                " HttpOperationType:" + HttpOperationType +
                " Data:" + Data;
    }
}
