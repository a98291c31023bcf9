/*
 * Callback interface whose single method passes two counts, the encoded number and the total.
 */
package org.ixronia.listener;

public interface EncodedCountListener {
	
	public void encodedCount(int encoded, int all);
}
