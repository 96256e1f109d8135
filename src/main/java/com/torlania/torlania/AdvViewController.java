/*
 * Drives a full-screen list editor that runs in one of two modes: setModel selects AV_MODE over a
 * BcDataModel, setConfig selects PV_MODE over a PerViewModel, and show must follow to build the
 * matching adapter, title and toolbar. A tap on a row goes to cellOnAvClick or cellOnPvClick,
 * which open the BasicKeypadView or PickerView, record the edited row in ip and hide the button
 * bar. The keypad and picker callbacks then write the entered value back and retract the input
 * view. One Handler both scrolls the edited row above the keypad after a delay and finishes
 * background PDF generation on the UI thread. Named result sets are stored in and recalled from a
 * per-function file, results can be emailed as HTML plus a CSV attachment, and Done persists
 * settings and hands control back to the delegate.
 */
package com.torlania.torlania;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlania.DragNDropList.DragNDropAdapter;
import com.torlania.DragNDropList.DragNDropAdapterDelegateController;
import com.torlania.DragNDropList.DragNDropDataDelegate;
import com.torlania.DragNDropList.DragNDropListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the keypad, picker and drag-and-drop adapter callbacks itself, so the views it
 * inflates report straight back to this instance.
 */
public class AdvViewController
extends LinearLayout
implements  View.OnClickListener, DragNDropAdapterDelegateController, PickerViewDelegate, basicKeypadViewDelegate {

    /**
     * Static, so it is shared by every instance of this view rather than kept per list.
     */
    public static int lastType;
    
	/**
	 * Set by show to whichever of avAdapter or pvAdapter matches mode; methods that go through it
	 * assume show has already run.
	 */
	private DragNDropAdapter adapter;
	private AdvViewAdapter avAdapter;
	private PerViewAdapter pvAdapter;
    public AdvViewControllerDelegate delegate;
	/**
	 * Mode values; mode holds one of these three and every mode switch in this view branches on
	 * it.
	 */
	private final int AV_MODE=0;
	private final int PV_MODE=1;
	private final int UNKNOWN=-1;
	public BasicKeypadView bkv = null; 
	private boolean afvAutoScroll=true;
	/**
	 * Name of the last set stored or recalled; it prefills the save-as box so re-saving overwrites
	 * the same entry by default.
	 */
	private String longName, lastStoredName=null;
	private String shortName;
	private PerViewModel config;
	private  BcDataModel model;
	/**
	 * File holding the stored result sets, "advFuncView." or "perview." plus shortName, so each
	 * function keeps its own recall list.
	 */
	private String funcFile;
	/**
	 * Stays UNKNOWN until setModel or setConfig runs; whichever of the two was called last decides
	 * the mode.
	 */
	private int mode=UNKNOWN; 
	/**
	 * True while a row added by the add button has not yet been committed; cancelling the keypad
	 * then removes that row instead of restoring it.
	 */
	private boolean newCell;
	public final static String ITEM_TITLE = "title";
	public final static String ITEM_CAPTION = "caption";

	protected Button btn;
	public LinearLayout avc_button_bar;
	
	public Button avcEditButton;
	public Button avcCancelButton;
	public ImageButton avcAddButton;
	public Button avcDoneButton;
	public Button avcRecallButton;
	public ImageButton avcHelpButton;
	public ImageButton avcMoreButton;

	public ListView list;
	/**
	 * Index path of the row whose input view is open, or null when none is; a tap on a path equal
	 * to this one is ignored.
	 */
	private NSIndexPath ip;
	public PickerView pv;
	private TextView title;
	
	public AdvViewController(Context context){
		super(context);
		initialize(context);
	}

	public AdvViewController(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
	}

	/**
	 * Stores the model and derives its names and recall file; nothing is redrawn until show is
	 * called.
	 */
	public void setModel(BcDataModel m){
		model=m;
		mode=AV_MODE;
		longName = model.longName;
		shortName = model.shortName;
		funcFile ="advFuncView." + shortName;
	}
	
	/**
	 * Same as setModel for PV_MODE, with recall sets kept under the "perview." prefix.
	 */
	public void setConfig(PerViewModel m){
		config=m;
		mode=PV_MODE;
		longName = config.longName;
		shortName = config.shortName;
		funcFile ="perview." + shortName;
	}
	
	/**
	 * Uses longName as the header, so the title reflects whichever of setModel or setConfig ran
	 * last.
	 */
	@Override
	public void createAlert(String msg){
		createAlert(longName, msg);
	}
	
	@Override
	public void createAlert(String header, String msg){
		delegate.createAlert(header, msg);
	}
	
	/**
	 * Builds a two-entry map keyed by ITEM_TITLE and ITEM_CAPTION.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new  BcHashMap<String, String>();
		item.put(ITEM_TITLE,title);
		item.put(ITEM_CAPTION,caption);
		return item;
	}
	
	/**
	 * Overrides the view setting so it reaches the toolbar buttons and both input views; buttons
	 * are null-checked but pv and bkv are not, so this relies on initialize having found both.
	 */
	@Override
	public void setSoundEffectsEnabled(boolean b){

 		if (avcDoneButton!=null) avcDoneButton.setSoundEffectsEnabled(b);
 		if (avcMoreButton!=null) avcMoreButton.setSoundEffectsEnabled(b);
 		if (avcHelpButton!=null) avcHelpButton.setSoundEffectsEnabled(b);
 		if (avcRecallButton!=null) avcRecallButton.setSoundEffectsEnabled(b);
 		if (avcEditButton!=null) avcEditButton.setSoundEffectsEnabled(b);
 		if (avcAddButton!=null) avcAddButton.setSoundEffectsEnabled(b);
 		if (avcCancelButton!=null) avcCancelButton.setSoundEffectsEnabled(b);
 		pv.setSoundEffectsEnabled(b);
 		bkv.setSoundEffectsEnabled(b);
    }
 	
	/**
	 * Mirrors setSoundEffectsEnabled for haptic feedback over the same set of buttons and input
	 * views.
	 */
	public void setHapticsEnabled(boolean b){
 		if (avcDoneButton!=null) avcDoneButton.setHapticFeedbackEnabled(b);
 		if (avcMoreButton!=null) avcMoreButton.setHapticFeedbackEnabled(b);
 		if (avcHelpButton!=null) avcHelpButton.setHapticFeedbackEnabled(b);
 		if (avcRecallButton!=null) avcRecallButton.setHapticFeedbackEnabled(b);
 		if (avcEditButton!=null) avcEditButton.setHapticFeedbackEnabled(b);
 		if (avcAddButton!=null) avcAddButton.setHapticFeedbackEnabled(b);
 		if (avcCancelButton!=null) avcCancelButton.setHapticFeedbackEnabled(b);
 		pv.setHapticFeedbackEnabled(b);
 		bkv.setHapticFeedbackEnabled(b);
    }

	/**
	 * Inflates adv_view into this layout, makes this view the delegate of the keypad and picker,
	 * and registers itself as click listener for every toolbar button so onClick can dispatch by
	 * identity.
	 */
	private void initialize(Context context) {
		LayoutInflater inflater=(LayoutInflater)
			context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.adv_view, this);
		
		list=(ListView) findViewById(R.id.advViewComplexList);
		
		avc_button_bar =(LinearLayout) findViewById(R.id.avc_button_bar);
		
		bkv=(BasicKeypadView)findViewById(R.id.basic_keypad_view);
		bkv.delegate=this;
		
		pv =(PickerView)findViewById(R.id.picker_view);
		pv.delegate=this;
		
		avcEditButton=initButton(R.id.avcEditButton);
		avcDoneButton=initButton(R.id.avcDoneButton);
		avcRecallButton=initButton(R.id.avcRecallButton);
		avcCancelButton=initButton(R.id.avcCancelButton);
		
		title=(TextView)findViewById(R.id.advViewTitle);
		
		avcHelpButton=initImageButton(R.id.avcHelpButton);
		avcMoreButton=initImageButton(R.id.avcMoreButton);
		avcAddButton =initImageButton(R.id.avcAddButton);
	}

    /**
     * Finds a text button, applies the shared bold typeface, widens the text by 10 percent and
     * routes its clicks to onClick.
     */
    private Button initButton(int id) {
    	Button btn =(Button)findViewById(id);
    	btn.setTypeface(Global.typeface,Typeface.BOLD);
    	btn.setTextScaleX(1.1f);
    	btn.setOnClickListener(this);
    	return btn;
    }

    private ImageButton initImageButton(int id) {
    	ImageButton imgbtn=(ImageButton)findViewById(id);
    	imgbtn.setOnClickListener(this);
    	return imgbtn;
    }

	/**
	 * Rebuilds the adapter from the current model or config on every call, so the list always
	 * reflects fresh data rather than any previous show.
	 */
	public void show(){
		// Clears any edit left from a previous showing so the first tap is treated as a new cell.
		ip = null;
		title.setText(longName);
		switch(mode){
		case AV_MODE: 
			avAdapter = new AdvViewAdapter(Global.appContext, model);
			// Error and warning messages are shown once and then cleared, so the next show does
			// not repeat them.
			if (model.errorMsg!=null) {
				delegate.createAlert(model.errorMsg);
				model.errorMsg=null;
			}
			if (model.warningMsg!=null) {
				delegate.createAlert(model.warningMsg);
				model.warningMsg=null;
			}
			avAdapter.delegate=this; 
			adapter = avAdapter;
			list.setAdapter(avAdapter);
			break;
		case PV_MODE: 
			pvAdapter = new PerViewAdapter(Global.appContext, config);
			pvAdapter.delegate=this; 
			adapter = pvAdapter;
			list.setAdapter(pvAdapter);
			break;
		default: Log.i("AVC","show() unknown mode:"+mode);
		}
		// Starts outside edit-list mode so configureToolbar picks the normal button layout for the
		// mode.
		adapter.setEditListMode(false);
		configureToolbar();
		// Sound and haptic preferences are re-read on each show, picking up changes made while the
		// view was hidden.
		setSoundEffectsEnabled(Global.bcPrefs.boolForKey("_keyboardClicks"));
		setHapticsEnabled(Global.bcPrefs.boolForKey("_haptics"));
		if (afvAutoScroll) list.setSelection(0);
		delegate.gotoAdvView();
		// The keypad takes the full window width and half its height.
		bkv.setLayoutParams(new LayoutParams(Global.windowWidth,Global.windowHeight/2));
	}
	

	/**
	 * Only AV_MODE saves model settings here; PV_MODE rows are persisted by doneButtonPress after
	 * this returns, while keypad memory is saved in both modes.
	 */
	public void hide() { 
		if (mode==AV_MODE) model.saveMySettings();
		BasicKeypadModel.saveMem();
		delegate.returnToHomeView();
	}
	
	void pushResultWithMessage(ccOperand op, String msg) {
		delegate.pushResultWithMessage(op, msg);
	}
	
	/**
	 * Handles a tap on an AV row. If another row is open it is closed first: an operand row's
	 * keypad value is extracted and must pass updateResults, a select row's picker is finished.
	 * The old input view is hidden only when the new row has a different type, so moving between
	 * two operand rows keeps the keypad up. The row's section then decides whether to open an
	 * input, push a result or generate a layout document.
	 */
	@Override
	public void cellOnAvClick(final int position, final NSIndexPath ip, final int type, final int height) {
		if (!ip.equals(this.ip)) {
			if(this.ip!=null){
				switch (lastType){
				case AdvViewAdapter.OPERAND_CELL:
					extractKeyboardData();
					// Returning here leaves this.ip and lastType as they were, so the row that
					// failed to update stays the edit cell and the new tap is dropped.
					if ((this.ip==null) || !avAdapter.updateResults(this.ip)) return;
					stopEditingCurrentCell();
					break;
				case AdvViewAdapter.SINGLE_SELECT_CELL:
				case AdvViewAdapter.MULTI_SELECT_CELL:
					pv.done();
					if (this.ip!=null) avAdapter.updateResults(this.ip);
					break;
				}
				if (lastType != type) {
					switch (lastType){
					case AdvViewAdapter.OPERAND_CELL:
						bkv.hide();
						break;
					case AdvViewAdapter.SINGLE_SELECT_CELL:
					case AdvViewAdapter.MULTI_SELECT_CELL:
						pv.hide();
						break;
					}
				}
			}
			// Clears the edit cell before any branch so rows that push a result or build a layout
			// never leave a stale edit cell behind.
			avAdapter.setEditCell(null);
			this.ip=null;
			// arg1 carries the list position and arg2 the row height; the handler uses both to
			// scroll, and the layout branch reuses the same message to report completion.
			final Message message=Message.obtain();
			message.arg1=position;
			message.arg2=height;
			// Maps the row to an action. viewSection is shifted by one unless an analysis segment
			// switch is present; with no switch, section 0 gives 1 (edit an input), 1 gives 2
			// (push a result) and 2 gives 3 (layout document). Without calcResults every row
			// counts as an input.
			int biasedPosition = 1; // no calculated results yet
			if (model.calcResults!=null)
				biasedPosition = model.viewSection(position)+(model.thereIsAnAnalysisSegmentSwitch()?0:1);
			// While a layout document is being generated every tap is ignored, and lastType is not
			// updated.
			if(!generatingLayout) {
				switch(biasedPosition){
				case 1:
					switch(type){
					case AdvViewAdapter.OPERAND_CELL:
						// The handler measures list.getHeight() to place the row, so the 100 ms
						// delay gives the keypad time to appear first.
						myHandler.sendMessageDelayed(message,100);
						avAdapter.setEditCell(position);
						this.ip = new NSIndexPath(ip);
						avc_button_bar.setVisibility(View.GONE);
						bkv.show();
						// Loads the row's stored operand into the keypad, shows it, and resets the
						// keypad to that operand's dimension before activating the row's clear
						// button and cursor.
						model.operandValueFromIndexPath(bkv.m.Operand, ip);
						bkv.m.displayOperand(bkv.m.Operand); 
						bkv.reset("reset", bkv.m.Operand.dim);
						activateEditOperand();
						break;
					case AdvViewAdapter.SINGLE_SELECT_CELL:
					case AdvViewAdapter.MULTI_SELECT_CELL:
						myHandler.sendMessageDelayed(message,100);
						// The picker is initialised from the model at this path, so the path copy
						// must be set before pv.init is called.
						this.ip=new NSIndexPath(ip);
						pv.init(model, ip);        
						avc_button_bar.setVisibility(View.GONE);
						pv.show();
						break;
					}
					break;
				case 2: //Push Top
					// calcResults holds pairs per row: the message string at 2*row and the operand
					// at 2*row+1; row 3 reads indices 6 and 7. The result is pushed only when both
					// types match, but the view closes either way.
					if (     model.calcResults.get(ip.row*2+1) instanceof ccOperand
						  && model.calcResults.get(ip.row*2) instanceof String)
						delegate.pushResultWithMessage( (ccOperand) model.calcResults.get(ip.row*2+1)
								                      , (String) model.calcResults.get(ip.row*2));
					doneButtonPress();
					break;
				case 3: // Build Layout Document
					// layoutResults holds triples per row: label at 3*row, then either a ccOperand
					// or a Method at 3*row+1, and the object to invoke it on at 3*row+2; row 2
					// reads 6, 7 and 8. An operand entry is pushed like a calculated result
					// instead of starting generation.
					if(model.layoutResults.get(ip.row*3+1).getClass().equals(ccOperand.class)){
						if (     model.layoutResults.get(ip.row*3+1) instanceof ccOperand
							  && model.layoutResults.get(ip.row*3) instanceof String)
							delegate.pushResultWithMessage( (ccOperand) model.layoutResults.get(ip.row*3+1)
									                      , (String) model.layoutResults.get(ip.row*3));
						doneButtonPress();
						break;
					}
					this.ip=new NSIndexPath(ip);
					adapter.showProgressBar(position);
					adapter.invalidateProgressBar(position);
					// Setting the flag blocks further taps and switches the handler into its
					// completion branch for the message sent at the end of the thread.
					generatingLayout = true; 
					// The worker thread gets its own copy of the path, since this.ip is cleared
					// right after the thread starts.
					final NSIndexPath threadIp = new NSIndexPath(ip);
					new Thread(new Runnable() { public void run() {
						// Cleared first so a failed or skipped invoke leaves null, which the
						// handler logs instead of opening a file.
						resultFile=null;
						if(model.layoutResults!=null && threadIp!=null){
							Object processInstance = model.layoutResults.get(threadIp.row*3+2);
							Method processMethod = (Method) model.layoutResults.get(threadIp.row*3+1);
							if (processMethod!=null && processInstance!=null) {
								try {
									// The method receives the model as its only argument and must
									// return a File; any reflection error is printed and leaves
									// resultFile null.
									resultFile = (File) processMethod.invoke(processInstance, model);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						}
						// Sent whether or not generation succeeded, so the handler always clears
						// generatingLayout and hides the progress bar.
						myHandler.sendMessage(message);
					} }).start();
					this.ip = null;
					break;
				default:
					break;
				}
				// lastType records which input view (the keypad of an operand cell, or the picker of
				// a select cell) is open so the next tap or PickerDonePress knows which one to close.
				lastType = type;
			}
		}
	}
	
	/**
	 * Closes whichever input view lastType says is open, recomputes results for the edited row,
	 * then clears ip and brings back the button bar.
	 */
	@Override
	public void PickerDonePress(){
		switch(lastType){
		case AdvViewAdapter.OPERAND_CELL:
			bkv.hide();
			break;
		case AdvViewAdapter.SINGLE_SELECT_CELL:
		case AdvViewAdapter.MULTI_SELECT_CELL:
			pv.hide();
			break;
		}
		avAdapter.updateResults(ip);
		ip=null; 
		avc_button_bar.setVisibility(View.VISIBLE);
	}

	/**
	 * Static and shared by all instances; it is set on the UI thread before the worker starts and
	 * cleared in the handler, which runs on the same thread.
	 */
	public static boolean generatingLayout=false;
	/**
	 * Written by the layout worker thread and read by the handler after the completion message
	 * arrives.
	 */
	File resultFile=null;
	
	/**
	 * Created without a Looper argument, so it delivers on the thread that builds this view. The
	 * branch taken depends on generatingLayout at delivery time, not on anything in the message.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(generatingLayout){
				ip=null; generatingLayout=false;
				adapter.hideProgressBar(msg.arg1);
				if(resultFile!=null) {
		    		PackageManager packageManager = Global.activityContext.getPackageManager();
		    	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
			    	testIntent.setDataAndType(Uri.fromFile(resultFile), "application/pdf");
		    	    // Checks that some activity can view a PDF before starting it, since
		    	    // startActivity with no matching activity would throw.
		    	    List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		    	    if (list.size() > 0){
			    		Global.activityContext.startActivity(testIntent);
		    	    }else
						delegate.createAlert("No PDF viewer found"
								, "Cannot find a PDF viewer on this device.  TorlaNia recommends Adobe Reader for Android.");
				}else{
					Log.e("handleMessage", "resultFile==null");
				}
			}else{
				// Refreshes the list only when the message row is the edit cell, so that row
				// redraws in its editing state.
				View cell = (View)adapter.getItem(msg.arg1);
				if(cell!=null && adapter.getEditCell()!=null 
						&& adapter.getEditCell().intValue()==msg.arg1)
					adapter.notifyDataSetChanged();
				// A zero height comes from the add button, which has no measured row, so the
				// tallest section 1 row is used instead, falling back to 54 scaled by windowScale
				// (81 at scale 1.5). With a list 800 high and a height of 81, the row top lands at
				// 800 - 81 - 10 = 709.
				if (msg.arg2==0){
					// no height given: use the tallest size cell
					int maxHt=0;
					for(int i=0;i < pvAdapter.numberOfRowsInSection(1); i++){
						cell = (View)pvAdapter.getItem(pvAdapter.positionForIndexPath(NSIndexPath.indexPathForRowInSection(i,1)));
						if (cell!=null)
							if (cell.getHeight()>maxHt) maxHt=cell.getHeight();
					}
					if (maxHt==0) maxHt = (int) (54*Global.windowScale);
					msg.arg2=maxHt;
				}
				// scroll so the edited cell sits just above the keypad
				list.setSelectionFromTop(msg.arg1,list.getHeight()-msg.arg2-10);
			}
		}
	};

	/**
	 * Opening and closing lines drawn around each section in the HTML email body; each ends with a
	 * line break.
	 */
	private String tableStart ="\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500<br>";
	private String tableEnd ="\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500<br>";
	
	
	/**
	 * Recall is shown only when the recall file holds at least one set. PV rows that are editable
	 * show Edit; PV edit-list mode shows Add and Cancel and hides Recall, More and Done; AV and
	 * every other case show More, Help and Done. INVISIBLE keeps a button's space in the bar, GONE
	 * removes it.
	 */
	private void configureToolbar() {
		NSMutableArray memory=NSMutableArray.arrayWithContentsOfFile(funcFile);
		if (memory!=null && memory.size()>0)
			avcRecallButton.setVisibility(View.VISIBLE);
		else
			avcRecallButton.setVisibility(View.INVISIBLE);
		if (mode==PV_MODE && !adapter.getEditListMode() && config.editable){
			avcAddButton.setVisibility(View.GONE);
			avcEditButton.setVisibility(View.VISIBLE);
			avcCancelButton.setVisibility(View.GONE);
			avcMoreButton.setVisibility(View.VISIBLE);
			avcHelpButton.setVisibility(View.VISIBLE);
			avcDoneButton.setVisibility(View.VISIBLE);
		}else if (mode==PV_MODE && adapter.getEditListMode()){
			avcAddButton.setVisibility(View.VISIBLE);
			avcEditButton.setVisibility(View.INVISIBLE);
			avcCancelButton.setVisibility(View.VISIBLE);
			avcMoreButton.setVisibility(View.INVISIBLE);
			avcHelpButton.setVisibility(View.VISIBLE);
			avcRecallButton.setVisibility(View.INVISIBLE);
			avcDoneButton.setVisibility(View.INVISIBLE);
		}else if (mode==AV_MODE && model.calcResults!=null){
			avcAddButton.setVisibility(View.GONE);
			avcEditButton.setVisibility(View.GONE);
			avcCancelButton.setVisibility(View.GONE);
			avcMoreButton.setVisibility(View.VISIBLE);
			avcHelpButton.setVisibility(View.VISIBLE);
			avcDoneButton.setVisibility(View.VISIBLE);
		}else{
			avcAddButton.setVisibility(View.GONE);
			avcEditButton.setVisibility(View.GONE);
			avcCancelButton.setVisibility(View.GONE);
			avcMoreButton.setVisibility(View.VISIBLE);
			avcHelpButton.setVisibility(View.VISIBLE);
			avcDoneButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * In AV_MODE the row's default operand replaces both the model value and the displayed text,
	 * then results are recomputed; in both modes the keypad is then retracted.
	 */
	@Override
	public void bkvBtnResetPress() { 
		if (mode==AV_MODE){
			model.defaultOperandValueFromIndexPath(bkv.m.Operand, ip);
			model.forIndexPathSetOperand(ip, bkv.m.Operand);
			output1(bkv.m.Operand.toString());
			avAdapter.updateResults(ip);
		}
		retractKeypad();
	}

	/**
	 * Dispatches on mode; with mode still UNKNOWN the press does nothing.
	 */
	@Override
	public void bkvBtnCancelPress() { 
		switch(mode){
		case AV_MODE: avBkvBtnCancelPress(); break;
		case PV_MODE: pvBkvBtnCancelPress();
		}
	}
	
	/**
	 * Re-reads the row's stored operand and redisplays it, which discards whatever was typed since
	 * only extraction writes keypad values into the model.
	 */
	private void avBkvBtnCancelPress() {
		ccOperand tmpOp = new ccOperand();
		model.operandValueFromIndexPath(tmpOp, ip);
		output1(tmpOp.toString());  
		retractKeypad();
	}
	
	/**
	 * Restores the row's saved text; a row just added by the add button is removed outright, and
	 * updateResults(null) redraws the list without it.
	 */
	private void pvBkvBtnCancelPress() {
		RectOperand ro = (RectOperand) pvAdapter.sheetSizes.get(ip.row);
		output1(ro.toString());
		output2("");
		if (newCell) {
			pvAdapter.sheetSizes.remove(ip.row);
			pvAdapter.updateResults(null);
		}
		retractKeypad();
		newCell=false;
		ip=null;
	}

	@Override
	public void bkvBtnDonePress() {
		switch(mode){
		case AV_MODE: avBkvBtnDonePress(); break;
		case PV_MODE: pvBkvBtnDonePress();
		}
	}
	
	/**
	 * Writes the keypad value into the model, saves settings, recomputes results and retracts the
	 * keypad, all against ip.
	 */
	private void avBkvBtnDonePress() {
		if (ip!=null){ // bkvBtnDonePress depends on its cell location (ip) not current Edit Cell
			extractKeyboardData(); 
			model.saveMySettings();
			avAdapter.updateResults(ip);
			retractKeypad();
		}
	}
	
	/**
	 * Builds a two-part entry with ro.a taken from the keypad stack and ro.b from its operand, and
	 * accepts it only in shapes that fit the keypad's dimension. An accepted entry replaces the
	 * row and is saved under shortName + "Size." + row; any other entry shows a Dimensional Error
	 * dialog and leaves the keypad open.
	 */
	private void pvBkvBtnDonePress() {
		RectOperand ro = new RectOperand();
		bkv.m.getOperand();
		ro.a.valueFrom(bkv.m.Stack);
		ro.b.valueFrom(bkv.m.Operand);
		if (bkv.m.keypadDim==dim_.Len && ro.b.dim==dim_.Qty && ro.b.val!=0 && ro.a.dim==dim_.Qty && ro.a.val==0){
			// Give a unit-less single input a length dimension
			ro.b.dim=dim_.Len;
			ro.b.setDecUnit('S');
		}
		// Accepted shapes: on an area keypad, area times quantity in either order, or length times
		// quantity or length with both values nonzero; on a length keypad, a single nonzero length
		// with a zero quantity in ro.a. For instance two nonzero lengths on an area keypad pass,
		// while two quantities do not.
		if (bkv.m.keypadDim==dim_.Area && (ro.a.dim==dim_.Area && ro.b.dim==dim_.Qty
			 || ro.a.dim==dim_.Qty && ro.b.dim==dim_.Area
			 || ro.a.dim==dim_.Len && (ro.b.dim==dim_.Qty || ro.b.dim==dim_.Len)
			                           && ro.a.val!=0 && ro.b.val!=0)
			 || bkv.m.keypadDim==dim_.Len && ro.b.dim==dim_.Len && ro.b.val!=0 && ro.a.dim==dim_.Qty && ro.a.val==0){
			// ro.b adopts ro.a's units unless ro.b already has a dimension and ro.a is a bare
			// quantity, which keeps a lone length's own unit.
			if(ro.b.dim==dim_.Qty || ro.a.dim!=dim_.Qty) ro.b.matchUnits(ro.a);
			pvAdapter.sheetSizes.set(ip.row, ro);
			Global.bcPrefs.forKeySetRectOperand(shortName + "Size." + ip.row, ro);
			retractKeypad();
			newCell=false;
			ip=null;
		}else{
			// These checks only log; the dialog below is shown whatever they find.
			if (!(bkv.m.Operand.dim==dim_.Len || bkv.m.Operand.dim==dim_.Qty))
				Log.e(shortName,"dvc.a dimensional error for Operand:["+bkv.m.Operand+"]");
			if (!(bkv.m.Stack.dim==dim_.Len))
				Log.e(shortName,"dvc.a dimensional error for Stack:["+bkv.m.Stack+"]");
			final AlertDialog.Builder builder = new AlertDialog.Builder(Global.activityContext);
			builder.setMessage("Dimensional Error")
			       .setCancelable(true)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			                dialog.cancel();
			           }
			       });
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void btnClrPress() {
		bkv.m.clrKeyPress();
	}
	
	private String cache1; // last text passed to output1
	private String cache2; // last text passed to output2
	
	/**
	 * Returns null when no row is being edited. When both cached outputs are empty it falls back
	 * to the stored value, otherwise it joins them as cache2, a space, then cache1; cache2 "A" and
	 * cache1 "B" give "A B".
	 */
	@Override
	public String getDisplayedValueString(){
		if (adapter.getEditCell()!=null){
			switch(mode){
			case AV_MODE:
				if (cache1.equals("")&&cache2.equals(""))
					return bkv.m.Operand.toString();
				else 
					return cache2+" "+cache1;
			case PV_MODE:
				if (cache1.equals("")&&cache2.equals(""))
					return pvAdapter.sheetSizes.get(ip.row).toString();
				else
					return cache2+" "+cache1;
			}
		}
		return null;
	}
	
	@Override
	public void output1(String s) {
		cache1 = s; 
		if (adapter.getEditCell()!=null){
			final View v = (View)adapter.getItem(adapter.getEditCell());
			if (v!=null){
				final TextView tv = (TextView)v.findViewById(R.id.textListItemValue);
				if (tv!=null)
					switch(mode){
					case AV_MODE: tv.setText(s); break;
					case PV_MODE: tv.setText(cache2+" "+cache1);
					}
				else Log.e("output1", "tv=null!");
			}
		}
	}
	
	@Override
	public void output2(String s) {
		cache2 = s;
		if (adapter.getEditCell()!=null){
			final View v = (View)adapter.getItem(adapter.getEditCell());
			if (v!=null){
				final TextView tv = (TextView)v.findViewById(R.id.textListItemValue);
				if (tv!=null){
					switch(mode){
					case AV_MODE:
						String t = tv.getText()+" "+s;
						if (t.length()>2 && t.charAt(t.length()-1)==' ')
							t = t.substring(0, t.length()-1);
						tv.setText(t);
						break;
					case PV_MODE:
						tv.setText(cache2+" "+cache1);
					}
				}
			}
		}
	}
	
	/**
	 * This view has no memory display, so memory output is ignored.
	 */
	@Override
	public void outputM(String s) {
	}
	

	/**
	 * hide runs first, saving AV settings and returning home; in PV_MODE the row count and every
	 * row are then written to preferences under shortName + "Count" and shortName + "Size." +
	 * index before the preferences are saved.
	 */
	public void doneButtonPress(){
		hide(); 

		if(mode==PV_MODE){
			Global.bcPrefs.forKeySetInt(shortName+"Count",pvAdapter.sheetSizes.size());
			for(int i=0; i<pvAdapter.sheetSizes.size(); i++)
				Global.bcPrefs.forKeySetRectOperand( shortName+"Size."+i, (RectOperand) pvAdapter.sheetSizes.get(i));
			Global.bcPrefs.saveMySettings();
			ip=null;
		}
	}
 
    
	/**
	 * Ends the edit on the current row before clearing ip and the edit cell, since
	 * stopEditingCurrentCell finds the row through the adapter's edit cell.
	 */
	public void retractKeypad() {
		stopEditingCurrentCell();
		ip=null;
		adapter.setEditCell(null);
		bkv.hide();
		avc_button_bar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showHelp(String s) { delegate.helpFor(s); }
	
	/**
	 * Discards the keypad entry by reloading saved model settings and the row's operand, then sets
	 * the keypad's dimension to match that operand and restores the standard key layout.
	 */
	void rejectKeyboardData(){
		model.loadMySettings();
		bkv.m.clrKeyPress();
		model.operandValueFromIndexPath(bkv.m.Operand, ip);
		bkv.m.displayOperand(bkv.m.Operand); 
		bkv.m.keypadDim = bkv.m.Operand.dim;
		bkv.updateKeyboard(km_.STD);
	}
	
	/**
	 * PV_MODE has nothing to extract here; its rows are committed in pvBkvBtnDonePress and
	 * cellOnPvClick.
	 */
	private void extractKeyboardData(){
		switch(mode){
		case AV_MODE: avExtractKeyboardData(); break;
		case PV_MODE: pvExtractKeyboardData();
		}
	}
	
	
	
	
	/**
	 * Compares the entered dimension with the row's default. A matching dimension is kept, and a
	 * denominator under 16 is zeroed when the "_tmpFractDisp" preference is "S". A bare quantity
	 * is converted to the row's units, divided by 100 first for a percent angle, so 25 becomes
	 * 0.25. A length entered for an angle row is multiplied by 12 and turned into an angle; 2
	 * becomes 24 before turnQtyIntoAng('p'). Any other mismatch alerts and stores nothing.
	 */
	void avExtractKeyboardData(){
		bkv.m.getOperand();
		ccOperand tmpOp = new ccOperand();
		model.defaultOperandValueFromIndexPath(tmpOp, ip);
		if (tmpOp.dim==bkv.m.Operand.dim){
			if (bkv.m.Operand.den<16)
				if (Global.bcPrefs.valueStringForKey("_tmpFractDisp").equals("S"))
					bkv.m.Operand.den=0;
		}else{
			if(bkv.m.Operand.dim==dim_.Qty){
				if (tmpOp.dim==dim_.Ang && tmpOp.firstUnitChar()=='%')
					bkv.m.Operand.val=bkv.m.Operand.val/100; 
				bkv.m.Operand.matchUnits(tmpOp, true);
			}else{
				if(tmpOp.dim==dim_.Ang && bkv.m.Operand.dim==dim_.Len) { // Length
				   bkv.m.Operand.dim=dim_.Qty;
				   bkv.m.Operand.val=bkv.m.Operand.val*12;
				   bkv.m.Operand.turnQtyIntoAng('p');
				}else{
					delegate.createAlert(model.titleForIndexPath(ip),"Dimension Error");
					return;
				}
			}
		}
		model.forIndexPathSetOperand(ip, bkv.m.Operand);
		model.operandValueFromIndexPath(tmpOp, ip);
	}

	private void pvExtractKeyboardData() {
	}

	/**
	 * Hides the clear button of the row being edited; in PV_MODE it also returns the list to
	 * edit-list mode, so the next tap is still routed to row editing.
	 */
	void stopEditingCurrentCell() {
		if (adapter.getEditCell()!=null) {
			View v = (View)adapter.getItem(adapter.getEditCell());
			if (v!=null){
				if (mode==PV_MODE)
					adapter.setEditListMode(true);
				Button btnClr =  (Button) v.findViewById(R.id.btnClr);
				if( btnClr!=null ) btnClr.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Leaves edit-list mode and shows the row's clear button, with the current click preference,
	 * and its cursor.
	 */
	void activateEditOperand() {
		if(adapter.getEditCell()!=null){
			View v = (View)adapter.getItem(adapter.getEditCell());
			if (v!=null){
				adapter.setEditListMode(false);
				Button btnClr =  (Button) v.findViewById(R.id.btnClr);
				ImageView cursor = (ImageView) v.findViewById(R.id.cursor);
				if( btnClr!=null ) {
					btnClr.setSoundEffectsEnabled(Global.bcPrefs.boolForKey("_keyboardClicks"));
					btnClr.setVisibility(View.VISIBLE);
				}
				if( cursor!=null ) cursor.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Opens a dialog listing the stored sets by their recallName; when the recall file is missing,
	 * nothing is shown.
	 */
	public void showRecallView(){
		LayoutInflater inflater=(LayoutInflater)Global.activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout= inflater.inflate(R.layout.avc_recall, (ViewGroup) findViewById(R.id.avc_recall_root));
		TextView title = (TextView) layout.findViewById(R.id.avcRecallTitle);
		title.setText("Recall "+longName+" results");
		DragNDropListView listView = (DragNDropListView)layout.findViewById(R.id.avcRecallListView);
		final NSMutableArray memory=NSMutableArray.arrayWithContentsOfFile(funcFile);
		if (memory!=null){
			ArrayList<Object> setNames=new ArrayList<Object>();
			Iterator iterator=memory.iterator();
			while (iterator.hasNext()) {
				final BcHashMap<String,Object> dict=(BcHashMap<String,Object>)iterator.next();
				setNames.add(dict.get("recallName"));
			}
			final EditItemAdapter adapter=new EditItemAdapter(Global.activityContext, null, setNames);
			listView.setAdapter(adapter);
			adapter.setEditListMode(true);
			AlertDialog.Builder builder=new AlertDialog.Builder(Global.activityContext);
			builder.setView(layout);
			final AlertDialog alertDialog=builder.create();
			adapter.setDragNDropDataDelegate(new DragNDropDataDelegate(){
				// Removal and reordering change only the in-memory list; the file is rewritten
				// when the dialog closes and the adapter reports a change.
				@Override public void onRemove(final int which) { memory.remove(which); }
				@Override public void onDrop(final int from, final int to) {
					Object tmp = memory.get(from);
					memory.remove(from);
					memory.add(to,tmp);
				}
				@Override public void onSelected(int which) {
					// Loads the chosen set, closes the dialog and reopens the advanced view
					// through the delegate.
					recallSet((BcHashMap<String,Object>)memory.get(which));
					alertDialog.cancel();
					delegate.gotoAdvView();
				}
			});
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The file is rewritten only when the list was actually reordered or trimmed,
					// and the toolbar is refreshed because Recall hides once the list is empty.
					if (adapter.hasChanged()) {
						memory.writeToFile(funcFile);
						configureToolbar();
					}
				}
			});
			final Button avcRecallCancel=(Button) layout.findViewById(R.id.avcRecallCancelBtn);
			avcRecallCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			alertDialog.show();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.equals(avcDoneButton) ){
			doneButtonPress();
		}else if (v.equals(avcHelpButton) ){
			delegate.helpFor(shortName);
		}else if (v.equals(avcRecallButton) ){
			showRecallView();
		}else if (v.equals(avcMoreButton) ){
			LayoutInflater inflater=(LayoutInflater)Global.activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout= inflater.inflate(R.layout.adv_more, (ViewGroup) findViewById(R.id.avc_more_root));
			AlertDialog.Builder builder=new AlertDialog.Builder(Global.activityContext);
			builder.setView(layout);
			final AlertDialog alertDialog=builder.create();
			final Button avcMoreCancel=(Button) layout.findViewById(R.id.avc_more_cancel);
			final Button avcMoreStore=(Button) layout.findViewById(R.id.avc_more_store);
			avcMoreCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			avcMoreStore.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					// The More dialog is closed before the save-as dialog opens, so only one
					// dialog is up at a time.
					alertDialog.cancel();
					LayoutInflater inflater=(LayoutInflater)Global.activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View layout= inflater.inflate(R.layout.adv_save_as, (ViewGroup) findViewById(R.id.avc_save_as_root));
					AlertDialog.Builder builder=new AlertDialog.Builder(Global.activityContext);
					builder.setView(layout);
					final AlertDialog saveAsDialog=builder.create();
					final Button avcSaveAsCancel=(Button) layout.findViewById(R.id.avc_save_as_cancel);
					final Button avcSaveAsStore=(Button) layout.findViewById(R.id.avc_save_as_store);
					final EditText et =( EditText) layout.findViewById(R.id.avc_save_as_name);
					TextView avcMoreTitle = (TextView) layout.findViewById(R.id.avc_save_as_title);
					avcMoreTitle.setText("Save "+longName+" results");
					et.setText(lastStoredName);
					et.addTextChangedListener (new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							// Store is greyed out and disabled while the name is empty; the click
							// handler checks length again in case the field starts empty without
							// any text change.
							if (s.length()==0){
								avcSaveAsStore.setTextColor(0xff555555);
								avcSaveAsStore.setEnabled(false);
							}else{
								avcSaveAsStore.setTextColor(0xffffffff);
								avcSaveAsStore.setEnabled(true);
							}
						}
						@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
					});
					avcSaveAsCancel.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) { saveAsDialog.cancel(); }
					});
					avcSaveAsStore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (et.getText().toString().length()!=0){
								saveAsDialog.cancel();
								storeSet(et.getText().toString());
								// Refreshed so Recall appears after the first set is stored.
								configureToolbar();
							}
						}
					});
					saveAsDialog.show();
				}
			});
			final Button avcMoreEmail=(Button) layout.findViewById(R.id.avc_more_email);
			avcMoreEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(mode){
					case AV_MODE: emailAvData(); break;
					case PV_MODE: emailPvData();
					}
					alertDialog.cancel();
				}
			});
			
			alertDialog.show();
		}else if (v.equals(avcEditButton) ){
			// Edit and Cancel only toggle edit-list mode and relayout the toolbar; nothing is
			// saved here.
			adapter.setEditListMode(true);
			configureToolbar();
		}else if (v.equals(avcCancelButton) ){
			adapter.setEditListMode(false);
			configureToolbar();
		}else if (v.equals(avcAddButton) ){ // (mode==PV_MODE)
			// Adds an empty row, saving it first under the next free index; with 3 rows it is
			// saved as Size.3 and opened as row 3 of section 1. The zero height tells the handler
			// to measure the tallest row, and the longer 300 ms delay lets the new row be laid out
			// first.
			newCell=true;
			RectOperand ro = new RectOperand();
			Global.bcPrefs.forKeySetRectOperand(shortName + "Size." + pvAdapter.sheetSizes.size(), ro);
			pvAdapter.sheetSizes.add(ro);
			pvAdapter.notifyDataSetChanged();
			NSIndexPath indexPath = new NSIndexPath(pvAdapter.sheetSizes.size()-1,1);
			Integer pos = pvAdapter.positionForIndexPath(indexPath);
			if (pos!=null){
				Message message=Message.obtain();
				message.arg1=pos;
				message.arg2=0;
				pvAdapter.setEditCell(pos);
				myHandler.sendMessageDelayed(message,300);
				ip = indexPath;
				avc_button_bar.setVisibility(View.GONE);
				// The keypad expects two parts for an area unless centers or fence mode is set, in
				// which case it expects a single length.
				if ( (!config.centersMode) && (!config.fenceMode)) 
					  bkv.reset("x",dim_.Area);
				else bkv.reset(null,dim_.Len);
				bkv.show();
				bkv.m.Stack.valueFrom(ro.a);
				bkv.m.Operand.valueFrom(ro.b);
				activateEditOperand();
			}
		}
	}

	private void storeSet(final String name){
		switch(mode){
		case AV_MODE: storeAvSet(name); break;
		case PV_MODE: storePvSet(name);
		}
	}
	
	/**
	 * Tags the current settings with the name and replaces the stored set with the same
	 * recallName, otherwise appends it; a missing file starts a new one-entry list before writing.
	 */
	private void storeAvSet(final String name){
		lastStoredName=name;
		NSMutableArray memory=NSMutableArray.arrayWithContentsOfFile(funcFile);
		model.settingsDictionary.put("recallName",name);
		boolean match;
		if (memory!=null){
			match=false;
			int i=0;
			Iterator iterator=memory.iterator();
			while (iterator.hasNext()) {
				final BcHashMap<String,Object> dict=(BcHashMap<String,Object>)iterator.next();
				if (dict.get("recallName").equals(name)){
					memory.set(i,model.settingsDictionary);
					match=true;
					break;
				}
				i=i+1;
			}
			if (!match) memory.add(model.settingsDictionary);
		}else{
			memory=new NSMutableArray();
			memory.add(model.settingsDictionary);
		}
		memory.writeToFile(funcFile);
	}
	
	/**
	 * Same replace-or-append rule as storeAvSet, but stores the config's bundle dictionary for the
	 * set.
	 */
	private void storePvSet(final String name){
		lastStoredName=name;
		NSMutableArray memory=NSMutableArray.arrayWithContentsOfFile(funcFile);
		config.recallName = name;
		boolean match;
		if (memory!=null){
			match=false;
			int i=0;
			Iterator iterator=memory.iterator();
			while (iterator.hasNext()) {
				final BcHashMap<String,Object> dict=(BcHashMap<String,Object>)iterator.next();
				if (dict.get("recallName").equals(name)){
					memory.set(i,config.toBundleDictionary());
					match=true;
					break;
				}
				i=i+1;
			}
			if (!match) memory.add(config.toBundleDictionary());
		}else{
			memory=new NSMutableArray();
			memory.add(config.toBundleDictionary());
		}
		memory.writeToFile(funcFile);
	}

	private void recallSet(final BcHashMap<String, Object> set) {
		switch(mode){
		case AV_MODE: recallAvSet(set); break;
		case PV_MODE: recallPvSet(set);
		}
	}

	/**
	 * Replaces the settings and preferences array with the stored set, then redraws through
	 * updateResults(null).
	 */
	private void recallAvSet(final BcHashMap<String, Object> set) {
		model.settingsDictionary = set;
		lastStoredName=(String)model.settingsDictionary.get("recallName");
		model.preferencesArray = (ArrayList) model.settingsDictionary.get("PreferenceSpecifiers");
		adapter.updateResults(null);
	}

	/**
	 * Loads the config from the stored set and redraws; a missing adapter is only logged.
	 */
	private void recallPvSet(final BcHashMap<String, Object> set){
		config.fromBundleDictionary(set);
		lastStoredName = config.recallName;
		if (adapter!=null){
			adapter.updateResults(null);
		}else
			Log.e("AVC", "recallPvSet: adapter=null");
	}

	
	/**
	 * Writes a CSV of every row into the app's files while building an HTML body, then sends both
	 * through an ACTION_SEND chooser target. If the file cannot be opened nothing is sent; a write
	 * error stops the loop but the mail still goes out.
	 */
	private void emailAvData(){ // called only from AVC onClick()
		FileOutputStream fos;
		try {
			fos = Global.appContext.openFileOutput(shortName+".csv", Context.MODE_WORLD_READABLE);
		} catch (FileNotFoundException e) { e.printStackTrace(); return;}
		String emailContentString="<h1>BuildCalc</h1>"
								+ "<h2>"+longName+" Results</h2>\n\n";
		try {
			fos.write(emailContentString.getBytes("UTF-8"));
			int rows=model.viewRows();
			for (int i=0; i<rows; i++){
				AdvViewAdapter.CellData cd=avAdapter.getData(i);
				switch(cd.type){
				// Each header closes the previous section's box, except before the first row, and
				// opens a new one; the final box is closed after the loop.
				case AdvViewAdapter.HEADER_CELL:
					if(i>0) emailContentString += tableEnd;
					emailContentString += "<h3>"+cd.label+"</h3>\n" + tableStart;
					fos.write(("\n" + cd.label + "\n").getBytes("UTF-8"));
					break;
				case AdvViewAdapter.OPERAND_CELL:
					emailContentString+="\u2502 "+cd.label
							+"<br>\u2502 "+Format.convertStringToHtmlString(cd.value)
							+"<br>\u2502<br>";
					// Operand rows get a third CSV column with the unitized value; other rows have
					// only label and value.
					fos.write((cd.label + ", " + cd.value + ", " + cd.unitizedValue +"\n").getBytes("UTF-8"));
					break;
				default:
					emailContentString+="\u2502 "+cd.label
							+"<br>\u2502 "+Format.convertStringToHtmlString(cd.value)
							+"<br>\u2502<br>";
					fos.write((cd.label + ", " + cd.value        +"\n").getBytes("UTF-8"));
				}
			}
			fos.close();
		} catch (UnsupportedEncodingException e1) { e1.printStackTrace();
		} catch (IOException e1) { e1.printStackTrace();}
		emailContentString += tableEnd;
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT 
				, "TorlaNia "+longName+" results");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT     
				, Html.fromHtml(emailContentString));
		// The CSV is attached by a file URI built from the app's stream path for the same name it
		// was written under.
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM
				, Uri.parse("file://" + Global.appContext.getFileStreamPath(shortName+".csv").getAbsolutePath()));
		Global.activityContext.startActivity( emailIntent);
		Log.i("AvcEmail", "emailContentString=[" + emailContentString + "]");
		           Log.i("AvcEmail", "html=[" +   Html.fromHtml(emailContentString) + "]");
	}

	/**
	 * In edit-list mode, or while a row is being edited, a tap on a section 1 row commits the row
	 * being edited and opens the keypad on the tapped one. Otherwise the tap computes a result
	 * from the tapped row and pushes it to the delegate, closing the view.
	 */
	@Override
	public void cellOnPvClick(final int position, final PerViewAdapter.CellData cd, final int height) {
		String title=null;
		if(adapter.getEditListMode() || adapter.getEditCell() != null){
			if(cd.ip.section==1){
			     final Message message=Message.obtain();
				 message.arg1=position;
				 message.arg2=height;
				 RectOperand ro = new RectOperand();
				 // A tap on the row already being edited does nothing more.
				 if (!cd.ip.equals(ip)) { // a different cell than the one being edited
					if(bkv!=null && bkv.getVisibility()==View.VISIBLE){ // keypad open: finish the previous cell first
						bkv.m.getOperand();
						ro.a.valueFrom(bkv.m.Stack);
						ro.b.valueFrom(bkv.m.Operand);
						// Commits the previous row when it is a length times a nonzero quantity or
						// length, or a single nonzero length with a zero ro.a in a view whose name
						// contains "length" or that is in centers or fence mode. Both parts empty
						// counts as a cancel; anything else raises the error dialog and drops the
						// tap.
						if (ro.a.dim==dim_.Len && (ro.b.dim==dim_.Qty || ro.b.dim==dim_.Len)
								&& ro.a.val!=0 && ro.b.val!=0
								|| ((shortName.toLowerCase().contains("length") || config.centersMode || config.fenceMode) 
										&& ro.b.dim==dim_.Len && ro.b.val!=0 && ro.a.dim==dim_.Qty && ro.a.val==0)){
							if(ro.b.dim==dim_.Qty || ro.a.dim!=dim_.Qty) ro.b.matchUnits(ro.a);
							pvAdapter.sheetSizes.set(ip.row,ro);
							Global.bcPrefs.forKeySetRectOperand(shortName+"Size."+ip.row ,ro);
							TextView tv = (TextView) ((View)pvAdapter.getItem(position)).findViewById(R.id.textListItemValue);
							tv.setText(ro.toString());
							newCell = false;
							pvAdapter.setEditCell(null);
						}else if (!ro.a.empty() || !ro.b.empty()){
							if (!(bkv.m.Operand.dim==dim_.Len || bkv.m.Operand.dim==dim_.Qty))
								Log.e(shortName,"dvc.a dimensional error for Operand:["+bkv.m.Operand+"]");
							if (!(bkv.m.Stack.dim==dim_.Len))
								Log.e(shortName,"dvc.a dimensional error forStack:["+bkv.m.Stack+"]");
							final AlertDialog.Builder builder = new AlertDialog.Builder(Global.activityContext);
							builder.setMessage("Dimensional Error")
							       .setCancelable(true)
							       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							           public void onClick(final DialogInterface dialog, final int id) {
							                dialog.cancel();
							           }
							       });
							final AlertDialog alert = builder.create();
							alert.show();
							return;
						}else{ // Cancelled sheet size change
							RectOperand oldRo=(RectOperand) pvAdapter.sheetSizes.get(ip.row);
							output1(oldRo.toString());
							output2("");
							if (newCell) {
								pvAdapter.sheetSizes.remove(ip.row);
								pvAdapter.updateResults(null);
							}
							newCell=false;
						}
					}
					ip = new NSIndexPath(cd.ip);
					// The keypad is shown and the scroll scheduled only when it was closed; an
					// open keypad simply switches rows.
					if(bkv.getVisibility()!=View.VISIBLE || bkv==null) {
						bkv.show();
						avc_button_bar.setVisibility(View.GONE);
						myHandler.sendMessageDelayed(message,100);
					}
					// An Area or Qty calculation edits a two-part entry; otherwise "Footng" also
					// edits two parts and every other view a single length.
					if (pvAdapter.calcOp.dim==dim_.Area || pvAdapter.calcOp.dim==dim_.Qty){
						bkv.reset("x", dim_.Area);
					}
					else if ( (!config.centersMode) && (!config.fenceMode)) {
						if (shortName.equals("Footng"))
							   bkv.reset("x",dim_.Area);
						else bkv.reset(null,dim_.Len);
					}else bkv.reset(null,dim_.Len);
					// The tapped row's saved parts are loaded into the keypad stack and operand.
					ro = (RectOperand) pvAdapter.sheetSizes.get(ip.row);
					bkv.m.Stack.valueFrom(ro.a);
					bkv.m.Operand.valueFrom(ro.b);
					bkv.updateKeyboard(km_.STD);
					pvAdapter.setEditCell(position);
					activateEditOperand();
				}
			}
		}else{
			// Section 0 pushes the config operand with its title. For section 1 the row text
			// becomes the message: an Area calculation divides it by the row's area (96 / 32 gives
			// 3); a Qty calculation multiplies the area, or ro.b, by it; "Footng" gives a volume
			// of calculation times area.
			ccOperand tmpOp = new ccOperand();
			switch(cd.ip.section){
			case 0:
				tmpOp.valueFrom((ccOperand) config.operands.get(cd.ip.row));
				title = (String) config.titles.get(cd.ip.row);
				break;
			case 1:
				RectOperand ro;
				if(cd.ip.section==2 && config.fenceMode)
					ro = (RectOperand)pvAdapter.sheetSizes.get(cd.ip.row/2);
				else 
					ro = (RectOperand)pvAdapter.sheetSizes.get(cd.ip.row);
				title = ro.toString();
				if (pvAdapter.calcOp.dim==dim_.Area){
					tmpOp.val = pvAdapter.calcOp.val / ro.area;
					if (config.lwhMode && cd.ip.section==2) tmpOp.val=pvAdapter.calcOp2.val / ro.area;
				}else if (pvAdapter.calcOp.dim==dim_.Qty){
					tmpOp.valueFrom(ro.b);
					if ((ro.b.dim==dim_.Len && ro.a.dim ==dim_.Len) || ro.b.dim==dim_.Area) { 
						tmpOp.dim=dim_.Area; tmpOp.val = ro.area * pvAdapter.calcOp.val;
					}else{
						tmpOp.val = ro.b.val * pvAdapter.calcOp.val;
					} 
				}else{
					// Otherwise the calculation is divided by ro.b. In centers or fence mode the
					// quotient is rounded to four decimals before ceil and then 1 is added: 10 / 3
					// = 3.3333 gives 4 and then 5, while a near-exact 2.00000001 rounds to 2 and
					// gives 3 rather than 4.
					if ((!config.centersMode) && (!config.fenceMode)) {
						if (shortName.equals("Footng")) {
							tmpOp.val = pvAdapter.calcOp.val * ro.area;
							tmpOp.dim = dim_.Vol; tmpOp.units = Character.toString('S');
						}else{
							tmpOp.val = pvAdapter.calcOp.val / ro.b.val;
						}
					}else{
						if (cd.ip.section==1)
							tmpOp.val = 1 + Math.ceil(Math.round(10000*pvAdapter.calcOp.val / ro.b.val)/10000.0);
						else if (cd.ip.row % 2 != 0 && cd.ip.section==2 && config.fenceMode)
							 tmpOp.val = config.rails * Math.ceil(Math.round(10000*pvAdapter.calcOp.val / ro.b.val)/10000.0)/2;
						else tmpOp.val = config.rails * Math.ceil(Math.round(10000*pvAdapter.calcOp.val / ro.b.val)/10000.0);
					}
				}
				break;
			}
			// The result is pushed before doneButtonPress, so it reaches the delegate before the
			// view saves and returns home.
			delegate.pushResultWithMessage(tmpOp,title);
			doneButtonPress();
		}
	}
	
	
	/**
	 * Same CSV and HTML build as emailAvData, with section headers marked by row -1 and slashes in
	 * labels turned into commas in the CSV; the body is sent as text/html.
	 */
	private void emailPvData(){ // called only from AVC onClick()
		FileOutputStream fos;
		try {
			fos = Global.appContext.openFileOutput(shortName+".csv", Context.MODE_WORLD_READABLE);
		} catch (FileNotFoundException e) { e.printStackTrace(); return;}
		String emailContentString="<h1>BuildCalc</h1>"
								+ "<h2>"+longName+" Results</h2>\n\n";
		try {
			fos.write(emailContentString.getBytes("UTF-8"));
			int rows=pvAdapter.getCount();
			for (int i=0; i<rows; i++){
				PerViewAdapter.CellData cd=pvAdapter.getData(i);
				switch(cd.ip.row){
				case -1: // section header
					if(i>0) emailContentString += tableEnd;
					emailContentString += "<h3>"+cd.label+"</h3>\n" + tableStart;
					fos.write(("\n" + cd.label.replace('/', ',') + "\n").getBytes("UTF-8"));
					break;
				default:
					emailContentString+="\u2502 "+cd.label
							+"<br>\u2502 "+Format.convertStringToHtmlString(cd.value)
							+"<br>\u2502<br>";
					fos.write((cd.label.replace('/', ',') + " " + cd.value        +"\n").getBytes("UTF-8"));
				}
			}
			fos.close();
		} catch (UnsupportedEncodingException e1) { e1.printStackTrace();
		} catch (IOException e1) { e1.printStackTrace();}
		emailContentString += tableEnd;
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT 
				, "TorlaNia "+longName+" results");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT     
				, Html.fromHtml(emailContentString));
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM
				, Uri.parse("file://" + Global.appContext.getFileStreamPath(shortName+".csv").getAbsolutePath()));
		Global.activityContext.startActivity( emailIntent);
	}


}
