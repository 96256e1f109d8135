/*
 * Slides a LinearLayout in and out vertically and keeps its open state in a flag that each toggle
 * flips. Opening makes the panel visible before the slide starts. Closing hides it with GONE only
 * when the slide ends, through collapseListener.
 */
package com.torlania.torlania;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Panel that slides vertically by its own layout height. The duration in ms is read from the
 * SlidingPanel speed attribute, 300 by default.
 */
public class SlidingPanel extends LinearLayout
{
	private int speed = 300;
	/**
	 * The panel starts closed, so the first toggle slides it in.
	 */
	private boolean isOpen = false;
	
    public SlidingPanel(Context ctxt, AttributeSet attrs) {
    	super(ctxt, attrs);
    	
    	TypedArray a = ctxt.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		speed = a.getInt(R.styleable.SlidingPanel_speed, 300);
		a.recycle();
    }
    
    public void toggle()
    {
    	TranslateAnimation anim;
    	
    	isOpen = !isOpen;
    	if (isOpen)
    	{
    		// The offset is the layout params height, so the panel needs an explicit pixel height;
    		// MATCH_PARENT and WRAP_CONTENT are negative constants and would give a negative
    		// offset.
    		anim = new TranslateAnimation(0, 0, getLayoutParams().height, 0);
			setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		anim = new TranslateAnimation(0, 0, 0, getLayoutParams().height);
    		anim.setAnimationListener(collapseListener);
    	}
    	anim.setDuration(speed);
    	anim.setInterpolator(new AccelerateInterpolator(1.0f));
    	startAnimation(anim);
    }
 
    /**
     * A view animation without fillAfter snaps back when it ends, so hiding the panel here keeps
     * the closed panel from reappearing.
     */
    Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation)
		{
			setVisibility(View.GONE);
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
    };
}
