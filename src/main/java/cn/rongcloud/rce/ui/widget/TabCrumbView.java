/*
 * Holds a horizontal LinearLayout inside the scroll view and adds one inflated piece to it for
 * each addPiece call, so a piece's position is its index among the container's children. Each
 * piece's click handler captures its data object and forwards it to whichever listener is set at
 * click time. setRootPiece clears the row first, and scrollToChildByPosition finds a piece by that
 * same index.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 标签条: a row of pieces that scrolls sideways. Each piece is a small point (child 0) and a name
 * (child 1) and carries a data object, handed to the listener when the piece is tapped.
 */
public class TabCrumbView extends HorizontalScrollView {

    public interface OnPieceClickListener {
        void onPieceClick(@NonNull Object pieceData);
    }

    /**
     * A plain holder of a name and an id, with public fields.
     */
    public static class CrumbNode {
        public String name;
        public int id;

        public CrumbNode(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    private final LinearLayout container;
    private OnPieceClickListener listener;

    public TabCrumbView(Context context) {
        this(context, null);
    }

    public TabCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content width, so it can grow wider than this view and scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the row again with this piece first.
     */
    public void setRootPiece(String name, Object data) {
        container.removeAllViews();
        addPiece(name, data);
    }

    public void addPiece(String name, final Object data) {
        View piece = LayoutInflater.from(getContext()).inflate(R.layout.rce_item_tab_crumb_piece, container, false);
        ((TextView) piece.findViewById(R.id.rce_crumb_name)).setText(name);
        piece.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pieces added with null data ignore taps.
                if (listener != null && data != null) {
                    listener.onPieceClick(data);
                }
            }
        });
        container.addView(piece);
    }

    public void setOnPieceClickListener(OnPieceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when position is outside the current pieces, as LinearLayout.getChildAt does.
     */
    public View getPieceView(int position) {
        return container.getChildAt(position);
    }

    /**
     * Scrolls so the piece at position is in sight.
     */
    public void scrollToChildByPosition(int position) {
        final View piece = getPieceView(position);
        if (piece == null) {
            return;
        }
        // Posted so the measurement runs after layout, when a newly added piece has real left and
        // right values.
        post(new Runnable() {
            @Override
            public void run() {
                int left = piece.getLeft();
                int right = piece.getRight();
                // Scrolls only if the piece is cut off. With a width of 300 and scrollX of 0, a
                // piece ending at 420 scrolls to 120, which aligns its right edge with the view's.
                if (left < getScrollX()) {
                    smoothScrollTo(left, 0);
                } else if (right > getScrollX() + getWidth()) {
                    smoothScrollTo(right - getWidth(), 0);
                }
            }
        });
    }
}
