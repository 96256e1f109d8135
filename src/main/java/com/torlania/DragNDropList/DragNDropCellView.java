/*
 * Builds and rebinds the rows of a drag-and-drop list, with a holder object stored in each cell's
 * tag. A new cell is inflated, its child views are looked up and hidden, and the listeners that do
 * not depend on the row are attached once; a recycled cell only has its holder fetched. Every call
 * then records the position, registers the cell with the adapter, applies the click-sound
 * preference, and rebinds the info and delete buttons. The drag bar forwards its touches to the
 * list so a drag can begin from it.
 */
package com.torlania.DragNDropList;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlania.torlania.Global;
import com.torlania.torlania.R;
import com.torlania.torlania.SegmentedView;

public class DragNDropCellView
{
   /**
    * Static, so it holds only the position from the most recent getCell call across all cells.
    */
   public static int position;
   
   public TextView value;
   public TextView label;
   public Button btnClr;
   public Button btnInfo;
   public ImageView dragBar;
   public ImageButton btnX;
   public Button btnDelete;
   public ImageView cursor;
   public AnimationDrawable cursorAnimation;
   public ImageButton btnNext;
   public ProgressBar pbar;
   public SegmentedView segView;
   public ToggleButton toggle;
   
   /**
    * cell is the recycled view or null. A non-null info is shown in an alert by the info button,
    * with each &quot; turned into a double quote. Returns the given cell, or a new one when it was
    * null.
    */
   public static View getCell( final int position, View cell, final DragNDropListView list, final LayoutInflater inflator, final DragNDropAdapterDelegateController controller, final DragNDropCellViewDelegateAdapter adapter, final String info )
   {
      DragNDropCellView holder;
      if( cell == null )
      {
         cell = inflator.inflate( R.layout.adv_list_cell, null );
         holder = new DragNDropCellView();
         cell.setTag( holder );
         
         holder.value = (TextView)cell.findViewById( R.id.textListItemValue );
         holder.label = (TextView)cell.findViewById( R.id.textListItemLabel );
         holder.btnClr = (Button)cell.findViewById( R.id.btnClr );
         holder.btnInfo = (Button)cell.findViewById( R.id.btnInfo );
         holder.dragBar = (ImageView)cell.findViewById( R.id.editItemDragBar );
         holder.btnX = (ImageButton)cell.findViewById( R.id.editItemX );
         holder.btnDelete = (Button)cell.findViewById( R.id.editItemDelete );
         holder.cursor = (ImageView)cell.findViewById( R.id.cursor );
         holder.btnNext = (ImageButton)cell.findViewById( R.id.btnNext );
         holder.pbar = (ProgressBar)cell.findViewById( R.id.avcProgressBar );
         holder.segView = (SegmentedView)cell.findViewById( R.id.adv_segview );
         holder.toggle = (ToggleButton)cell.findViewById( R.id.toggle1 );
         
         holder.value.setTypeface( Global.typeface );
         holder.label.setTypeface( Global.typeface, Typeface.BOLD );
         // Every optional control starts hidden; in this method only btnInfo (when info is given)
         // and btnDelete (through btnX) are ever shown.
         holder.btnClr.setVisibility( View.GONE );
         holder.btnInfo.setVisibility( View.GONE );
         holder.dragBar.setVisibility( View.GONE );
         holder.btnX.setVisibility( View.GONE );
         holder.btnDelete.setVisibility( View.GONE );
         holder.cursor.setVisibility( View.GONE );
         holder.btnNext.setVisibility( View.GONE );
         holder.pbar.setVisibility( View.GONE );
         holder.segView.setVisibility( View.GONE );
         holder.toggle.setVisibility( View.GONE );
         
         // The animation drawable is cached in cursorAnimation but is not started here.
         holder.cursor.setBackgroundResource( R.drawable.cursor_animation );
         holder.cursorAnimation = (AnimationDrawable)holder.cursor.getBackground();
         
         // Attached only on inflation, so a recycled cell keeps the controller and list from the
         // call that created it.
         holder.btnClr.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( final View v )
            {
               // Haptic feedback happens only when the _haptics preference is on; the same check
               // guards each button here.
               if( Global.bcPrefs.boolForKey( "_haptics" ) )
               {
                  v.performHapticFeedback( HapticFeedbackConstants.KEYBOARD_TAP );
               }
               controller.btnClrPress();
            }
         } );
         // These final copies let the anonymous listeners capture the holder and the cell view.
         final DragNDropCellView cellHolder = holder;
         holder.btnX.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( final View v )
            {
               if( Global.bcPrefs.boolForKey( "_haptics" ) )
               {
                  v.performHapticFeedback( HapticFeedbackConstants.KEYBOARD_TAP );
               }
               // Toggles the delete button; hiding uses INVISIBLE, which keeps its space, unlike
               // the GONE set at creation.
               if( cellHolder.btnDelete.getVisibility() != View.VISIBLE )
               {
                  cellHolder.btnDelete.setVisibility( View.VISIBLE );
               }
               else
               {
                  cellHolder.btnDelete.setVisibility( View.INVISIBLE );
               }
            }
         } );
         final View cellView = cell;
         holder.dragBar.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( final View v, final MotionEvent event )
            {
               if( Global.bcPrefs.boolForKey( "_haptics" ) )
               {
                  v.performHapticFeedback( HapticFeedbackConstants.KEYBOARD_TAP );
               }
               // Move the event into list coordinates before handing it to the list
               event.offsetLocation( cellHolder.dragBar.getLeft() + cellView.getLeft(), cellHolder.dragBar.getTop() + cellView.getTop() );
               // offsetLocation changed the event in place; cancels are not forwarded, and
               // returning false leaves the event unconsumed.
               if( event.getAction() != MotionEvent.ACTION_CANCEL )
               {
                  list.onTouchEvent( event );
               }
               return false;
            }
         } );
      }
      else
      {
         holder = (DragNDropCellView)cell.getTag();
      }
      
      // Overwritten by every call, whichever cell is being bound.
      DragNDropCellView.position = position;
      // Lets the adapter find this cell by position and drop the old position of a recycled view.
      adapter.mapCell( position, cell );
      
      // Read from preferences on every bind, so a changed setting reaches each row as it is
      // redrawn.
      cell.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      holder.btnClr.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      holder.btnInfo.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      holder.btnX.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      holder.btnDelete.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      holder.btnNext.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      holder.segView.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      holder.toggle.setSoundEffectsEnabled( Global.bcPrefs.boolForKey( "_keyboardClicks" ) );
      
      if( info == null )
      {
         holder.btnInfo.setVisibility( View.GONE );
         // Clearing the listener keeps a recycled cell from showing the previous row's info.
         holder.btnInfo.setOnClickListener( null );
      }
      else
      {
         final String infoString = info.replace( "&quot;", "\"" );
         holder.btnInfo.setVisibility( View.VISIBLE );
         holder.btnInfo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( final View v )
            {
               if( Global.bcPrefs.boolForKey( "_haptics" ) )
               {
                  v.performHapticFeedback( HapticFeedbackConstants.KEYBOARD_TAP );
               }
               controller.createAlert( infoString );
            }
         } );
      }
      // Rebound on every call because the listener captures this call's position and adapter; the
      // old listener of a recycled cell would remove the wrong row.
      holder.btnDelete.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick( final View v )
         {
            if( Global.bcPrefs.boolForKey( "_haptics" ) )
            {
               v.performHapticFeedback( HapticFeedbackConstants.KEYBOARD_TAP );
            }
            adapter.onRemove( position );
         }
      } );
      
      return cell;
   }
}
