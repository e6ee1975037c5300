/*
 * Custom view that draws a three-colour horizontal bar: the first two segments take a percentage
 * of the view width each, and the third fills the rest. setData stores the percentages and
 * onLayout records the size, and both call prepareObjects, so the split points are recomputed
 * whichever of them runs last. onDraw paints only once both mIsReady and mIsDataSet are true.
 */
package com.belvaren.SkeetShooting3D.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View
{
	private int mSplitX1;
	private int mSplitX2;
	private int mPercent1;
	private int mPercent2;

	private boolean mIsDataSet;
	private boolean mIsReady;
	
	private int mWidth;
	private int mHeight;
	
	private Rect mRect;
	private Paint mSolidPaint;
	
	final int BACKGROUND = 0xfff3f3f3;
	
	final int SEGMENT_0	= 0xff33b5e5;
	final int SEGMENT_1	= 0xff99cc00;
	final int SEGMENT_2	= 0xffff4444;

	public ProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The percentages are not clamped; keep their sum within 0..100 so the second split does not
	 * pass the right edge.
	 */
	public void setData(int percent1, int percent2)
	{
		mPercent1 = percent1;
		mPercent2 = percent2;
		mIsDataSet = true;
		
		prepareObjects();
		invalidate();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		mWidth  = right - left;
		mHeight = bottom - top;
		
		if ((mWidth > 0) && (mHeight > 0))
		{
			prepareObjects();
			mIsReady = true;
			invalidate();
		}
	}
	
	private void prepareObjects()
	{
		// Before setData runs there is nothing to compute, so mRect and mSolidPaint stay null; the
		// two flags in onDraw keep it from touching them.
		if (mIsDataSet)
		{
			mSolidPaint	 = new Paint();
	        mSolidPaint.setAntiAlias(true);
	        
	        mRect = new Rect();
	        mRect.top = 0;
	        mRect.bottom = mHeight; 
			
			// Integer math truncates. Width 300 with percents 20 and 50 gives splits 60 and 210,
			// which leaves 90 pixels for the last segment.
			mSplitX1 = mPercent1 * mWidth / 100;
			mSplitX2 = (mPercent1 + mPercent2) * mWidth / 100;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mIsReady && mIsDataSet)
		{
	        mRect.left=0;
	        mRect.right=mSplitX1;
	        mSolidPaint.setColor(SEGMENT_0);
	        canvas.drawRect(mRect, mSolidPaint);
	        
	        mRect.left  = mSplitX1;
	        mRect.right = mSplitX2;
	        mSolidPaint.setColor(SEGMENT_1);
	        canvas.drawRect(mRect, mSolidPaint);
	        
	        mRect.left  = mSplitX2;
	        mRect.right = mWidth;
	        mSolidPaint.setColor(SEGMENT_2);
	        canvas.drawRect(mRect, mSolidPaint);					
		}
	}
}
