/*
 * Declares the abstract adapter for a two-dimensional pager: row and column counts, per-cell and
 * per-row background drawables, creating and destroying items, and registering observers. Rows can
 * have different lengths, since getColumnCount takes a row. GridPagerBackground reads the counts,
 * getNearestColumn, getDrawableAt and getRowBackground. It treats EMPTY_DRAWABLE returned from
 * getDrawableAt as a sentinel that it compares by identity.
 */
package app.wear.ui;

import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

@Deprecated
@TargetApi(VERSION_CODES.KITKAT_WATCH)
public abstract class GridPagerAdapter {

    // Marks a cell without its own background; the row background is used instead
    public static final Drawable EMPTY_DRAWABLE = new EmptyDrawable();
    /**
     * Shared fixed points with coordinates (-1, -1) and (-2, -2); Point is mutable, so changing
     * them would change them for every user.
     */
    public static final Point INVALID_POINT = new Point(-1, -1);
    public static final Point UNBOUND_POINT = new Point(-2, -2);

    public abstract void addListener(AdapterObserver listener);

    public abstract int getColumnCount(int row);

    public abstract int getRowCount();

    public abstract int getNearestColumn(int row, int column);

    public abstract Drawable getDrawableAt(int row, int column);

    public abstract Drawable getRowBackground(int row);


    public abstract void notifyItemChanged(int row, int column);

    public abstract Point getItemPosition(Object object);

    public abstract void setItemPosition(Object object, Point point);


    public abstract void destroyItem(ViewGroup root, int row, int column, Object pageView);

    public abstract void startUpdate(ViewGroup root);

    public abstract Object instantiateItem(ViewGroup root, int row, int column);

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract void finishUpdate(ViewGroup root);

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public abstract void registerDataSetObserver(DataSetObserver observer);

    public abstract void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Empty marker interface, which GridPagerBackground implements.
     */
    public interface AdapterObserver {

    }

    /**
     * Draws nothing and ignores alpha and color filter; it serves only as the identity sentinel
     * EMPTY_DRAWABLE.
     */
    public static final class EmptyDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }
    }
}
