package com.lorbelia.ui.main.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorbelia.R;
import com.lorbelia.core.utility.Mathf;

/**
 * Dial whose mark moves along a 270° arc starting at 135°, mapping the angle linearly onto mMin to
 * mMax. Its layout must contain lblCurrentTemp, btn_temp_up and btn_temp_down.
 */
public class RotaryThumb extends FrameLayout
{
    /**
     * To set or retrieve value's of RotaryThumb
     */
    public interface OnSeekChangeListener
    {
        /**
         * Notification that the progress level on RotaryThumb will change. You
         * might want to change progress like number,seekbar.
         *
         * @param value current progress
         */
        void onValueChange(RotaryThumb rotaryThumb, float value);

        /**
         * Notification that the progress level has changed. Clients can use the
         * value and cast into integer to get value in integer format.
         *
         * @param value current progress
         */
        void onValueChanged(RotaryThumb rotaryThumb, float value);
    }

    private float mOuterRadius;

    /**
     * Once the constructor has run, setAngle keeps this within 135 to 405 degrees.
     */
    private float mAngle = 0;

    private float mStartAngle = 135;

    private float mSweep = 270;

    private Paint mCircleRing;

    private Paint mSlitRingColor;

    private Paint mProgressColor = new Paint();

    /**
     * False once setProgressColor has been called; the progress is then drawn in that colour
     * instead of the gradient.
     */
    private boolean mGradient = true;

    /**
     * Width of the painted ring. Default value is 10.
     */
    private int mBarWidth = 10;

    /**
     * Center co-ordinate of the view. Used to generate circle.
     */
    private PointF mCenter = new PointF(0, 0);

    /**
     * Increase or decrease further drag area
     */
    private float mAdjustmentFactor = 100;

    private OnSeekChangeListener mListener;

    private Bitmap progressMark;

    private Bitmap progressMarkPressed;

    private boolean IS_PRESSED = false;

    private float markPointX;

    private float markPointY;

    private PointF mDownPos;

    private RectF mRect = new RectF();

    private RectF mSlitRect = new RectF();

    private float mMin = 5;

    private float mMax = 80;

    private TextView mCurrentReadings;

    public RotaryThumb(Context context)
    {
        super(context);
        mCircleRing = new Paint();
        mCircleRing.setColor(getResources().getColor(R.color.thumbWheel));
        mCircleRing.setAntiAlias(true);
        mSlitRingColor = new Paint();
        mSlitRingColor.setColor(getResources().getColor(R.color.thumbWheelSlit));
        mSlitRingColor.setAntiAlias(true);
        mSlitRingColor.setStyle(Paint.Style.STROKE);
        mSlitRingColor.setStrokeWidth(mBarWidth * 2);
        createGradientPaint();
        initDrawable();
        setAngle(mStartAngle);
    }

    public RotaryThumb(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mCircleRing = new Paint();
        mCircleRing.setColor(getResources().getColor(R.color.thumbWheel));
        mCircleRing.setAntiAlias(true);
        mSlitRingColor = new Paint();
        mSlitRingColor.setColor(getResources().getColor(R.color.thumbWheelSlit));
        mSlitRingColor.setAntiAlias(true);
        mSlitRingColor.setStyle(Paint.Style.STROKE);
        mSlitRingColor.setStrokeWidth(mBarWidth * 2);
        createGradientPaint();
        initDrawable();
        setAngle(mStartAngle);
    }

    public RotaryThumb(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mCircleRing = new Paint();
        mCircleRing.setColor(getResources().getColor(R.color.thumbWheel));
        mCircleRing.setAntiAlias(true);
        mSlitRingColor = new Paint();
        mSlitRingColor.setColor(getResources().getColor(R.color.thumbWheelSlit));
        mSlitRingColor.setAntiAlias(true);
        mSlitRingColor.setStyle(Paint.Style.STROKE);
        mSlitRingColor.setStrokeWidth(mBarWidth * 2);
        createGradientPaint();
        initDrawable();
        setAngle(mStartAngle);
    }

