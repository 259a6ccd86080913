/*
 * Seeds a database with default rows. Constructing a DefValues inserts account types, a root
 * account and fixed accounts, the root item, a first price list, item types, the main store, two
 * users, a resource and a store row. The static InsertDef adds demo records: an account, a receipt
 * voucher with two lines, an item and two orders that use them. Each part runs in one try block,
 * and its empty catch ends the sequence at the first exception without telling the caller, leaving
 * earlier rows in place. Each section reuses one model object, so any field not reset between
 * Insert calls carries over to the next row.
 */
package ps.itqan.androidphpdisny.Classes.Database;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.AccountTypes;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsTypes;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.PriceLists;
import ps.itqan.androidphpdisny.Classes.Stores;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;

public class DefValues {
    /**
     * All seeding runs in the constructor, so each new DefValues() repeats every Insert call.
     * Nothing shown checks for rows that already exist.
     */
    public DefValues() {
        try {
            // Six account types follow, labelled sub, main, customer, supplier, employee and
            // expense. Only the first two get isActive 'N', and only the first gets isEmp 'Y'.
            // OrderNum gives them the order 4, 5, 1, 2, 3, 6.
            AccountTypes accType = new AccountTypes();
            accType.AccountTypeString = "فرعي";
            accType.canEdit = "Y";
            accType.DefParent = "0";
            accType.isEmp = "Y";
            accType.OrderNum = 4;
            accType.isActive = 'N';
            accType.Insert();

            accType.AccountTypeString = "رئيسي";
            accType.canEdit = "Y";
            accType.DefParent = "0";
            accType.isEmp = "N";
            accType.OrderNum = 5;
            accType.isActive = 'N';
            accType.Insert();

            accType.AccountTypeString = "زبون";
            accType.canEdit = "Y";
            accType.DefParent = "0";
            accType.isEmp = "N";
            accType.isActive = 'Y';
            accType.OrderNum = 1;
            accType.Insert();

            accType.AccountTypeString = "مورد";
            accType.canEdit = "Y";
            accType.DefParent = "0";
            accType.isEmp = "N";
            accType.isActive = 'Y';
            accType.OrderNum = 2;
            accType.Insert();

            accType.AccountTypeString = "موظف";
            accType.canEdit = "Y";
            accType.DefParent = "0";
            accType.isEmp = "N";
            accType.isActive = 'Y';
            accType.OrderNum = 3;
            accType.Insert();

            accType.AccountTypeString = "مصروف";
            accType.canEdit = "Y";
            accType.DefParent = "0";
            accType.isEmp = "N";
            accType.isActive = 'Y';
            accType.OrderNum = 6;
            accType.Insert();


            // One Accounts object is refilled for each row. AccountId is a string key: "0" for the
            // root, labelled chart of accounts, and numeric strings such as "201" or "401" for the
            // cash box, cheque boxes, discounts, sales, purchases and capital accounts.
            Accounts theAcc = new Accounts();

            theAcc.AccountId = "0";
            theAcc.AccountString = "شجرة الحسابات";
            // Only the root takes AccountType 2. Every later row sets it back to 1, so the root's
            // value does not carry over.
            theAcc.AccountType = 2;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "201";
            theAcc.AccountString = "صندوق النقدي الرئيسي";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "203";
            theAcc.AccountString = "صندوق الشيكات الواردة";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "301";
            theAcc.AccountString = "صندوق الشيكات الصادرة";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "502";
            theAcc.AccountString = "حساب الخصومات";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "401";
            theAcc.AccountString = "حساب المبيعات";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "6";
            theAcc.AccountString = "حساب المشتريات";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "11";
            theAcc.AccountString = "رأس مال الشركة";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();


            // مصاريف إدارية وعمومية
            theAcc.AccountId = "91";
            // Accounts 91 to 94 hold the expense entries named in the comment above. Every account
            // row here also sets ChRange to 1.
            theAcc.AccountString = "مصاريف كهرباء ومياه";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "92";
            theAcc.AccountString = "مصاريف مواصلات";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "93";
            theAcc.AccountString = "مصاريف ايجارات";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            theAcc.AccountId = "94";
            theAcc.AccountString = "مصاريف متفرقة";
            theAcc.AccountType = 1;
            theAcc.ChRange = 1;
            theAcc.Insert();

            // Items

            Items theItem = new Items();
            // The root item uses ItemId "0" with empty parent and type strings, the same key the
            // root account uses.
            theItem.ItemId = "0";
            theItem.ItemString = "شجرة الأصناف";
            theItem.ItemParent = "";
            theItem.ItemType = "";
            theItem.Insert();

            PriceLists thePrice = new PriceLists();
            // PriceListType is a char, so '2' is the character, not the integer 2.
            thePrice.PriceListType = '2';
            thePrice.PriceListString = "قائمة الأسعار الأولى";
            thePrice.Insert();


            // Every item type is written with InsertWithId after a text ItemTypeId is set.
            // InsertDef later puts "a_store" in an item's ItemType, so that key has to stay as
            // written.
            ItemsTypes itype = new ItemsTypes();
            itype.ItemTypeId = "a_store";
            itype.ItemTypeString = "مخزني";
            // Tag1 to Tag4 are set only here. Later rows change only ItemTypeId and ItemTypeString
            // on the reused itype, so every item type in this list is inserted with all four tags
            // '2'.
            itype.Tag4 = '2';
            itype.Tag3 = '2';
            itype.Tag2 = '2';
            itype.Tag1 = '2';
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeAccess";
            itype.ItemTypeString = "مخزني مع ملحقات";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeDate";
            itype.ItemTypeString = "مخزني مع تاريخ";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeNote";
            itype.ItemTypeString = "مخزني مع ملاحظة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeNoteC1";
            itype.ItemTypeString = "صنف ع 1 (خدمة)";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storePicture";
            itype.ItemTypeString = "مخزني مع صورة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeNotePicture";
            itype.ItemTypeString = "مخزني مع ملاحظة وصورة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeTax";
            itype.ItemTypeString = "مخزني مع ضريبة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeDiscountPercentage";
            itype.ItemTypeString = "مخزني مع خصم نسبة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeDiscountNumber";
            itype.ItemTypeString = "مخزني مع خصم رقمي";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeDiscbonusPercentage";
            itype.ItemTypeString = "مخزني بونص / خصم نسبة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeTaxbonusPercentage";
            itype.ItemTypeString = "مخزني بونص / ضريبة نسبة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeArea";
            itype.ItemTypeString = "مخزني مساحة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeVol";
            itype.ItemTypeString = "مخزني حجم";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Volume";
            itype.ItemTypeString = "حجم";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeArea_Note";
            itype.ItemTypeString = "مساحة مع ملاحظة";
            itype.InsertWithId();

            itype.ItemTypeId = "a_VegetableMarket";
            itype.ItemTypeString = "سوق خضار";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Yard";
            itype.ItemTypeString = "قماش يارد";
            itype.InsertWithId();


            itype.ItemTypeId = "a_SerialNumber";
            itype.ItemTypeString = "مع سيريال نمبر";
            itype.InsertWithId();


            itype.ItemTypeId = "a_SerialNumberDate";
            itype.ItemTypeString = "سيريال مع تاريخ";
            itype.InsertWithId();

            itype.ItemTypeId = "a_al";
            itype.ItemTypeString = "المنيوم";
            itype.InsertWithId();

            itype.ItemTypeId = "c_cont";
            itype.ItemTypeString = "فئة اصناف";
            itype.InsertWithId();

            itype.ItemTypeId = "b_al";
            itype.ItemTypeString = "المنيوم تفصيل";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Gathering";
            itype.ItemTypeString = "تجميعي";
            itype.InsertWithId();

            itype.ItemTypeId = "a_GatheringGaz";
            itype.ItemTypeString = "تجميعي غاز";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Shoes";
            itype.ItemTypeString = "موديل أحذية";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Shoes_C";
            itype.ItemTypeString = "مخزني مع لون";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Shoes_S";
            itype.ItemTypeString = "مخزني مع نمر";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Shoes_SC";
            itype.ItemTypeString = "مخزني مع نمر ولون";
            itype.InsertWithId();

            itype.ItemTypeId = "a_ProdAuto";
            itype.ItemTypeString = "إنتاج أوتوماتيكي";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Gold";
            itype.ItemTypeString = "ذهب";
            itype.InsertWithId();

            itype.ItemTypeId = "a_Gold";
            itype.ItemTypeString = "ذهب";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeAreaCM_Note";
            itype.ItemTypeString = "مخزني مساحة بالسم";
            itype.InsertWithId();

            itype.ItemTypeId = "a_storeVolumeCM";
            itype.ItemTypeString = "مخزني حجم بالسم";
            itype.InsertWithId();

            itype.ItemTypeId = "a_multiply";
            itype.ItemTypeString = "صنف ضرب";
            itype.InsertWithId();


            // Store 1, labelled main store, gets DefAccount "0", the root account key inserted
            // above.
            Stores theStore = new Stores();
            theStore.StoreId = 1;
            theStore.StoreString = "المخزن الرئيسي";
            theStore.StoreDesc = "";
            theStore.DefAccount = "0";
            theStore.isActive = 'Y';
            theStore.InsertWithId();


            //admin

            DBVariables.SQLQuery = "Insert Into Users Values('1','المدير','1','***1','01-01-2000','-','Admin','Admin','1','1','1','0','201','203','204','502','402','501','401','11','511','1','301','1','0','Y');";
            // Users rows are built as raw SQL in the shared static DBVariables.SQLQuery and run
            // through execSQL. With no column list, each value list must match the table's column
            // count and order.
            DBVariables.database.execSQL(DBVariables.SQLQuery);

            DBVariables.SQLQuery = "Insert Into Users Values('2','المستخدم الأول','2','***2','0000-00-00 00:00:00','-','Admin','User','1','1','1','0','201','203','204','502','402','501','401','11','511','1','301','2','0','Y');";
            DBVariables.database.execSQL(DBVariables.SQLQuery);

            // Resources and Stores rows use the same positional form, so any change to either
            // table's columns means editing these value lists as well.
            DBVariables.SQLQuery = "Insert Into Resources Values('1','Str1','','','','','','','','Car','0','0','0','Y');";
            DBVariables.database.execSQL(DBVariables.SQLQuery);

            DBVariables.SQLQuery = "Insert Into Stores Values('1','المخزن الرئيسي','205','','','','','Y');";
            DBVariables.database.execSQL(DBVariables.SQLQuery);

        } catch (Exception e) {
        }


    }

