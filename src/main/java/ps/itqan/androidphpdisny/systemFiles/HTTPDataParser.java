/*
 * Writes a downloaded data set into local storage one table at a time and reports progress after
 * each saved row. StartParse is the only entry point. It clears picture folders, then walks the
 * ClassesHolder groups in a fixed order, calling one Manipulate method per table. Most of those
 * methods call the class's DeleteAll and then insert every row; some fall back to Update when an
 * insert call returns false. ManipulateInvoice and ManipulateInvoiceDet share listinv and the
 * opening-invoice ids and dates, so invoices must be written before their detail rows. A failure
 * inside a table method is rethrown as a RuntimeException named after that table, which ends the
 * run.
 */
package ps.itqan.androidphpdisny.systemFiles;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import ps.itqan.androidphpdisny.Classes.AccountTypes;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.AndroidMoney;
import ps.itqan.androidphpdisny.Classes.AppData;
import ps.itqan.androidphpdisny.Classes.Category_Account;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Currency;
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
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.TakeCheckPhoto;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;

/**
 * One instance carries the state of a single run. The progress counter and the invoice-linking
 * fields are reset inside StartParse and ManipulateInvoice, not in the constructor.
 */
public class HTTPDataParser {
    /**
     * StartParse sets this to 0. UpdateProgress reports the current value and then increments it,
     * so the first saved row reports 0, the second 1, and so on.
     */
    int counter = 0;
    Context context;
    ClassesHolder classesHolder;
    /**
     * Set only by StartParse. UpdateProgress calls it without a null check, which is why every
     * Manipulate method is private and reached only through StartParse.
     */
    DialogHTTPHelper.OnUpdateProgress dialogref;

    /**
     * Maps an invoice key to the InvoiceId held after Insert. A regular invoice is keyed by its
     * incoming id as text, for example "57". An opening invoice is keyed by type plus its local
     * id, for example "Buy1" or "Sell2". ManipulateInvoiceDet reads this map to relink detail
     * rows.
     */
    LinkedHashMap<String, Long> listinv = new LinkedHashMap<>();
    /**
     * Local ids of the first buy and sell opening invoices: 1 and 2, or 0 while none has been
     * seen. ManipulateInvoiceDet uses them to build the "Buy"/"Sell" keys.
     */
    long InvBuyId = 0, InvSellId = 0;
    /**
     * These hold references to the opening invoices' own Date objects, not copies. Because
     * java.sql.Date is mutable, calling setTime on them later also changes those invoice objects.
     */
    Date InvBuyDate, InvSellDate;

    /**
     * Only stores the references; no data is read or written until StartParse.
     */
    public HTTPDataParser(Context context, ClassesHolder classesHolder) {
        this.context = context;
        this.classesHolder = classesHolder;
    }

