/*
 * Callback that receives the operand of a tapped tape row.
 */
package com.torlania.torlania;

public interface TapeViewAdapterDelegate
{
	public abstract void setOperand (ccOperand newOperand);
}
