/*
 * Callback interface whose single method passes one boolean flag telling implementers whether
 * input is accepted.
 */
package org.ixronia.listener;

public interface AcceptInputListener {

	public void acceptInput(boolean accept);
}
