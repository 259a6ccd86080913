/*
 * Builds and shows, as soon as it is constructed, a dialog listing the device's external images as
 * thumbnails with checkboxes. The constructor queries MediaStore, keeps each image id once with
 * its file path in a parallel list, then adds one row per group of four images. Each row's
 * thumbnails carry the image's file path as their tag. The Done button dismisses the dialog.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class Check_images_Dialog {
	Context context;
	private LinearLayout ScrollLayout;
	private ArrayList<Integer> ids;
	private ArrayList<String> paths;
	private ViewHolder viewHolder;

	public Check_images_Dialog(Context c) {

		context = c;
		viewHolder = new ViewHolder();

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_imagechooser);
		dialog.show();

		ScrollLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_ImagesLayout);

		// Of these columns only _ID and DATA are read below.
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.MediaColumns.DATA };
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		ids = new ArrayList<>();
		paths = new ArrayList<>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media._ID);
				// Skips an id already collected; contains scans the list, so this check costs more
				// as the list grows.
				if (!ids.contains(cursor.getInt(columnIndex))) {
					ids.add(cursor.getInt(columnIndex));
					// keep paths parallel to ids so each thumbnail gets its file path
					paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
				}

			}
			cursor.close();
		}

		// One row holds four images: with 10 images, rows start at 0, 4 and 8, giving 3 rows.
		for (int i = 0; i < ids.size(); i = i + 4) {
			inflateLayoutInScroll(i);
		}

		Button donebutton=(Button)dialog.findViewById(R.id.dialog_Done);
		{
			donebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			});
		}

		// Fonts are applied to the button's parent container, which covers the button and its
		// siblings in that container.
		Functions.OverrideFonts(context,(View) donebutton.getParent());
	}

	private void inflateLayoutInScroll(int pos) {
		View view = LayoutInflater.from(context).inflate(R.layout.imagecheck,
				null);

		viewHolder.checkbox1 = (CheckBox) view.findViewById(R.id.chkImage1);
		viewHolder.checkbox2 = (CheckBox) view.findViewById(R.id.chkImage2);
		viewHolder.checkbox3 = (CheckBox) view.findViewById(R.id.chkImage3);
		viewHolder.checkbox4 = (CheckBox) view.findViewById(R.id.chkImage4);
		viewHolder.img1 = (ImageView) view.findViewById(R.id.imgThumb1);
		viewHolder.img2 = (ImageView) view.findViewById(R.id.imgThumb2);
		viewHolder.img3 = (ImageView) view.findViewById(R.id.imgThumb3);
		viewHolder.img4 = (ImageView) view.findViewById(R.id.imgThumb4);

		view.setTag(viewHolder);
		ScrollLayout.addView(view);

		// With 10 images, the row at 8 fills two thumbnails, then ids.get(10) throws; the catch
		// leaves the last two slots empty.
		try {
			final Bitmap bitmap1 = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), ids.get(pos),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			viewHolder.img1.setImageBitmap(bitmap1);
			// The tag lets a selected thumbnail be mapped back to its image file.
			viewHolder.img1.setTag(paths.get(pos));

			final Bitmap bitmap2 = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), ids.get(pos + 1),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			viewHolder.img2.setImageBitmap(bitmap2);
			viewHolder.img2.setTag(paths.get(pos + 1));

			final Bitmap bitmap3 = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), ids.get(pos + 2),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			viewHolder.img3.setImageBitmap(bitmap3);
			viewHolder.img3.setTag(paths.get(pos + 2));

			final Bitmap bitmap4 = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), ids.get(pos + 3),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			viewHolder.img4.setImageBitmap(bitmap4);
			viewHolder.img4.setTag(paths.get(pos + 3));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a thumbnail for id off the UI thread, then sets it on iv in onPostExecute only when
	 * loading gave a bitmap.
	 */
	private void setBitmap(final ImageView iv, final int id) {
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {

				Bitmap bitmap = null;
				try {
					 bitmap = MediaStore.Images.Thumbnails.getThumbnail(
							context.getContentResolver(), id,
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
				} catch (Exception e)
				{
					bitmap=null;
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				if(bitmap!=null) iv.setImageBitmap(bitmap);
			}
		};
		task.execute();

	}
	/**
	 * Groups the four checkbox and thumbnail pairs of one row; the single instance is refilled
	 * each time a row is inflated.
	 */
	private class ViewHolder {
		CheckBox checkbox1, checkbox2, checkbox3, checkbox4;
		ImageView img1, img2, img3, img4;
	}
}
