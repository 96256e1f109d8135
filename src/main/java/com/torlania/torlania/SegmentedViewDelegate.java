/*
 * Callback through which SegmentedView reports a tap that changes the selected index.
 */
package com.torlania.torlania;

interface SegmentedViewDelegate
{
    public abstract void OnChange(int segmentIndex);
}
