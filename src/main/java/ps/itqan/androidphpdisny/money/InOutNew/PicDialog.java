/*
 * Shows a dialog for one cheque, identified by Id, with two photo slots. Each slot previews an
 * image stored as Id_1 or Id_2 and has a button that asks TakeCheckPhoto to open the camera for
 * that file name. The constructor builds and shows the dialog, fills both previews, then wires the
 * buttons. img1selected records which slot was requested last.
 */
package ps.itqan.androidphpdisny.money.InOutNew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.TakeCheckPhoto;
import ps.itqan.androidphpdisny.R;

public class PicDialog {

	ImageView img1, img2;
	String Pic1Path = "", Pic2Path = "";
	boolean img1selected = false;
	public TakeCheckPhoto takephoto = null;
	Context context;
	String Id;

	/**
	 * Leaves takephoto and the image views unset, so Setimg1 and Setimg2 work only on instances
	 * built with the two-argument constructor.
	 */
	public PicDialog() {
	}

	public PicDialog(final Context context, final String Id) throws IOException {
		takephoto = new TakeCheckPhoto(context);
		this.context = context;
		this.Id = Id;
		// Files live under TakeCheckPhoto.ParentPath, e.g. Id 7 gives ParentPath/7_1.jpg and
		// ParentPath/7_2.jpg.
		this.Pic1Path = takephoto.ParentPath + "/" + Id + "_1.jpg";
		this.Pic2Path = takephoto.ParentPath + "/" + Id + "_2.jpg";
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_checkcapture);

		// Copies the window attributes and sets full width with content height; they are applied
		// once the dialog is shown.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);
		dialog.show();

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		img1 = (ImageView) dialog.findViewById(R.id.imageView1);
		img2 = (ImageView) dialog.findViewById(R.id.imageView2);

		// A failure loading a preview is logged and the dialog still opens; if Setimg1 throws,
		// Setimg2 is skipped.
		try {
			Setimg1();
			Setimg2();
		} catch (Exception e) {
			Log.i("appdev", e.getMessage());
		}

		Button btnPic1 = (Button) dialog.findViewById(R.id.dialog_btnPic1);

		btnPic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Set before opening the camera so the first slot is marked as the one being
					// captured; the second button clears it.
					img1selected = true;
					takephoto.OpenCam(Id + "_1.jpg");
				} catch (Exception e) {
					Functions.ScreenMessages(context, e.getMessage(), true);
				}
			}
		});

		Button btnPic2 = (Button) dialog.findViewById(R.id.dialog_btnPic2);

		btnPic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					img1selected = false;
					takephoto.OpenCam(Id + "_2.jpg");
				} catch (Exception e) {
					Functions.ScreenMessages(context, e.getMessage(), true);
				}
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_Cancel);

		// if button is clicked, close the custom dialog
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		Functions.OverrideFonts(context, (View) btnCancel.getParent());
	}

	/**
	 * Tries TakeCheckPhoto.ReadImage first and falls back to decoding the file at Pic1Path,
	 * sampled for 100 by 100; the view is hidden when neither gives a bitmap.
	 */
	public void Setimg1() throws IOException {
		Bitmap bitmap1 = takephoto.ReadImage(Id + "_1");

		if (new File(Pic1Path).exists() && bitmap1 == null) {
			bitmap1 = Images.decodeSampledBitmapFromResource(Pic1Path, 100, 100);
		}

		if (bitmap1 != null) {
			img1.setImageBitmap(bitmap1);
			img1.setVisibility(ImageView.VISIBLE);
		} else {
			img1.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * Same lookup as Setimg1, applied to the second slot, its Id_2 name and Pic2Path.
	 */
	public void Setimg2() throws IOException {
		Bitmap bitmap2 = takephoto.ReadImage(Id + "_2");

		if (new File(Pic2Path).exists() && bitmap2 == null) {
			bitmap2 = Images.decodeSampledBitmapFromResource(Pic2Path, 100, 100);
		}

		if (bitmap2 != null) {
			img2.setImageBitmap(bitmap2);
			img2.setVisibility(ImageView.VISIBLE);
		} else {
			img2.setVisibility(ImageView.GONE);
		}
	}
}
