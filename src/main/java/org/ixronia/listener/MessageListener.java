package org.ixronia.listener;

public interface MessageListener {
	
	/**
	 * The int argument is meant as a JOptionPane message type constant.
	 */
	public void message(String messageTitle, String messageText, int JOptionPaneMessage);

}
