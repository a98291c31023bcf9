package org.ixronia.listener;

public interface MessageListener {
	
	/**
	 * The type takes SWT style bits for the message box, such as SWT.ICON_ERROR.
	 */
	public void message(String messageTitle, String messageText, int type);

}
