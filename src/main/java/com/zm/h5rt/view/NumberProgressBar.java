/*
 * Draws a horizontal progress bar as three pieces along the view's vertical centre: a reached bar,
 * the percentage text right after it, and an unreached bar filling the rest. Colours, heights,
 * text size, offset, visibility, maximum and starting progress are read once from styled
 * attributes in the constructor and kept in final fields. After that, only mProgress changes,
 * through setProgress, which asks for a redraw. onDraw shares a single Paint between the bars and
 * the text, so each piece sets its colour just before it is drawn.
 */
package com.zm.h5rt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zm.h5gamerunner.R;

/**
 * A horizontal progress bar with its percentage drawn at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mReachedColor;
    private final int mUnreachedColor;
    private final int mTextColor;
    private final float mReachedBarHeight;
    private final float mUnreachedBarHeight;
    private final float mTextSize;
    private final float mTextOffset;
    private final boolean mTextVisible;
    private final int mMax;
    private int mProgress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        // Passing the theme attribute as the default style lets a theme style every bar that gives
        // no style of its own.
        this(context, attrs, R.attr.numberProgressBarStyle);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values set in the layout win over the style named by defStyleAttr, and the literal
        // defaults below apply only when neither sets an attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
        mReachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241));
        mUnreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204));
        mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, Color.rgb(66, 145, 241));
        mReachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, dp(1.5f));
        mUnreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, dp(1.0f));
        mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, dp(3.0f));
        // 0 is the attribute's "visible", 1 its "invisible".
        mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
        mMax = a.getInt(R.styleable.NumberProgressBar_progress_max, 100);
        mProgress = a.getInt(R.styleable.NumberProgressBar_progress_current, 0);
        // Every value has already been copied into a field, so the array can go back to the pool
        // here.
        a.recycle();
        // The text size is set only here, and measureText in onDraw depends on it.
        mPaint.setTextSize(mTextSize);
    }

    /**
     * Converts dp to pixels for the current screen density; for example, 1.5 dp at density 2 gives
     * 3 px.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Values outside 0 to max are ignored. */
    public void setProgress(int progress) {
        // A value out of range is dropped rather than clamped, and the bar is redrawn only when
        // progress really changes.
        if (progress >= 0 && progress <= mMax) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content height is the tallest of the text size and the two bar heights, truncated to
        // whole pixels, plus vertical padding; resolveSize then keeps it within an AT_MOST or
        // EXACTLY limit.
        int height = (int) Math.max(mTextSize, Math.max(mReachedBarHeight, mUnreachedBarHeight))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer arithmetic rounds the percentage down; progress 37 with max 200 gives 3700 / 200
        // = 18, drawn as "18%".
        String text = mProgress * 100 / mMax + "%";
        // The text slot includes mTextOffset on both sides, and it is zero when the text is
        // hidden, so the bars then share the whole width.
        float textWidth = mTextVisible ? mPaint.measureText(text) + 2 * mTextOffset : 0;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2.0f;
        // Progress scales only the width left over after the text slot, so at full progress the
        // text still ends at the right padding; for example, left 0, right 200, text slot 40 and
        // progress 50 of 100 give 0 + 160 * 50 / 100 = 80.
        float reachedEnd = left + (right - left - textWidth) * mProgress / mMax;

        mPaint.setColor(mReachedColor);
        canvas.drawRect(left, centerY - mReachedBarHeight / 2, reachedEnd, centerY + mReachedBarHeight / 2, mPaint);
        if (mTextVisible) {
            mPaint.setColor(mTextColor);
            canvas.drawText(text, reachedEnd + mTextOffset,
                    centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
        mPaint.setColor(mUnreachedColor);
        // The unreached bar starts after the text slot; at full progress its left edge equals
        // right, so it draws nothing.
        canvas.drawRect(reachedEnd + textWidth, centerY - mUnreachedBarHeight / 2, right,
                centerY + mUnreachedBarHeight / 2, mPaint);
    }
}
