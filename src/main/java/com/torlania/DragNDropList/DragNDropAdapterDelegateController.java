/*
 * What a list's host offers its cells: alerts, reactions to cell taps and the clear button, view
 * lookup, the displayed value and a sound switch.
 */
package com.torlania.DragNDropList;

import com.torlania.torlania.NSIndexPath;
import com.torlania.torlania.PerViewAdapter;

public interface DragNDropAdapterDelegateController
{
    void createAlert( String message );
    
    void createAlert( String title, String message );
    
    void cellOnAvClick( int position, NSIndexPath indexPath, int index, int value );
    
    void cellOnPvClick( int position, final PerViewAdapter.CellData cellData, int index );
    
    void btnClrPress();
    
    <T extends android.view.View> T findViewById( int id );
    
    String getDisplayedValueString();

    void setSoundEffectsEnabled( boolean enabled );
}
