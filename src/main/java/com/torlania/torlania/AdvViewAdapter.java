/*
 * Turns a BcDataModel into rows for a drag-and-drop list that accepts no drops and has no drag
 * bar. Each list position maps to an index path. getItemType picks a cell type for it, getData
 * builds its label and value, and getView binds these to a reused cell, showing the segment
 * control, toggle, clear button or click handler that the type calls for. When the user changes a
 * control, the new value goes back into the model and updateResults runs the model's process
 * method by reflection, shows any error or warning through the delegate, and refreshes the list.
 * With calcResults present, rows fall into biased sections: 0 analysis type, 1 inputs, 2 results
 * and 3 layout.
 */
package com.torlania.torlania;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torlania.DragNDropList.DragNDropAdapter;
import com.torlania.DragNDropList.DragNDropAdapterDelegateController;
import com.torlania.DragNDropList.DragNDropCellView;
import com.torlania.DragNDropList.DragNDropListView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class AdvViewAdapter extends DragNDropAdapter {
	/**
	 * Cell-type codes from getItemType; getView uses them to decide which widgets a row shows and
	 * whether the row itself is clickable.
	 */
	public static final int HEADER_CELL = 0;
	public static final int OPERAND_CELL = 1;
	public static final int SEGMENT_CELL = 2;
	public static final int TOGGLE_CELL = 3;
	public static final int SINGLE_SELECT_CELL = 4;
	public static final int MULTI_SELECT_CELL = 5;
	public static final int LINK_CELL = 6;
	public static final int RESET_CELL = 7;

	/**
	 * Maps model type names to the cell-type constants above; an unknown name gives null, which
	 * throws when unboxed to int.
	 */
	@SuppressWarnings("serial")
	public static final BcHashMap<String, Integer> typeMap =
			new BcHashMap<String, Integer>() {{
	    put("PSGroupSpecifier", HEADER_CELL);
	    put("Operand", OPERAND_CELL);
	    put("Segment", SEGMENT_CELL);
	    put("Toggle", TOGGLE_CELL);
	    put("SingleSelect", SINGLE_SELECT_CELL);
	    put("MultiSelect", MULTI_SELECT_CELL);
	    put("Link", LINK_CELL);
	    put("ResetControl", RESET_CELL);
	 }};

	/**
	 * Filled by loadConfig from the config operand at indexForCalculation and, only in lwhMode,
	 * from the one at indexForCalculation2.
	 */
	public ccOperand calcOp = new ccOperand();
	public ccOperand calcOp2 = new ccOperand();
	/**
	 * One RectOperand per stored sheet, in key order, rebuilt on every loadConfig call.
	 */
	public NSMutableArray sheetSizes;

	private int sheetCount;
	private BcDataModel model;
	private LayoutInflater mInflater;
	/**
	 * Static, so every adapter shares the font that the most recent constructor copied from
	 * Global.typeface.
	 */
	private static Typeface typeFace;

	public DragNDropAdapterDelegateController delegate;

	public AdvViewAdapter(Context context, BcDataModel model_) {

		model = model_;
		mInflater = LayoutInflater.from(context);

		typeFace = Global.typeface;

		// loadConfig dereferences model.config without a check, so it runs here only when a config
		// exists.
		if (model.config != null) {
			loadConfig();
		}
	}

	/**
	 * Requires model.config to be non-null; this copies into calcOp and calcOp2 rather than
	 * replacing them.
	 */
	public void loadConfig() {
		if (model.config.operands != null) {
			calcOp.valueFrom((ccOperand) model.config.operands.get(model.config.indexForCalculation));
		}
		if (model.config.lwhMode) {
			calcOp2.valueFrom((ccOperand) model.config.operands.get(model.config.indexForCalculation2));
		}

		sheetSizes = new NSMutableArray();
		// The count and sizes are read from keys built on shortName; for example, shortName "Pnl"
		// with PnlCount 2 reads "PnlSize.0" and "PnlSize.1".
		sheetCount = model.intForKey(model.shortName + "Count");
    	for(int i = 0; i < sheetCount; ++i) {
    		RectOperand ro = new RectOperand();
    		model.rectOperandFromKey(ro, model.shortName + "Size." + i);
    		// A zero first component is reset through clear() instead of being kept as the number
    		// 0.
    		if(ro.a.val == 0.0) {
    			ro.a.clear();
    		}
    		sheetSizes.add(ro);
    	}
	}

	@Override
	public int getCount() {
		return model.viewRows();
	}

	@Override
	public Object getItem(int position) {
		return cellMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * No row accepts a drop, and no row reserves width for a drag bar.
	 */
	@Override
	public boolean dropable(int pos) {
		return false;
	}

	@Override
	public int getDragBarWidth() {
		return 0;
	}

	public String getItemTitle(int position) {
		NSIndexPath ip = model.indexPathForPosition(position);
		return model.titleForIndexPath(ip);
	}

	/**
	 * Row -1 of a section is its header. With calcResults, section 0 is the analysis segment
	 * control, section 1 takes its type from typeMap, section 2 is always an operand, and section
	 * 3 is a link when the layout value slot holds a String. Without calcResults, every non-header
	 * row uses typeMap.
	 */
	public int getItemType(int position) {
		int result;

		NSIndexPath ip = model.indexPathForPosition(position);
		if (ip == null) {
			Log.e("getItemType", "null IP for position=[" + position + "]");
		}
		if (ip.row == -1) {
			result = HEADER_CELL;	// header section
		} else {
			if (model.calcResults != null) {
				// analysis choice section
				int sect = model.viewSection(position);
		    	// With no analysis switch there is no section 0, so view sections move up by one;
		    	// this keeps input parameters at 1 and results at 2.
		    	if (!model.thereIsAnAnalysisSegmentSwitch()) {
		    		sect += 1;
		    	}
				switch (sect) {
				case 0:
					result = SEGMENT_CELL;
					break;
				case 1:
					result = typeMap.get(model.typeForIndexPath(ip));
					break;
				case 2:
					result = OPERAND_CELL;
					break;
				case 3:
					// layoutResults is read three slots per row, with the title at row*3 and the
					// value at row*3+1; row 2 reads slots 6 and 7.
					if (model.layoutResults.get(ip.row * 3 + 1).getClass().equals(String.class)) {
						result = LINK_CELL;
					} else {
						result = OPERAND_CELL;
					}
					break;
				default:
					result = OPERAND_CELL;
					if (model.thereIsAnAnalysisSegmentSwitch()) {
						Log.e("getItemType", "default item type for pos=[" + position + "]");
					}
				}
			} else {
				result = typeMap.get(model.typeForIndexPath(ip));
			}
		}
		return result;
	}

	/**
	 * Snapshot of one row, built by getData and read by getView; biasedSection uses the same shift
	 * as getItemType.
	 */
	public class CellData {
		NSIndexPath ip;
		int type;
		int biasedSection;
		String label;
		String value;
		double unitizedValue;
	}

	public CellData getData(int position) {
		CellData cd = new CellData();

		cd.ip = model.indexPathForPosition(position);
		// Starts at 1, so a model without calcResults treats every non-header row as an input
		// parameter.
		cd.biasedSection = 1;
		if (model.calcResults != null) {
			cd.biasedSection = model.viewSection(position);
	    	if (!model.thereIsAnAnalysisSegmentSwitch()) {
	    		cd.biasedSection += 1;
	    	}
		}
		cd.type = getItemType(position);

		if (cd.ip.row == -1) {
			if (model.calcResults != null) {
				// analysis choice section
				switch (cd.biasedSection) {
				// Fixed titles for the result-layout headers; a section outside 0 to 3 gets no
				// label.
				case 0: cd.label = "Analysis Type";
					break;
				case 1: cd.label = "Input Parameters";
					break;

				case 2: cd.label = "Calculated Results";
					break;

				case 3:	cd.label = "Layout";
					break;

				default:cd.label = null;
					break;
				}
			} else {
				cd.label = model.titleForSection(cd.ip.section);
			}
		} else {
			switch (cd.biasedSection) {
			case 0:	// analysis choice section
				cd.label = "";
				// The value is the title of the current analysis type, found by indexing the
				// titles array with analysisType().
				cd.value = model.analysisTypeTitlesArray().get(model.analysisType());

				break;
			case 1:	// input parameters section
				cd.label = model.titleForIndexPath(cd.ip);
				break;

			case 2:	// calculated results section
				// calcResults is read in pairs, label at row*2 and value at row*2+1; row 1 reads
				// slots 2 and 3.
				cd.label = (String) model.calcResults.get(cd.ip.row * 2);

				Object x = model.calcResults.get(cd.ip.row * 2 + 1);
				cd.value = x.toString();

				// The class must be exactly ccOperand; any other object leaves unitizedValue at
				// its default of 0.
				if (x.getClass().equals(ccOperand.class)) {
					cd.unitizedValue = ((ccOperand)x).unitizedValue();
				}

				break;

			case 3: // layout section
				// A Method in the value slot marks an action row: its title goes into value and
				// the label stays empty.
				if (model.layoutResults.get(cd.ip.row * 3 + 1).getClass().equals(java.lang.reflect.Method.class)) {
					cd.label = "";
					cd.value = (String) model.layoutResults.get(cd.ip.row * 3);
				} else {
					cd.label = (String) model.layoutResults.get(cd.ip.row * 3);

					x = model.layoutResults.get(cd.ip.row * 3 + 1);
					cd.value = x.toString();

					if (x.getClass().equals(ccOperand.class)) {
						cd.unitizedValue = ((ccOperand)x).unitizedValue();
					}
				}
				break;

			default:	// invalid case
				cd.label = null;
				cd.value = null;
			}

			// Input rows replace any value set above with a string suited to their cell type.
			if (cd.biasedSection == 1) {
				// input parameters
				switch (cd.type) {
				case AdvViewAdapter.OPERAND_CELL:
					ccOperand tmpOp = new ccOperand();
					model.operandValueFromIndexPath(tmpOp, cd.ip);
					cd.value = tmpOp.toString();
					cd.unitizedValue = tmpOp.unitizedValue();
					break;
				case AdvViewAdapter.SEGMENT_CELL:
				case AdvViewAdapter.RESET_CELL:
					cd.value = model.valueStringForIndexPath(cd.ip);
					break;
				case AdvViewAdapter.TOGGLE_CELL:
					cd.value = model.valueStringForIndexPath(cd.ip);
					break;
				case AdvViewAdapter.SINGLE_SELECT_CELL:
					// Falls back from the value title to the raw value string, and then to a
					// prompt when both are empty.
					cd.value = model.valueTitleForIndexPath(cd.ip);
					if (cd.value == null || cd.value.length() == 0) {
						cd.value = model.valueStringForIndexPath(cd.ip);
					}
					if (cd.value == null || cd.value.length() == 0) {
						cd.value = "select value ...";
					}
					break;
				case AdvViewAdapter.MULTI_SELECT_CELL:
					cd.value = model.stringOfSelectedValuesForIndexPath(cd.ip);
					if (cd.value == null || cd.value.length() == 0) {
						cd.value = "select values ...";
					}
					break;
				}
			}
		}

		return cd;
	}

	/**
	 * Binds one row. Cells are reused, so every branch both shows and hides or detaches widgets;
	 * otherwise a cell could keep listeners or state from the row it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CellData cd = getData(position);
		final String value = cd.value;
		String label       = cd.label;
		final int    type        = cd.type;
		final NSIndexPath ip     = cd.ip;
		final int    biasedSection = cd.biasedSection;

		String info = model.helpForIndexPath(ip);
		// reuse views
		View cell = DragNDropCellView.getCell(position, convertView,
				(DragNDropListView) parent, mInflater, delegate, this, info);
		DragNDropCellView holder = (DragNDropCellView) cell.getTag();

	   	boolean analysisSwitch;

	    // Reset rows take their titles from the "Titles" key, the analysis row from the analysis
	    // type titles, and other segment rows from "Values".
	    if(type == SEGMENT_CELL || type == RESET_CELL) {
	    	holder.segView.setSoundEffectsEnabled(Global.bcPrefs.boolForKey("_keyboardClicks"));

	    	if (biasedSection == 0) {
	    		analysisSwitch = true;
	    	} else {
	    		analysisSwitch = false;
	    	}
			holder.segView.setVisibility(View.VISIBLE);
			holder.segView.resetButtonStyle = (type == RESET_CELL);
		    ArrayList<String> segmentTitles;
		    if(cd.type == RESET_CELL) {
		    	segmentTitles = model.arrayForKeyForIndexPath("Titles", cd.ip);
		    } else if(cd.biasedSection == 0) {
		    	segmentTitles = model.analysisTypeTitlesArray();
		    } else {
		    	segmentTitles = model.arrayForKeyForIndexPath("Values", cd.ip);
		    }
			holder.segView.generateSegments(segmentTitles);
			// The selection is cleared before a new one is chosen, so no index carries over from a
			// reused cell.
			holder.segView.setSelectedSegmentIndex(-1);

			if (!analysisSwitch) {
				holder.segView.selectTitle(value);
			} else {
				holder.segView.setSelectedSegmentIndex(model.analysisType());
			}
			final boolean isAnalysisSwitch = analysisSwitch;
			holder.segView.setDelegate(new SegmentedViewDelegate() {

				@Override
				public void OnChange(int newSegmentIndex) {
					if (!isAnalysisSwitch) {
						ArrayList<String> segmentValues = model.arrayForKeyForIndexPath("Values", ip);
						String key = "myValue";

						model.forIndexPathSetKeyToString(ip, key, segmentValues.get(newSegmentIndex));
						updateResults(ip);
					} else {
						Log.i("segment", "onChange: analysisSwitch newSegmentIndex=[" + newSegmentIndex + "]");
						model.setAnalysisType(newSegmentIndex);
						model.loadMySettings();
						updateResults(ip);
					}
				}

			  });
	    } else {
			holder.segView.setVisibility(View.GONE);
	    	// A non-segment row drops any segments the reused cell still holds.
	    	holder.segView.removeAllSegments();
	    }


		// set up cursor and cursor blinker
		if ((getEditCell() != null) && (getEditCell().intValue() == position)) {
			// resume blinking square
			holder.cursor.setVisibility(View.VISIBLE);
			holder.cursorAnimation.start();

			// The clear button is visible and wired only on the row being edited; every other row
			// loses its listener.
			holder.btnClr.setSoundEffectsEnabled(Global.bcPrefs.boolForKey("_keyboardClicks"));
			holder.btnClr.setVisibility(View.VISIBLE);
			holder.btnClr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Global.bcPrefs.boolForKey("_haptics")) {
				        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					}
					delegate.btnClrPress();
				};
				});
		} else {
			// turn off blinking square
			holder.cursor.setVisibility(View.GONE);
			holder.cursorAnimation.stop();

			holder.btnClr.setVisibility(View.INVISIBLE);
			holder.btnClr.setOnClickListener(null);
		}

		holder.value.setTypeface(typeFace);
		// Input values are blue and show the delegate's in-progress string while being edited.
		// Section 0 shows no value text. Other sections turn dark gray only when calcResults
		// exists.
		switch (biasedSection) {
		default:
			if (model.calcResults != null) {
				holder.value.setTextColor(Color.DKGRAY);
			}
			holder.value.setText(value);
			break;
		case 1:
			holder.value.setTextColor(Color.BLUE);
			if ((getEditCell() != null) && (getEditCell().intValue() == position)) {
				holder.value.setText(delegate.getDisplayedValueString());
			} else {
				holder.value.setText(value);
			}
			break;
		case 0:
			holder.value.setText(null);
			break;
		}

        // These types show their state through their own widgets, so any value text is removed.
        if (type == SEGMENT_CELL || type == RESET_CELL || type == TOGGLE_CELL) {
        	holder.value.setText(null);
        }

		holder.label.setTypeface(typeFace);
		holder.label.setText(label);
		if(type == TOGGLE_CELL) {
    		holder.toggle.setVisibility(View.VISIBLE);
			holder.toggle.setChecked(model.boolForIndexPath(ip));
	    	holder.value.setText(null);

				holder.toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Global.bcPrefs.boolForKey("_haptics")) {
					        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						}
						// Flips the stored bool and recomputes. For the _keyboardClicks key, it
						// also passes the setting, read back from Global.bcPrefs, to the delegate.
						model.forIndexPathSetBool(ip, !model.boolForIndexPath(ip));
						updateResults(ip);
						if (model.keyForIndexPath(ip) != null && model.keyForIndexPath(ip).equals("_keyboardClicks")) {
							delegate.setSoundEffectsEnabled(Global.bcPrefs.boolForKey("_keyboardClicks"));
						}
				}});
		} else {
			holder.toggle.setVisibility(View.GONE);
			holder.toggle.setOnClickListener(null);
		}

		// Headers get dark styling and lose the clear and info buttons; every other row has its
		// colors and typeface restored, since the cell may have been a header before.
		if (type == HEADER_CELL) {
			cell.setBackgroundColor(Color.DKGRAY);
			holder.label.setTextColor(Color.WHITE);
			holder.label.setTypeface(typeFace, Typeface.BOLD_ITALIC);
			holder.label.setText(holder.label.getText() + " ");
			holder.btnClr.setVisibility(View.GONE);
			holder.btnInfo.setVisibility(View.GONE);
		} else {
			cell.setBackgroundColor(Color.WHITE);
			holder.label.setTextColor(Color.BLACK);
			holder.label.setTypeface(typeFace, Typeface.NORMAL);
		}

		// Only rows without a control of their own open through cellOnAvClick, which also receives
		// the row's height.
		if(type != HEADER_CELL && type != TOGGLE_CELL && type != SEGMENT_CELL && type != RESET_CELL) {
			cell.setClickable(true);
			cell.setFocusable(true);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Global.bcPrefs.boolForKey("_haptics")) {
				        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					}
					delegate.cellOnAvClick(position, ip, type, v.getHeight());
				};});
		} else {
			cell.setClickable(false);
			cell.setFocusable(false);
			cell.setOnClickListener(null);
			cell.setOnLongClickListener(null);
		}

		// Layout rows, headers excluded, show the next button and keep delete and progress space
		// as INVISIBLE; all other rows remove them with GONE.
		if (cd.biasedSection == 3 && cd.ip.row >= 0) {
			holder.btnDelete.setVisibility(Button.INVISIBLE);
			holder.btnNext.setVisibility(Button.VISIBLE);
			holder.pbar.setVisibility(ProgressBar.INVISIBLE);
		} else {
			holder.btnDelete.setVisibility(Button.GONE);
			holder.btnNext.setVisibility(Button.GONE);
			holder.pbar.setVisibility(ProgressBar.GONE);
		}

		return cell;
	}

	@Override
	public boolean updateResults(NSIndexPath ip) {
		if (ip != null) {
			model.currentRow = ip.row;
			model.currentSection = ip.section;
		} else {
			model.currentRow = -1;
			model.currentSection = -1;
		}
		try {
			model.processMethod.invoke(model.processInstance, model);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		}

		if ((model.errorMsg != null && !model.errorMsg.equals("") && !model.errorMsg.equals("ok") && !model.errorMsg
				.equals("OK"))) {
			delegate.createAlert((ip != null ? model.titleForIndexPath(ip)
					: model.longName), model.errorMsg);
			try {
				model.processMethod.invoke(model.processInstance, model);
			} catch (IllegalArgumentException e) {
				return false;
			} catch (IllegalAccessException e) {
				return false;
			} catch (InvocationTargetException e) {
				return false;
			}
		} else {
			notifyDataSetChanged();
			if ((model.warningMsg != null && !model.warningMsg.equals("") && !model.warningMsg.equals("ok") && !model.warningMsg
					.equals("OK"))) {
				delegate.createAlert((ip != null ? model.titleForIndexPath(ip)
						: model.longName), model.warningMsg);
			}
		}
		model.errorMsg = null;
		model.warningMsg = null;

		return true;
	}

}
