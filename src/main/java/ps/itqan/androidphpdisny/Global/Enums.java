/*
 * Groups the enums used across the app as nested types. Most of them pair each constant with an
 * int from getValue, equal to its position in the declaration. The enums after SubItem carry no
 * value, so only name() and ordinal() identify their constants. Version also maps to JSON through
 * Gson annotations.
 */
package ps.itqan.androidphpdisny.Global;

import com.google.gson.annotations.SerializedName;

public class Enums
{
    /**
     * Gson reads and writes these constants as the JSON strings "0" and "1" rather than as their
     * names, while getValue returns the same number as an int.
     */
    public static enum Version {
        @SerializedName("0")
        Itqan(0),
        @SerializedName("1")
        Aman(1);

        private final int value;

        Version(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * getValue matches ordinal(): OneDim gives 1, ThreeDim gives 3; inserting a constant mid-list
     * would break that match only if its number were chosen out of sequence.
     */
    public static enum Dimentions {
        None(0),
        OneDim(1),
        TwoDim(2),
        ThreeDim(3);

        private final int value;

        Dimentions(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    public static enum Notes {
        None(0),
        Note1(1),
        Note2(2),
        Note3(3);

        private final int value;

        Notes(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    public static enum IDate {
        None(0),
        Date(1);

        private final int value;

        IDate(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    public static enum Serial {
        None(0),
        Serial(1);

        private final int value;

        Serial(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    public static enum Size {
        None(0),
        Size(1);

        private final int value;

        Size(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    public static enum Color {
        None(0),
        Color(1);

        private final int value;

        Color(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * The value equals the digit count in the name, so D3 returns 3 and None returns 0.
     */
    public static enum Digits {
        None(0),
        D1(1),
        D2(2),
        D3(3),
        D4(4),
        D5(5);

        private final int value;

        Digits(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    public static enum SubItem {
        None(0),
        Aluminium(1);

        private final int value;

        SubItem(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * With no stored number, any code that persists ordinal() depends on this order, so new
     * constants belong at the end.
     */
    public static enum MoneyType
    {
        Opening,
        MoneyIn,
        MoneyOut,
        MoneyChckI,
        MoneyChckB,
        Income,
        InWithMony,
        OutWthMony,
        Outcome,
        EradInc,
        MasrofOut,
        Invoice_S,
        Invoice_B, Invoice_M, Invoice_RS, Invoice_RB, ByHand
    }

    public static enum OrderType
    {
        Item_Quantity, Invoice_Item_Viewer, Order_Item_Viewer,
        SellInvoice, OrderSell, BuyInvoice, OrderBuy, InvoiceOneItem
    }

    public static enum FormType
    {
        _ADD, _EDIT
    }

    public static enum MoneyDetailType
    {
        Cash, Checks, DisCount, ChecksP
    }

    public static enum MoneyDetailString
    {
        /**
         * Constant identifiers are non-ASCII words; name() returns them exactly as written, with
         * underscores where the words have spaces, so renaming one changes every string built from
         * it.
         */
        نقدي,شيكات,خصم,شيكات_تم_استيرادها, شيكات_شخصية_منقولة, شيكات_واردة_منقولة
    }

    public static enum CheckDetailStatus
    {
        In , Out, InClosed, OutClosed
    }

}
