/*
 * Stand-in for the circleprogress view library, which no registry serves: an open arc of 270
 * degrees filled to progress / max, with the progress and its suffix at the top.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mMax = 100;
    private int mProgress = 0;
    private String mSuffixText = "%";

    /**
     * The attribute set is handed only to View, so XML attributes such as max, progress, suffix
     * text or colours are not applied here, unlike the library's ArcProgress, which reads them
     * from its styled attributes.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(8 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(Color.parseColor("#CFD8DC"));
        mProgressPaint.set(mTrackPaint);
        mProgressPaint.setColor(Color.parseColor("#2E7D32"));
        mTextPaint.setColor(Color.parseColor("#616161"));
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSuffixText(String suffixText) {
        mSuffixText = suffixText;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mTrackPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float start = 90 + (360 - ARC_ANGLE) / 2;
        canvas.drawArc(mBounds, start, ARC_ANGLE, false, mTrackPaint);
        float sweep = mMax > 0 ? ARC_ANGLE * Math.min(mProgress, mMax) / mMax : 0;
        canvas.drawArc(mBounds, start, sweep, false, mProgressPaint);
        canvas.drawText(mProgress + mSuffixText, getWidth() / 2f, getHeight() * 0.3f, mTextPaint);
    }
}
