/*
 * Imports a server data dump into local tables. ValidateData sorts the raw reply into a State
 * label. StartParse strips a terminator, base64-decodes and unzips the body, splits it into
 * sections and passes each section, in a fixed order, to a Parse method that clears and refills
 * one table. The digits after "All" in ConnectSetup.Type decide which optional groups of sections
 * are present, and a running index keeps the later section positions aligned. Each Parse method
 * returns "" on success or an error text that StartParse copies into State before stopping. The
 * methods share the fields start and total for progress arithmetic, and ParseInvoices fills
 * listinv and the opening invoice ids that ParseInvoicesDet reads afterwards.
 */
package ps.itqan.androidphpdisny.systemFiles;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import ps.itqan.androidphpdisny.Classes.AccountTypes;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.AndroidMoney;
import ps.itqan.androidphpdisny.Classes.AppData;
import ps.itqan.androidphpdisny.Classes.Category_Account;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Currency;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Discounts;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.InvoicesDet;
import ps.itqan.androidphpdisny.Classes.ItemSerial;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsCollecting;
import ps.itqan.androidphpdisny.Classes.ItemsLastPrices;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.ItemsTypes;
import ps.itqan.androidphpdisny.Classes.ItemsTypes24;
import ps.itqan.androidphpdisny.Classes.Lessons;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.NotesTypes;
import ps.itqan.androidphpdisny.Classes.Offers;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Classes.OtherClasses.MyBase64;
import ps.itqan.androidphpdisny.Classes.PriceLists;
import ps.itqan.androidphpdisny.Classes.Privileges;
import ps.itqan.androidphpdisny.Classes.PrivilegesCategories;
import ps.itqan.androidphpdisny.Classes.Resources;
import ps.itqan.androidphpdisny.Classes.Stores;
import ps.itqan.androidphpdisny.Classes.StyleClass;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.TransferItems;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.TakeCheckPhoto;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Progressdialog;

/**
 * Instance fields carry state from one Parse call to the next during a single StartParse run, so
 * calls on one instance depend on each other's side effects.
 */
public class DataParser {
    /**
     * Result label. ValidateData sets it for control replies and errors, and StartParse sets it to
     * the error text returned by the first failing section.
     */
    public String State ="";
    /**
     * Holds the raw reply until StartParse replaces it with the decoded and unzipped payload.
     */
    public String DumpVal;
    /**
     * Row count of the section being parsed, used as the divisor in start + (i + 1) * plus /
     * total.
     */
    private int total = 0;
    /**
     * Progress bar value captured before each section, so each section adds up to its share plus
     * on top of what earlier sections reached.
     */
    private int start = 0;
    /**
     * Maps an invoice key from the dump to the local InvoiceId. Real invoices use their dump id as
     * the key, and opening invoices use type plus id, such as "Buy1". ParseInvoices fills it and
     * ParseInvoicesDet reads it.
     */
    LinkedHashMap<String, Long> listinv=new LinkedHashMap<>();
    /**
     * Local ids given to the first opening buy and sell invoices (1 and 2); 0 means no such
     * invoice has been seen.
     */
    long InvBuyId=0,InvSellId=0;
    /**
     * Invoice dates of the opening buy and sell invoices, reused as the dates of the money entries
     * generated for them.
     */
    Date InvBuyDate,InvSellDate;

    /**
     * Stores the raw reply only. StartParse relies on the three-character "End" suffix that
     * ValidateData checks for.
     */
    public DataParser(String DumpVal_) {
        DumpVal = DumpVal_;
    }

    /**
     * Checks run in order and the first match wins, so "DoneRecieveEnd" yields DoneRecieve rather
     * than a parse. Returns false only when the reply ends in "End", is longer than "End" and
     * matches no control word; that is the case StartParse handles. Example: "xyzEnd" returns
     * false, while "xyz" sets State to Error and returns true.
     */
    public boolean ValidateData() {
        if (DumpVal.equals("Reject")) {
            State=DumpVal;
            return true;
        } else if (DumpVal.equals("Connected")) {
            // A Connected reply carries no data, so DumpVal is blanked and later code sees an
            // empty dump.
            DumpVal = "";
            State="Connected";
            return true;
        } else if (DumpVal.equals("")) {
            State="Empty";
            return true;
        } else if (DumpVal.startsWith("DoneRecieve")) {
            State="DoneRecieve";
            return true;
        } else if (DumpVal.endsWith("ReRequest")) {
            State="ReRequest";
            return true;
        } else if (!DumpVal.endsWith("End") || DumpVal.equals("End"))
        {State="Error";
            return true;
        }
        return false;
    }

    /**
     * Deletes depth first: files and subdirectories go before the directory itself, because
     * File.delete fails on a non-empty directory. The result is that of the final delete only; a
     * missing directory skips the loop and returns whatever delete reports for it.
     */
    public static boolean deleteDirectory(File directoryToBeDeleted) {
        if (directoryToBeDeleted.exists()) {
            File[] allContents = directoryToBeDeleted.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; the
            // method then reports true without deleting anything.
            if (allContents == null)
                return true;
            for (int j = 0; j < allContents.length; j++) {
                // Failures on individual children are not checked, so a leftover child makes the
                // final delete of this directory return false.
                if (allContents[j].isDirectory())
                    deleteDirectory(allContents[j]);
                else
                    allContents[j].delete();
            }
        }
        return (directoryToBeDeleted.delete());
    }

