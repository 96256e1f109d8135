/*
 * Notified to move the item at one list position to another position.
 */
package com.torlania.DragNDropList;

public interface DropListener
{
    void onDrop( int from, int to );
}