    private void createGradientPaint()
    {
        final int colors[] = new int[]{
                Color.BLUE, Color.YELLOW, Color.RED
        };

        // Gives colour stops 0, 0.375 and 0.75 for a 270° sweep: blue at the arc start, yellow
        // halfway and red at the end. Stop 0 keeps its default 0.
        final float redSweep = (float) (mSweep / 360) / 2;
        final float posInSweep[] = new float[3];
        for (int i = 1; i < 3; i++)
            posInSweep[i] = i * redSweep;

        // The gradient depends on mCenter, so onSizeChanged rebuilds it. Before the first layout
        // it is centred at (0, 0).
        Shader gradient = new SweepGradient(mCenter.x, mCenter.y, colors, posInSweep);

        Matrix matrix = new Matrix();
        // SweepGradient stops count from the +x axis; rotating by mStartAngle puts stop 0 at the
        // arc start.
        matrix.preRotate(mStartAngle, mCenter.x, mCenter.y);
        gradient.setLocalMatrix(matrix);

        mProgressColor.setShader(mGradient ? gradient : null);
        mProgressColor.setStyle(Paint.Style.STROKE);
        mProgressColor.setStrokeWidth(mBarWidth * 2);
        mProgressColor.setAntiAlias(true);
    }

    private float getDistanceToCenter(float x, float y)
    {
        return Mathf.distance(x, y, mCenter.x, mCenter.y);
    }

    private void onDown(float cx, float cy)
    {
        // A press counts only inside the band from 0.6 × radius to radius + mAdjustmentFactor.
        // Outside it IS_PRESSED stays false, so moves are ignored.
        float distanceToCenter = getDistanceToCenter(cx, cy);
        // Check whether the point where user has touched is inside the circle.
        if (distanceToCenter > mOuterRadius + mAdjustmentFactor)
            return;
        // inner circle
        if (distanceToCenter < mOuterRadius * 0.6f)
            return;

        mDownPos = new PointF(cx, cy);
        IS_PRESSED = true;
        invalidate();
    }

    /**
     * The most important part: calculate the progress degree from x, y of the circle
     */
    private void onMoved(float cx, float cy)
    {
        if(!IS_PRESSED)
            return;

        float distanceToCenter = getDistanceToCenter(cx, cy);
        // Check whether the point where user has touched is inside the circle.
        if (distanceToCenter > mOuterRadius + mAdjustmentFactor)
            return;
        // inner circle
        if (distanceToCenter < mOuterRadius * 0.6f)
            return;

        float rotate = Mathf.angle(mCenter.x, mCenter.y, mDownPos.x, mDownPos.y, cx, cy);
        // mDownPos is not updated for dropped moves, so a slow drag builds up until it passes 1
        // degree.
        if (Math.abs(rotate) < 1) // ignore very small movements of finger
            return;

        mDownPos.x = cx;
        mDownPos.y = cy;

        mAngle += rotate;
        // setAngle clamps, so dragging past either end stops there, and reversing moves the mark
        // at once.
        setAngle(mAngle);

        if (mListener != null)
        {
            mListener.onValueChange(this, getValue());
        }

        invalidate();
    }

    /**
     * Reports onValueChanged for every ACTION_UP and ACTION_CANCEL, even when the press began
     * outside the band.
     */
    private void onUp(float x, float y)
    {
        IS_PRESSED = false;

        if (mListener != null)
        {
            mListener.onValueChanged(this, getValue());
        }

        invalidate();
    }

    public void drawMarker(Canvas canvas, float x, float y)
    {
        canvas.drawBitmap(IS_PRESSED ? progressMarkPressed : progressMark, x, y, null);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        // Text is half the pressed-mark height. The baseline is shifted down by a fifth of it to
        // sit near the mark's centre.
        paint.setTextSize(progressMarkPressed.getHeight()/2);

        // The displayed value is rounded to the nearest whole degree, as the sent target is.
        String degree_text = "" + Math.round(getValue());
        canvas.drawText(degree_text, markPointX, markPointY + progressMarkPressed.getHeight()/5, paint );
    }

    public float getAdjustmentFactor()
    {
        return mAdjustmentFactor;
    }

