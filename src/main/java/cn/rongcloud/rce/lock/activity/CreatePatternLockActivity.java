/*
 * Runs a two-step pattern setup. Each finished drawing from the view reaches onPatternDrawn. While
 * firstPattern is null, that method records the drawing as the first step; otherwise it compares
 * the drawing with the first one point by point. startOver and the reset link set firstPattern
 * back to null. A match is saved through PatternLockManager, LockManager is set to UNLOCKED, and
 * the screen finishes.
 */
package cn.rongcloud.rce.lock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.lock.widget.LockPatternView;
import cn.rongcloud.rce.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码: the pattern is drawn once (at least four points), then again to confirm. When
 * both match it is stored, the pattern lock is on, and the screen closes; a mismatch starts over.
 */
public class CreatePatternLockActivity extends BaseActivity implements ILock {
    /**
     * Only the first drawing is held to this minimum, and a short drawing leaves the screen on the
     * first step; the confirming drawing must equal the first one anyway.
     */
    private static final int MIN_POINTS = 4;
    /**
     * Milliseconds a finished or refused drawing stays on the pad before the view clears it.
     */
    private static final long CLEAR_DELAY = 600L;

    private LockPatternView lockPatternView;
    private TextView messageTv;
    private View resetView;
    /**
     * Null during the first step; during confirmation it holds a copy of the first drawing.
     */
    private List<LockPatternView.Cell> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_create);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageTv = (TextView) findViewById(R.id.messageTv);
        resetView = findViewById(R.id.resetPattern);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOver(R.string.pattern_draw_unlock_pattern, false);
            }
        });
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a pending delayed clear so it cannot wipe the drawing that has just
                // begun.
                lockPatternView.removePostClearPatternRunnable();
            }

            @Override
            public void onPatternComplete(List<LockPatternView.Cell> cellList) {
                onPatternDrawn(cellList);
            }
        });
        // Starts on the first step with the neutral prompt and the reset link hidden.
        startOver(R.string.pattern_draw_unlock_pattern, false);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_set_pattern_lock);
        actionBar.setOptionVisible(View.GONE);
    }

    private void onPatternDrawn(List<LockPatternView.Cell> cells) {
        if (firstPattern == null) {
            if (cells.size() < MIN_POINTS) {
                showError(getString(R.string.pattern_connect_at_least, MIN_POINTS));
                return;
            }
            firstPattern = new ArrayList<>(cells);
            messageTv.setTextColor(getResources().getColor(R.color.rce_lock_grey_a5a5a5));
            messageTv.setText(R.string.pattern_draw_again);
            // The reset link appears only during confirmation, so the user can throw away the
            // first drawing.
            resetView.setVisibility(View.VISIBLE);
            // The first drawing clears itself after the delay, leaving an empty pad for the
            // second.
            lockPatternView.postClearPatternRunnable(CLEAR_DELAY);
            return;
        }
        // Order matters: the same points drawn in another order do not match. A mismatch also
        // drops the first drawing, so both must be drawn again.
        if (!samePattern(firstPattern, cells)) {
            startOver(R.string.pattern_not_match_draw_again, true);
            return;
        }
        PatternLockManager.setPattern(this, cells);
        PatternLockManager.setIsEnabled(this, true);
        // Zeroes the failed-attempt count so errors made against an earlier pattern do not count
        // against the new one.
        PatternLockManager.setErrorCount(this, 0);
        LockManager.getInstance().setLockState(LockManager.UNLOCKED);
        Toast.makeText(this, R.string.pattern_set_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void startOver(int messageId, boolean isError) {
        // Both paths drop the first drawing. An error shows in red and clears after the delay,
        // while a plain restart empties the pad at once.
        firstPattern = null;
        resetView.setVisibility(View.GONE);
        if (isError) {
            showError(getString(messageId));
        } else {
            lockPatternView.clearPattern();
            messageTv.setTextColor(getResources().getColor(R.color.rce_lock_grey_a5a5a5));
            messageTv.setText(messageId);
        }
    }

    private void showError(String message) {
        messageTv.setTextColor(getResources().getColor(R.color.rce_lock_red_dd5e5e));
        messageTv.setText(message);
        // Repaints the current drawing in error colours; the delayed clear then returns the view
        // to DEFAULT.
        lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
        lockPatternView.postClearPatternRunnable(CLEAR_DELAY);
    }

    /**
     * Compares point indexes position by position, since Cell has no equals of its own; e.g.
     * 0,1,2,5 and 0,1,2,4 differ at the last step.
     */
    private static boolean samePattern(List<LockPatternView.Cell> a, List<LockPatternView.Cell> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getIndex() != b.get(i).getIndex()) {
                return false;
            }
        }
        return true;
    }
}
