/*
 * Inflates tape_view and connects its ListView to a TapeViewAdapter, which shows either the full
 * entry list or a list of results built from it. The _tapeResultsOnly preference chooses the list,
 * and the results button flips and saves that preference. setAdapterAndTape must run before the
 * trash or results button is pressed, because their handlers use the adapter and lists it sets;
 * the two-argument constructors leave that call to the caller.
 */
package com.torlania.torlania;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class TapeViewController extends RelativeLayout
{
	Button btnTrash;
	Button btnResults;
	Button btnDone;
	TapeViewAdapter adapter;
	ListView list;
	ArrayList<ccOperand> sourceTape;
	ArrayList<ccOperand> resultsTape;
	
	/**
	 * Empties both lists in place. The adapter keeps the same list object, so only the row count
	 * refreshes and the shading is not worked out again.
	 */
	private OnClickListener trashClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			sourceTape.clear();
			resultsTape.clear();
			adapter.notifyDataSetChanged();
			btnTrash.setEnabled(false);
		}
	};
	
	private OnClickListener resultsClick = new OnClickListener()
	{
		
		public void onClick(View v)
		{
			// Toggles and saves the preference, then re-points the adapter and relabels the button.
			Global.bcPrefs.forKeySetBool
				("_tapeResultsOnly", !Global.bcPrefs.boolForKey("_tapeResultsOnly"));
			Global.bcPrefs.saveMySettings();
			// Switching lists passes a different object to setSourceTape, which makes the adapter
			// work out its shading again.
			setTape();
			labelResultsButton();
		}
	};
	
	public TapeViewController(Context context, AttributeSet attr, 
			TapeViewAdapter tapeAdapter, ArrayList<ccOperand> tape )
	{
		super (context, attr);
		init(context);
		setAdapterAndTape(tapeAdapter, tape);
		
	}
	
	public TapeViewController(Context context, TapeViewAdapter tapeAdapter, ArrayList<ccOperand> tape)
	{
		super(context);
		init(context);
		setAdapterAndTape(tapeAdapter, tape);
	}
	
	public TapeViewController(Context context, AttributeSet attr)
	{
		super(context, attr);
		init(context);
	}
	public TapeViewController(Context context)
	{
		super(context);
		init(context);
	}
	
	public void init(Context context)
	{
		LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tape_view, this);
		list = (ListView) findViewById(R.id.tapeListView);
		btnTrash = (Button) findViewById(R.id.btnTrash);
		btnResults = (Button) findViewById(R.id.btnResults);
		btnDone = (Button) findViewById(R.id.btnDone);
		labelResultsButton();
		
		btnTrash.setOnClickListener(trashClick);
		btnResults.setOnClickListener(resultsClick);
		// resultsTape is created once here; buildResultsIndex only appends to it.
		resultsTape = new ArrayList<ccOperand> ();
	}

	private void labelResultsButton()
	{
		if (Global.bcPrefs.boolForKey("_tapeResultsOnly"))
		{
			btnResults.setText("All Entries");
		}
		else
		{
			btnResults.setText("Results Only");
		}		
	}
	
	public void setAdapterAndTape(TapeViewAdapter newAdapter, ArrayList<ccOperand> newTape)
	{
		sourceTape = newTape;
		adapter = newAdapter;
		// Results must exist before setTape, which may hand resultsTape to the adapter.
		buildResultsIndex();
		setTape();
		list.setAdapter(adapter);		
	}
	private void setTape()
	{
		if (Global.bcPrefs.boolForKey("_tapeResultsOnly"))
		{
			adapter.setSourceTape(resultsTape);
		}
		else
		{
			adapter.setSourceTape(sourceTape);
		}
	}
	/**
	 * After each entry whose op is '=' or '%', the next entry is collected. For example, entries A
	 * '+', B '=', C give resultsTape [C]. The last entry is never checked, since nothing follows
	 * it.
	 */
	private void buildResultsIndex()
	{
		ccOperand xop;
		
		int count = sourceTape.size();
		
		for (int i = 0; i < count-1; i++)
		{
			xop = sourceTape.get(i);
			if (xop.op == '=' || xop.op == '%')
			{
				resultsTape.add(sourceTape.get(i+1));
			}
		}
	}
}