    public float getAngle()
    {
        return mAngle;
    }

    public int getBarWidth()
    {
        return mBarWidth;
    }

    public float getMax()
    {
        return mMax;
    }

    public float getMin()
    {
        return mMin;
    }

    public float getProgress()
    {
        // Stays within 0 to 1 because mAngle is clamped. For example, an angle of 270 gives (270 -
        // 135) / 270 = 0.5.
        return (mAngle - mStartAngle) / mSweep;
    }

    public OnSeekChangeListener getSeekBarChangeListener()
    {
        return mListener;
    }

    public float getValue()
    {
        // With min 5 and max 80, a progress of 0.5 gives 5 + 75 × 0.5 = 42.5.
        float progressRange = getProgress();
        float temp = (mMax - mMin) * progressRange;
        temp += mMin;
        return temp;
    }

    public float getXFromAngle()
    {
        // Centres the larger of the two mark bitmaps on the mark point; either bitmap is drawn at
        // this corner.
        int iconWidth = progressMark.getWidth();
        iconWidth = iconWidth <=  progressMarkPressed.getWidth() ? progressMarkPressed.getWidth() : iconWidth;

        return markPointX - iconWidth/2;
    }

    public float getYFromAngle()
    {
        int iconHeight = progressMark.getHeight();
        iconHeight = iconHeight <=  progressMarkPressed.getHeight() ? progressMarkPressed.getHeight() : iconHeight;

        return markPointY - iconHeight/2;
    }

