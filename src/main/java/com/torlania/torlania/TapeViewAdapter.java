/*
 * Feeds a ListView with one row per ccOperand entry, or a single placeholder row when the list is
 * empty. setSourceTape installs the list and works out a grey or white shade for each row. getView
 * fills a recycled tape_cell with the entry's value, the previous entry's operator and a line
 * image, and passes a copy of the entry to the delegate on tap. setSourceTape must run before the
 * list is shown, because getCount and getView read tape and grey.
 */
package com.torlania.torlania;

import android.content.Context;
import android.graphics.Color;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TapeViewAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	
	public ArrayList<ccOperand> tape;
	private int resourceID = R.layout.tape_cell;
	private TapeViewAdapterDelegate delegate;
	/**
	 * One shade flag per row. It has at least two slots, so the placeholder row at index 0 always
	 * has a flag.
	 */
	private boolean grey[];
	
	public void setTapeViewAdapeterDelegate(TapeViewAdapterDelegate newDelegate)
	{
		delegate = newDelegate;
	}
	

	
    /**
     * These cached child views are stored as the row's tag, so recycled rows skip findViewById.
     */
    public class Holder  
    {
        TextView opLabel;
        ImageView lnLabel;
        TextView valLabel;
    }
    
    public TapeViewAdapter(Context context)
    {
    	mInflater = LayoutInflater.from(context);

    }
    
    public int getCount()
    {
    	// An empty tape still reports one row, so the placeholder message can be shown.
    	return (tape.size() == 0 ? 1 : tape.size());
    }
    
    public Object getItem(int position)
    {
    	return (tape.get(position));
    }
    
    public long getItemId(int position)
    {
    	return (position);
    }
    
    public View getView(int position, View convertView,
    		ViewGroup parent)
    {
    	Holder holder;
    	
    	if (convertView == null)
    	{
    		convertView = mInflater.inflate(resourceID, null);
    		
    		holder = new Holder();
    		holder.opLabel = (TextView)convertView.findViewById(R.id.opLabel);
    		holder.lnLabel = (ImageView)convertView.findViewById(R.id.lnLabel);
    		holder.valLabel = (TextView)convertView.findViewById(R.id.valLabel);
    		holder.valLabel.setTypeface(Global.typeface);
    		convertView.setTag(holder);
    	}
    	else
    	{
    		holder = (Holder)convertView.getTag();
    	}

    	if (tape.size() > 0)
    	{
    		final ccOperand xOp;
    		ccOperand tmpOp;
    		
    		tmpOp = tape.get(position);
        	// The click handler captures xOp, a new ccOperand filled by valueFrom, rather than the
        	// tape entry itself.
        	xOp = new ccOperand();
        	xOp.valueFrom(tmpOp);

        	holder.valLabel.setText(tmpOp.toString() + (tmpOp.op == '%' ? "%" : ""));
    		// The line image shows on rows whose own op is '=' or '%'.
    		if (tmpOp.op == '=' || tmpOp.op == '%')
    		{
        		holder.lnLabel.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		holder.lnLabel.setVisibility(View.INVISIBLE);
        	}
        	
        	// Shows the previous entry's op, with '%' shown as '='. The label is blank on the
        	// first row and when this entry's op is the NUL char. For example, entries with ops
        	// '+' then '=' give row 1 the label '+'.
        	if (position > 0 && tmpOp.op != '\0')
        	{
        		tmpOp = tape.get(position-1);
        		if (tmpOp.op == '=' || tmpOp.op == '%')
        		{
        			holder.opLabel.setText("=");
        		}
        		else
        		{
        			holder.opLabel.setText(Character.toString(tmpOp.op));
        		}
        	}
        	else
        	{
        		holder.opLabel.setText("");
        	}
        	// delegate is called without a null check, so setTapeViewAdapeterDelegate must be
        	// called before any row is tapped.
        	convertView.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v)
			   {
			     // Next line will vibrate the handset
				   if (Global.bcPrefs.boolForKey("_haptics"))
				   {
					   v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				   }
				   delegate.setOperand(xOp);
			   }
			 });

    		
    	}
    	else
    	{
        	holder.lnLabel.setVisibility(View.INVISIBLE);
        	holder.opLabel.setText("   < tape is empty >");
        	holder.valLabel.setText("");
        	// Drops any listener a recycled row still carries from an earlier entry.
        	convertView.setOnClickListener(null);
    	}
    	 
		
		// Set on every row, including the placeholder, because recycled views otherwise keep their
		// old color.
		if (grey[position])
		{
			convertView.setBackgroundColor(0xffaaaaaa);
		}
		else
		{
			convertView.setBackgroundColor(Color.WHITE);
		}

    	return (convertView);
    }

    public void setSourceTape(ArrayList<ccOperand> source)
    {
    	// Only a different list object triggers a rebuild; changes made in place to the current
    	// list leave grey as it was.
    	if (tape != source)
    	{
    		int count;
    		
    		tape = source;
    		count = tape.size();
    		if (count < 2)
    			count = 2;
    		grey = new boolean[count];
    		
    		// the first two rows start out not grey
    		grey[0] = false;
    		grey[1] = false;
    		// A row's shade flips from the row above whenever the entry two rows before it has op
    		// '='. For example, ops '+', '=', '+', '+' give rows 0 to 3 the shades white, white,
    		// white, grey.
    		for (int i = 1; i < count-1; i++)
    		{
    			if (tape.get(i-1).op == '=')
    			{
    				grey[i+1] = !grey[i];
    			}
    			else
    			{
    				grey[i+1] = grey[i];
    			}
    		}    		
    		notifyDataSetChanged();
    	}
    }
    

}