    /**
     * Runs every table method in a fixed order and always returns true when it finishes. Any table
     * failure leaves the earlier tables already written and propagates the RuntimeException to the
     * caller. A null group in classesHolder is skipped, and that table is left as it was.
     */
    public boolean StartParse(DialogHTTPHelper.OnUpdateProgress dialogref) {
        counter = 0;
        this.dialogref = dialogref;

        AndroidMoney.StartLogData();
        EmptyImageDirectory();

        TransferItems.StartLogData();

        if (classesHolder.listAccounts != null)
            ManipulateAccounts(classesHolder.listAccounts);

        // Money must run before invoices. Its AndroidMoney.DeleteAll("Money") has to happen before
        // the opening-invoice blocks add their own "Money" rows. ManipulateInvoiceDet also looks
        // up money ids through Money.getHashMIdInvId, which needs the money rows already in place.
        if (classesHolder.cMoney != null)
            ManipulateCMoney(classesHolder.cMoney);

        if (classesHolder.cInvoice != null)
            ManipulateCInvoice(classesHolder.cInvoice);

        if (classesHolder.cItemsPrices != null)
            ManipulateCItemsPrices(classesHolder.cItemsPrices);

        // Users are written after invoices. The opening-invoice money rows therefore use the
        // DefCapitalAcc of the current user as it stood before this run reloads it.
        if (classesHolder.listUsers != null)
            ManipulateUsers(classesHolder.listUsers);

        // Options are written after users. The "Login-User" value that ManipulateUsers reads is
        // therefore the one stored before this run's options replace it.
        if (classesHolder.listAndroidSystemOption != null)
            ManipulateSystemOption(classesHolder.listAndroidSystemOption);

        if (classesHolder.listResources != null)
            ManipulateResources(classesHolder.listResources);

        if (classesHolder.listStores != null)
            ManipulateStores(classesHolder.listStores);

        if (classesHolder.listAccountTypes != null)
            ManipulateAccountTypes(classesHolder.listAccountTypes);

        if (classesHolder.listDiscounts != null)
            ManipulateDiscounts(classesHolder.listDiscounts);

        if (classesHolder.listPrivilegesCategories != null)
            ManipulatePrivilegesCategories(classesHolder.listPrivilegesCategories);

        if (classesHolder.listPrivileges != null)
            ManipulatePrivileges(classesHolder.listPrivileges);

        if (classesHolder.listCategoryAccount != null)
            ManipulateCategoryAccount(classesHolder.listCategoryAccount);

        if (classesHolder.listOffers != null)
            ManipulateOffers(classesHolder.listOffers);

        if (classesHolder.listItemsType24 != null)
            ManipulateItemsType24(classesHolder.listItemsType24);

        // The profile id is stored through SharedPref under "DefProfile" in "Profiles". This
        // happens after all tables, so a failed table run never reaches it.
        if (classesHolder.ProfileId != null) {
            SharedPref sp = new SharedPref(context, "Profiles", 0);
            sp.SetData("DefProfile", classesHolder.ProfileId);
        }


        return true;
    }

