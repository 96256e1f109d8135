/*
 * Base adapter for a reorderable list. It tracks drag, hover, edit and change state and passes
 * removals, drops and selections on to a DragNDropDataDelegate. Cells register through mapCell,
 * and cellMap then serves getItem and the progress-bar lookups by position. During a drag,
 * onStartDrag records the start row, onHover moves the hover row, and getDataPosition shifts the
 * rows between them so the list previews the drop; clearDrag resets both. A data delegate must be
 * set before any remove, drop or selection arrives.
 */
package com.torlania.DragNDropList;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.torlania.torlania.BcHashMap;
import com.torlania.torlania.NSIndexPath;

public abstract class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener, DragNDropCellViewDelegateAdapter
{
   private boolean mEditListOrder = false;
   /**
    * Set once a remove or a real drop reaches the delegate; nothing in this class clears it.
    */
   private boolean mChanged = false;
   
   private DragNDropDataDelegate mDataDelegate;
   /**
    * -1 in both fields means no drag is in progress.
    */
   private int mHoverCell = -1;
   private int mStartCell = -1;
   private Integer mEditCell = null;
   
   /**
    * Maps a position to its cell view; after mapCell a view sits under at most one position.
    */
   public BcHashMap<Integer, Object> cellMap = new BcHashMap<Integer, Object>();
   
   public abstract boolean dropable( int position );    
   public abstract int getDragBarWidth();
   public abstract boolean updateResults( final NSIndexPath indexPath );
   
   @Override
   public void mapCell( final Integer pos, final View cell )
   {
      // A recycled cell leaves the position it showed before.
      this.cellMap.values().remove( cell );
      this.cellMap.put( pos, cell );
   }
   
   public boolean hasChanged()
   {
      return mChanged;
   }
   
   public void setEditCell( final Integer pos )
   {
      if( pos != mEditCell )
      {
         mEditCell = pos;
         this.notifyDataSetChanged();
      }
   }
   
   @Override
   public Integer getEditCell()
   {
      return mEditCell;
   }
   
   public void setDragNDropDataDelegate( final DragNDropDataDelegate delegate )
   {
      mDataDelegate = delegate;
   }
   
   @Override
   public Object getItem( final int pos )
   {
      // Returns the cell view mapped at the position, not a data item, or null if none is mapped.
      return cellMap.get( pos );
   }
   
   public void setEditListMode( final boolean set )
   {
      if( mEditListOrder != set )
      {
         mEditListOrder = set;
         this.notifyDataSetChanged();
      }
   }
   
   public boolean getEditListMode()
   {
      return mEditListOrder;
   }
   
   private ProgressBar getProgressBar( final int position )
   {
      // Precondition: a cell is mapped at this position and its tag is a DragNDropCellView, else
      // this throws.
      final View cell = (View)this.cellMap.get( position );
      final DragNDropCellView cellView = (DragNDropCellView)cell.getTag();
      return cellView.pbar;
   }
   
   public void invalidateProgressBar( final int pos )
   {
      getProgressBar( pos ).invalidate();
   }
   
   public void showProgressBar( final int pos )
   {
      getProgressBar( pos ).setVisibility( View.VISIBLE );
   }
   
   public void hideProgressBar( final int pos )
   {
      getProgressBar( pos ).setVisibility( View.GONE );
   }
   
   @Override
   public void onRemove( final int which )
   {
      mDataDelegate.onRemove( which );
      mChanged = true;
      this.notifyDataSetChanged();
   }
   
   @Override
   public void onDrop( final int from, final int to )
   {
      // Dropping onto the start row is ignored and does not set mChanged.
      if( from != to )
      {
         mDataDelegate.onDrop( from, to );
         mChanged = true;
         this.notifyDataSetChanged();
      }
   }
   
   private int lastAttemptedHover = -1;
   
   public void onHover( final int which )
   {
      // Accepts rows 0 through getCount() inclusive, so the row one past the last one counts,
      // provided dropable agrees.
      if( which >= 0 && which <= getCount() && dropable( which ) )
      {
         if( which != mHoverCell )
         {
            mHoverCell = which;
            this.notifyDataSetChanged();
         }
      }
      else if( lastAttemptedHover != which )
      {
         // An unacceptable row snaps the hover back to the start row only when the attempted row
         // is new, so repeated moves over the same bad row do not redraw each time.
         mHoverCell = mStartCell;
         this.notifyDataSetChanged();
      }
      
      this.lastAttemptedHover = which;
   }
   
   public void onStartDrag( final int which )
   {
      mStartCell = which;
   }
   
   public int getStartCell()
   {
      return mStartCell;
   }
   
   public void clearDrag()
   {
      mHoverCell = -1;
      mStartCell = -1;
   }
   
   public int getHoverCell()
   {
      return mHoverCell;
   }
   
   /**
    * Maps a displayed row to a data row while the dragged item is previewed at the hover row. With
    * start 2 and hover 5, rows 2 to 4 show data 3 to 5. With start 5 and hover 2, rows 3 to 5 show
    * data 2 to 4. Other rows map to themselves.
    */
   public int getDataPosition( final int position )
   {
      int dataPos = position;
      // Before onStartDrag, or after clearDrag, positions pass through unchanged.
      if( mStartCell > -1 )
      {
         if( position >= mStartCell && position < mHoverCell )
         {
            ++dataPos;
         }
         else if( position <= mStartCell && position > mHoverCell )
         {
            --dataPos;
         }
      }
      
      return dataPos;
   }
   
   public void onSelected( final int pos )
   {
      mDataDelegate.onSelected( pos );
   }
}
