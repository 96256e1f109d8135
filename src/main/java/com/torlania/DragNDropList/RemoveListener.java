/*
 * Notified to remove the item at the given list position.
 */
package com.torlania.DragNDropList;

public interface RemoveListener
{
    void onRemove( int which );
}
