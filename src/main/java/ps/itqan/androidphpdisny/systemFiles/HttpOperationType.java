/*
 * Lists the operation codes 0 to 14 exchanged with the server. Each @SerializedName tells Gson to
 * write and read the constant as its number in string form, such as "5" for INSERT. getValue
 * returns the same number as an int, so each serialized name and constructor value must stay
 * equal.
 */
package ps.itqan.androidphpdisny.systemFiles;

import com.google.gson.annotations.SerializedName;

public enum HttpOperationType {
    @SerializedName("0")
    RESPONSE(0),

    @SerializedName("1")
    REG(1),

    @SerializedName("2")
    UNREG(2),

    @SerializedName("3")
    ERROR(3),

    @SerializedName("4")
    SELECT(4),

    @SerializedName("5")
    INSERT(5),

    @SerializedName("6")
    UPDATE(6),

    @SerializedName("7")
    DELETE(7),

    @SerializedName("8")
    AND_IMPORT(8),

    @SerializedName("9")
    AND_EXPORT(9),

    @SerializedName("10")
    AND_AUTO(10),

    @SerializedName("11")
    NOTActive(11),

    @SerializedName("12")
    REJECTED(12),

    @SerializedName("13")
    TRYLATER(13),

    @SerializedName("14")
    OFFLINE(14);

    private final int value;

    HttpOperationType(int index) {
        this.value = index;
    }

    public int getValue() {
        return this.value;
    }
}
