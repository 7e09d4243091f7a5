/*
 * Turns touches on a 3x3 pad into an ordered list of cells. ACTION_DOWN clears the old drawing and
 * tells the listener; each touch position goes through hitCell and addCell; ACTION_UP hands a copy
 * of the list to the listener. The list pattern keeps the drawing order and the grid selected
 * marks membership; both change together in addCell and clearPattern. All geometry comes from the
 * square measured size and the padding.
 */
package cn.rongcloud.rce.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.rongcloud.rce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手势密码盘: nine points in three rows; a finger drawn across them connects the points it
 * passes, each at most once. Lifting the finger hands the connected points, in order, to the
 * listener. The drawing stays until cleared, shown in the colours of its display mode.
 */
public class LockPatternView extends View {

    /**
     * Sets only the colour of the connected points and lines: red in ERROR, blue otherwise.
     * clearPattern returns the view to DEFAULT.
     */
    public enum DisplayMode {
        /**
         * 正常
         */
        DEFAULT,
        /**
         * 错误
         */
        ERROR
    }

    public interface OnPatternListener {
        /**
         * Called on each ACTION_DOWN, after the old drawing is cleared and before the first cell
         * is added.
         */
        void onPatternStart();

        /**
         * Called on finger up only when at least one point was connected; the list is an
         * unmodifiable snapshot.
         */
        void onPatternComplete(List<Cell> cellList);
    }

    /**
     * One of the nine points: row and column from 0 to 2; index is row * 3 + column.
     */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Numbers the points 0 to 8 row by row, e.g. row 2, column 1 is 7; patterns are compared
         * and hashed by these indexes.
         */
        public int getIndex() {
            return row * 3 + column;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Cell> pattern = new ArrayList<>();
    /**
     * Marks the cells already in pattern, so each point joins at most once.
     */
    private final boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    /**
     * Set from ACTION_DOWN until ACTION_UP. Moves outside a drawing are ignored, and the line to
     * the finger is drawn only while this is set.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;

    /**
     * A single instance, so removeCallbacks can find and cancel a pending clear.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps keep the joins smooth at each point.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the current drawing in the colours of the mode.
     */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        // Clearing also restores DEFAULT colours and ends any drawing in progress.
        displayMode = DisplayMode.DEFAULT;
        drawing = false;
        invalidate();
    }

    /**
     * Clears the drawing after delayMillis, unless a new drawing starts first.
     */
    public void postClearPatternRunnable(long delayMillis) {
        // Removing first keeps at most one clear pending, so a second call restarts the delay.
        removeCallbacks(clearPatternRunnable);
        postDelayed(clearPatternRunnable, delayMillis);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearPatternRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller side so the view is square; when that comes out as 0, it falls back to
        // 280 dp.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (size <= 0) {
            size = (int) (280 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // A third of the smaller padded side, e.g. 300 px square with 30 px padding on each side
        // gives (300 - 60) / 3 = 80.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /**
     * The point within reach of (x, y): inside a circle of a third of a cell around its centre.
     */
    private Cell hitCell(float x, float y) {
        // The reach radius is a third of a cell, e.g. 80 / 3 ≈ 26.7 px, so a touch between points
        // hits nothing and returns null.
        float radius = cellSize() / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        // No point in reach, or a point already connected, adds nothing.
        if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
            return;
        }
        // A point lying straight between the last one and this one is passed over, so it joins too.
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Only a jump of 0 or 2 in each direction (not both 0) crosses a middle point, such as
            // 0 to 2, 0 to 6 or 0 to 8. A jump like 0 to 5 has dRow 1 and is excluded.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1 && (dRow % 2 == 0) && (dColumn % 2 == 0)) {
                // Halving the step finds the middle point, e.g. from 0 (0,0) to 8 (2,2) it adds 4
                // (1,1) before 8.
                Cell middle = new Cell(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!selected[middle.getRow()][middle.getColumn()]) {
                    selected[middle.getRow()][middle.getColumn()] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending delayed clear so it cannot wipe the drawing that starts now.
                removeCallbacks(clearPatternRunnable);
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // A touch down between points starts a drawing with no cell yet; later moves can
                // still add the first one.
                addCell(hitCell(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addCell(hitCell(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    // A drawing that reached no point ends without calling the listener. The
                    // listener gets a copy, so it keeps the points after the next clear.
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternComplete(Collections.unmodifiableList(new ArrayList<>(pattern)));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the drawing and does not notify the listener.
                clearPattern();
                break;
            default:
                break;
        }
        // Every handled event repaints, so the line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        int activeColor = getResources().getColor(displayMode == DisplayMode.ERROR ? R.color.rce_lock_red_dd5e5e : R.color.rce_lock_blue);
        int idleColor = getResources().getColor(R.color.rce_lock_grey_a5a5a5);
        paint.setStrokeWidth(cell / 30f);
        paint.setColor(activeColor);
        // Joins each point to the one before it, in drawing order.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = selected[row][column];
                paint.setColor(on ? activeColor : idleColor);
                paint.setStyle(Paint.Style.STROKE);
                // Each point gets a ring, and a solid dot inside it that is larger when the point
                // is connected.
                canvas.drawCircle(centerX(column), centerY(row), cell / 3.2f, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(column), centerY(row), on ? cell / 9f : cell / 14f, paint);
            }
        }
    }
}
