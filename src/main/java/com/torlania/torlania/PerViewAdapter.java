/*
 * Builds the rows of a sectioned drag-and-drop list for one calculation view. Section 0 shows the
 * model's operands and section 1 the stored sizes. Later sections hold either rows derived from
 * those sizes or only a header. loadConfig copies the calculation operands from the PerViewModel
 * and reads the sizes from Global.bcPrefs. getData then builds each row on demand: it maps a flat
 * list position to a section and row through indexPathFromPosition and combines calcOp with one
 * size. getView styles the cell for header, drag, edit and list-edit states and sends clicks to
 * delegate, while the drag callbacks reorder or remove entries in sheetSizes.
 */
package com.torlania.torlania;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlania.DragNDropList.DragNDropAdapter;
import com.torlania.DragNDropList.DragNDropAdapterDelegateController;
import com.torlania.DragNDropList.DragNDropCellView;
import com.torlania.DragNDropList.DragNDropDataDelegate;
import com.torlania.DragNDropList.DragNDropListView;

public class PerViewAdapter extends DragNDropAdapter 
{
	private Context context;
	private LayoutInflater mInflater;
    /**
     * Copy of the operand at config.indexForCalculation; every computed row in sections 1 and 2
     * divides or multiplies it by one size.
     */
    public ccOperand calcOp=null;
    /**
     * Taken from indexForCalculation2 and used in place of calcOp only for area results in section
     * 2.
     */
    public ccOperand calcOp2=null; // used only on LWH
	/**
	 * RectOperand entries shown in section 1, one per stored size; section 2 reuses them, two rows
	 * per entry in fence mode, and the drag callbacks reorder and remove entries here.
	 */
	public NSMutableArray sheetSizes;
	public PerViewModel config;
	private int sheetCount;
	private int dragBarWidth;
	/**
	 * Static, so all adapters share one face; each constructor reassigns it from Global.typeface.
	 */
	private static Typeface typeFace;
	
	/**
	 * Must be set before rows are drawn: getView asks it for the edited cell's text and hands it
	 * every row click.
	 */
	public DragNDropAdapterDelegateController delegate;
	
	/**
	 * Snapshot of one row built by getData; ip.row is -1 for a section header.
	 */
	public class CellData 
	{
		NSIndexPath ip;
		String label;
		String value;
		/**
		 * Numeric result behind value, or -777 when the row has none: headers, String or
		 * RectOperand operands, and rows shown while editing.
		 */
		double unitizedValue;
	}

	public PerViewAdapter(Context context, PerViewModel config) 
		{ this.context=context; 
		  this.config=config;
		  mInflater = LayoutInflater.from(this.context); 
		  typeFace=Global.typeface;
		  calcOp=new ccOperand();
		  calcOp2=new ccOperand();
		  // config must already hold shortName and the calculation indexes here, since loadConfig
		  // reads them at once.
		  loadConfig();
		}
	