    /**
     * Adds demo data: an account, a receipt voucher on it, an item, and two orders that use the
     * account and the item. It reads UserParameter.CurrentUser.DefStore, so a current user must be
     * set first. If CurrentUser is null, the field access throws and the catch swallows it. In
     * that case the orders are skipped, while the account, voucher and item stay inserted.
     */
    public static void InsertDef() {

        try {

            // حساب تجريبي

            Accounts AccDemo = new Accounts();
            // The account key is "A", then AndVars.SEPD2, then the display name. The voucher lines
            // and both orders copy this key from AccDemo.AccountId.
            AccDemo.AccountId = "A" + AndVars.SEPD2 + "حساب تجريبي";
            AccDemo.AccountString = "حساب تجريبي";
            AccDemo.AccountType = 1;
            AccDemo.Insert();


            // سند تجريبي

            Money MoneyObject = new Money();
            MoneyDet MoneyDetailObject = new MoneyDet();
            MoneyDet MoneyDetailObject2 = new MoneyDet();
            // The voucher is of the money-in type with the label receipt voucher, dated from
            // Functions.DateTimeNowDate.
            MoneyObject.MoneyType = Enums.MoneyType.MoneyIn.toString();
            MoneyObject.MoneyString = "سند قبض";

            List<MoneyDet> moneyDetList = new ArrayList<>();

            MoneyObject.MoneyDate = Functions.DateTimeNowDate();

            // Both lines post to the same demo account, as cash with the same detail label.
            MoneyDetailObject.theAccountId = AccDemo.AccountId;
            MoneyDetailObject2.theAccountId = AccDemo.AccountId;


            MoneyDetailObject.MoneyDetString = Enums.MoneyDetailString.نقدي.toString();
            MoneyDetailObject2.MoneyDetString = MoneyDetailObject.MoneyDetString;

            MoneyDetailObject.MoneyDetType = Enums.MoneyDetailType.Cash.toString();
            MoneyDetailObject2.MoneyDetType = MoneyDetailObject.MoneyDetType;

            // The first line posts 250.0 to MoneyPos and the second copies it into MoneyNeg. The
            // voucher's two sides on the account are therefore equal: 250.0 each.
            MoneyDetailObject.MoneyPos = 250.0;
            MoneyDetailObject2.MoneyNeg = MoneyDetailObject.MoneyPos;

            moneyDetList.add(MoneyDetailObject);
            moneyDetList.add(MoneyDetailObject2);

            // The header is inserted before its lines because each line copies MoneyObject.MoneyId
            // only after this call. Running the loop first would give the lines whatever MoneyId
            // held before Insert.
            MoneyObject.Insert();

            for (int i = 0; i < moneyDetList.size(); i++) {
                moneyDetList.get(i).MoneyId = MoneyObject.MoneyId;
                // DetId is the list index plus one, so the lines get 1 and 2 in the order they
                // were added. Each line is then written with InsertWithDetId.
                moneyDetList.get(i).DetId = (i + 1);
                moneyDetList.get(i).InsertWithDetId();
            }

            // صنف تجريبي
            Items ItemObject = new Items();
            // The item key is "A", then AndVars.SEP, then the name. Its type "a_store" is one of
            // the ItemTypeId keys the constructor seeds.
            ItemObject.ItemId = "A" + AndVars.SEP + "صنف تجريبي";
            ItemObject.ItemString = "صنف تجريبي";
            ItemObject.ItemType = "a_store";
            ItemObject.Insert();


            // قيد تجريبي - فاتورة

            Orders OrderObject = new Orders();
            OrderObject.theAccountId = AccDemo.AccountId;

            // The first order has type "OSell" and ManualId "OrderSell" and is made out to the
            // demo account.
            OrderObject.OrderType = "OSell";
            OrderObject.ManualId = "OrderSell";
            // String concatenation makes theUserId the text ",0,", with the number 0 wrapped in
            // commas.
            OrderObject.theUserId = "," + 0 + ",";

            OrdersDet OrderDetObject = new OrdersDet();
            OrderDetObject.DetId = 1;
            OrderDetObject.Quantity = 4.0;
            OrderDetObject.Price = 2.0;
            // The store comes from the current user's DefStore string, parsed by
            // Functions.IntegerTryParse. The line holds quantity 4.0 of the demo item at price
            // 2.0.
            OrderDetObject.StoreId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefStore);
            OrderDetObject.theItemId = ItemObject.ItemId;

            // OrderPrintNote takes the value of the "Type-Counter" system option at the time of
            // the call.
            OrderObject.OrderPrintNote = SystemOptions.retreiveSystemOptions("Type-Counter");

            // The order header goes in first so that OrderId can be copied to the detail line
            // before it is inserted with its fixed DetId of 1.
            OrderObject.Insert();

            OrderDetObject.theOrderId = OrderObject.OrderId;

            OrderDetObject.InsertWithDetId();


            // The second order repeats the first with the same account, item, quantity 4.0, price
            // 2.0 and store. Only OrderType changes, to "ISell".
            Orders OrderObject2 = new Orders();
            OrderObject2.theAccountId = AccDemo.AccountId;

            OrderObject2.OrderType = "ISell";
            OrderObject2.ManualId = "OrderSell";
            OrderObject2.theUserId = "," + 0 + ",";

            OrdersDet OrderDetObject2 = new OrdersDet();
            OrderDetObject2.DetId = 1;
            OrderDetObject2.Quantity = 4.0;
            OrderDetObject2.Price = 2.0;
            OrderDetObject2.StoreId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefStore);
            OrderDetObject2.theItemId = ItemObject.ItemId;

            OrderObject2.OrderPrintNote = SystemOptions.retreiveSystemOptions("Type-Counter");

            OrderObject2.Insert();

            // As with the first order, the detail takes OrderObject2.OrderId only after
            // OrderObject2.Insert has run.
            OrderDetObject2.theOrderId = OrderObject2.OrderId;

            OrderDetObject2.InsertWithDetId();


        } catch (Exception e) {
        }
    }


}