    /**
     * Returns true only when a section reports an error, with State set to that error. Success and
     * every type not starting with "All" return false. Sections are read from Starts by position,
     * so the order of the Parse calls must match the order of sections in the dump.
     */
    public boolean StartParse(Context context) {
        // Strip the 3-character terminator, then decode and unzip the payload
        DumpVal = DumpVal.substring(0, DumpVal.length() - 3);
        DumpVal = MyBase64.decode1(DumpVal);
        DumpVal = Functions.Unzip(DumpVal);
        // Type may carry extra parts after the SEP character. Only the first part is kept, and it
        // is written back to the shared ConnectSetup.Type.
        String []Types=ConnectSetup.Type.split(AndVars.SEP+"");
        ConnectSetup.Type=Types[0];
        if (ConnectSetup.Type.startsWith("All")) {
            AndroidMoney.StartLogData();
            // A full import first removes these document folders under the app's external
            // Documents directory. The try block is per folder, so an error on one folder,
            // including a null from getExternalFilesDir, does not stop the others.
            for (String Fol : new String[]{"Invoices", "Invoices_1", "Money", "Money_1"}) {
                try {
                    String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + Fol;
                    File directory = new File(path);
                    if (directory.exists()) {
                        if(directory.isDirectory()) {
                            deleteDirectory(directory);
                        }
                    }
                }catch (Exception ex){}
            }
            String[] Starts;
            // Without any SEPT1 separator the whole payload becomes section 0.
            if (!DumpVal.contains(AndVars.SEPT1)) {
                Starts =new String[]{DumpVal};
            } else {
                Starts =DumpVal.split(AndVars.SEPT1);
            }
            // The digits after "All" select the groups: "All0123" gives "0123". Digit 0 or 5 means
            // accounts and money, 1 items and invoices, 2 prices, and 3 images.
            String ImportType=ConnectSetup.Type.substring(3);
            // Each selected digit gets an equal share of the 100-step bar, using integer division.
            // With "0123" each group gets 25, and each of the seven-way money sections then gets
            // 25 / 7 = 3.
            int plus=100/(ImportType.length());
            // Index of the last consumed section; the next section is at i + 1
            int i=-1;
            TransferItems.StartLogData();
            // Accounts, Money and MoneyDet occupy fixed positions 0 to 2. A checks section follows
            // only for digit 5, and then Currency and NoteTypes.
            if(ImportType.contains("0") || ImportType.contains("5")) {
                String Acc = Starts[0];
                String ReturnedString = ParseAccounts(Acc, plus / 7);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                // Taking the bar's current value here lets the next section continue from where
                // Accounts left it.
                start = Progressdialog.pd1.getProgress();

                ReturnedString = ParseMoney(Starts[1], plus / 7);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();

                ReturnedString = ParseMoneyDet(Starts[2], plus / 7);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                // Marks MoneyDet (index 2) as the last consumed section, so the optional checks
                // section is at index 3.
                i = 2;
                if (ImportType.contains("5")) {
                    start = Progressdialog.pd1.getProgress();
                    ReturnedString = ParseChecksDet(Starts[3], plus / 7);
                    if (!ReturnedString.equals("")) {
                        State = ReturnedString;
                        return true;
                    }
                    i = 3;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParseCurrency(Starts[i + 1], plus / 7);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                ReturnedString = ParseNoteTypes(Starts[i + 2]);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                // Currency and NoteTypes have both been consumed, so i skips past them.
                i = i + 2;
                // Only entries directly inside the check-photo directory are deleted. A
                // subdirectory that is not empty stays, because File.delete does not recurse.
                File dir = new File(TakeCheckPhoto.GetPath(context));
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int j = 0; j < children.length; j++) {
                        new File(dir, children[j]).delete();
                    }
                }
            }
            // This group has seven consecutive sections: items, invoices, invoice details,
            // serials, item types, unit equivalents and item collecting.
            if(ImportType.contains("1")) {
                start = Progressdialog.pd1.getProgress();
                // Items get the whole group share when the serials section (i + 4, read ahead
                // here) is blank, and half of it otherwise. With plus 25, that is (4 * 25) / 4 =
                // 25 or (2 * 25) / 4 = 12.
                String ReturnedString = ParseItems(Starts[i + 1], ((Starts[i + 4].trim().equals("") ? 4 : 2) * plus) / 4);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                Orders.StartLogData();
                OrdersDet.StartLogData();
                start = Progressdialog.pd1.getProgress();
                // Invoices must come before their details: ParseInvoices fills listinv and the
                // opening ids that ParseInvoicesDet translates with.
                ReturnedString = ParseInvoices(Starts[i + 2], plus / 4);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParseInvoicesDet(Starts[i + 3], plus / 4);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParseItemSerials(Starts[i + 4], plus / 4);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParseItemsTypes(Starts[i + 5]);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParseItemUnitEquivalent(Starts[i + 6]);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParseItemsCollecting(Starts[i + 7]);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                i = i + 7;
            }
            // The three price sections each take a third of the group share.
            if(ImportType.contains("2")) {
                start = Progressdialog.pd1.getProgress();
                String ReturnedString;
                ReturnedString = ParseItemsPrices(Starts[i + 1], plus / 3);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParseItemsLastPrices(Starts[i + 2], plus / 3);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                start = Progressdialog.pd1.getProgress();
                ReturnedString = ParsePriceLists(Starts[i + 3], plus / 3);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                i = i + 3;
            }
            // The image section takes the whole group share.
            if(ImportType.contains("3")) {
                start = Progressdialog.pd1.getProgress();
                String ReturnedString = ParseItemsImages(context, Starts[i + 1], plus);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
                i = i + 1;
            }

            // These sections follow the optional groups in every full import, at offsets from i:
            // users, system options, resources, stores, account types, discounts, privilege
            // categories, privileges, category accounts, offers, ItemsTypes24, an optional header
            // image and the default profile.
            String ReturnedString = ParseUsers(Starts[i + 1]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            ReturnedString = ParseSystemOptions(Starts[i + 2]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            // The current user is reloaded from the "Login-User" option, so SystemOptions has to
            // be stored first; this is skipped when no users exist.
            if (Users.getAllUsersString().size() > 0) {
                UserParameter.CurrentUser.retreiveUser(SystemOptions.retreiveSystemOptions("Login-User"));
            }
            // The style text comes from a stored system option, not from a section, so it depends
            // on ParseSystemOptions having just run.
            ReturnedString = ParseAndroidStyle(SystemOptions.retreiveSystemOptions("Android-Style"), plus);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
                ReturnedString = ParseResources(Starts[i + 3]);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
            ReturnedString = ParseStores(Starts[i + 4]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            ReturnedString = ParseAccountTypes(Starts[i + 5]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
                ReturnedString = ParseDiscounts(Starts[i + 6]);
                if (!ReturnedString.equals("")) {
                    State = ReturnedString;
                    return true;
                }
            ReturnedString =  ParsePrivilegesCategories(Starts[i + 7]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            ReturnedString = ParsePrivileges(Starts[i + 8]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            ReturnedString = ParseCategoryAccount(Starts[i + 9]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            ReturnedString = ParseOffers(Starts[i + 10]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            ReturnedString = ParseItemsTypes24(Starts[i + 11]);
            if (!ReturnedString.equals("")) {
                State = ReturnedString;
                return true;
            }
            // The header image is present only when a section exists at i + 12. In that case i is
            // advanced, so the profile is read from the position after it; when it is absent, the
            // same length test later yields an empty profile.
            if(Starts.length>i + 12)
            {
                ParseImageHeader(context, Starts[i + 12]);
                i++;
            }
            else
            {
                // An empty header still clears the Header picture folder inside ParseImageHeader.
                ParseImageHeader(context, "");
            }
            // The default profile is written even when absent, replacing any stored value with an
            // empty string.
            SharedPref sf = new SharedPref(SocketClass.Ctx2, "Profiles", 0);
            sf.SetData("DefProfile", Starts.length > i + 12 ? Starts[i + 12] : "");

        }
        // False signals that no section failed.
        return false;
    }

    /**
     * Blank input leaves the table as it is. Text without SEPD2 is an error. Otherwise the table
     * is cleared and refilled from rows of at least four fields.
     */
    private String ParseItemsCollecting(String CollectingData) {
        if (CollectingData.trim().equals("")) {
            return "";
        }
        if (!CollectingData.contains(AndVars.SEPD2)) {
            return "Error";
        }
        ItemsCollecting.DeleteAll();
        ItemsCollecting ic=new ItemsCollecting();
        // A lone row has no row separator, so exactly five fields mark the single-row form.
        // Example: five SEPD2-separated values form one row, and the fifth field is not read.
        if (CollectingData.split(AndVars.SEPD2).length==5) {
            String[] Vals = CollectingData.split(AndVars.SEPD2);
            ic.theItemId=Vals[0];
            ic.Quantity=Functions.DoubleTryParse(Vals[1]);
            ic.Price=Functions.DoubleTryParse(Vals[2]);
            ic.RefItemId=Vals[3];
            ic.Insert();
        } else {

            String[] Rows = CollectingData.split(AndVars.SEPR2 + "");
            total = Rows.length;
            // One ItemsCollecting object is reused for every row, with its fields overwritten each
            // time.
            for (int i = 0; i < Rows.length; i++) {
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                ic.theItemId=Vals[0];
                ic.Quantity=Functions.DoubleTryParse(Vals[1]);
                ic.Price=Functions.DoubleTryParse(Vals[2]);
                ic.RefItemId=Vals[3];
                // When Insert reports false, the same values are written with Update instead, so a
                // repeated row refreshes rather than fails.
                if(!ic.Insert())
                    ic.Update();
            }
        }
        return "";
    }

    /**
     * Same scheme as ParseItemsCollecting. The single-row form is detected by exactly eight
     * fields, of which the first six are read, and isActive takes the first character of field 5.
     */
    private String ParseNoteTypes(String NoteTypes) {
        if (NoteTypes.trim().equals("")) {
            return "";
        }
        if (!NoteTypes.contains(AndVars.SEPD2)) {
            return "Error";
        }
        NotesTypes.DeleteAll();
        NotesTypes nt=new NotesTypes();
        if (NoteTypes.split(AndVars.SEPD2).length==8) {
            String[] Vals = NoteTypes.split(AndVars.SEPD2);
            nt.NotesTypesID= Functions.IntegerTryParse(Vals[0]);
            nt.NotesTypesString=Vals[1];
            nt.NotesColor = Vals[2];
            nt.NotesTypesDesc=Vals[3];
            nt.UserId= Functions.IntegerTryParse(Vals[4]);
            nt.isActive=Vals[5].charAt(0);
            nt.InsertWithId();
        } else {

            String[] Rows = NoteTypes.split(AndVars.SEPR2 + "");
            total = Rows.length;
            for (int i = 0; i < Rows.length; i++) {
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                nt.NotesTypesID= Functions.IntegerTryParse(Vals[0]);
                nt.NotesTypesString=Vals[1];
                nt.NotesColor = Vals[2];
                nt.NotesTypesDesc=Vals[3];
                nt.UserId= Functions.IntegerTryParse(Vals[4]);
                nt.isActive=Vals[5].charAt(0);
                if(!nt.InsertWithId())
                    nt.Update();
               }
        }
        return "";
    }

    /**
     * Parses a JSON array with Jackson into Discounts objects after clearing the table. Any
     * exception, including malformed or blank JSON, is swallowed and "" is returned, so the table
     * can end up empty or partly filled without StartParse stopping.
     */
    private String ParseDiscounts(String DiscountsData) {
        try {

            Discounts.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<Discounts> L = mapper.readValue(DiscountsData,
                    new TypeReference<List<Discounts>>() {
                    });
            for (Discounts t : L) {
                // Insert with the given id, falling back to Update when that insert reports false.
                if(!t.InsertWithId())
                    t.Update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Tag1 to Tag4 and isActive keep only the first character of their fields. Eight fields in the
     * whole text identify the single-row form.
     */
    private String ParseItemsTypes(String TypesData) {
        if (TypesData.trim().equals("")) {
            return "";
        }
        if (!TypesData.contains(AndVars.SEPD2)) {
            return "Error";
        }
        ItemsTypes.DeleteAll();
        ItemsTypes it=new ItemsTypes();
        if (TypesData.split(AndVars.SEPD2).length==8) {
            String[] Vals = TypesData.split(AndVars.SEPD2);
            it.ItemTypeId=Vals[0];
            it.ItemTypeString=Vals[1];
            it.Tag1=Vals[2].charAt(0);
            it.Tag2=Vals[3].charAt(0);
            it.Tag3=Vals[4].charAt(0);
            it.Tag4=Vals[5].charAt(0);
            it.OrderNum= Functions.IntegerTryParse(Vals[6]);
            it.isActive=Vals[7].charAt(0);
            it.InsertWithId();
        } else {

            String[] Rows = TypesData.split(AndVars.SEPR2 + "");
            total = Rows.length;
            for (int i = 0; i < Rows.length; i++) {
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                it.ItemTypeId=Vals[0];
                it.ItemTypeString=Vals[1];
                it.Tag1=Vals[2].charAt(0);
                it.Tag2=Vals[3].charAt(0);
                it.Tag3=Vals[4].charAt(0);
                it.Tag4=Vals[5].charAt(0);
                it.OrderNum= Functions.IntegerTryParse(Vals[6]);
                it.isActive=Vals[7].charAt(0);
                if(!it.InsertWithId())
                    it.Update();
            }
        }
        return "";
    }

    /**
     * Five fields in the whole text mark a single row. The id goes through Long.parseLong outside
     * any try block, so a non-numeric id throws out of this method and out of StartParse.
     */
    private String ParseItemUnitEquivalent(String EquivalentData) {
        if (EquivalentData.trim().equals("")) {
            return "";
        }
        if (!EquivalentData.contains(AndVars.SEPD2)) {
            return "Error";
        }
        ItemUnitEquivalent.DeleteAll();
        ItemUnitEquivalent nt=new ItemUnitEquivalent();
        if (EquivalentData.split(AndVars.SEPD2).length==5) {
            String[] Vals = EquivalentData.split(AndVars.SEPD2);
            nt.Id = Long.parseLong(Vals[0]);
            nt.ItemUnit=Vals[1];
            nt.Quantity= Functions.DoubleTryParse(Vals[2]);
            nt.Barcode=Vals[3];
            nt.theItemId=Vals[4];
            nt.InsertWithId();
        } else {

            String[] Rows = EquivalentData.split(AndVars.SEPR2 + "");
            total = Rows.length;
            for (int i = 0; i < Rows.length; i++) {
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                nt.Id = Long.parseLong(Vals[0]);
                nt.ItemUnit=Vals[1];
                nt.Quantity= Functions.DoubleTryParse(Vals[2]);
                nt.Barcode=Vals[3];
                nt.theItemId=Vals[4];
                if(!nt.InsertWithId())
                    nt.Update();
            }
        }
        return "";
    }

    /**
     * Same JSON pattern as ParseDiscounts: clear, deserialize, upsert each entry, and ignore every
     * exception.
     */
    private String ParseAccountTypes(String AccountTypesData) {

        try {

            AccountTypes.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<AccountTypes> L = mapper.readValue(AccountTypesData,
                    new TypeReference<List<AccountTypes>>() {
                    });
            for (AccountTypes t : L) {
                if(!t.InsertWithId())
                    t.Update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Unlike the other JSON sections, entries are added with Insert only, and a failed insert is
     * not retried as an update.
     */
    private String ParsePrivileges(String PrivilegesData) {
        try {

            Privileges.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<Privileges> L = mapper.readValue(PrivilegesData,
                    new TypeReference<List<Privileges>>() {
                    });
            for (Privileges t : L) {
                t.Insert();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Clears the table and upserts each JSON entry; errors are ignored.
     */
    private String ParsePrivilegesCategories(String CategoriesData) {
        try {

            PrivilegesCategories.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<PrivilegesCategories> L = mapper.readValue(CategoriesData,
                    new TypeReference<List<PrivilegesCategories>>() {
                    });
            for (PrivilegesCategories t : L) {
                if(!t.InsertWithId())
                    t.Update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Clears the table and upserts each JSON entry; errors are ignored.
     */
    private String ParseOffers(String OffersData) {
        try {

            Offers.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<Offers> L = mapper.readValue(OffersData,
                    new TypeReference<List<Offers>>() {
                    });
            for (Offers t : L) {
                if(!t.InsertWithId())
                    t.Update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Clears the table and inserts each JSON entry with Insert only; errors are ignored.
     */
    private String ParseItemsTypes24(String Types24Data) {
        try {

            ItemsTypes24.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<ItemsTypes24> L = mapper.readValue(Types24Data,
                    new TypeReference<List<ItemsTypes24>>() {
                    });
            for (ItemsTypes24 t : L) {
                t.Insert();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Clears the table and upserts each JSON entry; errors are ignored.
     */
    private String ParseCategoryAccount(String CategoryAccount) {
        try {

            Category_Account.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<Category_Account> L = mapper.readValue(CategoryAccount,
                    new TypeReference<List<Category_Account>>() {
                    });
            for (Category_Account t : L) {
                if (!t.InsertWithId())
                    t.Update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Clears the table and upserts each JSON entry; errors are ignored.
     */
    private String ParseStores(String StoresData) {
        try {

            Stores.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<Stores> L = mapper.readValue(StoresData,
                    new TypeReference<List<Stores>>() {
                    });
            for (Stores t : L) {
                if(!t.InsertWithId())
                 t.Update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Resources are upserted without clearing their table first, after Lessons.StartLogData runs;
     * errors are ignored.
     */
    private String ParseResources(String Resources) {
        try {
            Lessons.StartLogData();
            ObjectMapper mapper = new ObjectMapper();
            List<Resources> L = mapper.readValue(Resources,
                    new TypeReference<List<Resources>>() {
                    });
            for (Resources t : L) {
                if(!t.InsertWithId())
                    t.Update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Works on the SystemOptions table directly with SQL. It clears all rows, then inserts each
     * row's first three fields as bound parameters. INSERT OR IGNORE drops a row that SQLite
     * rejects for a constraint, and a row with fewer than three fields throws inside the try and
     * is skipped.
     */
    private String ParseSystemOptions(String SystemOptions) {
        if (SystemOptions.trim().equals("")) {
            return "";
        }
        if (!SystemOptions.contains(AndVars.SEPD2)) {
            return "Error";
        }
        String[] Rows = SystemOptions.split(AndVars.SEPR2 + "");

            try {
                // A failing delete is ignored and the inserts still run.
                DBVariables.database.execSQL("DELETE FROM  " + "SystemOptions" + "; ");
            } catch (Exception ignored) {
            }

        for (int i = 0; i < Rows.length; i++) {
            String[] Vals = Rows[i].split(AndVars.SEPD2);
            try {
                String sql = "INSERT OR IGNORE INTO SystemOptions" + " " + "VALUES" +
                        "(?, ?, ?);";
                DBVariables.database.execSQL(sql, new Object[]{Vals[0], Vals[1], Vals[2]});
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Users are upserted by user id without clearing the table, so local users absent from the
     * dump remain. JSON errors are ignored.
     */
    private String ParseUsers(String Users) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            List<Users> L = mapper.readValue(Users,
                    new TypeReference<List<Users>>() {
                    });
            for (Users t : L) {
                if(!t.InsertWithUserId())
                    t.update();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The table is cleared before the blank check, so a blank section leaves no currencies. Rows
     * are split on SEP and fields on SEPR2. A non-numeric id stops the section with "Currency:"
     * followed by the exception message.
     */
    private String ParseCurrency(String CurrencyData, int plus) {
        Currency.DeleteAll();
        if (CurrencyData.trim().equals("")) {
            return "";
        }
        // The section is accepted when either separator appears.
        if (!CurrencyData.contains(AndVars.SEP + "")&&  !CurrencyData.contains(AndVars.SEPR2 + "")) {
            return "Error";
        }
        String[] Rows = CurrencyData.split(AndVars.SEP + "");
        total = Rows.length;
        Currency nt = new Currency();
        for (int i = 0; i < Rows.length; i++) {
            // Blank rows are skipped but still count in total, so the bar can end short of start +
            // plus.
            if (!Rows[i].trim().equals("")) {
                String[] Vals = Rows[i].split(AndVars.SEPR2);
                try {
                    nt.CurrID = Long.parseLong(Vals[0]);
                    nt.CurrString = Vals[1];
                    nt.CurrVal = Functions.DoubleTryParse(Vals[2]);
                    nt.insertWithid();
                } catch (Exception ex) {
                    return "Currency:" + ex.getMessage();
                }
                // Example: start 10, plus 3, total 4, row i = 1 gives 10 + (2 * 3) / 4 = 11.
                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            }
        }
        return "";
    }

    /**
     * Rebuilds the "admin" style entries. Each non-blank SEP-separated row "FORM|text" becomes one
     * StyleClass, placed on a grid from its row index, with a random color and an icon chosen from
     * FORM. One StyleClass object is reused for every row.
     */
    private String ParseAndroidStyle(String AndroidStyle, int plus) {
        if (AndroidStyle.trim().equals("")) {
            return "";
        }
        // Valid input needs SEPR2 or a pipe somewhere.
        if (!AndroidStyle.contains(AndVars.SEPR2 + "")&&  !AndroidStyle.contains("|")) {
            return "Error";
        }
        String[] Rows = AndroidStyle.split(AndVars.SEP + "");
        total = Rows.length;
        StyleClass sc = new StyleClass();
        StyleClass.DeleteAll();
        for (int i = 0; i < Rows.length; i++) {
            if(!Rows[i].trim().equals(""))
            {
                // The pipe is escaped because String.split takes a regular expression, in which a
                // bare pipe means alternation.
                String[] Vals = Rows[i].split("\\|");
                if(Vals.length>=2) {
                    sc.StyleId="admin";
                    sc.FORM=Vals[0];
                    sc.StyleString=Vals[1];

                        // Two columns by row index: i = 0 gives (1,1), i = 1 gives (1,2), i = 2
                        // gives (2,1). Blank or skipped rows still use up a slot.
                        sc.x=(i/2)+1;
                        sc.y=(i%2)+1;
                    sc.Page=0;
                    sc.Size="s";

                    Random rnd = new Random();
                    // An opaque random color. Masking off the alpha byte leaves six hex digits, so
                    // 0xFF12AB34 becomes "#12AB34".
                    int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                     sc.Color = String.format("#%06X", (0xFFFFFF & color));
                    // The default icon is replaced by the first matching test below; the tests are
                    // checked in this order, so a FORM matching several of them takes the
                    // earliest.
                    sc.StyleIcon=R.drawable.money;

                    if(sc.FORM.contains("ByHand")) sc.StyleIcon=R.drawable.mony;
                    else if(sc.FORM.contains("Import")||sc.FORM.contains("Setting")) sc.StyleIcon=R.drawable.tools;
                    else if(sc.FORM.contains("SellInvoice")||sc.FORM.contains("SellOrder")||sc.FORM.contains("InOut_Dof3a_In")||sc.FORM.contains("InOut_Dof3a_Out")) sc.StyleIcon=R.drawable.addmoney;
                    else if(sc.FORM.contains("AccountMoney")) sc.StyleIcon=R.drawable.about;
                    else if(sc.FORM.contains("Dialler")) sc.StyleIcon=R.drawable.docs;
                    else if(sc.FORM.contains("ContactList")) sc.StyleIcon=R.drawable.file;
                    else if(sc.FORM.contains("ReportActivity")) sc.StyleIcon=R.drawable.paber;

                    // Rows with a blank text are not stored, but they still advanced the grid
                    // index.
                    if(!sc.StyleString.trim().equals(""))
                        sc.Insert();
                    Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
                }
            }
        }
        return "";
    }

    /**
     * Clears the invoices table, listinv and the opening ids, then inserts each row (14 fields).
     * Rows with id 0 become opening invoices: the first Buy gets local id 1 and the first Sell
     * gets id 2. Every other row gets an AppData "Invoice" record linking its dump id (data1) to
     * the id it holds after Insert.
     */
    private String ParseInvoices(String InvoicesData, int plus) {
        AppData.StartLogData();
        // Reset so that a second run does not reuse the opening ids of an earlier one.
        InvBuyId=0;InvSellId=0;
        listinv.clear();
        Invoices.DeleteAll();
        if (InvoicesData.trim().equals("")) {
            return "";
        }
        if (!InvoicesData.contains(AndVars.SEPR2 + "")&&  !InvoicesData.contains(AndVars.SEPD2 + "")) {
            return "Error";
        }
        String[] Rows = InvoicesData.split(AndVars.SEPR2 + "");
        total = Rows.length;
        for (int i = 0; i < Rows.length; i++) {
            if(!Rows[i].trim().equals("")) {
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                        Invoices nt = new Invoices();
                        nt.InvoiceId = Long.parseLong(Vals[0]);
                        nt.theAccountId = Vals[1];
                        nt.InvoiceNote = Vals[2];
                        try {
                            // Both dates are parsed with AndVars.DateTimeFormat in the US locale.
                            // A parse error is rethrown unchecked and is not caught here or in
                            // StartParse.
                            nt.InvoiceDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(Vals[3]).getTime());
                            nt.GetDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(Vals[4]).getTime());
                        } catch (ParseException ex) {
                            throw new RuntimeException(ex);
                        }
                        nt.InvoiceType = Vals[5];
                        nt.ManualId = Vals[6];
                        nt.MaintenanceId = Functions.IntegerTryParse(Vals[7]);
                        nt.ResourceId = Functions.IntegerTryParse(Vals[8]);
                        nt.totValue = Functions.DoubleTryParse(Vals[9]);
                        nt.TaxId = Functions.IntegerTryParse(Vals[10]);
                        nt.DiscountId = Functions.IntegerTryParse(Vals[11]);
                        nt.DiscountValue = Vals[12];
                        nt.theProjectId = Functions.IntegerTryParse(Vals[13]);
              AppData ad=null;
                // Id 0 marks the opening buy/sell invoices, which get fixed ids 1 and 2
                if (nt.InvoiceId == 0) {
                    if (nt.InvoiceType.equals("Buy") && InvBuyId == 0) {
                        nt.InvoiceId = 1;
                        InvBuyId = nt.InvoiceId;
                        InvBuyDate = nt.InvoiceDate;
                    } else if (nt.InvoiceType.equals("Sell") && InvSellId == 0) {
                        nt.InvoiceId = 2;
                        InvSellId = nt.InvoiceId;
                        InvSellDate = nt.InvoiceDate;
                    }
                    // The key becomes type plus id, such as "Buy1". A second id-0 Buy row keeps id
                    // 0, so its key is "Buy0".
                    Vals[0] = nt.InvoiceType + nt.InvoiceId+"";
                } else {
                    ad=new AppData();
                    ad.IType="Invoice";
                    ad.data1=Vals[0];
                }
                nt.Insert();
                if(ad!=null) {
                    ad.theId="" + nt.InvoiceId;
                    // theId is set only after Insert, because the link stores the id as it stands
                    // after the insert.
                    ad.REPLACE();
                }
                // A repeated key overwrites the earlier mapping.
                listinv.put(Vals[0], nt.InvoiceId);
                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            }
        }
        return "";
    }

    /**
     * Clears invoice details and the "InvoiceMoney" links, then inserts each detail row (21
     * fields). Rows with invoice id 0 are attached to the opening buy invoice (positive quantity)
     * or sell invoice (negative quantity) and numbered from 1. Other rows are translated through
     * listinv. Afterwards it relinks money details to the local invoice ids and builds a balancing
     * money entry for each opening invoice that received rows.
     */
    private String ParseInvoicesDet(String InvoicesDetData, int plus) {
        InvoicesDet.DeleteAll();
        AndroidMoney.DeleteAll("InvoiceMoney");
        if (InvoicesDetData.trim().equals("")) {
            return "";
        }
        if (!InvoicesDetData.contains(AndVars.SEPR2 + "")&&  !InvoicesDetData.contains(AndVars.SEPD2 + "")) {
            return "Error";
        }
        String[] Rows = InvoicesDetData.split(AndVars.SEPR2 + "");
        ArrayList<String> InvIds=new ArrayList<>();
        total = Rows.length;
        Double totBuy=0.0,totSell=0.0;
        String Ids="";
        // Next detail numbers for the opening invoices; a value above 1 at the end means that
        // invoice received at least one row.
        int BuyId=1,SellId=1;
        for (int i = 0; i < Rows.length; i++) {
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                        InvoicesDet nt = new InvoicesDet();
                        nt.theInvoiceId = Long.parseLong(Vals[0]);
                        nt.DetId = Long.parseLong(Vals[1]);
                        nt.Quantity=Functions.DoubleTryParse(Vals[2]);
                        nt.Status=Vals[3];
                        nt.Col1=Functions.DoubleTryParse(Vals[4]);
                        nt.Col2=Functions.DoubleTryParse(Vals[5]);
                        nt.Col3=Functions.DoubleTryParse(Vals[6]);
                        nt.Col4=Functions.DoubleTryParse(Vals[7]);
                        nt.Col5=Vals[8];
                        nt.Col6=Vals[9];
                        nt.SPCol7=Vals[10];
                        nt.SPCol8=Vals[11];
                        nt.SPCol9=Vals[12];
                        nt.Size=Vals[13];
                        nt.Color=Vals[14];
                        nt.tSize=Vals[15];
                        nt.tQnts=Vals[16];
                        nt.Price=Functions.DoubleTryParse(Vals[17]);
                        nt.StoreId=Functions.IntegerTryParse(Vals[18]);
                        nt.theItemId=Vals[19];
                        nt.Used=Functions.DoubleTryParse(Vals[20]);
                // Opening-balance rows: positive quantity goes to the buy invoice, negative to the sell invoice
                if (nt.theInvoiceId == 0) {
                    if(nt.Quantity>0) {
                        nt.theInvoiceId = InvBuyId;
                        nt.DetId = BuyId;
                        // InvBuyId is 1 when an opening buy invoice exists, so this looks up the
                        // "Buy1" key written by ParseInvoices.
                        nt.theInvoiceId=listinv.get("Buy"+nt.theInvoiceId);
                        BuyId++;
                        totBuy+=nt.Price*nt.Quantity;
                    }
                    else if(nt.Quantity<0) {
                        nt.theInvoiceId = InvSellId;
                        nt.DetId = SellId;
                        nt.theInvoiceId=listinv.get("Sell"+nt.theInvoiceId);
                        SellId++;
                        // The quantity is negative here, so totSell goes negative: price 5 and
                        // quantity -2 add -10.
                        totSell+=nt.Price*nt.Quantity;
                    }
                }
                else
                {
                        // Collects each distinct dump invoice id once, building a quoted list such
                        // as "'7','9',"; the trailing comma is cut before use.
                        if (!InvIds.contains(nt.theInvoiceId+"")) {
                            Ids += "'" + nt.theInvoiceId + "',";
                            InvIds.add(nt.theInvoiceId+"");
                        }
                    // Replaces the dump invoice id with the local id recorded for it.
                    nt.theInvoiceId=listinv.get(nt.theInvoiceId+"");
                }
                        nt.InsertWithDetId();
                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            }
        // The returned map is keyed by dump invoice id, and the value is used as the money id in
        // the update below.
        HashMap<String,String> m=Money.getHashMIdInvId(Ids.trim().equals("")?
                "":Ids.substring(0,Ids.length()-1));
        // For each distinct invoice, from the last collected to the first, moneydet rows whose
        // moneyid is that invoice's mapped money id get their theinvoiceid set to the local
        // invoice id.
        for(int i=InvIds.size()-1;i>=0;i--)
        {
            MySqlGlobal.setval("theinvoiceid",""+listinv.get(""+InvIds.get(i)),"moneydet", "moneyid",""+m.get(InvIds.get(i)));
        }
        // One AndroidMoney link and one Money header object serve both opening entries. Each
        // Insert supplies the MoneyId that the link and both detail lines then use.
        AndroidMoney ad=new AndroidMoney();
        ad.TableString="Money";
        Money nn=new Money();
        if(BuyId>1)
        {
            // Sets the stored opening buy date to time 0 (the epoch) before it becomes the money
            // and insert date of the entry.
            InvBuyDate.setTime(0);
            nn.MoneyString="فاتورة شراء افتتاحية رقم 1";
            nn.MoneyType="Invoice_B";
            nn.MoneyDate=InvBuyDate;
            nn.MoneyInsertDate=InvBuyDate;
            nn.Insert();
            ad.TableRefId=nn.MoneyId;
            ad.Insert();
            // Two detail lines on the user's capital account, one on each side for totBuy, so the
            // entry nets to zero.
            MoneyDet md=new MoneyDet();
            md.MoneyId=nn.MoneyId;
            md.DetId=1;
            md.theAccountId=UserParameter.CurrentUser.DefCapitalAcc;
            md.MoneyPos=totBuy;
            md.theInvoiceId=listinv.get("Buy"+InvBuyId);
            md.InsertWithDetId();
            MoneyDet Md=new MoneyDet();
            Md.MoneyId=nn.MoneyId;
            Md.DetId=2;
            Md.theAccountId= UserParameter.CurrentUser.DefCapitalAcc;
            Md.MoneyNeg=totBuy;
            Md.theInvoiceId=listinv.get("Buy"+InvBuyId);
            Md.InsertWithDetId();
            // Writes totBuy as totvalue of the invoices row keyed by the opening buy invoice's
            // local id.
            MySqlGlobal.setval("totvalue",""+totBuy,"invoices","invoiceid",""+Md.theInvoiceId);
        }
        if(SellId>1)
        {
            // The sell entry mirrors the buy one with the sides swapped, and totSell is the
            // negative sum built above.
            InvSellDate.setTime(0);
            nn.MoneyString="فاتورة بيع افتتاحية رقم 1";
            nn.MoneyType="Invoice_S";
            nn.MoneyDate=InvSellDate;
            nn.MoneyInsertDate=InvSellDate;
            nn.Insert();
            ad.TableRefId=nn.MoneyId;
            ad.Insert();
            MoneyDet md=new MoneyDet();
            md.MoneyId=nn.MoneyId;
            md.DetId=1;
            md.theAccountId=UserParameter.CurrentUser.DefCapitalAcc;
            md.MoneyNeg=totSell;
            md.theInvoiceId=listinv.get("Sell"+InvSellId);
            md.InsertWithDetId();
            MoneyDet Md=new MoneyDet();
            Md.MoneyId=nn.MoneyId;
            Md.DetId=2;
            Md.theAccountId=UserParameter.CurrentUser.DefCapitalAcc;
            Md.MoneyPos=totSell;
            Md.theInvoiceId=listinv.get("Sell"+InvSellId);
            Md.InsertWithDetId();
            MySqlGlobal.setval("totvalue",""+totSell,"invoices","invoiceid",""+Md.theInvoiceId);
        }
        return "";
    }

    /**
     * Empties the Items picture folder, then saves each row's images. Field 0 is the item id and
     * each later field is one base64 image, saved as itemId_index with the index starting at 0.
     */
    private String ParseItemsImages(Context context, String ItemsImages, int plus) {
        if (ItemsImages.trim().equals("")) {
            return "";
        }
        if (!ItemsImages.contains(AndVars.SEPR2 + "")&&  !ItemsImages.contains(AndVars.SEPD2 + "")) {
            return "Error";
        }
        String SAVE_DIR = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator + "Items";
        Images.DeleteFiles(SAVE_DIR);
        String []Rows=ItemsImages.split(AndVars.SEPR2 +"");
        total = Rows.length;
        for(int i=0;i<Rows.length;i++)
        {
            String[]Vals=Rows[i].split(AndVars.SEPD2);
            for (int z=1;z<Vals.length;z++) {
                // Example: a row "A12", img, img yields files A12_0 and A12_1.
                String imageName = Vals[0]+"_"+(z-1);
                // A name that does not resolve to a path strictly inside the save folder is
                // skipped, and no file is written for it.
                if (!isInsideDirectory(SAVE_DIR, imageName)) {
                    continue;
                }
                byte[] data=MyBase64.decode(Vals[z]);
                Images.SaveImageToDirectory(SAVE_DIR,imageName,data);
            }
            Progressdialog.pd1.setProgress(start+(((i+1)*plus)/total));
        }
        return "";
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. Appending the
     * separator rejects a sibling such as ".../Items2" for base ".../Items", and it also rejects
     * the base itself. An IOException while resolving gives false.
     */
    private static boolean isInsideDirectory(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Empties the Header picture folder, then saves the decoded image there as "black". A blank
     * header leaves the folder empty. Exceptions are logged and "" is returned in every case.
     */
    private String ParseImageHeader(Context context, String Header) {
        try {
            String SAVE_DIR = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator + "Header";
            Images.DeleteFiles(SAVE_DIR);
            if (Header.trim().equals("")) {
                return "";
            }
            byte[] data=MyBase64.decode(Header);
            Images.SaveImageToDirectory(SAVE_DIR,"black",data);
        } catch (Exception ex) {
            Log.i("ParseImageHeader", ex.getMessage());
        }
        return "";
    }

    /**
     * Progress is scaled by the number of price lists, and any exception is swallowed.
     */
    private String ParsePriceLists(String ItemsPrices, int plus) {
        try {
            PriceLists.DeleteAll();
            ObjectMapper mapper = new ObjectMapper();
            List<PriceLists> L = mapper.readValue(ItemsPrices,
                    new TypeReference<List<PriceLists>>() {
                    });
            // total is the list length; an empty list never enters the loop, so there is no
            // division by zero.
            total = L.size();
            int i=0;
            for (PriceLists t : L) {
                t.Insert();
                // The pre-increment gives a 1-based count: with 3 lists and plus 8 the bar moves
                // to start + 2, then + 5, then + 8.
                Progressdialog.pd1.setProgress(start + (((++i) * plus) / total));
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Clears the table, then inserts rows of at least four fields. ItemUnit is set only when a
     * fifth field exists and otherwise keeps its default. A failing row is logged and skipped, and
     * the bar does not advance for it.
     */
    private String ParseItemsLastPrices(String ItemsPrices, int plus) {
        ItemsLastPrices.DeleteAll();
        if (ItemsPrices.trim().equals("")) {
            return "";
        }
        if (!ItemsPrices.contains(AndVars.SEPR2 + "")&&  !ItemsPrices.contains(AndVars.SEPD2 + "")) {
            return "Error";
        }
        String[] Rows = ItemsPrices.split(AndVars.SEPR2 + "");
        total = Rows.length;
        for (int i = 0; i < Rows.length; i++) {
            ItemsLastPrices ip = new ItemsLastPrices();
            String[] Vals = Rows[i].split(AndVars.SEPD2);
            try {
                ip.theAccountId = Vals[0];
                ip.theItemId = Vals[1];
                ip.Cost = Functions.DoubleTryParse(Vals[2]);
                ip.Field1 = Functions.DoubleTryParse(Vals[3]);
                if(Vals.length>4)
                    ip.ItemUnit = Vals[4];
                ip.Insert();
                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            } catch (Exception ex) {
                Log.i("date", ex.getMessage());
            }
        }
        return "";
    }

    /**
     * Clears the table, then inserts rows of at least four fields, using "" for a missing unit. A
     * failing row is skipped silently.
     */
    private String ParseItemsPrices(String PricesData, int plus) {
       ItemsPrices.DeleteAll();
        if (PricesData.trim().equals("")) {
            return "";
        }
        if (!PricesData.contains(AndVars.SEPR2 + "")&&  !PricesData.contains(AndVars.SEPD2 + "")) {
            return "Error";
        }
        String[] Rows = PricesData.split(AndVars.SEPR2 + "");
        total = Rows.length;
        for (int i = 0; i < Rows.length; i++) {

            try {
                ItemsPrices ip = new ItemsPrices();
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                ip.PriceListId = Functions.IntegerTryParse(Vals[0]);
                ip.ItemId = Vals[1];
                ip.SellPrice = Functions.DoubleTryParse(Vals[2]);
                ip.BuyPrice = Functions.DoubleTryParse(Vals[3]);
                if (Vals.length > 4)
                    ip.ItemUnit = Vals[4];
                else
                    ip.ItemUnit = "";
                ip.Insert();
                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            } catch (Exception ex) {
            }
        }
        return "";
    }

    /**
     * Clears the items table, then inserts rows that need at least 25 fields. Fields 5, 7 to 11
     * and 13 are not read. The first failing row stops the section with "Items:" followed by the
     * message, and rows inserted before it stay.
     */
    private String ParseItems(String ItemsData, int plus) {
        Items.DeleteAll();
        if (ItemsData.trim().equals("")) {
            return "";
        }
        if (!ItemsData.contains(AndVars.SEPR2 + "")&&  !ItemsData.contains(AndVars.SEPD2 + "")) {
            return "Error";
        }

        String[] Rows = ItemsData.split(AndVars.SEPR2 + "");
        total = Rows.length;
        for (int i = 0; i < Rows.length; i++) {
            try {
                Items nt = new Items();
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                nt.ItemId = Vals[0];
                nt.ItemString = Vals[1];
                // Turns each "//" in the barcode into the SEP character.
                nt.Barcode=Vals[2].replace("//",AndVars.SEP+"");
                nt.ItemType = Vals[3];
                nt.ItemCost = Functions.DoubleTryParse(Vals[4]);
                nt.ItemParent=Vals[6];
                nt.ItemNote=Vals[12];
                nt.Prop1=Vals[14];
                nt.Prop2=Vals[15];
                nt.Prop3=Vals[16];
                nt.Prop4=Vals[17];
                nt.Prop5=Vals[18];
                nt.Prop6=Vals[19];
                nt.Prop7=Vals[20];
                nt.Prop8=Vals[21];
                nt.Prop9=Vals[22];
                nt.isActive=Vals[23].charAt(0);
                nt.Quantity = Functions.DoubleTryParse(Vals[24]);
                nt.Insert();
                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            } catch (Exception ex) {
                return "Items:" + ex.getMessage();
            }
        }
        return "";
    }

    /**
     * Unlike the other sections, text without SEPD2 returns "" instead of "Error". Each row needs
     * seven fields, and the first failing row stops the section with "ItemSerial:" followed by the
     * message.
     */
    private String ParseItemSerials(String SerialsData, int plus) {
        ItemSerial.StartLogData();
        if (SerialsData.trim().equals("")) {
            return "";
        }
        if (!SerialsData.contains(AndVars.SEPD2 + "")) {
            return "";
        }
        String[] Rows = SerialsData.split(AndVars.SEPR2 + "");
        total = Rows.length;
        for (int i = 0; i < Rows.length; i++) {

            try {
                ItemSerial it=new ItemSerial();
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                it.SerialString =Vals[0];
                it.InvoiceId = Long.parseLong(Vals[1]);
                it.InvoiceDetId = Functions.IntegerTryParse(Vals[2]);
                it.ItemId=Vals[3];
                it.Status=Vals[4];
                it.UsedInvoice=Long.parseLong(Vals[5]);
                it.UsedInvoiceDetId=Functions.IntegerTryParse(Vals[6]);
                it.Insert();
                Progressdialog.pd1.setProgress(start+(((i+1)*plus)/total));
            } catch (Exception ex) {
                return "ItemSerial:" + ex.getMessage();
            }
        }
        return "";
    }

    /**
     * Only an exactly empty string, not a blank one, clears the table and returns early. The
     * single-row form (eight fields) has no parent id, so its fields sit one position earlier than
     * in the 42-field multi-row form: Tel1 is field 3 there but field 4 here.
     */
    private String ParseAccounts(String AccountsData, int plus) {
        if (AccountsData.equals("")) {
            Accounts.DeleteAll();
            return "";
        }
        if (!AccountsData.contains(AndVars.SEPR2 + "")&&  !AccountsData.contains(AndVars.SEPD2 + "")) {
            return "Error";
        }
        Accounts.DeleteAll();
        // One Accounts object is reused for all rows. Fields not set in the single-row branch keep
        // their defaults.
        Accounts ac = new Accounts();
        if (AccountsData.split(AndVars.SEPD2).length==8) {
            try {
                ac.AccountId = AccountsData.split(AndVars.SEPD2)[0];
                ac.AccountString = AccountsData.split(AndVars.SEPD2)[1];
                ac.AccountType = Functions.IntegerTryParse(AccountsData.split(AndVars.SEPD2)[2]);
                ac.Tel1 = AccountsData.split(AndVars.SEPD2)[3];
                ac.ChRange = Functions.IntegerTryParse(AccountsData.split(AndVars.SEPD2)[4]);
                ac.AccountTitle = Functions.IntegerTryParse(AccountsData.split(AndVars.SEPD2)[5]);
                ac.NameLang1 = AccountsData.split(AndVars.SEPD2)[6];
                ac.NameLang2 = AccountsData.split(AndVars.SEPD2)[7];
                ac.Insert();
            } catch (Exception ex) {
                return "Acc:" + ex.getMessage();
            }

            // Sets the bar to plus itself rather than start + plus; these match because Accounts
            // is the first section and start is still 0.
            Progressdialog.pd1.setProgress(plus);
        } else {
            String[] Rows = AccountsData.split(AndVars.SEPR2 + "");
            total = Rows.length;
            for (int i = 0; i < Rows.length; i++) {
                String[] Vals = Rows[i].split(AndVars.SEPD2);
                try {
                    ac.AccountId = Vals[0];
                    ac.AccountString = Vals[1];
                    ac.AccountType = Functions.IntegerTryParse(Vals[2]);
                    ac.ParentId = Vals[3];
                    ac.Tel1 = Vals[4];
                    ac.ChRange = Functions.IntegerTryParse(Vals[5]);
                    ac.AccountTitle = Functions.IntegerTryParse(Vals[6]);
                    ac.NameLang1 = Vals[7];
                    ac.NameLang2 = Vals[8];
                    ac.Identity = Vals[9];
                    ac.Passport = Vals[10];
                    ac.Nickname = Vals[11];
                    ac.SpecialId = Vals[12];
                    // Date.valueOf accepts only the yyyy-[m]m-[d]d form. Any other text throws
                    // IllegalArgumentException, which the catch returns as "Acc:" followed by the
                    // message.
                    ac.BirthDate = Date.valueOf(Vals[13]);
                    ac.Gmail = Vals[14];
                    ac.Tel2 = Vals[15];
                    ac.Tel3 = Vals[16];
                    ac.Tel4 = Vals[17];
                    ac.NameTels = Vals[18];
                    ac.WorkTime = Vals[19];
                    ac.Email = Vals[20];
                    ac.Address = Functions.IntegerTryParse(Vals[21]);
                    ac.AccountAddress = Vals[22];
                    ac.NameNotes1 = Vals[23];
                    ac.NameNotes2 = Vals[24];
                    ac.TransType = Vals[25].charAt(0);
                    ac.LastMoney = Date.valueOf(Vals[26]);
                    ac.LastZeroPoint =Long.parseLong(Vals[27]);
                    ac.Days =Vals[28];
                    ac.DefCurr =Functions.IntegerTryParse(Vals[29]);
                    ac.DefStore =Functions.IntegerTryParse(Vals[30]);
                    ac.DefPrc =Functions.IntegerTryParse(Vals[31]);
                    ac.DefTax =Functions.IntegerTryParse(Vals[32]);
                    ac.DefMin =Functions.IntegerTryParse(Vals[33]);
                    ac.DefSls =Functions.IntegerTryParse(Vals[34]);
                    ac.DefPrj =Functions.IntegerTryParse(Vals[35]);
                    ac.MaxMoney =Functions.DoubleTryParse(Vals[36]);
                    ac.ReportNote =Vals[37];
                    ac.VerifiedId =Vals[38];
                    ac.BankDetails =Vals[39];
                    ac.EmployeeId =Vals[40];
                    ac.IsActive = Vals[41].charAt(0);
                    ac.Insert();
                } catch (Exception ex) {
                    return "Acc:" + ex.getMessage();
                }

                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            }
        }
        return "";
    }

    /**
     * Has no separator check. Each non-blank row (14 fields) is inserted with its dump id, and a
     * "Money" AndroidMoney link is added for it. A date parse error is rethrown as
     * RuntimeException, caught by the outer catch, and returned as "Money:" followed by the
     * message.
     */
    private String ParseMoney(String MoneyData, int plus) {
        Money.StartLogData();
        AndroidMoney.DeleteAll("Money");
        if (MoneyData.trim().equals("")) {
            return "";
        }

        String[] Rows = MoneyData.split(AndVars.SEPR2 + "");
        total = Rows.length;
        // The Money and link objects are reused across rows, with their fields overwritten each
        // time.
        Money nt = new Money();
        AndroidMoney ad=new AndroidMoney();
        ad.TableString="Money";
        for (int i = 0; i < Rows.length; i++) {
            if(!Rows[i].trim().equals("")) {
                try {
                    String[] Vals = Rows[i].split(AndVars.SEPD2);
                    nt.MoneyId = Long.parseLong(Vals[0]);
                    nt.MoneyType = Vals[1];
                    nt.MoneyString = Vals[2];
                    try {
                        nt.MoneyDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(Vals[3]).getTime());
                        nt.MoneyInsertDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(Vals[4]).getTime());
                    } catch (ParseException ex) {
                        throw new RuntimeException(ex);
                    }
                    nt.CurrId = Functions.IntegerTryParse(Vals[5]);
                    nt.CurrVal = Functions.DoubleTryParse(Vals[6]);
                    nt.MoneyUserId = Functions.IntegerTryParse(Vals[7]);
                    nt.TypeCNTR = Functions.IntegerTryParse(Vals[8]);
                    nt.MoneyNotes1 = Vals[9];
                    nt.MoneyNotes2 = Vals[10];
                    nt.MoneyHand = Vals[11];
                    nt.MoneyPrjId = Long.parseLong(Vals[12]);
                    nt.isActive = Vals[13].charAt(0);

                    nt.InsertWithMoneyId();
                    ad.TableRefId=nt.MoneyId;
                    ad.Insert();
                } catch (Exception ex) {
                    return "Money:" + ex.getMessage();
                }

                Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
            }
        }
        return "";
    }

    /**
     * Clears the checks table here, so the checks section parsed after this refills it. Each row
     * needs nine fields, and the first failing row stops the section with "MoneyDet:" followed by
     * the message.
     */
    private String ParseMoneyDet(String MoneyDetData, int plus) {
        MoneyDet.StartLogData();
        Check.DeleteAll();
        if (MoneyDetData.trim().equals("")) {
            return "";
        }
        String[] Rows = MoneyDetData.split(AndVars.SEPR2 + "");
        MoneyDet nt = new MoneyDet();
        total = Rows.length;
        AndroidMoney ad=new AndroidMoney();
        ad.TableString="Money";
        for (int i = 0; i < Rows.length; i++) {

            String[] Vals = Rows[i].split(AndVars.SEPD2);
            try {
                nt.MoneyId = Long.parseLong(Vals[0].trim());
                nt.DetId = Long.parseLong(Vals[1]);
                nt.theAccountId = Vals[2];
                nt.MoneyDetString = Vals[3];
                nt.MoneyDetType = Vals[4];
                // Rounds to two decimals: 12.345 becomes round(1234.5) = 1235, then 12.35.
                nt.MoneyPos = Math.round(Functions.DoubleTryParse(Vals[5])*100)/100.0;
                nt.MoneyNeg = Math.round(Functions.DoubleTryParse(Vals[6])*100)/100.0;
                nt.Checks = Long.parseLong(Vals[7]);
                nt.theInvoiceId = Long.parseLong(Vals[8].trim());

                // Money id 0 is a previous balance row: create its money header first
                if(nt.MoneyId == 0){
                    // In these rows field 3 holds the date used for the new header rather than a
                    // description, so the description is cleared.
                    nt.MoneyDetString="";
                    Money ns=new Money();
                    ns.MoneyType=nt.MoneyDetType;
                    ns.MoneyString="رصيد سابق";
                    try {
                        ns.MoneyDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(Vals[3]).getTime());
                    } catch (ParseException ex) {
                        throw new RuntimeException(ex);
                    }
                    ns.MoneyInsertDate=ns.MoneyDate;
                    ns.CurrId=1;
                    ns.CurrVal=1.0;
                    ns.MoneyUserId=1;
                    ns.TypeCNTR=1;
                    ns.MoneyNotes1="";
                    ns.MoneyNotes2="";
                    ns.MoneyHand="";
                    ns.MoneyPrjId=1;
                    ns.isActive='Y';
                    // Insert assigns the new MoneyId, which then links the AndroidMoney record and
                    // becomes this detail's money id with detail number 1.
                    ns.Insert();
                    ad.TableRefId=ns.MoneyId;
                    ad.Insert();
                    nt.MoneyId=ns.MoneyId;
                    nt.DetId=1;
                }
                nt.InsertWithDetId();
            } catch (Exception ex) {
                return "MoneyDet:" + ex.getMessage();
            }
            Progressdialog.pd1.setProgress(start + ((((i + 1) * plus) / total)));
        }
        return "";
    }

    /**
     * Inserts each check row (13 fields) under its dump check id. A date or number parse failure
     * stops the section with "ChecksDet:" followed by the message.
     */
    private String ParseChecksDet(String CheckDet, int plus) {
        Check.StartLogData();
        if (CheckDet.trim().equals("")) {
            return "";
        }
        String[] Rows = CheckDet.split(AndVars.SEPR2 + "");
        Check nt = new Check();
        total = Rows.length;
        for (int i = 0; i < Rows.length; i++) {

            String[] Vals = Rows[i].split(AndVars.SEPD2);
            try {
                // Only the first id is trimmed before parsing; the other numeric fields must
                // already be free of spaces.
                nt.CheckId = Long.parseLong(Vals[0].trim());
                nt.MoneyId = Long.parseLong(Vals[1]);
                nt.Status = Vals[2];
                nt.CheckDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(Vals[3]).getTime());
                nt.CheckValue = Functions.DoubleTryParse(Vals[4]);
                nt.ChId = Vals[5];
                nt.BankId = Functions.IntegerTryParse(Vals[6]);
                nt.CheckString = Vals[7];
                nt.CheckNote = Vals[8];
                nt.CheckBack = Vals[9];
                nt.BranchBank = Vals[10];
                nt.AccountOwnerNo = Vals[11];
                nt.RefId = Long.parseLong(Vals[12]);
                nt.InsertWithCheckId();
            } catch (Exception ex) {
                return "ChecksDet:" + ex.getMessage();
            }

            Progressdialog.pd1.setProgress(start+(((i+1)*plus)/total));
        }
        return "";
    }


}
