/*
 * Shows account balances and statements in one ListView that switches between two modes held in
 * Type: an account tree ("General-All"), filled from Money.General_Account_Money, and one
 * account's movements ("General-One"), filled from Money.Account_Money with an optional date
 * range. An account can be picked by tapping it in the tree, choosing it in the search dialog, or
 * passing a "PaymentAccName" extra. Every pick goes through showChildAcc, which falls back to
 * showParentAcc for accounts of type 2. The loaded rows can be exported as an iText PDF handed to
 * pdfShare, or as delimited text or ViewHolder lists sent to Bluetooth and ESC-POS printers.
 * ProccedEnd, subgen and Type together decide what the back key does.
 */
package ps.itqan.androidphpdisny.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.ItemSerial;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.ESCPosPrinter.ESCPosPrint;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.pdfShare;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsListAdapterDialog;
import ps.itqan.androidphpdisny.adapters.ListAdapter;
import ps.itqan.androidphpdisny.money.Account.AccountForm;
import ps.itqan.androidphpdisny.money.Account.DateSearch;

public class Account_Money extends Activity {
	/**
	 * The only list on screen for both modes. Its adapter is replaced on every mode or account
	 * change, and the PDF and print code read their rows back from it.
	 */
	private ListView	GeneralAllAccList;
	private TextView					autoAccName;
	private TextView					txt_totalAll, txt_totalIn, txt_totalOut;
	private LinearLayout				dateheader;
	/**
	 * Backs the search dialog's list. It is reassigned on every keystroke together with the
	 * adapter, so a click position always indexes the list the user sees.
	 */
	private List<String>				AccountNamesList;
	/**
	 * Raw rows of the last loaded statement, kept so the Zebra print paths can print them without
	 * querying again.
	 */
	private List<String>				OneAccData;
	private FrameLayout					btn_AddPrint, btn_Search_Details;
	/**
	 * Created in onCreate on every path. The search field in OpenDialogBox filters through it.
	 */
	private Accounts					acc						= null;
	private Context						context;
	private AlertDialog					myalertDialog			= null;
	/**
	 * Mode string, either "General-One" or "General-All". It is set only here and in showParentAcc
	 * and showChildAcc, and it drives the header layout, the menus, the export format and back
	 * navigation.
	 */
	private String						Type					= "General-One";
	private ViewHolder					viewHolder;
	private boolean						ShowInvoicesDet;
	/**
	 * Invoice item lines keyed by invoice number, loaded once in onCreate. The PDF looks up a key
	 * either as the raw invoice number or as the number plus ListAdapter.DesktopInvoices, and the
	 * detailed print paths receive the whole map.
	 */
	private HashMap<String, ArrayList<String>>	ItemDet				= null;
	private DateSearch					dialogDateSearch;
	/**
	 * Id of the account currently shown. The date search, the orientation reload and
	 * SearchOrDetail reuse it, so it must be updated whenever autoAccName changes.
	 */
	private String						AccId					= "";
	/**
	 * List inside the search dialog. A new one is created each time OpenDialogBox runs.
	 */
	private ListView					GeneralOneAccList;
	/**
	 * Cleared while a PDF is being built and set back to true at the end of the export or in the
	 * callers' catch blocks. While it is false, onBackPressed refuses to leave.
	 */
	private boolean						ProccedEnd				= true;
	/**
	 * Item ids for the list context menu, matched in onContextItemSelected.
	 */
	final int							CONTEXT_MENU_Add_Acc	= 1;
	final int							CONTEXT_MENU_Report		= 2;
	final int							CONTEXT_MENU_Report1	= 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stays empty when no account name arrives, which is what makes the tree appear below.
		String AccountName = "";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account__money);
		context = this;
		GeneralAllAccList = (ListView) findViewById(R.id.LISTVIEW_AcountMoney);
		autoAccName = (TextView) findViewById(R.id.AccountMoney_AccName);
		txt_totalIn = (TextView) findViewById(R.id.AccountMoney_totalIn);
		txt_totalOut = (TextView) findViewById(R.id.AccountMoney_totalOut);
		txt_totalAll = (TextView) findViewById(R.id.AccountMoney_totalAll);
		dateheader = (LinearLayout) findViewById(R.id.acc_money_layout_Header_date);
		btn_AddPrint = (FrameLayout) findViewById(R.id.icon_AddPrint);
		btn_Search_Details = (FrameLayout) findViewById(R.id.details);
		// The date-filter button exists only when the "AccMoney-Date-Filter" option is "Y".
		// Otherwise dates can still be searched from the options menu.
		if (SystemOptions.retreiveSystemOptions("AccMoney-Date-Filter").equals("Y")) {
			((FrameLayout) findViewById(R.id.AccMoneyDateFilter)).setVisibility(View.VISIBLE);
			((FrameLayout) findViewById(R.id.AccMoneyDateFilter)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is created lazily and then reused. Its Done listener is attached
					// again on every click, which replaces the previous one.
					if (dialogDateSearch == null) {
						dialogDateSearch = new DateSearch(context);
					}
					dialogDateSearch.ButtonDone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog_SearchDate(null);
						}
					});
					dialogDateSearch.ShowDialog();
				}
			});
		}
		// Whether statement rows show invoice item details. The flag is passed to every
		// ListAdapter built here.
		ShowInvoicesDet = SystemOptions.retreiveSystemOptions("AccMoney-InvoicesDet").equals("Y");
		ItemDet = Invoices.getMoneyItemQuantity();
		// Holds the five column-heading TextViews. ChangeGui writes their labels and the show
		// methods resize or hide them.
		viewHolder = new ViewHolder();
		viewHolder.text1 = (TextView) findViewById(R.id.AccMoney1);
		viewHolder.text2 = (TextView) findViewById(R.id.AccMoney2);
		viewHolder.text3 = (TextView) findViewById(R.id.AccMoney3);
		viewHolder.text4 = (TextView) findViewById(R.id.AccMoney4);
		viewHolder.text5 = (TextView) findViewById(R.id.AccMoney5);
		// Starts with the statement headings: text5 statement, text4 date, text3 debit, text2
		// credit, text1 total.
		ChangeGui(Functions.NamebyIdName(context, "Statement"), Functions.NamebyIdName(context, "Date"),
				Functions.NamebyIdName(context, "Debit"), Functions.NamebyIdName(context, "Credit"), Functions.NamebyIdName(context, "Total"));
		GeneralAllAccList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps act only in tree mode. The account string is read from the row's
				// Sub_AccMoney5 view, and rows where it is empty are ignored.
				if (Type.equals("General-All")) {
					String XaccName = ((TextView) view.findViewById(R.id.Sub_AccMoney5)).getText().toString();
					if (!XaccName.equals("")) {
						autoAccName.setText(XaccName);
						AccId = Accounts.getAccountIdByAccString(XaccName);
						showChildAcc(AccId, "", "");
					}
				}
			}
		});
		GeneralAllAccList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Adding requires "Searcher-Add" to be "Y" or "A". In both outcomes the method
				// returns false, so the long click is not consumed.
				if (!SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y")
						&& !SystemOptions.retreiveSystemOptions("Searcher-Add").equals("A")) {
					Functions.ScreenMessages(context, "ليس لديك صلاحية لإضافة حساب", true);
					return false;
				}
				String AccName = ((TextView) view.findViewById(R.id.Sub_AccMoney5)).getText().toString();
				if (!AccName.equals("")) {
					// Opens the account form for the pressed account name.
					new AccountForm(context, AccName);
				}
				return false;
			}
		});
		// When the intent has no extras, getExtras() returns null. The resulting exception is
		// swallowed, leaving AccountName empty so the tree is shown instead.
		try {
			AccountName = getIntent().getExtras().getString("PaymentAccName");
			autoAccName.setText(AccountName);
			AccId = Accounts.getAccountIdByAccString(AccountName);
			showChildAcc(AccId, "", "");
		} catch (Exception e) {
		}
		// acc is created on both paths; the search field in OpenDialogBox calls
		// acc.AccountsStringSearcher.
		acc = new Accounts();
		// The tree is loaded only when no account name was received, so an incoming account's
		// statement is not overwritten.
		if (AccountName.isEmpty()) {
			showGenAcc(null);
		}
		// Fonts are applied last, after every view has been found and filled.
		Functions.OverrideFonts(context, findViewById(android.R.id.content));
	}

	/**
	 * A date counts as well formed only when it has at least 10 characters and has '-' at index
	 * 4 and 7, as in a yyyy-MM-dd prefix.
	 */
	public void dialog_SearchDate(View v) {
		// The dialog is dismissed before validation, so any error set below is seen only if the
		// dialog is shown again. Example: a value of "12-3-4" fails because it is shorter than 10
		// characters.
		dialogDateSearch.DismissDialog();
		String dateformat = "0000-00-00";
		String checkdate = dialogDateSearch.dfrom.getText().toString();
		if (checkdate.length() >= 10 && checkdate.charAt(4) == dateformat.charAt(4)
				&& checkdate.charAt(7) == dateformat.charAt(7)) {
			dialogDateSearch.dfrom.setError(null);
		} else {
			dialogDateSearch.dfrom.setError(Functions.NamebyIdName(context, "WrongDateFormat"));
		}
		String checkdate1 = dialogDateSearch.dto.getText().toString();
		if (checkdate1.length() >= 10 && checkdate1.charAt(4) == dateformat.charAt(4)
				&& checkdate1.charAt(7) == dateformat.charAt(7)) {
			dialogDateSearch.dto.setError(null);
		} else {
			dialogDateSearch.dto.setError(Functions.NamebyIdName(context, "WrongDateFormat"));
		}
		// Both fields must pass. A single bad field makes the list reload the whole statement with
		// no range, and showChildAcc then clears both fields.
		if (dialogDateSearch.dfrom.getError() == null && dialogDateSearch.dto.getError() == null) {
			showChildAcc(AccId, dialogDateSearch.dfrom.getText().toString(), dialogDateSearch.dto.getText().toString());
			return;
		}
		showChildAcc(AccId, "", "");
	}

	/**
	 * Builds a three-column PDF of the tree rows (running number, account name, balance) and
	 * shares it. Action 0 goes to WhatsApp as a PDF, 1 goes to WhatsApp as a photo, and any other
	 * value such as 2 goes to the generic share as a PDF. It is called from a background thread in
	 * addacc and from the UI thread in the context menu.
	 */
	public void CreateAndDisplayPdfGeneral(final int Action) {
		// Blocks back navigation until the export finishes, whether it succeeds or fails.
		ProccedEnd = false;
		Document document = new Document();
		String dest = pdfShare.GetPath(context);
		String this_app_file_path = "";
		try {
			File file = new File(dest);
			PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();
			// Relative widths 5:5:1, so out of 11 parts the number and name columns each take 5.
			PdfPTable table = new PdfPTable(new float[] { 5, 5, 1 });
			table.setWidthPercentage(100);
			table.getDefaultCell().setUseAscender(true);
			table.getDefaultCell().setUseDescender(true);
			// Right-to-left run direction so Arabic text and the column order read from the right.
			table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			// Identity-H encoding lets iText write the Unicode text with the font embedded from
			// the asset path.
			Font f1 = FontFactory.getFont("assets/fonts/m05.ttf", BaseFont.IDENTITY_H, 16, Font.BOLD);

			Phrase phrase = new Phrase("كشف حساب", f1);
			PdfPCell cell = new PdfPCell(phrase);
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
			// The title spans all three columns as the first row.
			cell.setColspan(3);
			table.addCell(cell);
			// The default-cell settings affect only cells added from plain strings, here the
			// running numbers. Explicit PdfPCell objects keep their own background.
			table.getDefaultCell().setBackgroundColor(new GrayColor(0.75f));
			phrase = new Phrase("#", f1);
			PdfPCell cell1 = new PdfPCell(phrase);
			cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell1.setBackgroundColor(GrayColor.LIGHT_GRAY);
			table.addCell(cell1);
			phrase = new Phrase("اسم الحساب", f1);
			PdfPCell cell2 = new PdfPCell(phrase);
			cell2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell2.setBackgroundColor(GrayColor.LIGHT_GRAY);
			table.addCell(cell2);
			phrase = new Phrase("الرصيد", f1);
			PdfPCell cell3 = new PdfPCell(phrase);
			cell3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell3.setBackgroundColor(GrayColor.LIGHT_GRAY);
			table.addCell(cell3);
			// The title and the column-heading row repeat at the top of every page.
			table.setHeaderRows(2);
			table.getDefaultCell().setBackgroundColor(GrayColor.GRAYWHITE);
			table.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			final Font font = FontFactory.getFont("assets/fonts/m05.ttf", BaseFont.IDENTITY_H, 16, Font.NORMAL);
			final ListView Accounts_List = GeneralAllAccList;
			int count = Accounts_List.getAdapter().getCount();
			// Runs from 1 to count so the number column starts at 1, while the adapter item is
			// read at i - 1.
			for (int i = 1; i < count + 1; i++) {
				table.addCell(String.valueOf(i));
				// Each adapter row is one string split on AndVars.SEPRASKRIGHT. Field 0 is the
				// account name, and fields 3 and 4 are subtracted to give the balance.
				String[] TxtAccount = Accounts_List.getAdapter().getItem(i - 1).toString().split(AndVars.SEPRASKRIGHT);
				phrase = new Phrase(TxtAccount[0], font);
				cell1 = new PdfPCell(phrase);
				cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				table.addCell(cell1);
				// Example: fields "3" and "1.5" give 3.0 - 1.5 = 1.5, which is printed as "1.5".
				String Remember = (Functions.DoubleTryParse(TxtAccount[3]) - Functions.DoubleTryParse(TxtAccount[4])) + "";
				phrase = new Phrase(Remember, font);
				cell1 = new PdfPCell(phrase);
				cell1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				table.addCell(cell1);
			}
			document.add(table);
		} catch (Exception e) {
			// The exception message is stored in this variable, which then acts as the status:
			// empty means the file was written.
			this_app_file_path = e.getMessage();
			Log.e("PDFCreator", "ioException:" + e);
		} finally {
			// Closing in finally flushes the document or releases it after a failure.
			document.close();
		}
		try {
			// A "Permission denied" message asks for storage permission, an empty status shares
			// the file, and any other message is shown to the user.
			if (this_app_file_path.contains("Permission denied")) {
				Functions.CheckPermissions(this, null);
			} else if (this_app_file_path.isEmpty()) {
				pdfShare.ShareType shareType = Action == 1 || Action == 0 ? pdfShare.ShareType.WhatsApp : pdfShare.ShareType.ShareAny;
				pdfShare.FileType fileType = Action == 1 ? pdfShare.FileType.Photo : pdfShare.FileType.Pdf;
				pdfShare.Share(context, dest, shareType, fileType);
			} else {
				Functions.ScreenMessages(this, this_app_file_path, true);
			}
		} catch (Exception e) {
			Functions.ScreenMessages(this, e.getMessage(), true);
		} finally {
			// Reset even when sharing throws, so back navigation works again.
			ProccedEnd = true;
		}
	}

	/**
	 * Builds a five-column statement PDF and shares it with the same Action mapping as
	 * CreateAndDisplayPdfGeneral. It contains a title, account name and print time, column
	 * headings copied from the on-screen header, one row per movement, an item block where ItemDet
	 * has details for that invoice, and a final totals row.
	 */
	public void CreateAndDisplayPdfSubAcc(final int Action) {
		ProccedEnd = false;
		Document document = new Document();
		String dest = pdfShare.GetPath(context);
		String this_app_file_path = "";
		try {
			PdfWriter.getInstance(document, new FileOutputStream(dest));
			document.open();
			// Relative widths 3:2:2:1:4, in the order statement, date, debit, credit, total of the
			// row fields.
			PdfPTable table = new PdfPTable(new float[] { 3, 2, 2, 1, 4 });
			table.setWidthPercentage(100);
			table.getDefaultCell().setUseAscender(true);
			table.getDefaultCell().setUseDescender(true);
			table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			Font f1 = FontFactory.getFont("assets/fonts/m05.ttf", BaseFont.IDENTITY_H, 16, Font.BOLD);

			Phrase phrase = new Phrase("كشف حساب", f1);
			PdfPCell cell = new PdfPCell(phrase);
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setColspan(5);
			table.addCell(cell);
			// Name (spanning 3) and date (spanning 2) together fill the five columns of the second
			// row.
			PdfPCell cellName = new PdfPCell(new Phrase("اسم الحساب: " + autoAccName.getText().toString(), f1));
			cellName.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellName.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellName.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cellName.setColspan(3);
			table.addCell(cellName);
			PdfPCell cellDate = new PdfPCell(new Phrase("التاريخ: " + Functions.DateTimeNow_AM_PM(), f1));
			cellDate.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellDate.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellDate.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cellDate.setColspan(2);
			table.addCell(cellDate);
			table.getDefaultCell().setBackgroundColor(new GrayColor(0.75f));
			// Headings are read from AccMoney5 down to AccMoney1, matching the order ChangeGui
			// fills in statement mode.
			PdfPCell cellReason = new PdfPCell(new Phrase(((TextView) findViewById(R.id.AccMoney5)).getText().toString(), f1));
			cellReason.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellReason.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellReason.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cellReason.setBackgroundColor(GrayColor.LIGHT_GRAY);
			table.addCell(cellReason);
			PdfPCell cellDateGrid = new PdfPCell(new Phrase(((TextView) findViewById(R.id.AccMoney4)).getText().toString(), f1));
			cellDateGrid.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellDateGrid.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellDateGrid.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cellDateGrid.setBackgroundColor(GrayColor.LIGHT_GRAY);
			table.addCell(cellDateGrid);
			PdfPCell cellIn = new PdfPCell(new Phrase(((TextView) findViewById(R.id.AccMoney3)).getText().toString(), f1));
			cellIn.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellIn.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellIn.setBackgroundColor(GrayColor.LIGHT_GRAY);
			cellIn.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellIn);
			PdfPCell cellOut = new PdfPCell(new Phrase(((TextView) findViewById(R.id.AccMoney2)).getText().toString(), f1));
			cellOut.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellOut.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellOut.setBackgroundColor(GrayColor.LIGHT_GRAY);
			cellOut.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellOut);
			PdfPCell cellTotal = new PdfPCell(new Phrase(((TextView) findViewById(R.id.AccMoney1)).getText().toString(), f1));
			cellTotal.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellTotal.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellTotal.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cellTotal.setBackgroundColor(GrayColor.LIGHT_GRAY);
			table.addCell(cellTotal);
			// Title, name/date and heading rows repeat on every page.
			table.setHeaderRows(3);
			table.getDefaultCell().setBackgroundColor(GrayColor.GRAYWHITE);
			table.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			final Font font = FontFactory.getFont("assets/fonts/m05.ttf", BaseFont.IDENTITY_H, 16, Font.NORMAL);
			final ListView ListAccount = GeneralAllAccList;
			int count = ListAccount.getAdapter().getCount();
			for (int i = 1; i < count + 1; i++) {
				// Fields 0 to 4 are printed as they are. Field 5 holds the invoice number used to
				// find item details.
				String[] str = ListAccount.getAdapter().getItem(i - 1).toString().split(AndVars.SEPRASKRIGHT);
				PdfPCell pdfReason = new PdfPCell(new Phrase(String.valueOf(str[0]), font));
				pdfReason.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				pdfReason.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				table.addCell(pdfReason);
				PdfPCell pdfDate = new PdfPCell(new Phrase(String.valueOf(str[1]), font));
				pdfDate.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				pdfDate.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				table.addCell(pdfDate);
				PdfPCell pdfIn = new PdfPCell(new Phrase(String.valueOf(str[2]), font));
				pdfIn.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				pdfIn.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				table.addCell(pdfIn);
				PdfPCell pdfOut = new PdfPCell(new Phrase(String.valueOf(str[3]), font));
				pdfOut.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				pdfOut.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				table.addCell(pdfOut);
				PdfPCell pdfTotal = new PdfPCell(new Phrase(String.valueOf(str[4]), font));
				pdfTotal.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				pdfTotal.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				table.addCell(pdfTotal);
				String InvoNum = str[5].trim();
				String Details = str[0].trim();
				// When the stored number is "0" and the statement starts with "*", the number is
				// recovered from the text instead. Example: "... # 15" yields "15" in the invoice
				// branch, and "... # 15 - x" yields "15" in the other two branches, where the text
				// is cut before " -".
				if (InvoNum.equals("0") && Details.startsWith("*")) {
					// Take the invoice number from the statement text
					if (Details.contains("فاتورة")) {
						InvoNum = Details.substring(Details.indexOf("# ") + 2);
					} else if (Details.contains("سند")) {
						InvoNum = Details.substring(Details.indexOf("#") + 2, Details.indexOf(" -"));
					} else if (Details.contains("افتتاحي")) {
						InvoNum = Details.substring(Details.indexOf("#") + 2, Details.indexOf(" -"));
					}
				}
				ArrayList<String> myData = null;
				// Statements containing "*" are looked up under the integer invoice number plus
				// ListAdapter.DesktopInvoices. All other statements use the raw number string as
				// the key.
				if (Details.contains("*")) {
					myData = ItemDet.get("" + (Functions.IntegerTryParse(InvoNum)
							+ ps.itqan.androidphpdisny.adapters.ListAdapter.DesktopInvoices));
				} else {
					myData = ItemDet.get(InvoNum);
				}
				// A row without item details is followed only by a blank spacer spanning all five
				// columns.
				if (myData == null) {
					PdfPCell cellTxt = new PdfPCell(new Phrase("  ", f1));
					cellTxt.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					cellTxt.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
					cellTxt.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
					cellTxt.setColspan(5);
					table.addCell(cellTxt);
				} else {
					// Item heading layout: the item name spans 2 columns, then quantity, price and
					// total, which together fill 5 columns.
					PdfPCell pdfName5 = new PdfPCell(new Phrase("الصنف", f1));
					pdfName5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					pdfName5.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
					pdfName5.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
					pdfName5.setBackgroundColor(GrayColor.LIGHT_GRAY);
					pdfName5.setColspan(2);
					table.addCell(pdfName5);
					PdfPCell pdfName4 = new PdfPCell(new Phrase("الكمية", f1));
					pdfName4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					pdfName4.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
					pdfName4.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
					pdfName4.setBackgroundColor(GrayColor.LIGHT_GRAY);
					table.addCell(pdfName4);
					PdfPCell pdfName3 = new PdfPCell(new Phrase("السعر", f1));
					pdfName3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					pdfName3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
					pdfName3.setBackgroundColor(GrayColor.LIGHT_GRAY);
					pdfName3.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
					table.addCell(pdfName3);
					PdfPCell pdfName2 = new PdfPCell(new Phrase("المجموع", f1));
					pdfName2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					pdfName2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
					pdfName2.setBackgroundColor(GrayColor.LIGHT_GRAY);
					pdfName2.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
					table.addCell(pdfName2);
					try {
						// Each item line splits on AndVars.SEP into name, quantity, price and
						// total. A bad line stops the remaining items of this invoice, but the
						// spacer below is still added.
						for (int j = 0; j < myData.size(); j++) {
							String item[] = myData.get(j).split(ps.itqan.androidphpdisny.Global.AndVars.SEP + "");
							PdfPCell pdfItem = new PdfPCell(new Phrase(String.valueOf(item[0]), font));
							pdfItem.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
							pdfItem.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
							pdfItem.setColspan(2);
							table.addCell(pdfItem);
							PdfPCell pdfQuantity = new PdfPCell(new Phrase(String.valueOf(item[1]), font));
							pdfQuantity.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
							pdfQuantity.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
							table.addCell(pdfQuantity);
							PdfPCell pdfPrice = new PdfPCell(new Phrase(String.valueOf(item[2]), font));
							pdfPrice.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
							pdfPrice.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
							table.addCell(pdfPrice);
							PdfPCell pdfTotalText = new PdfPCell(new Phrase(String.valueOf(item[3]), font));
							pdfTotalText.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
							pdfTotalText.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
							table.addCell(pdfTotalText);
						}
					} catch (Exception ex) {
					}
					PdfPCell cellTxt = new PdfPCell(new Phrase("  ", f1));
					cellTxt.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
					cellTxt.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
					cellTxt.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
					cellTxt.setColspan(5);
					table.addCell(cellTxt);
				}
			}
			// Totals row: the total heading spanning 2 columns, then the debit, credit and balance
			// totals shown on screen.
			PdfPCell cellC1 = new PdfPCell(new Phrase(((TextView) findViewById(R.id.AccMoney1)).getText().toString(), f1));
			cellC1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellC1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellC1.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cellC1.setBackgroundColor(GrayColor.LIGHT_GRAY);
			cellC1.setColspan(2);
			table.addCell(cellC1);
			PdfPCell cellC2 = new PdfPCell(new Phrase(txt_totalIn.getText().toString(), f1));
			cellC2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellC2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellC2.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellC2);
			PdfPCell cellC3 = new PdfPCell(new Phrase(txt_totalOut.getText().toString(), f1));
			cellC3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellC3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellC3.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellC3);
			PdfPCell cellC4 = new PdfPCell(new Phrase(txt_totalAll.getText().toString(), f1));
			cellC4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
			cellC4.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cellC4.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
			cellC4.setBackgroundColor(GrayColor.LIGHT_GRAY);
			table.addCell(cellC4);
			document.add(table);
		} catch (DocumentException de) {
			Log.e("PDFCreator", "DocumentException:" + de);
		} catch (IOException e) {
			this_app_file_path = e.getMessage();
			Log.e("PDFCreator", "ioException:" + e);
		} finally {
			// close() is guarded because closing a document that never opened can throw.
			try {
				document.close();
			} catch (Exception e) {
				Log.e("PDFCreator", "ioException:" + e);
			}
		}
		// Every status except a permission message leads to sharing, unlike the general export,
		// which shows other messages instead.
		if (this_app_file_path.contains("Permission denied")) {
			Functions.CheckPermissions(this, null);
		} else {
			pdfShare.ShareType shareType = Action == 1 || Action == 0 ? pdfShare.ShareType.WhatsApp : pdfShare.ShareType.ShareAny;
			pdfShare.FileType fileType = Action == 1 ? pdfShare.FileType.Photo : pdfShare.FileType.Pdf;
			pdfShare.Share(context, dest, shareType, fileType);
		}
		// Reached only when nothing above throws. Otherwise the callers' catch blocks reset the
		// flag.
		ProccedEnd = true;
	}

	/**
	 * Handler for the add/print button. In tree mode it offers three share choices and a new
	 * account. In statement mode it offers the same shares plus two print choices, whose kind
	 * depends on the "Print-Options" setting.
	 */
	public void addacc(View v) {
		if (Type == "General-All") {
			dateheader.setVisibility(View.GONE);
			AlertDialog.Builder servers_dialog = new AlertDialog.Builder(context);
			servers_dialog.setSingleChoiceItems(
					new String[] { Functions.NamebyIdName(context, "Sharewhatsapp"),
							Functions.NamebyIdName(context, "Sharewhatsapp1"), Functions.NamebyIdName(context, "Share"),
							"حساب جديد" }, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int which) {
							// Index 3 opens an empty account form. Indexes 0 to 2 are passed
							// straight through as the PDF Action.
							if (which == 3) {
								new AccountForm(context, "");
							} else if (which == 0 || which == 1 || which == 2) {
								Functions.ScreenMessages(context, "انتظر قليلاً", false);
								// The PDF is built off the UI thread. Errors are posted back
								// through autoAccName because the messages must be shown on the
								// main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// Type is read again when the thread runs, which
											// selects the tree or the statement export.
											if (Type.equals("General-All")) {
												CreateAndDisplayPdfGeneral(which);
											} else {
												CreateAndDisplayPdfSubAcc(which);
											}
										} catch (final Exception ex) {
											ProccedEnd = true;
											autoAccName.post(new Runnable() {
												@Override
												public void run() {
													Functions.ScreenMessages(context, ex.getMessage(), true);
													Toast.makeText(context, "الرجاء التأكد من الواتس أب", Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}).start();
							}
							// The chooser closes for every choice, including the new-account form.
							dialog.dismiss();
						}
					});
			servers_dialog.create().show();
		} else if (Type == "General-One") {
			AlertDialog.Builder servers_dialog = new AlertDialog.Builder(context);
			final ArrayList<CharSequence> listOptions = new ArrayList<CharSequence>();
			String Options = SystemOptions.retreiveSystemOptions("Print-Options");
			listOptions.add(Functions.NamebyIdName(context, "Sharewhatsapp"));
			listOptions.add(Functions.NamebyIdName(context, "Sharewhatsapp1"));
			listOptions.add(Functions.NamebyIdName(context, "Share"));
			// "Zebra" uses the Bluetooth helper's print entries. Any other setting uses ESC-POS
			// entries labelled with fixed strings.
			if (Options.equals("Zebra")) {
				listOptions.add(Functions.NamebyIdName(context, "PrintWithDetails"));
				listOptions.add(Functions.NamebyIdName(context, "PrintWithoutDetails"));
			} else {
				listOptions.add("طباعة جديد (تفاصيل)");
				listOptions.add("طباعة جديد (دون تفاصيل)");
			}
			servers_dialog.setSingleChoiceItems(listOptions.toArray(new CharSequence[listOptions.size()]), 0,
					new DialogInterface.OnClickListener() {
						// The choice is matched by label rather than index because the print
						// entries vary. The three share labels sit at indexes 0 to 2, so which
						// doubles as the PDF Action.
						public void onClick(DialogInterface dialog, final int which) {
							Calendar c = Calendar.getInstance();
							SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
							// "Mac-Address" may hold several printer addresses joined by
							// AndVars.SEP. The no-details Zebra print loops over all of them,
							// while the ESC-POS prints use only the first.
							String[] MacAddress = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP
									+ "");
							if (listOptions.get(which).equals(
									Functions.NamebyIdName(context, "Sharewhatsapp"))
									|| listOptions.get(which).equals(
											Functions.NamebyIdName(context, "Sharewhatsapp1"))
									|| listOptions.get(which).equals(
											Functions.NamebyIdName(context, "Share"))) {
								Functions.ScreenMessages(context, "انتظر قليلاً", false);
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											if (Type.equals("General-All")) {
												CreateAndDisplayPdfGeneral(which);
											} else {
												CreateAndDisplayPdfSubAcc(which);
											}
										} catch (final Exception ex) {
											ProccedEnd = true;
											autoAccName.post(new Runnable() {
												@Override
												public void run() {
													Functions.ScreenMessages(context, ex.getMessage(), true);
													Toast.makeText(context, "الرجاء التأكد من الواتس أب", Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}).start();
							} else if (listOptions.get(which).equals(Functions.NamebyIdName(context, "PrintWithDetails"))) {
								// The detailed Zebra print uses the stored statement rows and the
								// full item map rather than the on-screen views.
								ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth.KashfDetailed(context,
										autoAccName.getText().toString(), date.format(c.getTime()),
										OneAccData,
										txt_totalAll.getText().toString(), ItemDet);
							} else if (listOptions.get(which).equals(
									Functions.NamebyIdName(context, "PrintWithoutDetails"))) {
								for (String MacAdd : MacAddress) {
									ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth.Kashf(context,
											autoAccName.getText().toString(), date.format(c.getTime()),
											OneAccData,
											txt_totalAll.getText().toString(), MacAdd);
								}
							} else if (listOptions.get(which).equals("طباعة جديد (تفاصيل)")) {
								// Collects the ViewHolder tags of the list's child views.
								// getChildCount covers only rows currently laid out, so rows
								// scrolled off screen are not printed.
								List<ListAdapter.ViewHolder> myData = new ArrayList<>();
								for (int i = 0; i < GeneralAllAccList.getChildCount(); i++) {
									myData.add((ListAdapter.ViewHolder) GeneralAllAccList.getChildAt(i).getTag());
								}
								new ESCPosPrint().printAccMoneyDirect(context, autoAccName.getText().toString(),
										myData,
										ItemDet, txt_totalAll.getText().toString(), MacAddress[0]);
							} else if (listOptions.get(which).equals("طباعة جديد (دون تفاصيل)")) {
								List<ListAdapter.ViewHolder> myData = new ArrayList<>();
								for (int i = 0; i < GeneralAllAccList.getChildCount(); i++) {
									myData.add((ListAdapter.ViewHolder) GeneralAllAccList.getChildAt(i).getTag());
								}
								// Passing null for the item map makes this the variant without
								// item details.
								new ESCPosPrint().printAccMoneyDirect(context, autoAccName.getText().toString(),
										myData,
										null, txt_totalAll.getText().toString(), MacAddress[0]);
							}
							dialog.dismiss();
						}
					});
			servers_dialog.create().show();
		}
	}

	// Context menu for the ListView
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Tree mode offers adding an account, and only with "Searcher-Add" set to "Y" or "A".
		// Statement mode offers WhatsApp and generic share.
		if (Type == "General-All") {
			if (SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y")
					|| SystemOptions.retreiveSystemOptions("Searcher-Add").equals("A")) {
				menu.add(0, CONTEXT_MENU_Add_Acc, 0, "إضافة حساب");
			}
		} else if (Type == "General-One") {
			menu.add(0, CONTEXT_MENU_Report, 0, "ارسال للواتس");
			menu.add(0, CONTEXT_MENU_Report1, 0, "مشاركة");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Passes Action 0 (WhatsApp PDF). The export runs on the UI thread here, unlike the
			// threaded exports in addacc.
			case CONTEXT_MENU_Report:
				try {
					if (Type.equals("General-All")) {
						CreateAndDisplayPdfGeneral(0);
					} else {
						CreateAndDisplayPdfSubAcc(0);
					}
				} catch (Exception e) {
					ProccedEnd = true;
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			// Passes Action 1 (WhatsApp photo).
			case CONTEXT_MENU_Report1:
				try {
					if (Type.equals("General-All")) {
						CreateAndDisplayPdfGeneral(1);
					} else {
						CreateAndDisplayPdfSubAcc(1);
					}
				} catch (Exception e) {
					ProccedEnd = true;
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case CONTEXT_MENU_Add_Acc:
				// The permission is checked again before the form opens.
				if (!SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y")
						&& !SystemOptions.retreiveSystemOptions("Searcher-Add").equals("A")) {
					Functions.ScreenMessages(context, "ليس لديك صلاحية لإضافة حساب", true);
				} else {
					dateheader.setVisibility(View.GONE);
					new AccountForm(context, "");
				}
				break;
		}
		// The superclass result is returned for every id, including the handled ones.
		return super.onContextItemSelected(item);
	}
	/**
	 * True when a type-2 account was opened and its children are shown as a tree. Back then
	 * returns to the root tree instead of leaving.
	 */
	private boolean	subgen	= false;

	// Show all the general account
	public void showGenAcc(View v) {
		// The date header is hidden in tree mode.
		dateheader.setVisibility(View.GONE); // hide the date header when the general accounts are shown
		autoAccName.setText("شجرة الحسابات");
		showParentAcc("");
	}

	// Show the parents of account
	public void showParentAcc(String AccId) {
		// Cleared here, and showChildAcc sets it again afterwards when it calls this method for a
		// type-2 account.
		subgen = false;
		String ParentId = "";
		// Both "0" and the empty string load the root level with an empty parent.
		if (AccId.trim().equals("0")) {
			ParentId = "";
		} else {
			ParentId = AccId;
		}
		btn_Search_Details.setBackgroundResource(R.drawable.searchwhite);
		dateheader.setVisibility(View.GONE);
		((Button) findViewById(R.id.printAcc)).setVisibility(View.GONE);
		Type = "General-All";
		// Tree headings: text5 account, text4 and text3 empty, text2 debit, text1 credit.
		ChangeGui(Functions.NamebyIdName(context, "Account"), "", "", Functions.NamebyIdName(context, "Debit"), Functions.NamebyIdName(context, "Credit"));
		// The total TextViews and the current title are handed to the adapter along with the rows
		// of this parent.
		ListAdapter Adapter = new ListAdapter(context, Money.General_Account_Money(ParentId), null, null, ShowInvoicesDet, Type,
				txt_totalIn, txt_totalOut, txt_totalAll, "", autoAccName.getText().toString());
		GeneralAllAccList.setAdapter(Adapter);
		// 48 dp converted to pixels for the heading height. Example: at density 2.0 it becomes 96
		// px.
		int DPowidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
				.getDisplayMetrics());
		// Weights 50:25:25 give the name half the width and each amount a quarter, while the
		// hidden date and debit headings take none.
		viewHolder.text5.setLayoutParams(new LinearLayout.LayoutParams(0, DPowidth, 50.0f));
		viewHolder.text1.setLayoutParams(new LinearLayout.LayoutParams(0, DPowidth, 25.0f));
		viewHolder.text2.setLayoutParams(new LinearLayout.LayoutParams(0, DPowidth, 25.0f));
		viewHolder.text3.setVisibility(View.GONE);
		viewHolder.text4.setVisibility(View.GONE);
		txt_totalIn.setTextColor(Color.WHITE);
		txt_totalOut.setTextColor(Color.WHITE);
		txt_totalIn.setBackgroundResource(android.R.color.darker_gray);
		txt_totalOut.setBackgroundResource(android.R.color.darker_gray);
		txt_totalAll.setVisibility(View.GONE);
		// Leftover date-search values are cleared so they do not apply to the next account opened.
		if (dialogDateSearch != null) {
			dialogDateSearch.dfrom.setText(""); // Clear the search dates so they are not kept for another account
			dialogDateSearch.dto.setText("");
		}
		btn_AddPrint.setBackgroundResource(R.drawable.menu_w);
	}

	// Show the child's of account
	public void showChildAcc(final String AccId, String DayFrom, final String DayTo) {
		// Accounts of type 2 show their children as a tree. subgen is set after the call because
		// showParentAcc clears it.
		if (Accounts.getAccountType(AccId) == 2) {
			showParentAcc(AccId);
			subgen = true;
			return;
		}
		btn_Search_Details.setBackgroundResource(R.drawable.calender);
		dateheader.setVisibility(View.GONE);
		subgen = false;
		Type = "General-One";
		ChangeGui(Functions.NamebyIdName(context, "Statement"), Functions.NamebyIdName(context, "Date"),
				Functions.NamebyIdName(context, "Debit"), Functions.NamebyIdName(context, "Credit"), Functions.NamebyIdName(context, "Total"));
		// Kept in OneAccData for the Zebra print paths in addacc.
		OneAccData = Money.Account_Money(AccId, DayFrom, DayTo);
		GeneralAllAccList.setAdapter(new ListAdapter(context, OneAccData, ItemDet,
				ItemSerial.GetItemserialForAccBtDates(AccId), ShowInvoicesDet, Type, txt_totalIn, txt_totalOut, txt_totalAll,
				AccId, autoAccName.getText().toString()));
		((Button) findViewById(R.id.printAcc)).setVisibility(View.GONE);
		int DPowidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
				.getDisplayMetrics());
		// Weights 24, 17 and 18 for the statement, credit and total headings. text3 and text4 are
		// made visible again with their layout weights unchanged here.
		viewHolder.text5.setLayoutParams(new LinearLayout.LayoutParams(0, DPowidth, 24.0f));
		viewHolder.text2.setLayoutParams(new LinearLayout.LayoutParams(0, DPowidth, 17.0f));
		viewHolder.text1.setLayoutParams(new LinearLayout.LayoutParams(0, DPowidth, 18.0f));
		viewHolder.text3.setVisibility(View.VISIBLE);
		viewHolder.text4.setVisibility(View.VISIBLE);
		txt_totalIn.setTextColor(Color.BLACK);
		txt_totalOut.setTextColor(Color.BLACK);
		txt_totalIn.setBackgroundResource(R.color.white);
		txt_totalOut.setBackgroundResource(R.color.white);
		txt_totalAll.setVisibility(View.VISIBLE);
		// Cleared after the load, so a chosen range applies only to this load and the date dialog
		// reopens empty.
		if (dialogDateSearch != null) {
			dialogDateSearch.dfrom.setText(""); // Clear the search dates so they are not kept for another account
			dialogDateSearch.dto.setText("");
		}
		btn_AddPrint.setBackgroundResource(R.drawable.print);
	}

	// On click Name
	public void NameOnClick(View view) {
		OpenDialogBox(); // Just calling the dialog
	}

	private void ChangeGui(String Passing, String PassingDate, String PassingIn, String PassingOut,
			String PassingTotal) {
		// Arguments fill text5 down to text1, in that order.
		viewHolder.text5.setText(Passing); // Because name of account
		viewHolder.text4.setText(PassingDate);
		viewHolder.text3.setText(PassingIn);
		viewHolder.text2.setText(PassingOut);
		viewHolder.text1.setText(PassingTotal);
	}

	// Here goes the dialog
	public void OpenDialogBox() {
		// The list is reloaded every time the dialog opens, so accounts added since the last
		// opening appear.
		AccountNamesList = Accounts.getAllAccountsName(2, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final EditText patternForSearch = new EditText(context);
		final TextView newAcc = new TextView(context);
		newAcc.setHeight(75);
		newAcc.setGravity(Gravity.CENTER);
		newAcc.setText(Functions.NamebyIdName(context, "NewAccount"));
		newAcc.setClickable(true);
		newAcc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens an empty form for a new account. The entry is added to the dialog only
				// with "Searcher-Add" set to "Y" or "A".
				new AccountForm(context, "");
			}
		});
		GeneralOneAccList = new ListView(context);
		patternForSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
		Functions.TextFonts(context, newAcc, 16);
		Functions.TextFonts(context, patternForSearch, 16);
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.VERTICAL);
		layout1.addView(patternForSearch);
		if (SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y")
				|| SystemOptions.retreiveSystemOptions("Searcher-Add").equals("A")) {
			layout1.addView(newAcc);
		}
		layout1.addView(GeneralOneAccList);
		builder.setView(layout1); // setView which take the Layout which hold the EditText and ListView
		AccountsListAdapterDialog adapter = new AccountsListAdapterDialog(context, AccountNamesList);
		GeneralOneAccList.setAdapter(adapter);
		GeneralOneAccList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Called when the user selects one of the records in the ListView
				myalertDialog.dismiss();
				// Reads the name from AccountNamesList, which is replaced together with the
				// adapter on each keystroke, so the position matches the filtered rows.
				String XaccName = AccountNamesList.get(position).toString();
				AccId = Accounts.getAccountIdByAccString(XaccName);
				autoAccName.setText(XaccName);
				showChildAcc(AccId, "", "");
			}
		});
		final TextWatcher text = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable pattern) {
			}

			@Override
			public void beforeTextChanged(CharSequence pattern, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence pattern, int start, int before, int count) {
				// The search icon is shown only while the field is empty.
				patternForSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				if (patternForSearch.getText().length() == 0) {
					patternForSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
				} else {
					patternForSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				// The typed text goes through Functions.StringChange before searching through acc,
				// and the result replaces both the list data and the adapter.
				AccountNamesList = acc.AccountsStringSearcher(Functions.StringChange(patternForSearch.getText().toString()));
				GeneralOneAccList.setAdapter(new AccountsListAdapterDialog(context, AccountNamesList));
			}
		};
		// Attach TextWatcher for an EditTxt
		patternForSearch.addTextChangedListener(text);
		builder.setNegativeButton(Functions.NamebyIdName(context, "Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogBox, int id) {
				// If you click on 'Cancel' button, just dismiss the DialogBox
				dialogBox.dismiss();
			}
		});
		// The dialog is kept in myalertDialog so a list click can dismiss it.
		myalertDialog = builder.show(); // if this statement not set, the dialog will not appear
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account__money, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 1:portrait 2:landscape
		if ((newConfig.orientation == 2 || newConfig.orientation == 1) && Type.equals("General-One")) {
			showChildAcc(AccId, "", "");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// While a PDF export is running, back only shows a wait message.
		if (!ProccedEnd) {
			Functions.ScreenMessages(context, "الرجاء الإنتظار قليلاً", true);
			return;
		} else if (subgen || Type.equals("General-One")) {
			showGenAcc(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Edit and new-receipt items appear only in statement mode. Edit is also hidden without
		// the "Y" or "A" permission.
		if (Type.equals("General-One")) {
			menu.findItem(R.id.AccountMoney_itemEdit).setVisible(true);
			menu.findItem(R.id.AccountMoney_newDof3aIn).setVisible(true);
		} else {
			menu.findItem(R.id.AccountMoney_itemEdit).setVisible(false);
			menu.findItem(R.id.AccountMoney_newDof3aIn).setVisible(false);
		}
		if (!SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y")
				&& !SystemOptions.retreiveSystemOptions("Searcher-Add").equals("A")) {
			menu.findItem(R.id.AccountMoney_itemEdit).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.AccountMoney_itemEdit) {
			new AccountForm(context, autoAccName.getText().toString());
			return true;
		} else if (id == R.id.AccountMoney_itemSearch) {
			// just opening the dialog
			OpenDialogBox();
			return true;
		} else if (id == R.id.AccountMoney_itemPrint) {
			SendToPrinter();
			return true;
		} else if (id == R.id.AccountMoney_newDof3aIn) {
			// Opens InOut_Dof3a for the current account with MoneyType set to MoneyIn.
			Intent i1 = new Intent(Account_Money.this, InOut_Dof3a.class);
			i1.putExtra("AccName", autoAccName.getText().toString());
			i1.putExtra("MoneyType", Enums.MoneyType.MoneyIn.toString());
			startActivity(i1);
			return true;
		} else if (id == R.id.AccountMoney_DateSearch) {
			// Same lazy dialog creation as the date-filter button, but without attaching a Done
			// listener here.
			if (dialogDateSearch == null) {
				dialogDateSearch = new DateSearch(context);
			}
			dialogDateSearch.ShowDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the visible rows to a Bluetooth printer as text, with AndVars.SEPD2 between fields and
	 * AndVars.SEPR2 after each row. The first line is "Account   : " followed by the NameLang1
	 * value from Accounts, or the shown title when that value is blank. Nothing is sent when
	 * Bluetooth is off.
	 */
	private void SendToPrinter() {
		if (!ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth.isEnabled()) {
			Functions.ScreenMessages(context, Functions.NamebyIdName(context, "TurnOnBluetooth"), true);
		} else if (Type.equals("General-All")) {
			String Details = "AccountName" + AndVars.SEPD2 + "In" + AndVars.SEPD2 + "Out" + AndVars.SEPR2;
			String name = MySqlGlobal.getval("NameLang1", "Accounts", "AccountString", autoAccName.getText().toString());
			if (!name.trim().equals("")) {
				Details = "Account   : " + name + AndVars.SEPR2 + Details;
			} else {
				Details = "Account   : " + autoAccName.getText().toString() + AndVars.SEPR2 + Details;
			}

			// Only rows currently laid out are read, through their ViewHolder tags.
			for (int i = 0; i < GeneralAllAccList.getChildCount(); i++) {
				ListAdapter.ViewHolder viewHolder1 = (ListAdapter.ViewHolder) GeneralAllAccList.getChildAt(i)
						.getTag();

				// Each account is printed by its NameLang1 value when it has one, otherwise by its
				// shown text. Empty amounts become a single space so every row keeps its field
				// count.
				name = MySqlGlobal.getval("NameLang1", "Accounts", "AccountString", viewHolder1.text5.getText().toString());
				if (!name.trim().equals("")) {
					Details += name
							+ AndVars.SEPD2
							+ (viewHolder1.text2.getText().toString().equals("") ? " " : viewHolder1.text2
									.getText().toString())
							+ AndVars.SEPD2
							+ (viewHolder1.text1.getText().toString().equals("") ? " " : viewHolder1.text1
									.getText().toString()) + AndVars.SEPR2;

				} else {
					Details += viewHolder1.text5.getText().toString()
							+ AndVars.SEPD2
							+ (viewHolder1.text2.getText().toString().equals("") ? " " : viewHolder1.text2
									.getText().toString())
							+ AndVars.SEPD2
							+ (viewHolder1.text1.getText().toString().equals("") ? " " : viewHolder1.text1
									.getText().toString()) + AndVars.SEPR2;
				}
			}
			// Closing row with the debit and credit totals. The balance total is hidden in tree
			// mode.
			Details += txt_totalIn.getText().toString() + AndVars.SEPD2 + txt_totalOut.getText().toString()
					+ AndVars.SEPR2;
			if (!Details.trim().equals("")) {
				String[] MacAdd = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
				// substring drops the final character of the text, the end of the last row
				// separator. The same text goes to the second printer address only when one is
				// configured.
				ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth.General_All(Details.substring(0, Details.length() - 1),
						MacAdd[0]);
				if (MacAdd.length > 1) {
					ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth.General_All(Details.substring(0, Details.length() - 1),
							MacAdd[1]);
				}
			}
		} else if (Type.equals("General-One")) {
			String Details = "String" + AndVars.SEPD2 + "Date" + AndVars.SEPD2 + "In" + AndVars.SEPD2 + "Out"
					+ AndVars.SEPD2 + "Total" + AndVars.SEPR2;
			String name = MySqlGlobal.getval("NameLang1", "Accounts", "AccountString", autoAccName.getText().toString());
			if (!name.trim().equals("")) {
				Details = "Account   : " + name + AndVars.SEPR2 + Details;
			} else {
				Details = "Account   : " + autoAccName.getText().toString() + AndVars.SEPR2 + Details;
			}

			for (int i = 0; i < GeneralAllAccList.getChildCount(); i++) {
				ListAdapter.ViewHolder viewHolder1 = (ListAdapter.ViewHolder) GeneralAllAccList.getChildAt(i)
						.getTag();
				// Statement text goes through ChangeLanguage before printing. The other four
				// columns are copied with blanks replaced by a space.
				Details += ChangeLanguage(viewHolder1.text5.getText().toString())
						+ AndVars.SEPD2
						+ (viewHolder1.text4.getText().toString().equals("") ? " " : viewHolder1.text4
								.getText().toString())
						+ AndVars.SEPD2
						+ (viewHolder1.text3.getText().toString().equals("") ? " " : viewHolder1.text3
								.getText().toString())
						+ AndVars.SEPD2
						+ (viewHolder1.text2.getText().toString().equals("") ? " " : viewHolder1.text2
								.getText().toString())
						+ AndVars.SEPD2
						+ (viewHolder1.text1.getText().toString().equals("") ? " " : viewHolder1.text1
								.getText().toString()) + AndVars.SEPR2;
				// Item lines are printed only for rows whose item panel is visible. The panel's
				// tag holds that row's item view holders.
				if (viewHolder1.ItemLayout.getVisibility() == View.VISIBLE) {
					ArrayList<ListAdapter.SubViewHolder> Item = (ArrayList<ListAdapter.SubViewHolder>) viewHolder1.ItemLayout
							.getTag();
					// Item header row
					Details += Functions.NamebyIdName(context, "Item") + AndVars.SEPD2 + " " + AndVars.SEPD2
							+ Functions.NamebyIdName(context, "Quantity") + AndVars.SEPD2
							+ Functions.NamebyIdName(context, "Price") + AndVars.SEPD2
							+ Functions.NamebyIdName(context, "Total") + AndVars.SEPR2;
					// Items are walked from last to first.
					for (int j = Item.size() - 1; j >= 0; j--) {
						ListAdapter.SubViewHolder SubviewHolder = Item.get(j);
						// The item name comes from the prop6 column of Items. When it is blank,
						// the shown item text is used instead.
						String itemname = MySqlGlobal.getval("prop6", "Items", "ItemString", SubviewHolder.text1
								.getText().toString());
						if (itemname.trim().equals("")) {
							Details += (SubviewHolder.text1.getText().toString().equals("") ? " " : SubviewHolder.text1
									.getText().toString())
									+ AndVars.SEPD2
									+ " "
									+ AndVars.SEPD2
									+ (SubviewHolder.text2.getText().toString().equals("") ? " "
											: SubviewHolder.text2.getText().toString())
									+ AndVars.SEPD2
									+ (SubviewHolder.text3.getText().toString().equals("") ? " "
											: SubviewHolder.text3.getText().toString())
									+ AndVars.SEPD2
									+ (SubviewHolder.text4.getText().toString().equals("") ? " "
											: SubviewHolder.text4.getText().toString()) + AndVars.SEPR2;
						} else {
							Details += itemname
									+ AndVars.SEPD2
									+ " "
									+ AndVars.SEPD2
									+ (SubviewHolder.text2.getText().toString().equals("") ? " "
											: SubviewHolder.text2.getText().toString())
									+ AndVars.SEPD2
									+ (SubviewHolder.text3.getText().toString().equals("") ? " "
											: SubviewHolder.text3.getText().toString())
									+ AndVars.SEPD2
									+ (SubviewHolder.text4.getText().toString().equals("") ? " "
											: SubviewHolder.text4.getText().toString()) + AndVars.SEPR2;
						}
					}
				}
			}
			// Closing row with debit, credit and balance totals, matching the five-field statement
			// layout.
			Details += txt_totalIn.getText().toString() + AndVars.SEPD2 + txt_totalOut.getText().toString()
					+ AndVars.SEPD2 + txt_totalAll.getText().toString() + AndVars.SEPR2;
			if (!Details.trim().equals("")) {
				String[] MacAdd = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
				ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth.General_One(Details.substring(0, Details.length() - 1),
						MacAdd[0]);
				if (MacAdd.length > 1) {
					ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth.General_One(Details.substring(0, Details.length() - 1),
							MacAdd[1]);
				}
			}
		}
	}

	/**
	 * Replaces Arabic words in a statement with English ones for printing, applied in the order
	 * listed. Order matters where one word contains another: "مبيعات" is replaced before "بيع",
	 * because otherwise the shorter word would be replaced inside it and leave "مSellات".
	 */
	private String ChangeLanguage(String Details) {
		Details = Details.replace("فاتورة", "Invoice");
		Details = Details.replace("مبيعات", "Sell");
		Details = Details.replace("مشتريات", "Buy");
		Details = Details.replace("بيع", "Sell");
		Details = Details.replace("شراء", "Buy");
		Details = Details.replace("مردود", "Return");
		Details = Details.replace("رقم", "#");
		Details = Details.replace("قبض", "Receipt");
		Details = Details.replace("سند", "Money");
		Details = Details.replace("رصيد", "Balance");
		Details = Details.replace("سابق", "Previous");
		Details = Details.replace("لاحق", "After");
		Details = Details.replace("نقدي", "Cash");
		Details = Details.replace("صرف", "Send");
		Details = Details.replace("شيكات", "Checks");
		Details = Details.replace("منقولة", "Transfered");
		Details = Details.replace("خصم", "Discount");
		Details = Details.replace("سولار", "Sollar");
		return Details;
	}

	public void SearchOrDetail(View v) {
		// In statement mode it shows the account's details text. In tree mode it opens the account
		// search dialog.
		if (Type.equals("General-One")) {
			Functions.ScreenMessages(context, Accounts.PrintDetails(AccId), false);
		} else {
			NameOnClick(v);
		}
	}

	public void printOneAcc(View v) {
	}

	/**
	 * The five column-heading views of the screen, as distinct from ListAdapter.ViewHolder, which
	 * holds the list rows.
	 */
	private class ViewHolder {
		TextView	text1;
		TextView	text2;
		TextView	text3;
		TextView	text4;
		TextView	text5;
	}
}
