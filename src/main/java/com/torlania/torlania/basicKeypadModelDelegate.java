/*
 * Callback with one method that passes an int mode for updating a keyboard.
 */
package com.torlania.torlania;

interface basicKeypadModelDelegate {
	public abstract void updateKeyboard(int mode);
}