	public void loadConfig() {
		// Without operands, calcOp keeps the value it was constructed with.
		if (config.operands != null)
			calcOp.valueFrom( (ccOperand) config.operands.get(config.indexForCalculation) );
		if (config.lwhMode)
			calcOp2.valueFrom( (ccOperand) config.operands.get(config.indexForCalculation2) );
		sheetSizes=new NSMutableArray();
      	// The defaults replace the stored list when the shortName+"Reset" flag is set or no count
      	// was ever stored; they are written back and the flag cleared, so the next load reads the
      	// stored copy.
      	if ( Global.bcPrefs.boolForKey(config.shortName+"Reset") || Global.bcPrefs.valueStringForKey(config.shortName+"Count")==null )
    	{   // load default sizes - and set count back to default
    		sheetCount=Global.bcPrefs.defaultIntForKey(config.shortName+"Count");
      		for ( int i=0;i<sheetCount;i++ ){
        		String tmpString=config.shortName+"Size."+i;
        		RectOperand ro=new RectOperand();
        		Global.bcPrefs.defaultRectOperandFromKey(ro,tmpString);
        		
        		// A zero first dimension is cleared rather than kept as 0, both for defaults and
        		// for stored sizes.
        		if (ro.a.val==0)
          				ro.a.clear();
        		Global.bcPrefs.forKeySetRectOperand(tmpString,ro);
        		sheetSizes.add(ro);
    		}
        	Global.bcPrefs.forKeySetInt(config.shortName+"Count",sheetCount);
        	Global.bcPrefs.forKeySetBool(config.shortName+"Reset",false);
    	} 
    	else
        {
    		sheetCount=Global.bcPrefs.intForKey(config.shortName+"Count");
    		for (int i=0;i<sheetCount;i++)
    		{	String tmpString=config.shortName+"Size."+i;	
          		RectOperand ro=new RectOperand();
          		Global.bcPrefs.rectOperandFromKey(ro,tmpString);
           		if (ro.a.val==0)
        			ro.a.clear();
           		sheetSizes.add(ro);
        	}
        }
		
		// Drag callbacks receive flat positions; getData turns them into index paths, so only
		// section 1 rows change sheetSizes.
		setDragNDropDataDelegate(new DragNDropDataDelegate(){ 

			@Override
			public void onSelected(int which) { // not used
			}

			@Override
			public void onRemove(int which) {
				CellData cdFrom = getData(which);	
				// Rows outside section 1 are never removed.
				if (cdFrom.ip.section==1) { 
        			sheetSizes.remove(cdFrom.ip.row);
        			}
			}

			@Override
			public void onDrop(int from, int to) {
				CellData cdFrom = getData(from);	
				CellData cdTo = getData(to);	
				// Both ends must be in section 1, or the drop changes nothing. Removing first and
				// then inserting at the target row moves the entry: dragging row 0 to row 2 turns
				// [A,B,C] into [B,C,A].
				if ( (cdTo.ip.section==1) && (cdFrom.ip.section==1) )
				{
	    			Object tmp = sheetSizes.get(cdFrom.ip.row);
	    			sheetSizes.remove(cdFrom.ip.row);
	    			sheetSizes.add(cdTo.ip.row, tmp );
				}
			}});
		
	    // 57 is scaled by Global.windowScale and rounded to the nearest whole number: at scale
	    // 1.5, 85.5 + 0.5 truncates to 86.
	    dragBarWidth=(int)( (57.0f) * Global.windowScale + 0.5 );
	}

	/**
	 * Each section adds one header row to its rows: with 2 operands, 3 sizes and fence mode, the
	 * count is 3 + 4 + 7 + 1 = 15.
	 */
	public int getCount() {
		int nRows=0;
		int nSections=numberOfSections();
		for (int i=0; i<nSections; i++)
			nRows += (1 + numberOfRowsInSection(i));
		return nRows;
	}
	
	/**
	 * Jack mode overrides every other flag, and a non-editable view shows only the operands
	 * section; fence and lwh modes add a header-only section 3 after section 2.
	 */
	private int numberOfSections() 
	{
		int nSections;
		if (config.jackMode)
			nSections=2;
		else if (!config.editable)
			nSections=1;
		else if (config.fenceMode || config.lwhMode)
			nSections=4;
		else nSections=3;
		return nSections;
	}
	
	public int numberOfRowsInSection(int section)
	{
		int value=0;
		switch (section)
		{
		case 0: 
			value=config.operands.size();
			break;
		case 1:
			{
				value=sheetSizes.size(); 
				break;
			}
		case 2:
			{
				if (config.fenceMode) 
				{
					// Two rows per size, which getData computes differently for even and odd rows.
					value=sheetSizes.size()*2;
				}
				else if (config.lwhMode) 
				{
					value=sheetSizes.size();
				}
				else {
					value=0; // header only
				}
				break;
			}
		case 3:
			{
				value=0; // header only
				break;
			}
		}
		return value;
	}
	
	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Walks the sections, subtracting each one's header plus rows until the position falls inside
	 * one; offset 0 there is the header, returned as row -1. With 2 operands, position 3 is
	 * section 1's header and position 4 its row 0. A position past the last section gives null.
	 */
	private NSIndexPath indexPathFromPosition(int position)
	{
		NSIndexPath ip=null;
		int pos=position;
		for (int sec=0; sec<numberOfSections(); sec++)
		{
			int nRowsInSection=numberOfRowsInSection(sec);
			if (pos < nRowsInSection+1) // position is in section
			{
				ip=NSIndexPath.indexPathForRowInSection( pos-1 , sec  );
				break;
			}
			else pos -= nRowsInSection + 1; // subtract off this section (and also have to subtract header) and go on to next section
		}
		return ip;
	}
	
