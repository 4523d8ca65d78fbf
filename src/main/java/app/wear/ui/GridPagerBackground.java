/*
 * Draws the backgrounds behind a grid pager as it scrolls, using a current tile and an adjacent
 * tile that a crossfade drawable blends. The interface methods a to e clear direction, record
 * selectedCell, reset, swap the adapter, or report scroll offsets to d. On the first offset of a
 * new scroll, d takes a snapshot of scrollCell and targetCell, works out the direction and calls
 * updateSelection. updateSelection picks the current drawable through prepareDrawable and, away
 * from the grid edges, the adjacent one through updateTargetState. Later offsets of the same
 * scroll only move the tiles and set the crossfade progress. Drawables come from the adapter,
 * passed through mutate(), via the two keyed holders.
 */
package app.wear.ui;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.support.wearable.view.GridViewPager;
import android.view.View;

/** Provides backgrounds for grid pager */
@Deprecated
@TargetApi(VERSION_CODES.KITKAT_WATCH)
public class GridPagerBackground
        implements GridViewPager.e_2, GridViewPager.d_2, GridPagerAdapter.AdapterObserver {
    /**
     * Set only by e; while it is null or has no rows, updateSelection clears both tiles.
     */
    public GridPagerAdapter adapter;
    /**
     * Tile offsets and sizes in page units, set by prepareDrawable and updateTargetState; d adds
     * the live scroll offset to the offsets on each call.
     */
    public float adjacentOffsetX;
    public float adjacentOffsetY;
    public int adjacentWidth;
    public int adjacentHeight;
    public float currentOffsetX;
    public float currentOffsetY;
    public int currentWidth;
    public int currentHeight;
    /**
     * True only when updateTargetState found an adjacent drawable that differs from the current
     * one; d then moves the adjacent tile and sets the crossfade progress.
     */
    public boolean adjacentVisible;
    public Direction direction = Direction.NONE;
    /**
     * The selected cell as it was when the scroll started. Throughout this class a Point's x holds
     * the column and its y the row.
     */
    public final Point scrollCell = new Point();
    public final Point selectedCell = new Point();
    public final b.e.e_2<Integer, Drawable> rowDrawableCache =
            new b.e.e_2<Integer, Drawable>(3) {
                @Override
                public Drawable a(Integer row) {
                    return adapter.getRowBackground(row).mutate();
                }
            };

    /**
     * Keys are cells packed by packCell, which a splits again with columnOf and rowOf.
     */
    public final b.e.e_2<Integer, Drawable> cellDrawableCache =
            new b.e.e_2<Integer, Drawable>(5) {
                @Override
                public Drawable a(
                        Integer key) {
                    final int column = columnOf(key);
                    final int row = rowOf(key);
                    return adapter.getDrawableAt(row, column).mutate();
                }

            };
    public final TileDrawable currentTile = new TileDrawable();
    public final TileDrawable adjacentTile = new TileDrawable();
    public final CrossfadeDrawable overlayDrawable = new CrossfadeDrawable();

    public final Point targetCell = new Point();
    public final Point lastCell = new Point();
    public final Point tempCell = new Point();

    public GridPagerBackground() {
        overlayDrawable.setFilterBitmap(true);
        adjacentTile.setFilterBitmap(true);
        currentTile.setFilterBitmap(true);
    }

    /**
     * A state of 0 clears direction, so the next offset reported to d starts a new scroll.
     */
    @Override
    public void a(int state) {
        // 0: scrolling has stopped
        if (state == 0) {
            direction = Direction.NONE;
        }
    }

    @Override
    public void b(int row, int column) {
        selectedCell.set(column, row);
    }

    @Override
    public void c() {
        reset();
    }

    @Override
    public void d(
            int row, int column, float rowOffset, float columnOffset, int rowOffsetPx,
            int columnOffsetPx) {
        float dx = 0;
        float dy = 0;
        // The scroll counts as the same one only while a direction is set, the selection is
        // unchanged and the reported cell still equals targetCell; any other case goes back
        // through updateSelection.
        if (direction != Direction.NONE && this.scrollCell.equals(selectedCell)
                && targetCell.equals(column, row)) {
            if (direction.isVertical()) {
                // Scrolling down from row 0 reports row 0 with rowOffset 0.3, so dy = 0.3 +
                // clamp(0, -1, 0) = 0.3. Scrolling up from row 1 reports row 0 with rowOffset 0.7,
                // so dy = 0.7 + clamp(-1, -1, 0) = -0.3. The sign gives the direction.
                dy = rowOffset + MathUtils.clampInt(row - scrollCell.y, -1, 0);
            } else {
                dx = columnOffset + MathUtils.clampInt(column - scrollCell.x, -1, 0);
            }
        } else {
            // A new scroll started: remember the cells and work out the direction
            targetCell.set(column, row);
            scrollCell.set(selectedCell.x, selectedCell.y);
            dy = rowOffset + MathUtils.clampInt(row - scrollCell.y, -1, 0);
            // Vertical movement wins: dx is worked out only when dy is 0, so fromOffset never sees
            // both set.
            if (dy == 0) {
                dx = columnOffset + MathUtils.clampInt(column - scrollCell.x, -1, 0);
            }
            direction = Direction.fromOffset(dx, dy);
            updateSelection(scrollCell, targetCell, direction, dx, dy);
        }
        currentTile.setPosition(currentOffsetX + dx, currentOffsetY + dy);
        if (adjacentVisible) {
            final float offset =
                    direction.isVertical() ? Math.abs(dy) : Math.abs(dx);
            overlayDrawable.setProgress(offset);
            adjacentTile.setPosition(adjacentOffsetX + dx, adjacentOffsetY + dy);
        }
    }

    @Override
    public void e(GridPagerAdapter oldAdapter, GridPagerAdapter newAdapter) {
        reset();
        // The new adapter starts with the selection and the scroll start at cell (0, 0).
        selectedCell.set(0, 0);
        scrollCell.set(0, 0);
        adapter = newAdapter;
    }

    public void setOverlayBackground(View view) {
        view.setBackground(overlayDrawable);
    }

    public final void reset() {
        direction = Direction.NONE;
        cellDrawableCache.c();
        rowDrawableCache.c();
        adjacentTile.setDrawable(null);
        currentTile.setDrawable(null);
    }

    public final void updateSelection(
            Point scrollCell, Point targetCell, Direction direction, float dx, float dy) {
        if (adapter == null || adapter.getRowCount() <= 0) {
            adjacentVisible = false;
            currentTile.setDrawable(null);
            adjacentTile.setDrawable(null);
            return;
        }
        final Drawable currentDrawable = prepareDrawable(scrollCell, dx, dy);
        // True when the offset position falls left of column 0 or above row 0, or past the last
        // column of the current row or the last row; in that case no adjacent tile is shown.
        final boolean nearEdge = (scrollCell.x + dx) < 0 || (scrollCell.y + dy) < 0
                || targetCell.x + dx > adapter.getColumnCount(scrollCell.y) - 1
                || targetCell.y + dy > adapter.getRowCount() - 1;
        if (this.direction != Direction.NONE && !nearEdge) {
            updateTargetState(scrollCell, targetCell, direction, dx, dy, currentDrawable);
        } else {
            adjacentVisible = false;
            adjacentTile.setDrawable(null);
            overlayDrawable.setProgress(0);
        }
    }

    public final Drawable prepareDrawable(Point scrollCell, float dx, float dy) {
        final Drawable cellDrawable = cellDrawableCache.d(packPoint(scrollCell));
        tempCell.set(scrollCell.x, scrollCell.y);
        final Drawable currentDrawable;
        // An empty cell uses the row background spanning the whole row, so width = columns + 2 and
        // x offset = column + 1. For example, 4 columns at column 2 give width 6 and offset 3. A
        // cell drawable gets a 3-wide tile at offset 1.
        if (cellDrawable == GridPagerAdapter.EMPTY_DRAWABLE) {
            currentDrawable = rowDrawableCache.d(scrollCell.y);
            currentWidth = adapter.getColumnCount(scrollCell.y) + 2;
            currentOffsetX = scrollCell.x + 1;
        } else {
            currentDrawable = cellDrawable;
            currentWidth = 3;
            currentOffsetX = 1;
        }
        currentHeight = 3;
        currentOffsetY = 1;
        currentTile.setDrawable(currentDrawable);
        currentTile.setSize(currentWidth, currentHeight);
        currentTile.setPosition(currentOffsetX + dx, currentOffsetY + dy);
        overlayDrawable.setBase(currentTile);
        return currentDrawable;
    }

    public final void updateTargetState(
            Point scrollCell, Point targetCell, Direction direction, float dx, float dy,
            Drawable currentDrawable) {
        // work out adjacent drawable
        final int nextRow = targetCell.y + (direction == Direction.DOWN ? 1 : 0);
        final int nextColumn = targetCell.x + (direction == Direction.RIGHT ? 1 : 0);
        // In the same row the next column is used; in another row the adapter maps scrollCell.x to
        // a column that row has, since rows can differ in length.
        final int nearestColumn = nextRow == this.scrollCell.y ? nextColumn : adapter
                .getNearestColumn(nextRow, scrollCell.x);
        final int packedCell = packCell(nearestColumn, nextRow);
        final Drawable cellDrawable = cellDrawableCache.d(packedCell);
        lastCell.set(nearestColumn, nextRow);
        final Drawable adjacentDrawable;
        final boolean usesRowDrawable;
        if (cellDrawable == GridPagerAdapter.EMPTY_DRAWABLE) {
            adjacentDrawable = rowDrawableCache.d(nextRow);
            usesRowDrawable = true;
        } else {
            adjacentDrawable = cellDrawable;
            usesRowDrawable = false;
        }
        // Compared by identity: two cells that fall back to the same row background share one
        // drawable, so there is nothing to crossfade.
        if (currentDrawable == adjacentDrawable) {
            // Same drawable on both sides, don't draw any adjacent drawable
            adjacentVisible = false;
            adjacentTile.setDrawable(null);
            overlayDrawable.setFading(null);
            overlayDrawable.setProgress(0);
            return;
        }
        if (usesRowDrawable) {
            // For row drawables, get target page width
            final int row = MathUtils.clampInt(nextRow, 0, adapter.getRowCount() - 1);
            adjacentWidth = adapter.getColumnCount(row) + 2;
            if (direction.isHorizontal()) {
                adjacentOffsetX = scrollCell.x + 1;
            } else {
                adjacentOffsetX = nearestColumn + 1;
            }
        } else {
            adjacentWidth = 3;
            // 1 minus the direction step: RIGHT gives 0, LEFT 2 and vertical 1; likewise for Y,
            // DOWN gives 0, UP 2 and horizontal 1.
            adjacentOffsetX = 1 - Direction.dxOf(direction);
        }
        adjacentHeight = 3;
        adjacentOffsetY = 1 - Direction.dyOf(direction);
        adjacentVisible = true;
        adjacentTile.setDrawable(adjacentDrawable);
        adjacentTile.setSize(adjacentWidth, adjacentHeight);
        adjacentTile.setPosition(adjacentOffsetX + dx, adjacentOffsetY + dy);
        overlayDrawable.setFading(adjacentTile);
    }

    public static int columnOf(int cell) {
        return unpackColumn(cell);
    }

    // Packs a column into the low 16 bits and a row into the high bits
    public static int packCell(int x, int y) {
        // Example: column 3 and row 2 pack to 3 | 131072 = 131075, and unpackColumn gives back 3
        // and unpackRow 2. Columns above 65535 lose their high bits.
        return x & 0xFFFF | y << 16;
    }

    public static int packPoint(Point p) {
        return packCell(p.x, p.y);
    }

    public static int rowOf(int cell) {
        return unpackRow(cell);
    }

    public static int unpackColumn(int cell) {
        return cell & 0xFFFF;
    }

    public static int unpackRow(int cell) {
        return cell >>> 16;
    }

    public enum Direction {
        LEFT(-1, 0),
        UP(0, -1),
        RIGHT(1, 0),
        DOWN(0, 1),
        NONE(0, 0);
        public final int dx;
        public final int dy;

        Direction(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        public static int dxOf(Direction direction) {
            return direction.dx;
        }

        public static int dyOf(Direction direction) {
            return direction.dy;
        }

        /**
         * The vertical offset is checked first; NONE is returned only when both offsets are 0.
         */
        public static Direction fromOffset(float dx, float dy) {
            if (dy != 0) {
                return dy > 0 ? Direction.DOWN : Direction.UP;
            } else if (dx != 0) {
                return dx > 0 ? Direction.RIGHT : Direction.LEFT;
            } else {
                return Direction.NONE;
            }
        }

        public boolean isHorizontal() {
            return dx != 0;
        }

        public boolean isVertical() {
            return dy != 0;
        }
    }
}
