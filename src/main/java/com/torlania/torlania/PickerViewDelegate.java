package com.torlania.torlania;

// This is the Interface for the delegate on PickerView.

interface PickerViewDelegate {
    /**
     * Called when the picker's Done button is pressed.
     */
    public void PickerDonePress();
}