	/**
	 * Inverse of indexPathFromPosition, returning null for a section that does not exist. Section
	 * 1 row 0 with 2 operands gives (1 + 2) + 0 + 1 = 4, and row -1 gives that section's header at
	 * 3.
	 */
	public Integer positionForIndexPath(NSIndexPath ip)
	{
		if (ip.section<numberOfSections()) {
			Integer position=0;
			for (int sec=0; sec<ip.section; sec++)
			{
				position += 1+numberOfRowsInSection(sec);
			}
			return position+ip.row+1;
		}
		else 
			return null;
	}

	public View getView(final int position , View convertView , ViewGroup parent) 
	{
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
	       
	    View cellView = DragNDropCellView.getCell(position, convertView, (DragNDropListView) parent, mInflater, delegate, this, null );		

        DragNDropCellView holder = (DragNDropCellView) cellView.getTag();
	    
	    // The drawn position is translated through getDataPosition before the row's data is built.
	    int dataPosition = getDataPosition(position);
	    final CellData cd = getData(dataPosition);
	   	
	    // Cells are recycled, so the cursor is reset on every bind; only the cell being edited
	    // starts it again.
	    holder.cursorAnimation.stop();
    	holder.cursor.setVisibility(View.GONE);

    	// The row at the hover position, if in section 1, is drawn as an empty dark slot with
    	// every control hidden.
    	if ( position == getHoverCell() && cd.ip.section==1 ) { // being dragged.  all are disabled for effect
    		holder.value.setVisibility(View.INVISIBLE);
    		holder.value.setText("");
    		holder.label.setVisibility(View.INVISIBLE);
    		holder.label.setText("");
        	cellView.setBackgroundColor(0xFF333333);
        	holder.dragBar.setVisibility(View.INVISIBLE);
        	holder.btnX.setVisibility(View.INVISIBLE);
        	holder.btnDelete.setVisibility(View.INVISIBLE);
        	holder.btnClr.setVisibility(View.INVISIBLE);
    	} 
    	else 
    	{
    		holder.label.setVisibility(View.VISIBLE);
	    	// Header rows are grey, carry no controls and take no clicks; the listener is cleared
	    	// so a recycled view does not keep an old one.
	    	if ( cd.ip.row == -1 )
	    	{
	    		cellView.setBackgroundColor(0xFF444444);
	        	holder.label.setTextColor(0xffffffff);
	        	holder.label.setTypeface(typeFace,Typeface.BOLD_ITALIC);
	        	holder.label.setText(cd.label+" ");
	        	holder.value.setVisibility(View.GONE);
       			holder.btnClr.setVisibility(View.GONE);
	        	holder.btnDelete.setVisibility(View.GONE);
       			holder.btnX.setVisibility(View.GONE);
       			holder.dragBar.setVisibility(View.GONE);
       			cellView.setClickable(false);
       			cellView.setFocusable(false);
       			cellView.setOnClickListener(null);
	    	}
	    	else {  // all normal cells here
	    		cellView.setBackgroundColor(0xffffffff);
	    		holder.label.setTextColor(0xff000000);
	    		holder.label.setTypeface(typeFace,Typeface.BOLD);
	    		holder.value.setVisibility(View.VISIBLE);
	    		holder.label.setText(cd.label);
	    		// Section 0 is checked before any edit state, so operands stay read-only grey text
	    		// even while a size is being edited.
	    		if ( cd.ip.section==0 ) { // not editable cells
	    			holder.value.setTextColor(0xff444444);
	    			holder.btnClr.setVisibility(View.INVISIBLE);
	    			holder.btnX.setVisibility(View.GONE);
		    		holder.dragBar.setVisibility(View.GONE);
	    			holder.btnDelete.setVisibility(View.GONE);
		    		holder.value.setText(cd.value);
	    		}
	    		else if ( getEditCell() != null )  // we are editing one of the (sectionrow==1) cells directly
	    		{
	    			holder.label.setText("");
	    			holder.value.setTextColor(0xff0000ff);
	    	   		holder.btnX.setVisibility(View.GONE);
	        		holder.dragBar.setVisibility(View.GONE);
	    			holder.btnDelete.setVisibility(View.GONE);	    			
	    			if (getEditCell()==position) { // this is the one being edited
	    				holder.btnClr.setVisibility(View.VISIBLE);
	    				holder.value.setText(delegate.getDisplayedValueString());
	    				holder.cursor.setVisibility(View.VISIBLE);
	    				holder.cursorAnimation.start();
	    			} 
	    			else {
	    				holder.btnClr.setVisibility(View.INVISIBLE);
	    	    		holder.value.setText(cd.value);
		    			holder.cursorAnimation.stop();
		    			holder.cursor.setVisibility(View.GONE);	    			
	    			}	
	    			
	    		}
	    		else if ( getEditListMode() && cd.ip.section==1 ) 
	    		{ // don't show list selection - show editing items
	    			holder.value.setTextColor(0xff0000ff);
	    			holder.btnClr.setVisibility(View.INVISIBLE);
	    	    	holder.btnX.setVisibility(View.VISIBLE);
	    	   		holder.dragBar.setVisibility(View.VISIBLE);
	    	    	holder.btnDelete.setVisibility(View.INVISIBLE);
	    	    	holder.value.setText(cd.value);
	    		}
	    		else {
	    			// don't show list selections - not editing
	    			holder.value.setTextColor(0xff444444);
	    			holder.btnClr.setVisibility(View.INVISIBLE);
	    	 		holder.btnX.setVisibility(View.GONE);
		    		holder.dragBar.setVisibility(View.GONE);
	    			holder.btnDelete.setVisibility(View.GONE);
		    		holder.value.setText(cd.value);
	    		}
	    		
	    		// Every non-header row, section 0 included, reports clicks to the delegate with
	    		// its position, its CellData and the view height, after a key-tap haptic when the
	    		// "_haptics" preference is on.
	    		cellView.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) 
	    		{ 	  	// will be called if a row is clicked
	    			if (Global.bcPrefs.boolForKey("_haptics") )
	    		    	v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
	    			delegate.cellOnPvClick(position,cd,v.getHeight());
	    			}
	    		});		
	    	} // end of normal cell logic
    	}
    	return cellView;
	}
	
    /**
     * Only non-header rows of section 1 accept a drop, the same rule onDrop applies.
     */
    public boolean dropable(int position) {
    	NSIndexPath ip = indexPathFromPosition(position);
        if ( (ip.row==-1) || (ip.section != 1) )
        	return false;
        else
        	return true;
    }
    
	/**
	 * Builds a new CellData on each call from the current sheetSizes, calcOp and edit state;
	 * nothing is cached.
	 */
	public CellData getData(int position)
	{
		CellData cd = new CellData();
		RectOperand ro;
		ccOperand tmpOp=new ccOperand();
		cd.ip=indexPathFromPosition(position);
		cd.unitizedValue=-777;
        if (cd.ip==null)  // position out of bounds?
        	Log.e("PvAdapter","getData("+position+") null cd.ip");
        else if ( cd.ip.row == -1 )  { // header row
        	cd.value = "";
        	cd.label = headerTextForSection(cd.ip.section);
        }
		else 
		{
			switch (cd.ip.section) 
			{
				case 0:	
				{
			        // A row with no matching title gets an empty label.
			        if ( (cd.ip.row>=0) && (cd.ip.row<config.titles.size()) )
			        {
			        	// When the first operand is a RectOperand with an empty second dimension,
			        	// every title in the section gets " (Length)" appended, not only that
			        	// operand's.
			        	if (config.operands.get(0).getClass().equals(RectOperand.class))
			        	{
			        		RectOperand ro0 = (RectOperand) config.operands.get(0);
			        		if (!ro0.b.empty())
			        			cd.label=(String)config.titles.get(cd.ip.row);
			        		else
			        			cd.label=String.valueOf(config.titles.get(cd.ip.row))+" (Length)";
			        	}
			        	else
			        		cd.label=(String)config.titles.get(cd.ip.row);
			        }
			        else cd.label="";
			        // An operand of any class other than the three below is only logged, and value
			        // stays null.
			        if ( (cd.ip.row>=0) && (cd.ip.row<config.operands.size()) ) 
			        {
			        	if ( config.operands.get(cd.ip.row).getClass().equals(ccOperand.class) )
			        	{
			        		cd.value=config.operands.get(cd.ip.row).toString();
			        		cd.unitizedValue=((ccOperand)config.operands.get(cd.ip.row)).val;
			        	}
			        	else if ( config.operands.get(cd.ip.row).getClass().equals(String.class) )
			        	{
			        		cd.value=(String)config.operands.get(cd.ip.row);
			        	}						
			        	else if ( config.operands.get(cd.ip.row).getClass().equals(RectOperand.class) )
			        	{
			        		cd.value=config.operands.get(cd.ip.row).toString();
			        	}
			        	else
			        	{
			        		Log.e(config.shortName,"getData("+position+") unknown class for config.operands["+config.operands.get(cd.ip.row).getClass()+"]");
			        	}
			        }
			        else cd.value = "";	
					break;
				}
				case 1:
				case 2: {
					 
					// In fence mode, section 2 maps two rows to one size: rows 2 and 3 both use
					// sheetSizes entry 1.
					if ( (cd.ip.section==2) && config.fenceMode)
						ro = (RectOperand) sheetSizes.get(cd.ip.row/2); // fence mode uses two rows of section 2 for each size
					else
						ro = (RectOperand) sheetSizes.get(cd.ip.row); 
					// ro now equals the row contents of the current sheet
					// now go calculate all the elements of one row (ie: the current row) of results
					if (calcOp.dim==dim_.Area)
					{ 
						// 2D, ie: floor
						tmpOp.val = calcOp.val / ro.area;
						if (config.lwhMode && cd.ip.section==2)
							tmpOp.val = calcOp2.val / ro.area;
					} 
					else if (calcOp.dim==dim_.Qty)
					{ 	
						// segmented, ie: baseboards
						tmpOp.valueFrom(ro.b);
						// For a Qty operand, the result is an area (ro.area times calcOp) when
						// both dimensions are lengths or the second is already an area; otherwise
						// it is ro.b times calcOp and keeps ro.b's dimension.
						if ( (ro.b.dim==dim_.Len && ro.a.dim==dim_.Len) || (ro.b.dim==dim_.Area) )
						{
							tmpOp.dim=dim_.Area;
							tmpOp.val = ro.area * calcOp.val;
						}
						else
							tmpOp.val = ro.b.val * calcOp.val;
					} 
					else 
					{ // not segmented - process centers first here
						// Outside centers and fence modes, the "Footng" view gives a volume of
						// calcOp times the area with units "S", and other views divide calcOp by
						// the second dimension.
						if ( !config.centersMode && !config.fenceMode ) 
						{
							if ( config.shortName.equals("Footng")  ) {
								tmpOp.val = calcOp.val * ro.area;
								tmpOp.dim=dim_.Vol;
								tmpOp.units=Character.toString('S');
							}
							else
								tmpOp.val = calcOp.val / ro.b.val;
							// normal 1 dimension single length each pallet
						} 
						else 
						{
							// Centers and fence modes count spacings: the ratio is rounded to 4
							// decimals before ceil, so float noise cannot add one. Section 1 adds
							// 1 more: 120 / 16 = 7.5, ceil gives 8, so 9.
							if (cd.ip.section==1) 
							{
								double fUnitizedNumberOfCenters=Math.ceil( Math.round( calcOp.val * 10000 / ro.b.val ) / 10000.0 );
								tmpOp.val = fUnitizedNumberOfCenters + 1;
							} 
							else if ( (cd.ip.row % 2 !=0) && (cd.ip.section==2) && config.fenceMode)
							{
								// Odd fence rows halve the ratio before ceil and multiply by
								// rails: 7.5 / 2 = 3.75, ceil gives 4, and 3 rails make 12.
								tmpOp.val = config.rails * Math.ceil( Math.round(  (calcOp.val * 10000) / ro.b.val ) / 20000.0 ); // Steel
							} 
							else
							{
								// remaining rows
								double fUnitizedNumberOfCenters=Math.ceil( (Math.round( (calcOp.val * 10000) / ro.b.val ) / 10000.0)); // segmented
								// Other section 2 rows take rails times the rounded-up count: 3 ×
								// 8 = 24.
								tmpOp.val=config.rails*fUnitizedNumberOfCenters;
							}
						}
					}
					// process lines for the individual size rows above
					RectOperand localRo=new RectOperand();
					// A doubled copy of the size, read only as the text of odd fence rows;
					// indexing by row / 2 stays within the list for the other rows too.
					localRo.valueFrom( (RectOperand)sheetSizes.get(cd.ip.row/2) );
					localRo.a.val *= 2;
					localRo.b.val *= 2;
					
					// Normal display puts the size in the label and the result in the value; while
					// editing, the size text moves to the value and the label is empty.
					if ((!getEditListMode()) && (getEditCell()==null))
					{
			    		if ( (cd.ip.section==2) && config.fenceMode)
			    		{
			    			if (cd.ip.row%2 != 0) 
			    				cd.label=localRo.toString()+" /";
				        	else
				        		cd.label=sheetSizes.get(cd.ip.row/2).toString()+" /";
			    		}
			    		else
			        		cd.label=sheetSizes.get(cd.ip.row).toString()+" /";
						cd.value=tmpOp.toString();
						cd.unitizedValue = tmpOp.val;
					} 
					else {
			    		if ( (cd.ip.section==2) && config.fenceMode)
			    		{
			    			if (cd.ip.row%2 != 0) 
			    				cd.value=localRo.toString();
				        	else
				        		cd.value=sheetSizes.get(cd.ip.row/2).toString();
			    		}
			    		else
			    			cd.value=sheetSizes.get(cd.ip.row).toString();
			    		cd.label="";
					}
					break;
				}
				// Sections past 2 have only header rows, handled above, so this gives null.
				default:
					cd=null;
					break;
			}  // end switch
		}
		return cd;
	}

	/**
	 * The header of section 2 depends on the mode. The last section of an editable view (2 without
	 * fence or lwh, 3 with them) gets a hint whose wording switches from sizes to spacings in
	 * centers or fence mode.
	 */
	private String headerTextForSection(int section)
	{
		String header=null;
		switch (section)
		{
		case 0: header=""; break;
		case 1: header=config.jackMode? "Press [Done] and [Jack] again to switch between Irregular and Regular Jack Rafters":config.group2Name; break; 
		case 2: if (config.fenceMode) header="O.C. Spacing / Rails"; else if (config.lwhMode) header=config.group3Name; else header= (!config.centersMode && !config.fenceMode)?"Don't see the size you want?  Press [Edit] and add a new size using the [+] button.":"Missing the spacing you want?  Press [Edit] and add a new spacing with the [+] button.";
			break;
		default: header= (!config.centersMode && !config.fenceMode)?"Don't see the size you want?  Press [Edit] and add a new size using the [+] button.":"Missing the spacing you want?  Press [Edit] and add a new spacing with the [+] button.";
			break;
		}
		return header;
	}

	public int getDragBarWidth() 
	{
		return dragBarWidth;
	}

	/**
	 * Any result change takes calcOp from the config again and redraws every row, because all of
	 * them derive from calcOp.
	 */
	@Override
	public boolean updateResults(NSIndexPath ip) 
	{
		calcOp.valueFrom( (ccOperand) config.operands.get(config.indexForCalculation) );
		if (config.lwhMode)
			calcOp2.valueFrom( (ccOperand) config.operands.get(config.indexForCalculation2) );
		notifyDataSetChanged();
		return true;
	}
}
