package app.support.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class BaiduAdapter extends RecyclerView.Adapter<BaiduAdapter.BaiduViewHolder> {
    private Context context;
    private BaiduItemClickListener clickListener;
    private List<String> titles;
    private List<String> imageUrls;
    private List<String> contents;

    public BaiduAdapter(Context context, List<String> titles, List<String> imageUrls, List<String> contents) {
        this.context = context;
        this.titles = titles;
        this.imageUrls = imageUrls;
        this.contents = contents;
    }

    @Override
    public void onBindViewHolder(BaiduViewHolder holder, final int position) {
        // The literal text "null" marks a row without an image. The list entry itself must not be
        // null, because equals is called on it.
        String url = imageUrls.get(position);
        if (!url.equals("null")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is read on every bind, so changing it takes effect as rows are
            // rebound.
            if (sp.getBoolean("enable_photo", true)) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Bitmaps are cached by URL, so a list open on another screen shows its own.
                Bitmap bitmap = (Bitmap) BitmapCache.getImageCache().get(url);//缓存中获取IMAGE
                if (bitmap == null) {
                    // The holder may still show the bitmap of the row it was bound to before.
                    holder.imageView.setImageBitmap(null);
                    // onPostExecute calls this on the main thread. A failed download passes null,
                    // which clears the image. A holder rebound to another row meanwhile is left as
                    // it is.
                    PhotoLoadTask.OnBitmapLoadedListener listener = loaded -> {
                        if (holder.getAdapterPosition() == position) holder.imageView.setImageBitmap(loaded);
                    };
                    // params[0] is the address to download and params[1] is the cache key. Passing
                    // the URL for both keys the cache by URL, which is what the get above looks
                    // up.
                    new PhotoLoadTask(listener).execute(url, url);
                } else {
                    holder.imageView.setImageBitmap(bitmap);
                }
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // The color is read from MyApp on each bind, so rows rebound after a change pick up the
        // new color.
        holder.card.setCardBackgroundColor(MyApp.vibrantColor);

        // An empty title hides both texts. Both branches set visibility, because a recycled holder
        // may carry the state of another row.
        if (titles.get(position).equals("")) {
            holder.titleText.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(titles.get(position));
        // The HTML is parsed and then flattened with toString, so tags are removed and only plain
        // text is shown, without styling.
        holder.contentText.setText(Html.fromHtml(contents.get(position), Html.FROM_HTML_MODE_LEGACY).toString());

        // The listener is checked at click time, so calling setClickListener after rows are bound
        // still works.
        holder.card.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public BaiduViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycle_baidu, parent, false);
        return new BaiduViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }


    public static class BaiduViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private TextView titleText;
        private ImageView imageView;
        private TextView contentText;

        public BaiduViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.multi);
            titleText = view.findViewById(R.id.baidu_title);
            imageView = view.findViewById(R.id.baidu_image);
            contentText = view.findViewById(R.id.baidu_content);
        }
    }

    public void setClickListener(BaiduItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * The cache is static, so this empties it for every adapter instance, and later binds download
     * again.
     */
    public void clearImageCache() {
        BitmapCache.getImageCache().evictAll();
    }

    public interface BaiduItemClickListener {
        void onItemClick(View view, int position);
    }

    private final static class BitmapCache {
        /**
         * sizeOf returns byte counts, so the limit is a byte budget of a quarter of the heap
         * ceiling. For example, a 268435456-byte max heap gives 67108864 bytes. The least recently
         * used bitmaps are evicted once that is exceeded.
         */
        private static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 4)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        /**
         * Get the bitmap cache in the main memory.
         *
         * @return Bitmap Cache;
         */
        private static LruCache getImageCache() {
            return imageCache;
        }
    }

    private final static class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        private OnBitmapLoadedListener listener;

        public PhotoLoadTask(OnBitmapLoadedListener listener) {
            this.listener = listener;
        }

        /**
         * Returns null when opening or reading the connection throws an IOException, or when
         * decodeStream cannot decode the bytes. The stream is closed in finally on both paths.
         */
        private static Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            URLConnection urlConnection;
            BufferedInputStream bis = null;
            try {
                urlConnection = new URL(url).openConnection();
                bis = new BufferedInputStream(urlConnection.getInputStream());
                bitmap = BitmapFactory.decodeStream(bis);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap;
            bitmap = downloadBitmap(params[0]);
            // LruCache rejects null values
            if (bitmap != null) {
                BitmapCache.getImageCache().put(params[1], bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread with the result of doInBackground, including null after a
            // failed download.
            listener.onBitmapLoaded(bitmap);
        }

        public interface OnBitmapLoadedListener {
            void onBitmapLoaded(Bitmap bitmap);
        }
    }
}
