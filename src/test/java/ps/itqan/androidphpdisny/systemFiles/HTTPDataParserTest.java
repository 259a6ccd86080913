/*
 * Feeds HTTPDataParser a ClassesHolder of ready-made lists and checks what it writes to the local
 * database. Each test opens the database, fills only the lists it needs, runs StartParse with a
 * progress callback and reads the tables back through MySqlGlobal.getval. The three-argument form
 * of getval takes a whole where clause, such as 1=1 for any row. The tests cover names with
 * apostrophes, which lists replace their tables, and how a sell opening invoice is stored with its
 * lines and money entries.
 */
package ps.itqan.androidphpdisny.systemFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.InvoicesDet;
import ps.itqan.androidphpdisny.Classes.Resources;
import ps.itqan.androidphpdisny.Classes.Stores;

@RunWith(RobolectricTestRunner.class)
public class HTTPDataParserTest {

    /** A store name with an apostrophe is imported as it is. */
    @Test
    public void aStoreOrResourceNameWithAnApostropheIsImported() {
        Context ctx = RuntimeEnvironment.getApplication();
        new DBVariables(ctx).open();
        Stores van = new Stores();
        van.StoreId = 7;
        // The apostrophe must reach the table unchanged; the assertion below reads the name back
        // by store id.
        van.StoreString = "Sami's van";
        ClassesHolder h = new ClassesHolder();
        h.listStores = new ArrayList<>(Collections.singletonList(van));
        h.listResources = new ArrayList<>();
        // Both resources share id 8, so the second one overwrites the first, and the name lookup
        // must then find 8 under "Sami's bus".
        for (String name : new String[]{"Sami's car", "Sami's bus"}) {   // inserted, then updated
            Resources r = new Resources();
            r.ResourceId = 8;
            r.ResourceString = name;
            h.listResources.add(r);
        }

        assertTrue(new HTTPDataParser(ctx, h).StartParse(step -> { }));

        assertEquals("Sami's van", MySqlGlobal.getval("StoreString", "Stores", "StoreId", "7"));
        assertEquals("8", Resources.getResourceIdByAccString("Sami's bus"));
    }

    /** A list in the holder replaces its table, a null list leaves its table, ProfileId becomes DefProfile. */
    @Test
    public void presentListsReplaceTablesAndNullListsLeaveThem() {
        Context ctx = RuntimeEnvironment.getApplication();
        new DBVariables(ctx).open();
        // The count is taken before parsing; the holder has no account types list, so the same
        // count must remain afterwards.
        String accountTypes = MySqlGlobal.getval("count(*)", "AccountTypes", "1=1");
        Stores back = new Stores();
        back.StoreId = 5;
        back.StoreString = "Back room";
        ClassesHolder h = new ClassesHolder();
        h.listStores = new ArrayList<>(Collections.singletonList(back));
        h.ProfileId = "3";
        // Collects every value StartParse reports; with only stores and a profile given, the last
        // assertion expects a single 0.
        ArrayList<Integer> progress = new ArrayList<>();

        assertTrue(new HTTPDataParser(ctx, h).StartParse(progress::add));

        // Exactly one store remains after parsing, so the list replaced whatever the table held
        // before.
        assertEquals("1", MySqlGlobal.getval("count(*)", "Stores", "1=1"));
        assertEquals("Back room", MySqlGlobal.getval("StoreString", "Stores", "StoreId", "5"));
        assertEquals(accountTypes, MySqlGlobal.getval("count(*)", "AccountTypes", "1=1"));
        assertEquals("3", ctx.getSharedPreferences("Profiles", 0).getString("DefProfile", ""));
        assertEquals(Collections.singletonList(0), progress);
    }

    /** A sell opening invoice without a buy one keeps its lines and its opening entry. */
    @Test
    public void sellOpeningInvoiceAloneKeepsItsLinesAndEntry() {
        Context ctx = RuntimeEnvironment.getApplication();
        new DBVariables(ctx).open();
        Invoices open = new Invoices();
        open.InvoiceType = "Sell";
        InvoicesDet line = new InvoicesDet();
        // A quantity of -2 at price 5 should give the invoice a total of -2 × 5 = -10.
        line.Quantity = -2.0;
        line.Price = 5.0;
        ClassesHolder h = new ClassesHolder();
        h.cInvoice = new ClassesHolder.CInvoice();
        h.cInvoice.listinvoice = new ArrayList<>(Collections.singletonList(open));
        h.cInvoice.listinvoicesdets = new ArrayList<>(Collections.singletonList(line));

        assertTrue(new HTTPDataParser(ctx, h).StartParse(i -> { }));

        String id = MySqlGlobal.getval("InvoiceId", "Invoices", "InvoiceType", "Sell");
        // The test sets no invoice id on the line, so it must be stored with the id the invoice
        // received when it was inserted.
        assertEquals(id, MySqlGlobal.getval("theInvoiceId", "InvoicesDet", "1=1"));
        assertEquals("-10", MySqlGlobal.getval("totValue", "Invoices", "InvoiceId", id));
        // Two MoneyDet rows point at the invoice; these are the opening entry the parser writes
        // for it.
        assertEquals("2", MySqlGlobal.getval("count(*)", "MoneyDet", "theInvoiceId", id));
    }
}
