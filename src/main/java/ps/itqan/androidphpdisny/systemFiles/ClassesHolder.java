/*
 * Groups the lists of records a sync exchange carries. Some lists are held directly, and the rest
 * are split into nested holders for price, invoice, money, order and transfer data, plus one
 * holder of two image strings. Other code fills the lists. Each holder's getTotal adds the sizes
 * of only its non-null lists, and the top-level getTotal adds those holder totals to its own list
 * sizes. DialogHTTPHelper uses the combined count as the maximum of its progress bar.
 */
package ps.itqan.androidphpdisny.systemFiles;

import java.util.List;

import ps.itqan.androidphpdisny.Classes.AccountTypes;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Category_Account;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Currency;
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
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.TransferItems;
import ps.itqan.androidphpdisny.Classes.Users;

public class ClassesHolder {


    public String ProfileId;

    public CItemsPrices cItemsPrices;

    public CInvoice cInvoice;
    public CImage cImage;
    public CMoney cMoney;
    public COrder cOrder;


    public CTransfer cTransfer;
    /**
     * Fields declared without an initializer also start as null, so the explicit null assignments
     * change nothing; getTotal counts a null list as zero records.
     */
    public List<SystemOptions> listAndroidSystemOption = null;
    public List<Users> listUsers = null;
    public List<Resources> listResources;
    public List<Stores> listStores = null;
    public List<AccountTypes> listAccountTypes;
    public List<Discounts> listDiscounts;
    public List<Privileges> listPrivileges;
    public List<PrivilegesCategories> listPrivilegesCategories;
    public List<Category_Account> listCategoryAccount;
    public List<Accounts> listAccounts;
    /**
     * getTotal does not add the size of listOffers, so offers are not part of the count.
     */
    public List<Offers> listOffers;
    public List<ItemsTypes24> listItemsType24;


    /**
     * Adds the sizes of the non-null top-level lists and the totals of the non-null nested
     * holders; a null list or holder counts as zero instead of throwing. Example: 3 accounts, plus
     * a cMoney holding 2 money rows and 5 details, with every other field null, gives 3 + 7 = 10.
     * The string fields and cImage add nothing.
     */
    public int getTotal() {
        int total = 0;

        if (listAccounts != null) total += listAccounts.size();
        if (cMoney != null) total += cMoney.getTotal();
        if (cOrder != null) total += cOrder.getTotal();
        if (cInvoice != null) total += cInvoice.getTotal();
        if (cItemsPrices != null) total += cItemsPrices.getTotal();
        if (cTransfer != null) total += cTransfer.getTotal();
        if (listUsers != null) total += listUsers.size();
        if (listAndroidSystemOption != null) total += listAndroidSystemOption.size();
        if (listResources != null) total += listResources.size();
        if (listStores != null) total += listStores.size();
        if (listAccountTypes != null) total += listAccountTypes.size();
        if (listDiscounts != null) total += listDiscounts.size();
        if (listPrivileges != null) total += listPrivileges.size();
        if (listPrivilegesCategories != null) total += listPrivilegesCategories.size();
        if (listCategoryAccount != null) total += listCategoryAccount.size();
        if (listItemsType24 != null) total += listItemsType24.size();

        return total;
    }


    /**
     * Unlike the other nested holders, this is an inner class, not a static one, so creating it
     * needs an enclosing instance, as in holder.new CItemsPrices().
     */
    public class CItemsPrices {
        public List<ItemsPrices> listItemsPrices;
        public List<ItemsLastPrices> listItemsLastPrices;
        public List<PriceLists> listPriceLists;

        public int getTotal() {
            int total = 0;
            if (listItemsPrices != null) total += listItemsPrices.size();
            if (listItemsLastPrices != null) total += listItemsLastPrices.size();
            if (listPriceLists != null) total += listPriceLists.size();
            return total;
        }
    }

    /**
     * getTotal counts all seven lists here; ImageInvoice is a string and adds nothing.
     */
    public static class CInvoice {

        public List<Items> listItems;
        public List<ItemsTypes> listItemType;
        public List<Invoices> listinvoice = null;
        public List<ItemUnitEquivalent> listItemUnitEquivalent;
        public List<InvoicesDet> listinvoicesdets = null;
        public List<ItemSerial> listItemSerials = null;
        public List<ItemsCollecting> listItemsCollecting;
        public String ImageInvoice = null;

        public int getTotal() {
            int total = 0;
            if (listinvoice != null) total += listinvoice.size();
            if (listinvoicesdets != null) total += listinvoicesdets.size();
            if (listItemSerials != null) total += listItemSerials.size();
            if (listItems != null) total += listItems.size();
            if (listItemType != null) total += listItemType.size();
            if (listItemUnitEquivalent != null) total += listItemUnitEquivalent.size();
            if (listItemsCollecting != null) total += listItemsCollecting.size();
            return total;
        }
    }

    /**
     * getTotal counts all five lists; the ImageMoney and CheckImgsStr strings are carried along
     * uncounted.
     */
    public static class CMoney {
        public List<Currency> listCurrency;
        public List<NotesTypes> listNotesTypes;
        public List<Money> listMoney = null;
        public List<MoneyDet> listMoneyDet = null;
        public List<Check> listChecks = null;
        public String ImageMoney = null;
        public String CheckImgsStr = null;

        public int getTotal() {
            int total = 0;
            if (listMoney != null) total += listMoney.size();
            if (listMoneyDet != null) total += listMoneyDet.size();
            if (listChecks != null) total += listChecks.size();
            if (listCurrency != null) total += listCurrency.size();
            if (listNotesTypes != null) total += listNotesTypes.size();
            return total;
        }
    }

    public static class COrder {

        public List<Orders> listorders = null;
        public List<OrdersDet> listordersdets = null;

        public int getTotal() {
            int total = 0;
            if (listorders != null) total += listorders.size();
            if (listordersdets != null) total += listordersdets.size();
            return total;
        }
    }

    /**
     * The transfer order lists reuse the Orders and OrdersDet types that COrder holds, but they
     * are separate lists and are counted separately here.
     */
    public static class CTransfer {
        public List<TransferItems> listTransfer = null;
        public List<Orders> listTransferOrders = null;
        public List<OrdersDet> listTransferOrdersDets = null;

        public int getTotal() {
            int total = 0;
            if (listTransfer != null) total += listTransfer.size();
            if (listTransferOrders != null) total += listTransferOrders.size();
            if (listTransferOrdersDets != null) total += listTransferOrdersDets.size();
            return total;
        }
    }

    /**
     * This holder has no getTotal, so its image strings never contribute to
     * ClassesHolder.getTotal.
     */
    public static class CImage {
        public String ImageInvoice1 = null;
        public String ImageMoney1 = null;
    }




}
