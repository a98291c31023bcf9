/*
 * Links an HLGT code to an HLT code, parsing both strings in the constructor; non-numeric input
 * throws NumberFormatException.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class HlgtHltClass implements Serializable{
	
	private static final long serialVersionUID = 8277985735202046186L;
	public int hlgt_code;
	public int hlt_code;
	public HlgtHltClass(String hlgt_code, String hlt_code) {
		this.hlgt_code = Integer.valueOf(hlgt_code);
		this.hlt_code = Integer.valueOf(hlt_code);
	}
}
