/*
 * Shows a guide by adding a full-window MaskView to the activity's decor view, with the target's
 * rectangle taken once, in window coordinates, when show runs. The mask dims everything in black
 * at the builder's alpha and cuts a hole over the target unless overlayTarget is set. It lays each
 * component's view beside that rectangle, reading the Component stored in the view's tag. A click
 * on the mask calls dismiss, which removes it and tells the listener; show and dismiss each do
 * nothing when already in that state.
 */
package com.calsalia.modulebase.widgets.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A first-use guide over an activity: a dark mask over the window (with a hole over the target
 * unless it is overlaid) and the components' views beside the target. A click on the mask
 * dismisses it.
 */
public class Guide {

    private final GuideBuilder config;
    private boolean shouldCheckLocInWindow = true;
    private MaskView maskView;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /**
     * true shows nothing when the target lies outside the window or is not laid out yet; false
     * shows the guide wherever the target is.
     */
    public void setShouldCheckLocInWindow(boolean check) {
        this.shouldCheckLocInWindow = check;
    }

    public void show(Activity activity) {
        if (maskView != null) {
            // Already showing, so a second mask is never stacked.
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Rect target = new Rect();
        int[] location = new int[2];
        config.targetView.getLocationInWindow(location);
        // The rectangle is fixed here; later movement of the target does not move the hole or the
        // components.
        target.set(location[0], location[1], location[0] + config.targetView.getWidth(),
                location[1] + config.targetView.getHeight());
        // With the check on, an empty rectangle (zero width or height, as before layout) or one
        // outside the decor's bounds shows nothing and skips onShown.
        if (shouldCheckLocInWindow && (target.isEmpty()
                || !Rect.intersects(target, new Rect(0, 0, decor.getWidth(), decor.getHeight())))) {
            return;
        }
        maskView = new MaskView(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            // The tag carries the component to onLayout, which reads its anchor, fit and offsets
            // from it.
            view.setTag(component);
            maskView.addView(view);
        }
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    public void dismiss() {
        if (maskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) {
            parent.removeView(maskView);
        }
        // Cleared before onDismiss, so the listener may call show again.
        maskView = null;
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }

    private final class MaskView extends ViewGroup {
        private final Rect target;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context, Rect target) {
            super(context);
            this.target = target;
            // ViewGroups skip onDraw by default; this turns drawing on so the mask paints.
            setWillNotDraw(false);
            paint.setColor(Color.BLACK);
            paint.setAlpha(config.alpha);
            setClickable(true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                // UNSPECIFIED lets each component take the size it asks for, not bounded by the
                // mask.
                getChildAt(i).measure(unspecified, unspecified);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = (Component) child.getTag();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x;
                int y;
                // Left and right anchors line up along the target's height, top and bottom along
                // its width; any other anchor, including ANCHOR_OVER, centres the view on the
                // target.
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = target.left - w;
                        y = along(component.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = target.right;
                        y = along(component.getFitPosition(), target.top, target.bottom, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = along(component.getFitPosition(), target.left, target.right, w);
                        y = target.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = along(component.getFitPosition(), target.left, target.right, w);
                        y = target.bottom;
                        break;
                    default:
                        x = target.centerX() - w / 2;
                        y = target.centerY() - h / 2;
                        break;
                }
                // Offsets are in dp: an x offset of 10 at density 2 moves the view 20 px.
                x += (int) (component.getXOffset() * density);
                y += (int) (component.getYOffset() * density);
                child.layout(x, y, x + w, y + h);
            }
        }

        private int along(int fit, int start, int end, int size) {
            if (fit == Component.FIT_START) {
                return start;
            } else if (fit == Component.FIT_END) {
                return end - size;
            }
            // Any fit other than start or end centres: from 100 to 300 with size 50 gives (100 +
            // 300 - 50) / 2 = 175, so the view spans 175 to 225.
            return (start + end - size) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With even-odd filling, the target rectangle is covered twice and left unfilled,
            // which makes the hole.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!config.overlayTarget) {
                path.addRect(target.left, target.top, target.right, target.bottom, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (config.outsideTouchable && !target.contains((int) event.getX(), (int) event.getY())) {
                // Returning false leaves the touch unhandled, so it goes on to the views under the
                // mask and no click dismisses; touches inside the target still reach super.
                return false;
            }
            return super.onTouchEvent(event);
        }
    }
}
