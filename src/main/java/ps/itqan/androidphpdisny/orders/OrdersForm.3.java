/*
 * Edits one order as a stack of row panes inside ScrollLayout, each pane carrying a ViewHolder in
 * its tag, and the helpers read or change item quantities by walking rows 0 to count-1. A
 * landscape full-image mode browses the items of one category a picture at a time and shows a
 * per-item total from ItemsQuantHashMap. UpdateQntForFullImages rebuilds that map from the rows,
 * and it must run before UpdatePic reads it. Order pictures on external storage are shown in a
 * grid that can open or delete each one. A dialog edits the order note or the second part of the
 * manual id, writing the result straight back into order.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.QRCodeScanner;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.ImageAdapter;

public class OrdersForm extends AppCompatActivity {

	private LinearLayout ScrollLayout;                                                        //container of each row pane
	public Orders order;                                                                     //the main order object ,has all info
	private int type;																		//type of Order
	/**
	 * Maps item id to the total quantity on the rows. GetCatItemsDetails seeds every item of the
	 * shown category with 0.0, and UpdateQntForFullImages zeroes and refills it.
	 */
	private HashMap<String, Double> ItemsQuantHashMap;
	/**
	 * Set to true by ReadCode just before the scanner activity starts. Nothing shown here resets
	 * it.
	 */
	boolean ButtonCodeReader;
	String accname;

	/**
	 * CategoriesItemsNames and CategoriesItemsIds are parallel lists, so index i names and
	 * identifies the same item. ImgRollIdx indexes both. CategoriesIds is only checked for null
	 * before the full-image views are used.
	 */
	private List<String> CategoriesIds;
	private List<String> CategoriesItemsNames;
	private List<String> CategoriesItemsIds;
	/**
	 * ImgRollIdx picks the item shown in full-image mode. CurrentItemPicIdx is set back to 0
	 * whenever a new item or category is loaded, pointing at the first entry of ItemImgs.
	 */
	private int ImgRollIdx = 0, CurrentItemPicIdx = 0;
	private TextView txt_Barcode;
	/**
	 * Absolute paths of the current item's picture files that exist, with the "_0" file first and
	 * then any of "_1" to "_3".
	 */
	private List<String> ItemImgs;
	private GridView PicsLayout;
	private Context context = this;
	private ImageAdapter adapter;
	/**
	 * Reassigned by UpdateQntForFullImages for each row it reads, so after that walk it holds the
	 * last row visited.
	 */
	private ViewHolder viewHolder;
	/**
	 * Number of row panes that the row walks read through getChildAt. Every child below this index
	 * must carry a ViewHolder tag.
	 */
	private int count;

	String fname;
	String ManId;

	/**
	 * Passed to listFiles in PutImagesInDirc to choose which files in an order folder become grid
	 * images. A null filter lets every entry through.
	 */
	private FileFilter Filesfilter;

	/**
	 * row layout wrapper,has pointers to all elements to be bind,accessed via tag of container
	 */
	public class ViewHolder {
		public String ItemString = "", ItemUnit = "";
		public String ItemId = "";
		public TextView L_Qnt, label_Qnt2, L_ItemName, L_Note, L_bonus;
		public Spinner Spin_Unit, Spin_Color;
		public LinearLayout LayColor;
		public TextView textSerial;
		public AutoCompleteTextView text1; //itemname
		public TextView text2;
		public EditText text3, text3_Qnt2, text5, text4; //text3 quantity, text4 price
		public EditText txt_Note, txt_Bonus;
		private MutableWatcher mWatcher1, mWatcher2, mWatcher3, mWatcher4, mWatcher5, mWatcher6,
				mWatcher7;
	}

	/**
	 * Serves ImageViews that are already built rather than inflating rows. getView ignores
	 * convertView and returns the same view object for a position every time, sized to 250 by 250
	 * pixels. getItemId is always 0.
	 */
	public class GridViewAdapter extends BaseAdapter {
		ArrayList<ImageView> Images;
		Context context;

		public GridViewAdapter(Context context, ArrayList<ImageView> theimages) {
			this.context = context;
			Images = theimages;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid instead of throwing.
			return (Images != null) ? Images.size() : 0 ;
		}

		@Override
		public Object getItem(int position) {
			return Images.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView test = Images.get(position);
			test.setLayoutParams(new GridView.LayoutParams(250,250));
			test.setVisibility(View.VISIBLE);
			return test;
		}

	}

	/**
	 * noteMan true edits order.OrderNote. False edits the part after "|" in order.ManualId, which
	 * is stored as "first|second". For example, "A12|ref" shows "ref" in the dialog. Saving "new"
	 * writes "A12|new", and saving an empty text leaves just "A12".
	 */
	private void ShowNote(final boolean noteMan) {
		fname = order.ManualId;
		ManId = "";
		// Only indexes 0 and 1 of the split are kept. With "a|b|c", fname is "a" and ManId is "b".
		if (!noteMan) if (order.ManualId.contains("|")) {
			fname = order.ManualId.split("\\|")[0];
			ManId = order.ManualId.split("\\|")[1];
		}

		final Dialog NoteDialog;
		NoteDialog = new Dialog(context);
		final Dialog finalNoteDialog = NoteDialog;
		NoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		NoteDialog.setCancelable(true);
		NoteDialog.setContentView(R.layout.dialog_multiline);
		EditText txt = (EditText) finalNoteDialog.findViewById(R.id.dialog_MultiLine_Text);
		txt.setText((noteMan) ? order.OrderNote : ManId);
		((Button) finalNoteDialog.findViewById(R.id.dialog_MultiLine_Done)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String t = ((EditText) finalNoteDialog.findViewById(R.id.dialog_MultiLine_Text)).getText().toString();
					if (noteMan) order.OrderNote = t;
					else {
						order.ManualId = fname;
						if (!t.isEmpty()) order.ManualId += "|" + t;
					}
				} catch (Exception e) {
					if (noteMan) order.OrderNote = "";
					else order.ManualId = fname;
				}
				finalNoteDialog.dismiss();
			}
		});
		finalNoteDialog.show();
	}

	/**
	 * Shows the item at ImgRollIdx: its main picture, its name and its total. It relies on
	 * GetCatItemsDetails having filled the parallel lists and seeded ItemsQuantHashMap for every
	 * id. A missing map entry would make the toString call throw.
	 */
	private void UpdatePic() {
		CurrentItemPicIdx = 0;

		if (CategoriesItemsIds == null || CategoriesIds == null) return;
		if (CategoriesItemsNames == null || CategoriesItemsNames.size() == 0) return;

		// An out-of-range index starts over at the first item. With 5 items, an ImgRollIdx of 5 or
		// -1 becomes 0.
		if (ImgRollIdx < 0
				|| ImgRollIdx > CategoriesItemsNames.size() - 1) //wrong index
			ImgRollIdx = 0;

		//init views
		ImageView imageview = (ImageView) findViewById(R.id.FullImageLayoutImage);
		TextView Lbl = (TextView) findViewById(R.id.FullImageLayoutLabel);
		TextView Qnt = (TextView) findViewById(R.id.FullImageLayoutQnt);

		//Clear list from previous items
		if (imageview == null)
			ItemImgs = new ArrayList<>();
		ItemImgs.clear();

		// Item pictures are named "<itemId>_<n>.png" under Pictures/Items in app storage. n = 0 is
		// the one displayed, and 1 to 3 are extra pictures that are only collected into ItemImgs.
		String temppath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";
		File simg = new File(temppath + "/" + CategoriesItemsIds.get(ImgRollIdx) + "_0.png");
		if (simg.exists()) {
			ItemImgs.add(simg.getAbsolutePath());
			Bitmap myBitmap = BitmapFactory.decodeFile(simg.getAbsolutePath());
			imageview.setImageBitmap(myBitmap);
		} else
			imageview.setImageDrawable(getResources().getDrawable(R.drawable.alert));

		for (int ii = 1; ii <= 3; ii++) {
			File file = new File(temppath + "/" + CategoriesItemsIds.get(ImgRollIdx) + "_" + ii + ".png");
			if (file.exists())
				ItemImgs.add(file.getAbsolutePath());
		}

		Lbl.setText(CategoriesItemsNames.get(ImgRollIdx)); //set lbl
		Qnt.setText(ItemsQuantHashMap.get(CategoriesItemsIds.get(ImgRollIdx)).toString());

	}

	/**
	 * Loads the category whose id is stored as the tag of the FullImageLayoutCat button. Each
	 * string returned by Items.retreiveAllItems is split on AndVars.SEPAMB into name [0] and id
	 * [1]. The lists are refilled and the first item's picture, name and total are shown.
	 */
	private void GetCatItemsDetails() {
		//init views
		ImageButton thecat = (ImageButton) findViewById(R.id.FullImageLayoutCat);
		ImageView imageview = (ImageView) findViewById(R.id.FullImageLayoutImage);
		TextView Lbl = (TextView) findViewById(R.id.FullImageLayoutLabel);
		TextView Qnt = (TextView) findViewById(R.id.FullImageLayoutQnt);

		// With no tag there is no category to load, so the previous lists and views stay as they
		// were.
		if (thecat.getTag() == null) return;
		List<String> D = Items.retreiveAllItems(thecat.getTag().toString(), "*");
		CurrentItemPicIdx = 0;

		//Clear list from previous items
		if (ItemImgs == null) ItemImgs = new ArrayList<>();
		ItemImgs.clear();

		//Clear lists from previous items
		if (CategoriesItemsNames == null) CategoriesItemsNames = new ArrayList<>();
		CategoriesItemsNames.clear();
		if (CategoriesItemsIds == null) CategoriesItemsIds = new ArrayList<>();
		CategoriesItemsIds.clear();

		//set current cat all items info
		for (String s : D) {
			CategoriesItemsNames.add(s.split(AndVars.SEPAMB)[0]);
			CategoriesItemsIds.add(s.split(AndVars.SEPAMB)[1]);
			// Only new ids get 0.0, so totals already counted for items seen before are kept.
			if (!ItemsQuantHashMap.containsKey(s.split(AndVars.SEPAMB)[1]))
				ItemsQuantHashMap.put(s.split(AndVars.SEPAMB)[1], 0.0);
		}

		// For an empty category, the alert picture and "#" labels are shown and ItemImgs stays
		// empty.
		if (CategoriesItemsNames.size() == 0) {//no items
			imageview.setImageDrawable(getResources().getDrawable(R.drawable.alert));
			Lbl.setText("#");
			Qnt.setText("#");
			return;
		}

		//init imgs
		if (ItemImgs == null) ItemImgs = new ArrayList<>();
		ItemImgs.clear();

		//get first image
		String temppath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";
		File simg = new File(temppath + "/" + CategoriesItemsIds.get(0) + "_0.png");
		if (simg.exists()) {
			ItemImgs.add(simg.getAbsolutePath());
			Bitmap myBitmap = BitmapFactory.decodeFile(simg.getAbsolutePath());
			imageview.setImageBitmap(myBitmap);
		} else
			imageview.setImageDrawable(getResources().getDrawable(R.drawable.alert));

		//get Other images
		for (int ii = 1; ii <= 3; ii++) {
			File file = new File(temppath + "/" + CategoriesItemsIds.get(0) + "_" + ii + ".png");
			if (file.exists())
				ItemImgs.add(file.getAbsolutePath());
		}

		//set label
		Lbl.setText(CategoriesItemsNames.get(0)); //set lbl
		Qnt.setText(ItemsQuantHashMap.get(CategoriesItemsIds.get(0)).toString());
	}

	// walks the rows from the last one and moves the item's quantity from val to newval
	private void EditQnt(String pid, double newval, double val) {
		View vv;
		// Walks from the last row upward, so a decrease comes off the most recently filled rows
		// first.
		for (int ii = count - 1; ii >= 0; ii--) {
			vv = ScrollLayout.getChildAt(ii);
			ViewHolder viewHolder = (ViewHolder) vv.getTag();
			if (!viewHolder.text1.getText().toString().isEmpty()) {
				String id = Items.getItemIdByItemString(viewHolder.text1.getText().toString());
				if (!id.isEmpty() && id.equals(pid)) {
					// A new total of zero clears every row holding this item. The name field is
					// disabled while it is emptied and enabled again afterwards, the same pattern
					// AddQntToList uses when it fills a row.
					if (newval == 0.0) {
						viewHolder.text1.setEnabled(false);
						viewHolder.text1.setText("");
						viewHolder.text3.setText("");
						viewHolder.text4.setText("");
						viewHolder.text1.setEnabled(true);
						continue;
					}
					// mydiff is worked out again for each matching row from the val that is left.
					// Example: rows hold 3 then 4, val is 7 and newval is 2. The last row gives 4
					// - 5 = -1, so it is cleared and val becomes 3. The first row gives 3 - 1 = 2
					// and shows "2.0".
					if (newval < val) {
						double mydiff = val - newval;
						//============================================================
						double v = 0.0;
						try {
							v = Functions.DoubleTryParse(viewHolder.text3.getText().toString());
						} catch (Exception ignored) {
						}
						double rest = v - mydiff;
						if (rest <= 0.0) {
							viewHolder.text1.setEnabled(false);
							viewHolder.text1.setText("");
							viewHolder.text3.setText("");
							viewHolder.text4.setText("");
							viewHolder.text1.setEnabled(true);
							val -= v;
							if (val == newval) break;
						} else viewHolder.text3.setText(rest + "");
					} else {
						// An increase adds the whole difference to the last matching row and stops
						// there. For example, val 7 and newval 9 turn a last row of 4 into "6.0".
						double mydiff = newval - val;
						double v = 0.0;
						try {
							v = Functions.DoubleTryParse(viewHolder.text3.getText().toString());
						} catch (Exception ignored) {
						}
						v += mydiff;
						viewHolder.text3.setText(v + "");
						return;
					}
				}
			}
		}
	}

	/**
	 * Makes the total of item pid across all rows equal pval. One forward walk sums the matching
	 * quantities into dd, noting the first matching row and the first empty or unrecognised row.
	 * If pid is on no row, it is written into that empty row with a looked-up price. This case
	 * expects such a row to exist.
	 */
	private void AddQntToList(String pid, String pitemstring, Double pval) {
		View vv;
		double dd = 0.0;
		ViewHolder emptyHolder = null, realHolder = null;
		for (int ii = 0; ii < count; ii++) {
			vv = ScrollLayout.getChildAt(ii);
			ViewHolder viewHolder = (ViewHolder) vv.getTag();
			if (viewHolder.text1.getText().toString().isEmpty()) {
				if (emptyHolder == null)
					emptyHolder = viewHolder;
				continue;
			}

			String id = Items.getItemIdByItemString(viewHolder.text1.getText().toString());
			if (id.isEmpty() && emptyHolder == null) {
				emptyHolder = viewHolder;
				continue;
			}
			if (id.equals(pid)) {
				if (realHolder == null) realHolder = viewHolder;
				double xx = 0.0;
				try {
					xx = Functions.DoubleTryParse(viewHolder.text3.getText().toString());
				} catch (Exception ignored) {
				}
				dd += xx;
			}
		}

		// When the item is already listed, only the first matching row changes. For example, rows
		// of 2 and 3 with pval 8 give dd = 5, so the first row gets 3 more and becomes "5.0", for
		// a total of 8.
		if (realHolder == null) {
			//============================================================
			emptyHolder.text1.setEnabled(false);
			emptyHolder.text1.setText(pitemstring);
			emptyHolder.text3.setText(pval.toString());


			// Takes the last price for this item and this order's account first. If it is empty or
			// "0", it falls back to ItemsPrices, limited to the account's Defprc price list when
			// one is set. That fallback reads BuyPrice for types 4 and 5 and SellPrice for all
			// others.
			String price = MySqlGlobal.getval("Cost", "ItemsLastPrices", "theItemId", pid, "theAccountId", Accounts.getAccountIdByAccString(accname));
			emptyHolder.text4.setText(price);
			if (price.equals("") || price.equals("0")) {
				//change price
				String prclist = MySqlGlobal.getval("Defprc", "accounts", "accountstring = '" + quoteLiteral(accname) + "'");
				String prclistStr = (prclist.equals("") || prclist.equals("0")) ? "" : " AND PriceListId = '" + quoteLiteral(prclist) + "' ";
				String colsearch = (type == 4 || type == 5) ? "BuyPrice" : "SellPrice";
				price = MySqlGlobal.getval(colsearch, "ItemsPrices", "ItemId = '" + quoteLiteral(pid) + "' " + prclistStr);
				emptyHolder.text4.setText(price);
			}
			emptyHolder.text1.setEnabled(true);

		} else {
			dd = pval - dd;
			//============================================================
			double xx = 0.0;
			try {
				xx = Functions.DoubleTryParse(realHolder.text3.getText().toString());
			} catch (Exception ignored) {
			}
			xx += dd;

			realHolder.text3.setText(xx + "");
		}
	}

	/**
	 * Doubles single quotes so a value can sit inside a '...' SQL literal, for example O'Neil
	 * becomes O''Neil. Null is returned unchanged.
	 */
	private static String quoteLiteral(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Full-image mode only applies when the option starts with "Y", the order type is 3 or 6,
		// and the category lists exist.
		if (SystemOptions.retreiveSystemOptions("Order-FullImage").startsWith("Y")
				&& (type == 3 || type == 6)
				&& CategoriesItemsIds != null && CategoriesIds != null
				&& CategoriesItemsNames != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((LinearLayout) findViewById(R.id.OrderHeaderLayout)).setVisibility(View.GONE);
				((ScrollView) findViewById(R.id.Order_ScrollView)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.FullImageLayout)).setVisibility(View.VISIBLE);

				// The part after "-" picks what else to hide in landscape. "Y-0" hides both the
				// form label and the total, "Y-1" hides only the label, and any other value hides
				// neither.
				if (SystemOptions.retreiveSystemOptions("Order-FullImage").contains("-")) {
					switch (SystemOptions.retreiveSystemOptions("Order-FullImage").split("-")[1]) {

						case "0":
							((TextView) findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.Order_Form_Total)).setVisibility(View.GONE);
							break;
						case "1":
							((TextView) findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
							break;
						default:
							break;
					}
				}
				// Totals are rebuilt from the rows first because UpdatePic reads them.
				UpdateQntForFullImages();
				UpdatePic();
				Toast.makeText(this, Functions.NamebyIdName(context, "DisplayImages"), Toast.LENGTH_SHORT).show();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				((LinearLayout) findViewById(R.id.OrderHeaderLayout)).setVisibility(View.VISIBLE);
				((ScrollView) findViewById(R.id.Order_ScrollView)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.Order_Form_label)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.Order_Form_Total)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.FullImageLayout)).setVisibility(View.GONE);
				Toast.makeText(this, Functions.NamebyIdName(context, "DisplayDetails"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Zeroes every known id, then adds each row's quantity to its item's id. Rows whose name does
	 * not resolve to an id are skipped. The loop stops at count-2, so the last row is left out of
	 * the totals.
	 */
	private void UpdateQntForFullImages() {
		//init qnts
		for (String s : ItemsQuantHashMap.keySet())
			ItemsQuantHashMap.put(s, 0.0);

		View vv;
		for (int ii = 0; ii < count - 1; ii++) {
			vv = ScrollLayout.getChildAt(ii);
			viewHolder = (ViewHolder) vv.getTag();

			if (!viewHolder.text1.getText().toString().isEmpty()) {
				String id = Items.getItemIdByItemString(viewHolder.text1.getText().toString());
				if (id.isEmpty()) continue;
				double xx = 0.0;
				try {
					xx = Functions.DoubleTryParse(viewHolder.text3.getText().toString());
				} catch (Exception ignored) {
				}
				// Ids not yet in the map start from 0.0, so several rows for one item add up.
				ItemsQuantHashMap.put(id,
						xx + (ItemsQuantHashMap.containsKey(id) ? ItemsQuantHashMap.get(id) : 0.0));
			}
		}
	}

	/**
	 * Fills the picture grid from Pictures/Orders in app storage. The folder itself is read only
	 * when order.OrderId is not 0, and the TmpFiles subfolder is read whenever it exists. The
	 * adapter is only replaced when one of these applies, so otherwise the grid keeps whatever it
	 * showed before.
	 */
	private void ScanForImages() {
		if (PicsLayout == null) return;
		ArrayList<ImageView> Imagesfiles = new ArrayList<>();
		String temppath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Orders";
		final File spicdir = new File(temppath), tmpsub;
		if (spicdir.isDirectory()) {
			if (order.OrderId != 0) PutImagesInDirc(spicdir.getAbsolutePath(), Imagesfiles);
			//================================ scan for TmpFiles
			tmpsub = new File(temppath + File.separator + "TmpFiles");
			if (order.OrderId != 0 || tmpsub.isDirectory()) {
				if (tmpsub.isDirectory()) PutImagesInDirc(tmpsub.getAbsolutePath(), Imagesfiles);
				GridViewAdapter imageAdapter = new GridViewAdapter(context, Imagesfiles);
				PicsLayout.setAdapter(imageAdapter);
			}
		}
	}

	/**
	 * Each file that passes Filesfilter is decoded at full size into a new ImageView. Its tag
	 * holds the absolute path, which the click handler opens in an image viewer and the long-click
	 * handler deletes.
	 */
	private void PutImagesInDirc(String p, ArrayList<ImageView> Imagesfiles) {
		File Spicdir = new File(p);
		if (Spicdir.isDirectory())
			for (File file : Spicdir.listFiles(Filesfilter)) {
				ImageView img = new ImageView(context);
				img.setImageBitmap(BitmapFactory
						.decodeFile(file.getAbsolutePath()));
				img.setTag(file.getAbsolutePath());

				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + v.getTag().toString()), "image/*");
						startActivity(intent);
					}
				});

				img.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						//ask to delete
						final Dialog dialog;
						dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCancelable(true);
						dialog.setContentView(R.layout.dialog_yes_no);
						Button btn = (Button) dialog.findViewById(R.id.Dialog_BtnOK);
						// The OK button carries the path in its own tag, because its listener
						// reads the tag from the clicked button, not from the image.
						btn.setTag(v.getTag());
						((TextView) dialog
								.findViewById(R.id.Dialog_Text))
								.setText(Functions.NamebyIdName(context,
										"DeleteConfirm"));
						dialog.getWindow()
								.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);

						dialog.show();
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						((Button) dialog.findViewById(R.id.Dialog_BtnCancel))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(
											View v) {
										dialog.dismiss();
									}
								});

						((Button) dialog.findViewById(R.id.Dialog_BtnOK))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(
											View v) {
										//delete Img
										String ddd = v.getTag().toString();
										File filetemp = new File(ddd);
										if (filetemp.exists()) {
											// After a successful delete, ScanForImages rebuilds
											// the grid so the removed picture disappears.
											if (filetemp.delete()) {
												Toast.makeText(
														context,
														Functions
																.NamebyIdName(
																		context,
																		"DeleteDone"),
														android.widget.Toast.LENGTH_SHORT)
														.show();
												ScanForImages();
											} else
												Toast.makeText(
														context,
														Functions
																.NamebyIdName(
																		context,
																		"FailedOperation"),
														android.widget.Toast.LENGTH_SHORT)
														.show();
											dialog.dismiss();
										}
									}
								});

						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				Imagesfiles.add(img);
			}
	}

	/**
	 * Empties the barcode field and gives it focus for the next entry. The View parameter lets a
	 * layout click attribute call it.
	 */
	public void ClearBarcode(View v) {
		txt_Barcode.setText("");
		txt_Barcode.requestFocus();
	}

	//============open code reader activity
	public void ReadCode(View v) {
		ButtonCodeReader = true;
		Intent i = new Intent(context, QRCodeScanner.class);
		// Request code 9999 is the value the scanner's result comes back under in
		// onActivityResult.
		i.putExtra("type", 1);
		startActivityForResult(i, 9999);
	}
}
