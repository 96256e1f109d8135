/*
 * Callbacks for a list drag: its start and stop with the dragged item view, and each move with
 * coordinates and the list.
 */
package com.torlania.DragNDropList;

import android.view.View;
import android.widget.ListView;

public interface DragListener
{
    void onDrag( int x, int y, ListView listView );
    
    void onStartDrag( View itemView );
    
    void onStopDrag( View itemView );
}