    public void initDrawable()
    {
        progressMark = BitmapFactory.decodeResource(getResources(),
                R.drawable.scrubber_control_normal_holo);


        progressMarkPressed = BitmapFactory.decodeResource(getResources(),
               R.drawable.scrubber_control_pressed_holo);

        // The oval follows mRect, which stays empty until onSizeChanged.
        setOutlineProvider(new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                Rect bounds = new Rect();
                mRect.round(bounds);
                outline.setOval(bounds);
            }
        });

        // If we are not going to use this method we must add it
        // because onDraw() won't be called
        setWillNotDraw(false);
    }

    @Override
    public boolean isPressed()
    {
        return IS_PRESSED;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // circle
        canvas.drawCircle(mCenter.x, mCenter.y, mOuterRadius, mCircleRing);

        // slit ring
        canvas.drawArc(mSlitRect, mStartAngle, mSweep, false, mSlitRingColor);

        // The layout preview shows only the ring and slit.
        if (isInEditMode()) return;

        if (isEnabled())
        {
            // progress
            canvas.drawArc(mSlitRect, mStartAngle, mAngle - mStartAngle, false, mProgressColor);

            // progress mark icon
            drawMarker(canvas, getXFromAngle(), getYFromAngle());
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mCurrentReadings = findViewById(R.id.lblCurrentTemp);

        ImageButton increment = findViewById(R.id.btn_temp_up);
        ImageButton decrement = findViewById(R.id.btn_temp_down);

        increment.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    // setValue clamps, so at either end the value stays put. A press is a
                    // finished change, as a released drag is.
                    setValue(getValue() + 1);
                    if(mListener != null)
                    {
                        mListener.onValueChanged(RotaryThumb.this, getValue());
                    }
            }
        });

        decrement.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    setValue(getValue() - 1);
                    if(mListener != null)
                    {
                        mListener.onValueChanged(RotaryThumb.this, getValue());
                    }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // mCurrentReadings is used without a null check, so the readings view must be inflated
        // before the first measure. The spec with the smaller size is taken; comparing whole
        // specs would let their mode bits decide.
        int min = View.MeasureSpec.getSize(widthMeasureSpec) <= View.MeasureSpec.getSize(heightMeasureSpec)
                ? widthMeasureSpec : heightMeasureSpec;
        mCurrentReadings.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        super.onMeasure(widthMeasureSpec, min);

        int width = View.MeasureSpec.getSize(min);
        int height = View.MeasureSpec.getSize(min);
        int size = Math.min(width, height);

        // readings text takes a sixth of the view size
        mCurrentReadings.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 6.0f);

        super.onMeasure(min, min);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);

        final int minWidth = (width > height) ? height : width;
        int iconWidth = progressMark != null ?  progressMark.getWidth() : 0;

        mCenter.x = width / 2;
        mCenter.y = height / 2;
        // The mark's width is subtracted so the mark fits at the arc. A 400×300 view with a 48 px
        // mark gives 150 - 48 = 102.
        mOuterRadius = (minWidth / 2) - iconWidth;
        mRect.set(mCenter.x - mOuterRadius, mCenter.y - mOuterRadius,
                mCenter.x + mOuterRadius, mCenter.y + mOuterRadius);
        mSlitRect = new RectF(mRect);
        // The stroke is 2 × mBarWidth wide and centred on this inset path, so its outer edge meets
        // mRect.
        mSlitRect.inset(mBarWidth, mBarWidth);

        // sets the progress mark obliquely to initial angle
        setAngle(mAngle);

        createGradientPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float mx = event.getX();
        float my = event.getY();

        // ACTION_CANCEL, sent when a parent takes the gesture over, ends the press as ACTION_UP
        // does. Other actions leave the pressed state unchanged. Every touch is consumed,
        // including touches outside the band.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                onDown(mx, my);
                break;
            case MotionEvent.ACTION_MOVE:
                onMoved(mx, my);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onUp(mx, my);
                break;
        }

        return true;
    }

    /**
     * distance from circle itself when user's moving his/her finger out of
     * outer ring
     */
    public void setAdjustmentFactor(float factor)
    {
        mAdjustmentFactor = factor;
    }

    /**
     * @param angle the progress mark angle
     */
    public void setAngle(float angle)
    {
        if (angle < mStartAngle)
            angle = mStartAngle;
        else if (angle > mStartAngle + mSweep)
            angle = mStartAngle + mSweep;

        mAngle = angle;
        double angleRadians = Math.toRadians(angle);
        // Canvas y grows downward, so angles run clockwise. 135° is lower left and the end, 405°,
        // is lower right.
        markPointX = (float) (mCenter.x + mOuterRadius * Math.cos(angleRadians));
        markPointY = (float) (mCenter.y + mOuterRadius * Math.sin(angleRadians));
    }

    /**
     * @param rWidth width of the ring which is drawn
     */
    public void setBarWidth(int rWidth)
    {
        mBarWidth = rWidth;
        mSlitRingColor.setStrokeWidth(mBarWidth * 2);
        mProgressColor.setStrokeWidth(mBarWidth * 2);
        mSlitRect = new RectF(mRect);
        mSlitRect.inset(mBarWidth, mBarWidth);
    }

    public void setMax(float max)
    {
        // The mark does not move, so the value read back changes with the new bounds.
        mMax = max;
    }

    public void setMin(float min)
    {
        mMin = min;
    }

    /**
     * @param progress progress of RotaryThumb
     */
    public void setProgress(float progress)
    {
        // Out-of-range progress is clamped by setAngle. No invalidate() is called, so the mark
        // moves on the next redraw.
        final float newAngle = mStartAngle + progress * mSweep;

        if (mAngle != newAngle)
            setAngle(newAngle);
    }

    /**
     * @param color of the progress used
     */
    public void setProgressColor(int color)
    {
        mGradient = false;
        mProgressColor.setShader(null);
        mProgressColor.setColor(color);
    }

    public void setReadings(String value)
    {
        if(mCurrentReadings == null)
            return;

        mCurrentReadings.setText(value);
    }

    /**
     * @param color of the ring drawn
     */
    public void setRingBackgroundColor(int color)
    {
        mCircleRing.setColor(color);
    }

    public void setSeekBarChangeListener(OnSeekChangeListener mListener)
    {
        this.mListener = mListener;
    }

    public void setValue(float value)
    {
        // Inverse of getValue: 42.5 with bounds 5 to 80 gives 135 + 270 × 0.5 = 270. mMax must
        // differ from mMin.
        final float newAngle = mStartAngle + mSweep * (value - mMin) / (mMax - mMin);
        setAngle(newAngle);
        invalidate();
    }
}
