/*
 * A ScrollView that resizes a separate top view while the user drags at the top of the scroll
 * range, then animates that view on release. setTopLayout must be called first: its pre-draw
 * listener records the top view's starting height once, and touch handling stays off until then.
 * ACTION_DOWN records the finger position and current height, and each ACTION_MOVE sets the height
 * from a third of the drag distance. ACTION_UP collapses the view to 1px after an upward drag or
 * returns it to the recorded height after a downward one. While cancleScroll is true, the view's
 * own scrolling is held back, and TopGoneCallback reports whether the top view is shown.
 */
package com.elrenia.shop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

public class TopScrollView extends ScrollView {
    View topLayout;
    View bottomLayout;

    boolean cancleScroll = false;
    float downTouchY = 0;
    float deltaY = 0;
    volatile boolean isMeasured = false;

    private enum TouchType {
        Normal, UpMove, DownMove
    }

    TouchType action = TouchType.Normal;
    boolean isTopLocation = false;
    volatile boolean isUpmove = false;
    int topViewHeight = 0;
    boolean isDownMove = false;
    int initTopHeight = 0;

    public TopScrollView(Context context) {
        super(context, null);
    }

    public TopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopLayout(View Layout) {
        this.topLayout = Layout;

        ViewTreeObserver observer = topLayout.getViewTreeObserver();

        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // remember the top view's original height once
                if (!isMeasured) {
                    // This reads the layout-param height, not the measured height, so it only
                    // works as a size when the top view has a fixed pixel height.
                    topViewHeight = topLayout.getLayoutParams().height;
                    isMeasured = true;
                }

                // Returning true lets the frame draw. The listener stays registered, so isMeasured
                // is what limits the capture to the first frame.
                return true;
            }
        });

    }

    public void setBottomLayout(View BottomLayout) {
        this.bottomLayout = BottomLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isMeasured) {
            DealTouchEvent(ev);
        }
        // Consuming the event without calling super stops the ScrollView from scrolling while the
        // top view is being resized.
        return cancleScroll ? true : super.onTouchEvent(ev);
    }

    private void DealTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // An upward drag takes priority, so a gesture that set both flags only collapses
                // the view. isDownMove is not cleared below; it stays set until an upward drag at
                // scroll 0 resets it.
                if (isUpmove) {
                    restoreUpmove();
                }
                if (isDownMove && !isUpmove) {
                    restoreLayout();
                }
                if(getScrollY()==0){
                    action = TouchType.Normal;
                }

                isUpmove = false;
                isTopLocation = false;
                cancleScroll = false;
                downTouchY = 0;
                deltaY = 0;

                break;
            case MotionEvent.ACTION_DOWN:
                downTouchY = ev.getY();
                // The height at touch-down tells the move branch whether the top view started at
                // full size or collapsed.
                initTopHeight = topLayout.getLayoutParams().height;
                break;

            case MotionEvent.ACTION_MOVE: {
                float touchY = ev.getY();
                deltaY = touchY - downTouchY;

                // A zero delta leaves the previous direction in place.
                if (deltaY < 0) {
                    action = TouchType.UpMove;
                } else if (deltaY > 0) {
                    action = TouchType.DownMove;
                }
                if (action == TouchType.UpMove) {
                    if (getScrollY() == 0) {
                        // Keeps deltaY non-positive for the upward case, so a zero delta adds
                        // nothing.
                        deltaY = deltaY < 0 ? deltaY : 0;
                        cancleScroll = true;
                        isUpmove = true;
                        isDownMove = false;
                    }
                } else if (action == TouchType.DownMove) {
                    // Takes over only when the content is scrolled back no further than the finger
                    // has moved. For example, at scroll 0 any downward drag qualifies.
                    if (getScrollY() <= deltaY) {
                        cancleScroll = true;
                        isDownMove = true;
                    }
                    // This clamp runs after the check above, so a negative delta still counts in
                    // that comparison.
                    deltaY = deltaY < 0 ? 0 : deltaY;
                }
                // the top view follows the finger at a third of the drag distance
                if (isDownMove) {
                    // Full-size start: height = topViewHeight + deltaY/3. For example, with
                    // topViewHeight 200 and a 90px drag, the height becomes 230.
                    if (initTopHeight >= topViewHeight) {
                        float scaleHeight = 0;
                        scaleHeight = deltaY / 3.0f;
                        topLayout.getLayoutParams().height = (int) (topViewHeight + scaleHeight);
                        topLayout.requestLayout();
                    } else {
                        System.out.println("absbsbs" + initTopHeight);
                        // Collapsed start: the view grows from 0 by a third of the drag, and only
                        // while the content is at its top.
                        if (getScrollY() == 0) {
                            float scaleHeight = 0;
                            scaleHeight = deltaY / 3.0f;
                            topLayout.getLayoutParams().height = (int) (scaleHeight);
                            topLayout.requestLayout();
                        }
                    }
                } else if (isUpmove) {
                    float scaleHeight = 0;
                    scaleHeight = deltaY / 3.0f;
                    // At scroll 0 from full size, the view shrinks. For example, deltaY −60 gives
                    // 200 − 20 = 180. Otherwise the height is the positive third of the drag, so
                    // −60 gives 20.
                    if (getScrollY() == 0 && initTopHeight >= topViewHeight) {
                        topLayout.getLayoutParams().height = (int) (topViewHeight + scaleHeight);
                        topLayout.requestLayout();
                    } else {
                        topLayout.getLayoutParams().height = (int) (-scaleHeight);
                        topLayout.requestLayout();
                    }
                }
            }

            break;

            default:
                break;
        }

    }

    public void setCancleScroll(boolean cancleScroll) {
        this.cancleScroll = cancleScroll;
    }

    private void restoreUpmove() {
        cancleScroll = true;

        // Animates from the current pixel height down to 1 over 200 ms. Reaching exactly 1 is what
        // fires the hidden callback below.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(topLayout.getHeight(), 1);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                topLayout.getLayoutParams().height = value;
                topLayout.requestLayout();
                // Reports hidden only if the gesture began with the top view at its recorded full
                // height.
                if (value == 1 && topGoneCallback != null && initTopHeight == topViewHeight) {
                    topGoneCallback.updateStatus(false);
                }
            }
        });

        valueAnimator.start();
        cancleScroll = false;

    }

    public void restoreLayout() {
        System.out.println("bbbbbbbb");
        cancleScroll = true;
        // Animates the height back to topViewHeight and reports the top view as shown right away,
        // without waiting for the animation to finish.
        mBackAnimation anim = new mBackAnimation(topLayout, true);
        anim.setDuration(200);
        topLayout.startAnimation(anim);
        if (topGoneCallback != null) {
            topGoneCallback.updateStatus(true);
        }

        cancleScroll = false;


    }

    /**
     * Optional listener. Each use checks it for null, so leaving it unset is allowed.
     */
    TopGoneCallback topGoneCallback;

    public interface TopGoneCallback {
        public void updateStatus(boolean isTopShown);
    }

    public void setTopGoneCallback(TopGoneCallback topGoneCallback) {
        this.topGoneCallback = topGoneCallback;
    }


    private class mBackAnimation extends Animation {
        private View topLayout;
        boolean flag = true;

        public mBackAnimation(View lv, boolean flag) {
            super();
            topLayout = lv;

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The remaining distance is recomputed from the live height each frame, so each frame
            // covers a fraction of what is left, and at interpolatedTime 1 the height equals
            // topViewHeight. For example, from 230 toward 200 at time 0.5, the height becomes 215.
            int delta = topLayout.getHeight() - topViewHeight;
            int mImageHeight = (int) (topLayout.getHeight() - delta * interpolatedTime);

            topLayout.getLayoutParams().height = mImageHeight;
            topLayout.requestLayout();
            super.applyTransformation(interpolatedTime, t);
        }
    }

}
