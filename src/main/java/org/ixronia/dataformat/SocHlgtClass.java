/*
 * Links a SOC code to an HLGT code; both strings are parsed to int, so non-numeric input throws
 * NumberFormatException.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class SocHlgtClass implements Serializable{

	private static final long serialVersionUID = 2289913014763429033L;
	public int soc_code;
	public int hlgt_code;
	public SocHlgtClass(String soc_code, String hlgt_code) {
		this.soc_code = Integer.valueOf(soc_code);
		this.hlgt_code = Integer.valueOf(hlgt_code);
	}
}
