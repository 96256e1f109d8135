/*
 * Lists the callbacks a controller provides for titles, pushing results, alerts, navigation and
 * help.
 */
package com.torlania.torlania;

interface AdvViewControllerDelegate {
    public void setTitle(CharSequence title);
    public void pushResultWithMessage(ccOperand result, String message);
    public void createAlert(String title, String message);
    public void createAlert(String message);
    public void returnToHomeView();
	public void gotoAdvView();
    public void helpFor(String section);
}
