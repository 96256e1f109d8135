/*
 * Supplies the rows of a picker list for one model entry, found by its index path. The constructor
 * reads from the model that entry's type, its titles, its values and its current choice. getView
 * labels each row and shows a check mark on the chosen rows. A tap writes the change both to the
 * model and to the adapter's own copy, so later redraws match the model.
 */
package com.torlania.torlania;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/*
 *  Adapter for the Picker list.
 *  Needs a row layout and data model to do everything
 */

public class PickerViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BcDataModel model;
    private int resourceID;
    private NSIndexPath ip;
    /**
     * Only "MultiSelect" and "SingleSelect" are tested; in getView any other type leaves every
     * check hidden.
     */
    private String type; // SingleSelect or MultiSelect
    private String selection;  //  for SingleSelect
    public ArrayList<String> values;
    public ArrayList<String> titles;
    /**
     * One flag per row, from the model's "myValues" list; it is filled only for MultiSelect, so
     * deselectAll relies on that type.
     */
    private ArrayList<Boolean> selections;
        
    public PickerViewAdapter(Context context, BcDataModel model, NSIndexPath ip) {
        inflater = LayoutInflater.from(context);
        resourceID =  R.layout.picker_cell;
        this.model = model;
        this.ip = ip;
        type = model.typeForIndexPath(ip);
        titles = model.arrayForKeyForIndexPath("Titles", ip);
        values = model.arrayForKeyForIndexPath("Values", ip);
                        
        if (type.equals("MultiSelect") ) {      
            selections =  model.arrayForKeyForIndexPath("myValues", ip);
        } else { // type is SingleSelect
            selection = model.valueStringForIndexPath(ip);
        }
    }
        
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

    	View row;
    	// Reusing a recycled row avoids inflating a new layout for each position.
    	if (convertView == null) {
    		row = inflater.inflate(resourceID, parent, false);
    	} else {
    		row = convertView;
    	}

    	// Set on every call because a recycled row may carry settings from an earlier bind.
    	row.setSoundEffectsEnabled(Global.bcPrefs.boolForKey("_keyboardClicks"));

        //  Set up the row
        TextView label = (TextView)row.findViewById(R.id.picker_cell_label);
        // With no titles the values serve as labels, as they also do in getCount and getItem.
        if (titles == null) {
            label.setText(values.get(position));
        } else {
            label.setText(titles.get(position));
        }
        
        //  Set up the check image
        final ImageView check = (ImageView)row.findViewById(R.id.picker_cell_check);
        
        // Both branches set the visibility, because a recycled row may still show the check from
        // its last position.
        if ((type.equals("MultiSelect") && selections.get(position)) ||
        	(type.equals("SingleSelect") && selection.equals(values.get(position)))) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        } 


        row.setClickable(true);
        row.setFocusable(true);
        
        row.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		    	if (Global.bcPrefs.boolForKey("_haptics"))
			         v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
  
		        if (type.equals("MultiSelect") ) {
		            // Asks the model, not the local flags, so the tap toggles whatever state the
		            // model holds.
		            if (model.forIndexPathIsSubRowSelected(ip, position)) {
		                model.forIndexPathDeselectSubRow(ip, position);
		                selections.set(position, false);
		                check.setVisibility(View.INVISIBLE);
		            } else {
		                model.forIndexPathSelectSubRow(ip, position);
		                selections.set(position, true);
		                check.setVisibility(View.VISIBLE);
		            }
		        } else { // type is SingleSelect
		            // Stores the value, not the title, so a row whose label is "Large" with value
		            // "L" saves "L".
		            selection = values.get(position);
		            model.forIndexPathSetKeyToString(ip, "myValue", selection);
		            // Redraws every row so the row checked before loses its mark; MultiSelect
		            // updates only this row's image.
		            notifyDataSetChanged();                 
		        }
    		}       
        });   
        return row;
    }
    
    public void deselectAll() {    	
        // Clears each row in the model and in the local flags before one redraw.
        for (int i = 0; i < selections.size(); i++) {
            model.forIndexPathDeselectSubRow(ip, i);
            selections.set(i, false);
        }
        notifyDataSetChanged();
    }
    
    @Override
	public int getCount() {
        if (titles == null) {
            return values.size();
        } else {
            return titles.size();
        }
    }
    
    @Override
	public Object getItem(int position) {
        if (titles == null) {
            return values.get(position);
        } else {
            return titles.get(position);
        }       
    }
    
    @Override
	public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

}
