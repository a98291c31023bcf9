/*
 * Holds an HLGT code and name; the constructor parses the code string, throwing
 * NumberFormatException if it is non-numeric.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class HlgtClass implements Serializable{

	private static final long serialVersionUID = 1031479002008931703L;
	public int hlgt_code;
	public String hlgt_name;
	public HlgtClass(String hlgt_code, String hlgt_name) {
		this.hlgt_code = Integer.valueOf(hlgt_code);
		this.hlgt_name = hlgt_name;
	}
}