    /**
     * Uses a plain Insert with no Update fallback. A row that fails to insert is not retried.
     */
    private void ManipulateItemsType24(List<ItemsTypes24> listItemsType24) {
        try {
            ItemsTypes24.DeleteAll();

            if (listItemsType24 == null) return;

            for (ItemsTypes24 theObj : listItemsType24) {
                theObj.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("ItemsTypes24", e);
        }


    }

    /**
     * Same pattern as the other id-keyed tables: DeleteAll first, then InsertWithId. If
     * InsertWithId returns false, Update is called instead, so a second row with the same id
     * updates the first rather than being dropped.
     */
    private void ManipulateOffers(List<Offers> listOffers) {
        try {
            Offers.DeleteAll();

            if (listOffers == null) return;

            for (Offers theObj : listOffers) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Offers", e);
        }


    }

    private void ManipulateCategoryAccount(List<Category_Account> listCategoryAccount) {
        try {
            Category_Account.DeleteAll();

            if (listCategoryAccount == null) return;

            for (Category_Account theObj : listCategoryAccount) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Category_Account", e);
        }

    }

    /**
     * Plain Insert per row after DeleteAll, like PriceLists and Items.
     */
    private void ManipulatePrivileges(List<Privileges> listPrivileges) {
        try {
            Privileges.DeleteAll();

            if (listPrivileges == null) return;

            for (Privileges theObj : listPrivileges) {
                theObj.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Privileges", e);
        }

    }

    private void ManipulatePrivilegesCategories(List<PrivilegesCategories> listPrivilegesCategories) {
        try {
            PrivilegesCategories.DeleteAll();

            if (listPrivilegesCategories == null) return;

            for (PrivilegesCategories theObj : listPrivilegesCategories) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("PrivilegesCategories", e);
        }

    }

    private void ManipulateDiscounts(List<Discounts> listDiscounts) {
        try {
            Discounts.DeleteAll();

            if (listDiscounts == null) return;

            for (Discounts theObj : listDiscounts) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Discounts", e);
        }


    }

    private void ManipulateAccountTypes(List<AccountTypes> listAccountTypes) {
        try {
            AccountTypes.DeleteAll();

            if (listAccountTypes == null) return;

            for (AccountTypes theObj : listAccountTypes) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("AccountTypes", e);
        }
    }

    private void ManipulateStores(List<Stores> listStores) {
        try {
            Stores.DeleteAll();

            if (listStores == null) return;

            for (Stores theObj : listStores) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Stores", e);
        }

    }

    /**
     * Unlike its neighbours, this calls Lessons.StartLogData instead of a DeleteAll on Resources.
     * Existing resource rows are left in place and met by the InsertWithId/Update fallback.
     */
    private void ManipulateResources(List<Resources> listResources) {
        try {

            Lessons.StartLogData();

            if (listResources == null) return;

            for (Resources theObj : listResources) {
                if (!theObj.InsertWithId()) {
                    theObj.Update();
                }
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Resources", e);
        }
    }

    /**
     * Rebuilds the style rows from the "Android-Style" option text. A blank string returns before
     * DeleteAll, so the existing styles are kept.
     */
    private void UpdateStyle(String StyleString) {
        if (StyleString.trim().isEmpty())
            return;

        // String.split treats the SEP value as a regular expression, and each resulting row is
        // expected as "FORM|StyleString". Any fields after the second are ignored.
        String[] Row1 = StyleString.split(AndVars.SEP + "");

        int rownum = Row1.length;

        // One StyleClass object is reused for every row. Every field is reassigned before each
        // Insert, so nothing carries over between rows.
        StyleClass styleClass = new StyleClass();
        StyleClass.DeleteAll();

        for (int Count = 0; Count < rownum; Count++) {
            String row = Row1[Count];
            if (row.trim().equals(""))
                continue;
            String[] RowRows = row.split("\\|");
            if (RowRows.length < 2)
                continue;
            styleClass.StyleId = "admin";
            styleClass.FORM = RowRows[0];
            styleClass.StyleString = RowRows[1];
            // Places tiles two per row, counted from 1. For Count 0, 1, 2, 3 this gives (x, y) =
            // (1,1), (1,2), (2,1), (2,2). Skipped rows still use up their Count, which leaves gaps
            // in the grid.
            styleClass.x = Count / 2 + 1;
            styleClass.y = Count % 2 + 1;
            styleClass.Page = 0;
            styleClass.Size = "s";

            Random rand = new Random();
            // Masking with 0x00FFFFFF drops the alpha byte, so the format yields six hex digits.
            // For example, RGB 255, 0, 16 gives 0xFF0010, which formats as "#FF0010".
            int randomColor = Color.argb(0xFF, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)) & 0x00FFFFFF;
            String colorString = String.format("#%06X", randomColor);
            styleClass.Color = colorString;
            // The money icon is the default when no FORM test below matches. The tests run in
            // order and the first match wins, so a FORM containing both "ByHand" and "Setting"
            // gets the ByHand icon.
            styleClass.StyleIcon = R.drawable.money;

            // Icon Assign
            if (styleClass.FORM.contains("ByHand")) {
                styleClass.StyleIcon = R.drawable.mony;
            } else if (styleClass.FORM.contains("Import") || styleClass.FORM.contains("Setting")) {
                styleClass.StyleIcon = R.drawable.tools;
            } else if (styleClass.FORM.contains("SellInvoice") ||
                    styleClass.FORM.contains("SellOrder") ||
                    styleClass.FORM.contains("InOut_Dof3a_In") ||
                    styleClass.FORM.contains("InOut_Dof3a_Out")) {
                styleClass.StyleIcon = R.drawable.addmoney;
            } else if (styleClass.FORM.contains("AccountMoney")) {
                styleClass.StyleIcon = R.drawable.about;
            } else if (styleClass.FORM.contains("Dialler")) {
                styleClass.StyleIcon = R.drawable.docs;
            } else if (styleClass.FORM.contains("ContactList")) {
                styleClass.StyleIcon = R.drawable.file;
            } else if (styleClass.FORM.contains("ReportActivity")) {
                styleClass.StyleIcon = R.drawable.paber;
            }


            // The blank-StyleString check comes after the icon and colour are set. Such a row is
            // skipped without being inserted, and its grid cell stays empty.
            if (styleClass.StyleString.trim().equals(""))
                continue;
            else
                styleClass.Insert();
        }

    }

    /**
     * The null check comes before anything is changed, so no rows are cleared. Each option goes
     * through Replace, so existing keys are overwritten and new ones added.
     */
    private void ManipulateSystemOption(List<SystemOptions> listAndroidSystemOption) {
        if (listAndroidSystemOption == null) return;

        try {
            for (SystemOptions theObj : listAndroidSystemOption) {
                theObj.Replace();
                UpdateProgress();
            }

            // Reads the style option back after the loop, so a new "Android-Style" value from this
            // list takes effect in UpdateStyle.
            String StyleString = SystemOptions.retreiveSystemOptions("Android-Style");
            UpdateStyle(StyleString);

        } catch (Exception e) {
            throw new RuntimeException("SystemOptions", e);
        }
    }

    /**
     * Each user goes through InsertWithUserId, falling back to update when that returns false.
     * Existing users are not deleted first.
     */
    private void ManipulateUsers(List<Users> listUsers) {
        if (listUsers == null) return;

        try {
            for (Users theObj : listUsers) {
                if (!theObj.InsertWithUserId())
                    theObj.update();
                UpdateProgress();
            }

            // The current user is reloaded only when at least one user exists. It is looked up by
            // the stored "Login-User" option.
            if (!Users.getAllUsersString().isEmpty()) {
                // Update User Param
                String UserId = SystemOptions.retreiveSystemOptions("Login-User");
                UserParameter.CurrentUser.retreiveUser(UserId);
            }
        } catch (Exception e) {
            throw new RuntimeException("Users", e);
        }
    }

    /**
     * The three price tables are written in sequence, each replaced on its own. A failure in one
     * stops the later ones.
     */
    private void ManipulateCItemsPrices(ClassesHolder.CItemsPrices cItemsPrices) {
        ManipulateItemsPrices(cItemsPrices.listItemsPrices);
        ManipulateItemsLastPrices(cItemsPrices.listItemsLastPrices);

        ManipulatePriceLists(cItemsPrices.listPriceLists);
    }

    private void ManipulatePriceLists(List<PriceLists> listPriceLists) {
        try {
            PriceLists.DeleteAll();

            if (listPriceLists == null) return;

            for (PriceLists theObj : listPriceLists) {
                theObj.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("PriceLists", e);
        }

    }

    private void ManipulateItemsLastPrices(List<ItemsLastPrices> listItemsLastPrices) {
        try {
            ItemsLastPrices.DeleteAll();

            if (listItemsLastPrices == null) return;

            for (ItemsLastPrices theObj : listItemsLastPrices) {
                theObj.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("ItemsLastPrices", e);
        }


    }

    private void ManipulateItemsPrices(List<ItemsPrices> listItemsPrices) {
        try {
            ItemsPrices.DeleteAll();

            if (listItemsPrices == null) return;

            for (ItemsPrices theObj : listItemsPrices) {
                theObj.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("ItemsPrices", e);
        }


    }

    /**
     * Invoices must come before their detail rows, because ManipulateInvoiceDet depends on listinv
     * and the opening-invoice ids and dates that ManipulateInvoice fills. Items are written first,
     * before any invoice row.
     */
    private void ManipulateCInvoice(ClassesHolder.CInvoice cInvoice) {
        ManipulateItems(cInvoice.listItems);

        Orders.StartLogData();
        OrdersDet.StartLogData();

        ManipulateInvoice(cInvoice.listinvoice);
        ManipulateInvoiceDet(cInvoice.listinvoicesdets);

        ManipulateItemSerial(cInvoice.listItemSerials);

        ManipulateItemType(cInvoice.listItemType);
        ManipulateItemUnitEquivalent(cInvoice.listItemUnitEquivalent);

        ManipulateItemsCollecting(cInvoice.listItemsCollecting);
    }

    /**
     * Uses Insert rather than InsertWithId, with Update as the fallback when Insert returns false.
     */
    private void ManipulateItemsCollecting(List<ItemsCollecting> listItemsCollecting) {
        try {
            ItemsCollecting.DeleteAll();

            if (listItemsCollecting == null) return;

            for (ItemsCollecting theObj : listItemsCollecting) {
                if (!theObj.Insert())
                    theObj.Update();
                UpdateProgress();

            }
        } catch (Exception e) {
            throw new RuntimeException("ItemsCollecting", e);
        }


    }

    private void ManipulateItemUnitEquivalent(List<ItemUnitEquivalent> listItemUnitEquivalent) {
        try {
            ItemUnitEquivalent.DeleteAll();

            if (listItemUnitEquivalent == null) return;

            for (ItemUnitEquivalent theObj : listItemUnitEquivalent) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("ItemUnitEquivalent", e);
        }


    }

    private void ManipulateItemType(List<ItemsTypes> listItemType) {
        try {
            ItemsTypes.DeleteAll();

            if (listItemType == null) return;

            for (ItemsTypes theObj : listItemType) {
                if (!theObj.InsertWithId())
                    theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("ItemsTypes", e);
        }


    }

    /**
     * Calls ItemSerial.StartLogData in place of a DeleteAll, then inserts each serial with no
     * Update fallback.
     */
    private void ManipulateItemSerial(List<ItemSerial> listItemSerials) {
        try {
            ItemSerial.StartLogData();

            if (listItemSerials == null) return;

            for (ItemSerial theObj : listItemSerials) {
                theObj.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("ItemSerial", e);
        }

    }

    /**
     * Relinks each detail row to the stored invoice id through listinv. Rows with theInvoiceId 0
     * are spread over the two opening invoices, and their totals are posted as opening money
     * entries. For the other invoices, the moneydet rows are repointed at the new ids.
     */
    private void ManipulateInvoiceDet(List<InvoicesDet> listinvoicesdets) {
        try {
            InvoicesDet.DeleteAll();
            // Clears the "InvoiceMoney" AndroidMoney entries, separately from the "Money" entries
            // that ManipulateMoney clears.
            AndroidMoney.DeleteAll("InvoiceMoney");

            if (listinvoicesdets == null) return;

            // DetId counters start at 1 for each opening invoice. A counter still at 1 after the
            // loop means no row went to that side, and its money block is skipped.
            int buyc = 1, sellc = 1;
            Double tbuy = 0.0, tsell = 0.0;
            ArrayList<String> lsell = new ArrayList<>();
            String dofatar = "";

            for (InvoicesDet theObj : listinvoicesdets) {
                // Manipulate Invoices false link
                if (theObj.theInvoiceId == 0) {
                    // A zero-id row with Quantity exactly 0 matches neither branch. It is inserted
                    // with theInvoiceId 0 and its own DetId.
                    if (theObj.Quantity > 0) // Buy
                    {
                        theObj.theInvoiceId = InvBuyId;
                        theObj.DetId = buyc;
                        // For opening-invoice rows this key is "Buy" plus the local id, so "Buy1";
                        // it matches the zero-id invoice of InvoiceType "Buy" read by
                        // ManipulateInvoice. A key missing from listinv gives null here.
                        theObj.theInvoiceId = listinv.get("Buy" + theObj.theInvoiceId);
                        // The total builds up as Price × Quantity. For example, rows 10 × 3 and 5
                        // × 2 give tbuy = 40.
                        tbuy += theObj.Price * theObj.Quantity;
                        buyc++;
                    } else if (theObj.Quantity < 0) // Sell
                    {
                        theObj.theInvoiceId = InvSellId;
                        theObj.DetId = sellc;
                        // The same rule for sales: the key is "Sell2", matching the zero-id
                        // invoice of InvoiceType "Sell".
                        theObj.theInvoiceId = listinv.get("Sell" + theObj.theInvoiceId);
                        // Sell quantities are negative, so tsell comes out negative. For example,
                        // 10 × -2 gives -20, and that signed value is what the sell money rows
                        // receive.
                        tsell += theObj.Price * theObj.Quantity;
                        sellc++;
                    }
                } else // Manipulate Invoices Dofatar
                {
                    // Collects each distinct incoming invoice id once, both in lsell and as a
                    // quoted SQL-style list. Ids 57, 58, 57 give "'57','58',".
                    if (!lsell.contains(theObj.theInvoiceId + "")) {
                        dofatar += "'" + theObj.theInvoiceId + "',";
                        lsell.add(theObj.theInvoiceId + "");
                    }
                    // Replaces the incoming id with the id that ManipulateInvoice stored for it.
                    theObj.theInvoiceId = listinv.get("" + theObj.theInvoiceId);
                }
                theObj.InsertWithDetId();
                UpdateProgress();
            }

            // Drops the trailing comma, so "'57','58'," becomes "'57','58'". When no row had a
            // non-zero id the string stays empty.
            dofatar = dofatar.trim().equals("") ? dofatar : dofatar.substring(0, dofatar.length() - 1);

            // Keyed by incoming invoice id, with the money id to update as the value, as the loop
            // below uses it.
            HashMap<String, String> hlistmoney = Money.getHashMIdInvId(dofatar);

            for (int i = lsell.size() - 1; i >= 0; i--) {
                // For each collected invoice, sets the moneydet "theinvoiceid" to the new stored
                // id. The money id found in hlistmoney is the key, passed with the column name
                // "moneyid".
                MySqlGlobal.setval("theinvoiceid", "" + listinv.get("" + lsell.get(i)), "moneydet", "moneyid", "" + hlistmoney.get(lsell.get(i)));
            }

            // Opening invoices: InvoiceId(1) = Buy, InvoiceId(2) = Sell
            AndroidMoney amoney = new AndroidMoney();
            amoney.TableString = "Money";
            Money moneyObj = new Money();


            // Posts the buy total as a balanced pair on DefCapitalAcc: DetId 1 takes MoneyPos,
            // DetId 2 takes MoneyNeg. The money header's date is zeroed first, and the invoice's
            // totvalue is then set to tbuy.
            if (buyc > 1) {
                // This zeroes the same Date object that ManipulateInvoice took from the buy
                // opening invoice, so that invoice object's InvoiceDate changes too. It needs a
                // buy opening invoice to have been read, or InvBuyDate is null here.
                InvBuyDate.setTime(0l);
                // Assign Invoice Details
                moneyObj.MoneyString = "فاتورة شراء افتتاحية رقم 1";
                moneyObj.MoneyType = "Invoice_B";
                moneyObj.MoneyDate = InvBuyDate;
                moneyObj.MoneyInsertDate = InvBuyDate;

                moneyObj.Insert();
                amoney.TableRefId = moneyObj.MoneyId;
                amoney.Insert();

                MoneyDet MoneyDetObj = new MoneyDet();
                MoneyDetObj.MoneyId = moneyObj.MoneyId;
                MoneyDetObj.DetId = 1;
                MoneyDetObj.theAccountId = UserParameter.CurrentUser.DefCapitalAcc;
                MoneyDetObj.MoneyPos = tbuy;
                // The stored id of the buy opening invoice, which ManipulateInvoice keyed "Buy1".
                // The sell block below uses its "Sell2" the same way.
                MoneyDetObj.theInvoiceId = listinv.get("Buy" + InvBuyId);
                MoneyDetObj.InsertWithDetId();

                MoneyDetObj = new MoneyDet();
                MoneyDetObj.MoneyId = moneyObj.MoneyId;
                MoneyDetObj.DetId = 2;
                MoneyDetObj.theAccountId = UserParameter.CurrentUser.DefCapitalAcc;
                MoneyDetObj.MoneyNeg = tbuy;
                MoneyDetObj.theInvoiceId = listinv.get("Buy" + InvBuyId);
                MoneyDetObj.InsertWithDetId();

                MySqlGlobal.setval("totvalue", "" + tbuy, "invoices", "invoiceid", "" + MoneyDetObj.theInvoiceId);
            }

            // The same Money and AndroidMoney objects from the buy block are reused here, with
            // every shown field reassigned before Insert.
            if (sellc > 1) {
                // The same precondition as the buy block applies: InvSellDate is set only when a
                // sell opening invoice was read.
                InvSellDate.setTime(0l);
                // Assign Invoice Details
                moneyObj.MoneyString = "فاتورة بيع افتتاحية رقم 1";
                moneyObj.MoneyType = "Invoice_S";
                moneyObj.MoneyDate = InvSellDate;
                moneyObj.MoneyInsertDate = InvSellDate;

                moneyObj.Insert();
                amoney.TableRefId = moneyObj.MoneyId;
                amoney.Insert();

                MoneyDet MoneyDetObj = new MoneyDet();
                MoneyDetObj.MoneyId = moneyObj.MoneyId;
                MoneyDetObj.DetId = 1;
                MoneyDetObj.theAccountId = UserParameter.CurrentUser.DefCapitalAcc;
                // The signs are the mirror of the buy block: DetId 1 takes MoneyNeg and DetId 2
                // takes MoneyPos.
                MoneyDetObj.MoneyNeg = tsell;
                MoneyDetObj.theInvoiceId = listinv.get("Sell" + InvSellId);
                MoneyDetObj.InsertWithDetId();

                MoneyDetObj = new MoneyDet();
                MoneyDetObj.MoneyId = moneyObj.MoneyId;
                MoneyDetObj.DetId = 2;
                MoneyDetObj.theAccountId = UserParameter.CurrentUser.DefCapitalAcc;
                MoneyDetObj.MoneyPos = tsell;
                MoneyDetObj.theInvoiceId = listinv.get("Sell" + InvSellId);
                MoneyDetObj.InsertWithDetId();

                MySqlGlobal.setval("totvalue", "" + tsell, "invoices", "invoiceid", "" + MoneyDetObj.theInvoiceId);
            }
        } catch (Exception e) {
            throw new RuntimeException("InvoicesDet", e);
        }
    }

    /**
     * Inserts invoices and records in listinv the key that detail rows will use to find each one.
     * AppData.StartLogData and Invoices.DeleteAll run before the null check, so a null list still
     * clears both.
     */
    private void ManipulateInvoice(List<Invoices> listinvoice) {
        try {
            AppData.StartLogData();
            Invoices.DeleteAll();

            if (listinvoice == null) return;

            // Opening Invoices
            InvBuyId = InvSellId = 0;
            // The map and opening ids are reset only when a list is given, so keys from an earlier
            // run cannot match this run's details.
            listinv.clear();

            for (Invoices theObj : listinvoice) {
                String fakeid = "" + theObj.InvoiceId;
                AppData iobject = null;
                // Only One Opening Invoice per Type
                // False Opening Invoices Link
                if (theObj.InvoiceId == 0) {
                    // Only the first zero-id invoice of each type becomes an opening invoice. A
                    // later zero-id "Buy" keeps id 0 and gets the key "Buy0", which detail rows
                    // never look up.
                    if ("Buy".equals(theObj.InvoiceType) && InvBuyId == 0) {
                        theObj.InvoiceId = 1;
                        InvBuyId = theObj.InvoiceId;
                        InvBuyDate = theObj.InvoiceDate;
                    } else if ("Sell".equals(theObj.InvoiceType) && InvSellId == 0) {
                        theObj.InvoiceId = 2;
                        InvSellId = theObj.InvoiceId;
                        InvSellDate = theObj.InvoiceDate;
                    }
                    fakeid = theObj.InvoiceType + theObj.InvoiceId;
                } else {
                    // Regular invoices get an AppData record holding the incoming id in data1.
                    // Opening invoices get none.
                    iobject = new AppData();
                    iobject.IType = "Invoice";
                    iobject.data1 = theObj.InvoiceId + "";
                }

                // Insert runs before REPLACE, so theId records the InvoiceId as it stands after
                // Insert.
                theObj.Insert();
                if (iobject != null) {
                    iobject.theId = theObj.InvoiceId + "";
                    iobject.REPLACE();
                }

                listinv.put(fakeid, theObj.InvoiceId);
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Invoices", e);
        }
    }

    /**
     * Plain DeleteAll then Insert for every item, with no Update fallback.
     */
    private void ManipulateItems(List<Items> listItems) {
        try {

            Items.DeleteAll();

            if (listItems == null) return;

            for (Items theObj : listItems) {
                theObj.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Items", e);
        }

    }

    /**
     * Money headers are written before details and checks, because a detail with MoneyId 0 creates
     * its own header. Check images are deleted last, even when listChecks is null.
     */
    private void ManipulateCMoney(ClassesHolder.CMoney cMoney) {
        ManipulateMoney(cMoney.listMoney);
        ManipulateMoneyDet(cMoney.listMoneyDet);
        ManipulateChecks(cMoney.listChecks);

        ManipulateCurrency(cMoney.listCurrency);
        ManipulateNotesTypes(cMoney.listNotesTypes);

        DeleteCheckImages();
    }

    /**
     * Deletes only the direct children of the check-photo folder. File.delete returns false for a
     * non-empty subfolder, and that result is ignored.
     */
    private void DeleteCheckImages() {
        File dir = new File(TakeCheckPhoto.GetPath(context));
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    private void ManipulateNotesTypes(List<NotesTypes> listNotesTypes) {
        try {
            NotesTypes.DeleteAll();

            if (listNotesTypes == null) return;

            for (NotesTypes theObj : listNotesTypes) {
                if (!theObj.InsertWithId()) theObj.Update();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("NotesTypes", e);
        }

    }

    /**
     * Uses insertWithid with no Update fallback, after DeleteAll.
     */
    private void ManipulateCurrency(List<Currency> listCurrency) {
        try {
            Currency.DeleteAll();

            if (listCurrency == null) return;

            for (Currency theObj : listCurrency) {
                theObj.insertWithid();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Currency", e);
        }

    }

    /**
     * Check.DeleteAll is not called here; ManipulateMoneyDet calls it earlier in ManipulateCMoney.
     * Here Check.StartLogData runs and each check is inserted by its own id.
     */
    private void ManipulateChecks(List<Check> listChecks) {
        try {
            Check.StartLogData();

            if (listChecks == null) return;

            for (Check theObj : listChecks) {
                theObj.InsertWithCheckId();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Checks", e);
        }

    }

    /**
     * Calls MoneyDet.StartLogData, then Check.DeleteAll, before the null check. A detail with
     * MoneyId 0 is an opening balance, and each such row gets its own new Money header.
     */
    private void ManipulateMoneyDet(List<MoneyDet> listMoneyDet) {
        try {
            MoneyDet.StartLogData();
            Check.DeleteAll();
            if (listMoneyDet == null) return;

            AndroidMoney amoney = new AndroidMoney();
            amoney.TableString = "Money";

            for (MoneyDet theObj : listMoneyDet) {
                // False link with Money Opening Balance
                if (theObj.MoneyId == 0) {
                    // Dummy Money String
                    theObj.MoneyDetString = "";
                    // The header takes its MoneyType from the detail's MoneyDetType and a fixed
                    // label. Its new MoneyId is then copied into the detail, so InsertWithDetId
                    // links to it.
                    Money moneyObj = new Money();
                    moneyObj.MoneyType = theObj.MoneyDetType;
                    moneyObj.MoneyString = "رصيد سابق";

                    moneyObj.Insert();
                    //'   Android Mobile Money Table Handling
                    amoney.TableRefId = moneyObj.MoneyId;
                    amoney.Insert();
                    theObj.MoneyId = moneyObj.MoneyId;
                    // Each opening balance is the only row under its header, so DetId is always 1.
                    theObj.DetId = 1;
                }
                theObj.InsertWithDetId(); // Insert Money Details Data
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("MoneyDet", e);
        }
    }

    /**
     * Each Money row is inserted by its own id and then registered in AndroidMoney under "Money".
     * One AndroidMoney object is reused, with only TableRefId changing.
     */
    private void ManipulateMoney(List<Money> listMoney) {
        try {
            Money.StartLogData();
            // Clears the "Money" entries before any are added, both here and later by
            // ManipulateMoneyDet and the opening-invoice blocks.
            AndroidMoney.DeleteAll("Money");

            if (listMoney == null) return;

            AndroidMoney amoney = new AndroidMoney();
            amoney.TableString = "Money";

            for (Money theObj : listMoney) {
                theObj.InsertWithMoneyId();
                amoney.TableRefId = theObj.MoneyId;
                amoney.Insert();
                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Money", e);
        }
    }

    /**
     * DeleteAll then a plain Insert for each account. This runs first in StartParse.
     */
    private void ManipulateAccounts(List<Accounts> listAccounts) {
        try {
            Accounts.DeleteAll();

            if (listAccounts == null) return;

            for (Accounts theObj : listAccounts) {
                theObj.Insert();

                UpdateProgress();
            }
        } catch (Exception e) {
            throw new RuntimeException("Accounts", e);
        }
    }

    /**
     * Deletes four fixed subfolders under the app's external pictures folder. An exception on one
     * subfolder is caught, so the remaining ones are still tried.
     */
    private void EmptyImageDirectory() {
        String[] myImagesDir = {"Invoices", "Invoices_1", "Money", "Money_1"};

        for (String subDir : myImagesDir) {
            try {
                String fname = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + subDir;
                File dir = new File(fname);

                if (dir.exists()) {
                    if (dir.isDirectory()) {
                        deleteDirectory(dir);
                    }
                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * Deletes the contents depth first, then the folder itself, and returns only the result of
     * that last delete. A path that does not exist returns the result of its own delete call.
     */
    public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles returns null when the path cannot be listed, and the method then returns
            // true without deleting the path.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Reports the count before incrementing it, so the callback sees 0, 1, 2 and so on.
     */
    private void UpdateProgress() {
        dialogref.UpdateProgress(counter++);
    }
}
