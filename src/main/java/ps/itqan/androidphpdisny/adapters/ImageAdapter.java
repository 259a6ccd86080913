/*
 * Supplies a Gallery with one ImageView per bitmap of the list given at construction. Until
 * createReflectedImages has run, getView builds or reuses plain views that show the raw bitmap.
 * After it has run, getView returns the prebuilt views from mImageViews, each holding the bitmap
 * with its fading mirror below. The list is held by reference, so when it changes
 * createReflectedImages has to run again for the prebuilt views to match it.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Gallery adapter over item bitmaps. Each position shows one bitmap in an ImageView; after
 * createReflectedImages the views show the bitmap with a fading mirror image below it.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Gap in pixels between the bottom of the bitmap and the top of its reflection.
     */
    private static final int reflectionGap = 4;
    private Context mContext;
    private ArrayList<Bitmap> mImages;
    /**
     * Null until createReflectedImages runs; getView tests for null and for the length before
     * using it.
     */
    private ImageView[] mImageViews;

    public ImageAdapter(Context c, ArrayList<Bitmap> images) {
        mContext = c;
        mImages = images;
    }

    /**
     * Builds one view per bitmap, drawing the lower half of the bitmap flipped under it and fading
     * it out with a gradient. A bitmap that could not be decoded (null) gets an empty view.
     */
    public boolean createReflectedImages() {
        // Sized to the list as it is now; positions added later fall back to plain views in
        // getView.
        mImageViews = new ImageView[mImages.size()];
        int index = 0;
        for (Bitmap originalImage : mImages) {
            ImageView imageView = newImageView();
            if (originalImage != null) {
                int width = originalImage.getWidth();
                int height = originalImage.getHeight();

                Matrix matrix = new Matrix();
                // A vertical flip with scale (1, -1), so the copied lower half is drawn upside
                // down, as a mirror would show it.
                matrix.preScale(1, -1);
                // Takes the lower half by integer division; for example, a 200x300 bitmap gives a
                // 200x150 reflection cut from rows 150 to 299.
                Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2,
                        width, height / 2, matrix, false);
                // Room for the bitmap plus half its height again: 200x300 becomes 200x450, with
                // the original in rows 0 to 299 and the reflection from row 304.
                Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + height / 2,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmapWithReflection);
                canvas.drawBitmap(originalImage, 0, 0, null);
                canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

                Paint paint = new Paint();
                // The gradient runs from alpha 0x70 at the top of the reflection to 0 at its
                // bottom; CLAMP holds the end colours outside that span.
                paint.setShader(new LinearGradient(0, height, 0,
                        bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff,
                        Shader.TileMode.CLAMP));
                // DST_IN keeps the pixels already drawn and scales their alpha by the gradient's
                // alpha, so the reflection fades out and keeps its own colours.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap,
                        paint);
                imageView.setImageBitmap(bitmapWithReflection);
            }
            // The index advances for null bitmaps too, so each view stays at the position of its
            // bitmap.
            mImageViews[index++] = imageView;
        }
        return true;
    }

    private ImageView newImageView() {
        ImageView imageView = new ImageView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        // 160x240 dp in pixels; at density 2 this is 320x480.
        imageView.setLayoutParams(new Gallery.LayoutParams((int) (160 * density), (int) (240 * density)));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Prebuilt views are returned as they are and convertView is ignored, because each view
        // already holds its own reflected bitmap.
        if (mImageViews != null && position < mImageViews.length) {
            return mImageViews[position];
        }
        // Reuses a recycled ImageView when the Gallery offers one, else builds a new one of the
        // same size.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : newImageView();
        imageView.setImageBitmap(mImages.get(position));
        return imageView;
    }
}
