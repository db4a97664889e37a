// Stand-in for com.naver.android.helloyako.imagecrop.view.ImageCropView (naver
// android-imagecropview), which cannot be had here. An ImageView with a crop frame of a set aspect
// ratio in its middle: the picture covers the frame, the user moves it with one finger and zooms
// it with two, and getCroppedImage cuts out the part of the bitmap inside the frame.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final Paint mShade = new Paint();
    private final Paint mBorder = new Paint();
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private int mAspectX = 1;
    private int mAspectY = 1;
    private float mLastX;
    private float mLastY;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mShade.setColor(0x99000000);
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    /**
     * The crop frame's width to height, e.g. (1, 1) for a square; the picture is fitted again.
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        mAspectX = aspectX;
        mAspectY = aspectY;
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        fit();
    }

    /**
     * The part of the bitmap inside the crop frame, or null without a bitmap. Before the view is
     * laid out, the largest centred part of the bitmap with the frame's aspect ratio.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        RectF area = new RectF();
        Matrix inverse = new Matrix();
        if (mFrame.isEmpty() || !mMatrix.invert(inverse)) {
            float scale = Math.min(mBitmap.getWidth() / (float) mAspectX, mBitmap.getHeight() / (float) mAspectY);
            float w = mAspectX * scale;
            float h = mAspectY * scale;
            area.set((mBitmap.getWidth() - w) / 2, (mBitmap.getHeight() - h) / 2,
                    (mBitmap.getWidth() + w) / 2, (mBitmap.getHeight() + h) / 2);
        } else {
            inverse.mapRect(area, mFrame);
        }
        Rect cut = new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
        if (!cut.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || cut.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, cut.left, cut.top, cut.width(), cut.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // After a finger lifts, move on with the one left down.
            int keep = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(keep);
            mLastY = event.getY(keep);
        } else if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            keepFrameCovered();
            mLastX = event.getX();
            mLastY = event.getY();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame.isEmpty()) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mShade);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShade);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShade);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShade);
        canvas.drawRect(mFrame, mBorder);
    }

    /** Puts the largest frame of the aspect ratio in the middle and the picture just covering it. */
    private void fit() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            mFrame.setEmpty();
            return;
        }
        float scale = Math.min(w / (float) mAspectX, h / (float) mAspectY);
        float fw = mAspectX * scale;
        float fh = mAspectY * scale;
        float left = getPaddingLeft() + (w - fw) / 2;
        float top = getPaddingTop() + (h - fh) / 2;
        mFrame.set(left, top, left + fw, top + fh);

        mMatrix.reset();
        if (mBitmap != null) {
            float cover = Math.max(fw / mBitmap.getWidth(), fh / mBitmap.getHeight());
            mMatrix.postScale(cover, cover);
            mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * cover / 2,
                    mFrame.centerY() - mBitmap.getHeight() * cover / 2);
        }
        setImageMatrix(mMatrix);
        invalidate();
    }

    /** Keeps the picture at least as large as the frame and over all of it. */
    private void keepFrameCovered() {
        RectF shown = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(shown);
        if (shown.width() < mFrame.width() || shown.height() < mFrame.height()) {
            float grow = Math.max(mFrame.width() / shown.width(), mFrame.height() / shown.height());
            mMatrix.postScale(grow, grow, mFrame.centerX(), mFrame.centerY());
            shown.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(shown);
        }
        float dx = shown.left > mFrame.left ? mFrame.left - shown.left
                : shown.right < mFrame.right ? mFrame.right - shown.right : 0;
        float dy = shown.top > mFrame.top ? mFrame.top - shown.top
                : shown.bottom < mFrame.bottom ? mFrame.bottom - shown.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
        invalidate();
    }
}
