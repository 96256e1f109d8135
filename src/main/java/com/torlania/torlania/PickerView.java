/*
 * Pop-up panel holding a list and Done and Clear buttons, inflated from R.layout.picker into
 * itself when constructed. init must supply the model and index path before show, which binds a
 * new PickerViewAdapter for them and makes the panel visible. hide drops the adapter and hides the
 * panel. Done presses go to delegate, and Clear deselects every row in the adapter.
 */
package com.torlania.torlania;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class PickerView extends RelativeLayout implements View.OnClickListener {

    /**
     * Guards show and hide, so the adapter is created only once per opening.
     */
    private boolean isOpen=false;
    
    private BcDataModel model;
    private NSIndexPath ip;

    private PickerViewAdapter adapter;
    private boolean inflated=false;
    
    private ListView list;
    public Button btnDone;
    public Button btnClr;
    
    public PickerViewDelegate delegate;
    private Context context;
    
    /**
     * Only the two buttons change; the panel's own setting is untouched because super is not
     * called.
     */
    @Override
    public void  setSoundEffectsEnabled(boolean enabled) 
    {
    	btnDone.setSoundEffectsEnabled(enabled);
    	btnClr.setSoundEffectsEnabled(enabled);
    }
    
    public void done() {
    	delegate.PickerDonePress();
    }
    
    public void show()
    {
    	// The clear button shows only when the model types this index path as "MultiSelect"; this
    	// is set on every call, even when already open.
    	if (model.typeForIndexPath(ip).equals("MultiSelect") )
    		btnClr.setVisibility(VISIBLE);
    	else
    		btnClr.setVisibility(INVISIBLE);
    	if (!isOpen) 
    	{
    		isOpen=true;
    		adapter=new PickerViewAdapter(context,model,ip );
    		list.setAdapter(adapter);
    		this.setVisibility(VISIBLE);
    	}
    }

	/**
	 * The inflated flag keeps a second call from adding the layout again.
	 */
	private void inflate(Context context) {

		if (!inflated)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.picker, this);
			
	    	list = (ListView) this.findViewById(R.id.picker_list);
	        btnDone = (Button) this.findViewById(R.id.picker_btnDone);
	        btnClr = (Button) this.findViewById(R.id.picker_btnClear);
	        btnDone.setOnClickListener(this);
	        btnClr.setOnClickListener(this);
	        inflated=true;
	        
	        ImageView background;
	        background = (ImageView) findViewById(R.id.picker_middle_frame);
	        // The background is at least the window width less 30 pixels.
	        background.setMinimumWidth(Global.windowWidth-30);
		}
	}

    @Override
    public void onClick(View v)
    { 	// will be called if a button is clicked
		if (Global.bcPrefs.boolForKey("_haptics") )
	    	v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    	// Only views whose class is exactly Button are handled, and they are matched to the two
    	// buttons by reference.
    	if (v.getClass().equals(Button.class))
    	{
    		Button btn = (Button) v;
    		if (btn==btnDone)
        		delegate.PickerDonePress();
    		else if (btn==btnClr)
    			adapter.deselectAll();
    	} 
    };
    
    public void hide()
    {
    	// The adapter is released on every call; show builds a new one for the next opening.
    	adapter=null;
    	if (isOpen)
    	{
    		isOpen=false;
    		this.setVisibility(GONE);
    	}
    }
    
    /**
     * Must be called before show, which reads both values.
     */
    public void init(BcDataModel model, NSIndexPath ip){
    	this.model=model;
    	this.ip=ip;
    }
	
    public PickerView(Context context)
    {
      super(context);
      this.context=context;
      inflate(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        inflate(context);
        
        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        a.recycle();
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        inflate(context);
        
        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        a.recycle();
    }
}
