/*
 * Receives removals, moves from one position to another and row selections, each by list position.
 */
package com.torlania.DragNDropList;

public interface DragNDropDataDelegate
{
    void onRemove( int which );
    
    void onDrop( int from, int to );
    
    void onSelected( int pos );
}
