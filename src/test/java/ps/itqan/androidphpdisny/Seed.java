package ps.itqan.androidphpdisny;

import android.database.Cursor;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;

/** Test data written through the app's own Insert methods (after AppFlow.home() opened the database). */
public final class Seed {
    private Seed() {
    }

    public static Accounts account(String id, String name) {
        Accounts a = new Accounts();
        a.AccountId = id;
        a.AccountString = name;
        a.Insert();
        return a;
    }

    /** An item; a price above 0 goes into price list 1 as its sell price. */
    public static Items item(String id, String name, String type, double price) {
        Items i = new Items();
        i.ItemId = id;
        i.ItemString = name;
        i.ItemType = type;
        i.Insert();
        if (price > 0) {
            ItemsPrices p = new ItemsPrices();
            p.PriceListId = 1;
            p.ItemId = id;
            p.SellPrice = price;
            p.Insert();
        }
        return i;
    }

    /** An order of one line. */
    public static Orders order(String type, String account, String item, double qty, int store) {
        Orders o = new Orders();
        o.theAccountId = account;
        o.OrderType = type;
        o.Insert();
        OrdersDet d = new OrdersDet();
        d.theOrderId = o.OrderId;
        d.DetId = 1;
        d.theItemId = item;
        d.Quantity = qty;
        d.StoreId = store;
        d.InsertWithDetId();
        return o;
    }

    /** The first column of the first row of a query, as a number. */
    public static double sql(String query) {
        Cursor c = DBVariables.database.rawQuery(query, null);
        c.moveToNext();
        double v = c.getDouble(0);
        c.close();
        return v;
    }
}
