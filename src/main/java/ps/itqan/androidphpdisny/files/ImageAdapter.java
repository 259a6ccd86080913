/*
 * Binds a list of Uris into a RecyclerView grid of item_layout cells. For each cell it finds a
 * MIME type, loads images and videos through Glide, and draws other files as a drawable chosen by
 * type or name. Entries flagged in the parallel isSaved list get a highlight background. A tap
 * hands the cell's Uri to the listener. Both lists are held by reference, so a caller that changes
 * them must notify the adapter.
 */
package ps.itqan.androidphpdisny.files;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import ps.itqan.androidphpdisny.R;

/**
 * Grid of the attachments of files: photos and videos as thumbnails, documents as an icon of their
 * kind. Items already saved (isSaved true at their index) are marked.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * Receives the Uri of the tapped cell exactly as it is stored in items.
     */
    public interface ImageAdapterListener {
        void onItemClick(Uri path);
    }

    private final Context context;
    private final ArrayList<Uri> items;
    /**
     * Parallel to items by index; it may be null or shorter than items, and missing entries count
     * as not saved.
     */
    private final ArrayList<Boolean> isSaved;
    private final ImageAdapterListener listener;

    public ImageAdapter(Context context, ArrayList<Uri> items, ArrayList<Boolean> isSaved, ImageAdapterListener listener) {
        this.context = context;
        this.items = items;
        this.isSaved = isSaved;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            // item_layout must hold an ImageView with id iv_photo.
            imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener below can keep this cell's Uri.
        final Uri uri = items.get(position);
        String type = typeOf(uri);

        // Saved files come from files.ReadFiles as bare paths, which Glide loads only as file Uris.
        if (type.startsWith("image/") || type.startsWith("video/"))
            Glide.with(context).load(uri.getScheme() == null ? Uri.fromFile(new File(uri.getPath())) : uri)
                    .centerCrop().into(holder.imageView);
        else
            holder.imageView.setImageResource(iconOf(type, uri.toString().toLowerCase()));

        // Saved files are the first entries of the list, in the same order as isSaved.
        boolean saved = isSaved != null && position < isSaved.size() && isSaved.get(position);
        // Both branches set the background, because holders are recycled and a highlight left from
        // an earlier position would otherwise stay on the cell.
        if (saved)
            holder.imageView.setBackgroundResource(R.drawable.highlight);
        else
            holder.imageView.setBackgroundResource(0);

        // A new listener on every bind replaces the one from the holder's previous position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(uri);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return items == null ? 0 : items.size();
    }

    /**
     * The MIME type from the content resolver, else from the file extension.
     */
    private String typeOf(Uri uri) {
        String type = null;
        try {
            // Any failure of the resolver lookup is treated like no answer, which leads to the
            // extension fallback.
            type = context.getContentResolver().getType(uri);
        } catch (Exception ignored) {
        }
        if (type == null) {
            // The extension is the text after the last dot of the path, for example "report.PDF"
            // gives "PDF", lowercased to "pdf" and mapped to "application/pdf".
            String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (ext != null)
                type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        // Returns "" instead of null so the startsWith and equals calls in the callers need no
        // null check.
        return type == null ? "" : type;
    }

    /**
     * Checks run in the order pdf, word, excel and the first match wins; name is already
     * lowercased, so "A.DOCX" with no known type gives the word icon.
     */
    private int iconOf(String type, String name) {
        if (type.equals("application/pdf") || name.endsWith(".pdf"))
            return R.drawable.pdf;
        if (type.contains("word") || name.endsWith(".doc") || name.endsWith(".docx"))
            return R.drawable.word;
        if (type.contains("excel") || type.contains("spreadsheet") || name.endsWith(".xls") || name.endsWith(".xlsx"))
            return R.drawable.excel;
        return R.drawable.unknown_file;
    }
}
