/*
 * Draws a sound-wave bitmap whose visible height tracks the louder of a playback gain and a mic
 * gain. updateVolume turns the gains into source and destination crop rectangles and requests a
 * redraw, and onDraw draws the bitmap into them. Both constructors do the same setup, and the
 * context must be an Activity because it is cast to read the screen width.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.BitmapUtil;

public class SoundWaveView extends View {

	/**
	 * Decoded once per view at field initialization, before either constructor body runs.
	 */
	public Bitmap waveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundwave_green);
	public int waveHeight;
	public int maxWidth;
	public Rect dstRect;
	public Rect srcRect;
	public int bitmapWidth;
	
	public SoundWaveView(Context context) {
		super(context);
		// The full wave is 70dp tall, and its drawn width is the screen width minus 20dp.
		waveHeight = BitmapUtil.dip2px(context, 70);
		bitmapWidth = waveBitmap.getWidth();
		dstRect = new Rect();
		srcRect = new Rect();
		DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		maxWidth = outMetrics.widthPixels-BitmapUtil.dip2px(context, 20);
		
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bitmapWidth;
		
		dstRect.left = 0;
		dstRect.bottom = waveHeight;
		dstRect.right = maxWidth;
	}

	public void updateVolume(float playbackGainDB,float micGaindB){
		System.out.println("===========playback:"+playbackGainDB+",mic:"+micGaindB);
		// A gain of 10 or more fills the full height. Otherwise the louder gain, truncated to an
		// int, sets the top. For example, playback 4.5 and mic 2 give (int)5.5 = 5, so with
		// waveHeight 210 the top is 5*210/10 = 105.
		if(playbackGainDB>=10||micGaindB>=10){
			dstRect.top = 0;
		} else {
			if(playbackGainDB>=micGaindB){
				dstRect.top = ((int)(10-playbackGainDB))*waveHeight/10;
			} else {
				dstRect.top = ((int)(10-micGaindB))*waveHeight/10;
			}
		}
		// The source height equals the drawn height, so the top rows of the bitmap appear unscaled
		// in height over the lower part of the view; for example, a top of 105 and a waveHeight of
		// 210 take 105 rows.
		srcRect.bottom = waveHeight-dstRect.top;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The source width is stretched to maxWidth.
		canvas.drawBitmap(waveBitmap, srcRect, dstRect, null);
	}
	
	
	/**
	 * Used when the view is inflated from XML; the setup matches the single-argument constructor.
	 */
	public SoundWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		waveHeight = BitmapUtil.dip2px(context, 70);
		bitmapWidth = waveBitmap.getWidth();
		dstRect = new Rect();
		srcRect = new Rect();
		DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		maxWidth = outMetrics.widthPixels-BitmapUtil.dip2px(context, 20);
		
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bitmapWidth;
		dstRect.left = 0;
		dstRect.bottom = waveHeight;
		dstRect.right = maxWidth;
	}

}
