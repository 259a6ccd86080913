package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

/**
 * Settings of the sell-by-picture screen, kept in the "Item-By-Picture" option as
 * "onePage|showQnt|imgpx|imgpy|zeroQnt|txtHeight" (see ItemByPicture.LoadFirst). It opens when
 * constructed; Save writes the option and runs onSaved, which rebuilds the screen.
 */
public class DialogItemPicSetting {

	private final Context context;
	private final Callable<Void> onSaved;
	private final Dialog dialog;

	private CheckBox ItemOnePage, ShowItemQnt;
	private EditText ImgPx, ImgPy, TxtHeight;
	private RadioButton Radio1, Radio2, Radio3;

	public DialogItemPicSetting(Context context, Callable<Void> onSaved) {
		this.context = context;
		this.onSaved = onSaved;

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_itempicsetting);

		ItemOnePage = (CheckBox) dialog.findViewById(R.id.dialog_ItemOnePage);
		ShowItemQnt = (CheckBox) dialog.findViewById(R.id.dialog_ItemZeroQnt);
		ImgPx = (EditText) dialog.findViewById(R.id.dialog_ImgPx);
		ImgPy = (EditText) dialog.findViewById(R.id.dialog_ImgPy);
		TxtHeight = (EditText) dialog.findViewById(R.id.dialog_txtHeight);
		// Zero-quantity items: 1 shown, 2 hidden, 3 dimmed.
		Radio1 = (RadioButton) dialog.findViewById(R.id.dialog_Radio1);
		Radio2 = (RadioButton) dialog.findViewById(R.id.dialog_Radio2);
		Radio3 = (RadioButton) dialog.findViewById(R.id.dialog_Radio3);

		LoadOption();

		dialog.findViewById(R.id.dialog_btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Save();
			}
		});
		dialog.findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		Functions.OverrideFonts(context, dialog.findViewById(R.id.dialog_Title).getRootView());
	}

	/**
	 * Shows the stored values; a missing or short option shows the defaults ItemByPicture falls
	 * back to.
	 */
	private void LoadOption() {
		boolean onePage = false, showQnt = false;
		int imgpx = 150, imgpy = 150, zeroQnt = 1, txtHeight = 30;
		try {
			String[] parts = SystemOptions.retreiveSystemOptions("Item-By-Picture").split("\\|");
			onePage = Boolean.parseBoolean(parts[0]);
			showQnt = Boolean.parseBoolean(parts[1]);
			imgpx = Functions.IntegerTryParse(parts[2]);
			imgpy = Functions.IntegerTryParse(parts[3]);
			zeroQnt = Functions.IntegerTryParse(parts[4]);
			txtHeight = Functions.IntegerTryParse(parts[5].toLowerCase().replace("px", "").trim());
		} catch (Exception ex) {
		}
		ItemOnePage.setChecked(onePage);
		ShowItemQnt.setChecked(showQnt);
		ImgPx.setText("" + imgpx);
		ImgPy.setText("" + imgpy);
		TxtHeight.setText("" + txtHeight);
		Radio1.setChecked(zeroQnt != 2 && zeroQnt != 3);
		Radio2.setChecked(zeroQnt == 2);
		Radio3.setChecked(zeroQnt == 3);
	}

	private void Save() {
		int imgpx = Functions.IntegerTryParse(ImgPx.getText().toString().trim());
		int imgpy = Functions.IntegerTryParse(ImgPy.getText().toString().trim());
		int txtHeight = Functions.IntegerTryParse(TxtHeight.getText().toString().trim());

		// The grid has screen width / (imgpx + 5) columns, which must be at least one.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpWidth = Images.convertPixelsToDp(metrics.widthPixels, context);
		if (imgpx <= 0 || imgpx + 5 > dpWidth) {
			ImgPx.requestFocus();
			Functions.ScreenMessages(context, "عرض الصورة يجب أن يكون بين 1 و " + (dpWidth - 5), true);
			return;
		}
		if (imgpy <= 0) {
			ImgPy.requestFocus();
			Functions.ScreenMessages(context, "ارتفاع الصورة غير صحيح", true);
			return;
		}

		int zeroQnt = Radio2.isChecked() ? 2 : (Radio3.isChecked() ? 3 : 1);
		String option = ItemOnePage.isChecked() + "|" + ShowItemQnt.isChecked() + "|" + imgpx + "|" + imgpy
				+ "|" + zeroQnt + "|" + txtHeight;
		SystemOptions.Update("Item-By-Picture", option);
		dialog.dismiss();
		try {
			onSaved.call();
		} catch (Exception e) {
			Functions.ScreenMessages(context, e.getMessage(), true);
		}
	}
}
