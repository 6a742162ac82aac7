/*
 * Stand-in for the circleprogress view library, which no registry serves: a ring filled to
 * progress / max with a text in its middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mMax = 100;
    private float mProgress = 0;
    private String mText = "";

    /**
     * The attribute set is handed only to View, so XML attributes for max, progress, text or
     * colours are not applied here, unlike the library's DonutProgress, which reads them from its
     * styled attributes.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(10 * density);
        mTrackPaint.setColor(Color.parseColor("#5C6BC0"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(10 * density);
        mProgressPaint.setColor(Color.parseColor("#66BB6A"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(24 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mTrackPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, 0, 360, false, mTrackPaint);
        float sweep = mMax > 0 ? 360f * Math.min(mProgress, mMax) / mMax : 0;
        canvas.drawArc(mBounds, -90, sweep, false, mProgressPaint);
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, getWidth() / 2f, y, mTextPaint);
    }
}
