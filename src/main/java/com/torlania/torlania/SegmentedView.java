/*
 * A RadioGroup that builds one styled RadioButton per title and tracks the chosen segment by
 * index. generateSegments fills radioButtons and the child views together, and the lookups work by
 * position in that list, so both must stay in the same order. User taps arrive through onClick,
 * which updates the index and notifies the delegate. setSelectedSegmentIndex and selectTitle
 * change the index without notifying it, since toggle does not fire the click listener.
 */
package com.torlania.torlania;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class SegmentedView  extends RadioGroup implements View.OnClickListener {

	Context context;
	/**
	 * -1 means nothing is selected. It can also hold an out-of-range value given to
	 * setSelectedSegmentIndex.
	 */
	private int selectedSegmentIndex;
	private ArrayList<RadioButton> radioButtons;
	/**
	 * When true, generateSegments gives each new button a multiply color filter and white text.
	 */
	public boolean resetButtonStyle = false;
	public SegmentedViewDelegate delegate;
	
	
	public SegmentedView(Context context) {
		super(context);
		this.context = context;
		selectedSegmentIndex = -1;
		radioButtons = new ArrayList<RadioButton> ();
		delegate = null;
	}
	public SegmentedView(Context context, AttributeSet atts)
	{
		super(context, atts);
		this.context = context;
		selectedSegmentIndex = -1;
		radioButtons = new ArrayList<RadioButton> ();
		delegate = null;	
	}
	
	public void setDelegate (SegmentedViewDelegate newDelegate)
	{
		delegate = newDelegate;
	}
	
	/**
	 * Reaches only the buttons present at call time, not the group itself and not buttons made by
	 * a later generateSegments.
	 */
	public void setSoundEffectsEnabled(boolean enabled)
	{
		for (RadioButton r : radioButtons)
		{
			r.setSoundEffectsEnabled(enabled);
		}
		
	}
	
	public void listAttributes(AttributeSet atts)
	{
	}
	

	/**
	 * An in-range index checks that button, and RadioGroup unchecks the rest. Any other value,
	 * such as -1, or 5 with three segments, clears all checks. Either way the value is stored as
	 * given.
	 */
	public void setSelectedSegmentIndex(int index)
	{
	
		if (radioButtons.size() > index && index >= 0)
		{
			radioButtons.get(index).toggle();
		}
		else
		{
			clearCheck();
		}
		selectedSegmentIndex = index;
	}
	
	public int getSelectedSegmentIndex()
	{
		return (selectedSegmentIndex);
	}
	
	public ArrayList<String> getSegmentTitles()
	{
		ArrayList<String> titles;
		
		titles = new ArrayList<String> ();
		for (RadioButton rb : radioButtons)
		{
			titles.add((String) rb.getText());
		}
		return (titles);
	}
	
	
	/**
	 * Returns null when the stored index is -1 or out of range.
	 */
	public String getSelectedSegmentTitle()
	{
		if (selectedSegmentIndex >= 0 && selectedSegmentIndex < radioButtons.size())
		{
			return (radioButtons.get(selectedSegmentIndex).getText().toString());
		}
		return (null);
	}
	
	/**
	 * The first segment whose text equals title wins. With no match, the selection is cleared and
	 * false is returned.
	 */
	public boolean selectTitle(String title)
	{
		for (int i = 0; i < radioButtons.size(); i++)
		{
			if (radioButtons.get(i).getText().equals(title))
			{
				setSelectedSegmentIndex(i);
				return (true);
			}	
		}
		setSelectedSegmentIndex(-1);
		return (false);
	}
	
	public View getViewForTitle(String title)
	{
		View v = null;
		
		for (int i = 0; i < radioButtons.size(); i++)
		{
			if (radioButtons.get(i).getText().equals(title))
			{
				v = radioButtons.get(i);
				break;
			}
		}
		return (v);			
	
	}
	
	public View getViewForIndex(int index)
	{
		View v = null;
		
		if (index >= 0 && index < radioButtons.size())
		{
			v = radioButtons.get(index);
		}
		return (v);			
	
	}
	
	/**
	 * Discards the existing segments first. The first title gets the left shape, the last gets the
	 * right shape and the others get the mid shape; a single title gets only the left shape
	 * because i == 0 is tested first. The button at selectedSegmentIndex is re-checked, so a
	 * rebuild keeps the selected position.
	 */
	public void generateSegments(ArrayList<String> titles)
	{
		RadioButton rb;
		
		removeAllSegments();
		if (titles != null)
		{
			for (int i = 0; i < titles.size(); i++)
			{
				if (i == 0)
				{
					rb = new RadioButton(context);
					rb.setBackgroundResource(R.drawable.btn_segment_left);
				}
				else if (i == titles.size()-1)
				{
					rb = new RadioButton(context);
					rb.setBackgroundResource(R.drawable.btn_segment_right);
				}
				else
				{
					rb = new RadioButton(context);
					rb.setBackgroundResource(R.drawable.btn_segment_mid);
				}
				radioButtons.add(i, rb);
				// Weight 1 in both layout params shares the leftover width evenly among segments.
				addView(rb, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						1f
						));
				
				rb.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						1f
						));
				rb.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				rb.setText(titles.get(i));
				rb.setTextSize(14f);
				rb.setButtonDrawable(R.drawable.blank_10_10);
				rb.setTextColor(Color.BLACK);
				if (i == selectedSegmentIndex)
				{
					rb.toggle();
				}
				rb.setOnClickListener(this);
				if (resetButtonStyle)
				{
					rb.getBackground().setColorFilter(0xaaff0000, PorterDuff.Mode.MULTIPLY);
					rb.setTextColor(Color.WHITE);
				}
				else
				{
					rb.setTextColor(Color.BLACK);
				}
			}
		}
	}
	
	/**
	 * Tints existing buttons only while the flag is false, and leaves the flag unchanged.
	 */
	public void resetButtonStyle()
	{
		if (!resetButtonStyle)
		{
			for (RadioButton rb : radioButtons)
			{
				rb.getBackground().setColorFilter(0xaaff0000, PorterDuff.Mode.MULTIPLY);
				rb.setTextColor(Color.WHITE);
				
			}
		}
	}
	
	/**
	 * Both are cleared together so that list indices keep matching the child views.
	 */
	public void removeAllSegments()
	{
		radioButtons.clear();
		this.removeAllViews();
	}

	/**
	 * indexOf gives -1 for a view that is not in radioButtons. The delegate hears only about a
	 * change to a valid index, so tapping the already selected segment sends nothing.
	 */
	public void onClick(View v) {
		int oldSelectedSegmentIndex;
		
		if (Global.bcPrefs.boolForKey("_haptics"))
    	{
    		v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    	}

		
		oldSelectedSegmentIndex = selectedSegmentIndex;
		selectedSegmentIndex = radioButtons.indexOf(v);
		if (oldSelectedSegmentIndex != selectedSegmentIndex &&
				selectedSegmentIndex > -1 &&
				selectedSegmentIndex < radioButtons.size() &&
				delegate != null
				)
		{
			delegate.OnChange(selectedSegmentIndex);
		}
	}

}
