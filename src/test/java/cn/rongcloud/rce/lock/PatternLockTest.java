/*
 * Lays out a LockPatternView at 300 by 300, so its 3 by 3 grid has 100-pixel cells, and feeds it
 * synthetic strokes. Each completed pattern is appended to `drawn`. The cells are compared as
 * index strings, and PatternLockManager accepts only a stored pattern with the same cells in the
 * same order.
 */
package cn.rongcloud.rce.lock;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.lock.widget.LockPatternView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A pattern drawn on the view comes out as its points in order (a point passed over joins), and
 * only the same pattern matches the stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternLockTest {
    /**
     * One entry per onPatternComplete, in drawing order; the test reads them by position.
     */
    private final List<List<LockPatternView.Cell>> drawn = new ArrayList<>();

    /**
     * Without measure and layout the view would have zero size, and no touch would land in a cell.
     */
    private LockPatternView newView() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternComplete(List<LockPatternView.Cell> cellList) {
                drawn.add(cellList);
            }
        });
        return view;
    }

    /** Touches the centres of the given points (row, column pairs) in one stroke. */
    private static void draw(View view, int... rowsAndColumns) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < rowsAndColumns.length; i += 2) {
            // Centre of a cell: for example, row 1, column 2 gives x = 250, y = 150.
            float x = 50 + rowsAndColumns[i + 1] * 100;
            float y = 50 + rowsAndColumns[i] * 100;
            // The first point starts the stroke; each later point moves it, with event times
            // rising by the loop step.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            // The UP at the last point ends the stroke, which is when the listener gets the
            // pattern.
            if (i == rowsAndColumns.length - 2) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * An index is row * 3 + column, so (2,2) gives 8.
     */
    private static String indexes(List<LockPatternView.Cell> cells) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : cells) {
            sb.append(cell.getIndex());
        }
        return sb.toString();
    }

    @Test
    public void drawnPatternIsCheckedAgainstTheStoredOne() {
        LockPatternView view = newView();
        // (0,0) to (0,2) passes over (0,1); then down to (2,2) passes over (1,2).
        draw(view, 0, 0, 0, 2, 2, 2);
        // Three touched points yield five cells, because both points passed over are added.
        assertEquals(1, drawn.size());
        assertEquals("01258", indexes(drawn.get(0)));

        Application app = RuntimeEnvironment.getApplication();
        PatternLockManager.setPattern(app, drawn.get(0));

        // Drawing every cell explicitly gives the same list, so it matches the stored pattern.
        draw(view, 0, 0, 0, 1, 0, 2, 1, 2, 2, 2);
        assertTrue(PatternLockManager.isPatternCorrect(app, drawn.get(1)));

        // The same cells in reverse give "85210", which does not match: order counts.
        draw(view, 2, 2, 1, 2, 0, 2, 0, 1, 0, 0);
        assertEquals("85210", indexes(drawn.get(2)));
        assertFalse(PatternLockManager.isPatternCorrect(app, drawn.get(2)));

        // A disabled view reports nothing, so the count stays at 3.
        view.setEnabled(false);
        draw(view, 0, 0, 1, 1);
        assertEquals(3, drawn.size());
    }
}
