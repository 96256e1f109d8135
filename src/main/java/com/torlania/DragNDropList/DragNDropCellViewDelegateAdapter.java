/*
 * Package-private calls a cell uses to register with its adapter, remove its row and read the edit
 * cell.
 */
package com.torlania.DragNDropList;

import android.view.View;

interface DragNDropCellViewDelegateAdapter {
    void mapCell(Integer pos, View cell);

    void onRemove(int which);

    Integer getEditCell();
}
