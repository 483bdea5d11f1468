/*
 * Feeds a RecyclerView grid of images from a list of URL strings: each bound cell loads its URL
 * with Glide and, on tap, passes that URL to the listener. The list is replaced through
 * setDataSet, and the caller refreshes the view.
 */
package app.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.core.R;

/**
 * Grid of pictures loaded from URLs; a tap hands the picture's URL to the click listener.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private final Context context;
    /**
     * Starts empty, so the grid shows nothing until setDataSet is called.
     */
    private List<String> mDataSet = new ArrayList<>();
    private ImageGridOnClickListener imageGridOnClickListener;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference and no notify is sent; the caller must call
     * notifyDataSetChanged or a similar method for the grid to show it.
     */
    public void setDataSet(List<String> dataSet) {
        mDataSet = dataSet;
    }

    public void setImageGridOnClickListener(ImageGridOnClickListener listener) {
        imageGridOnClickListener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        final String url = mDataSet.get(position);
        // Glide.with(context) ties the load to that context's lifecycle, and loading into the same
        // ImageView again replaces a pending load for a recycled cell.
        Glide.with(context).load(url).into(holder.imageView);
        // The listener must be set before any cell is tapped; it is read at tap time.
        holder.imageView.setOnClickListener(v -> imageGridOnClickListener.onClick(url));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface ImageGridOnClickListener {
        void onClick(String option);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gridImage);
        }
    }
}
