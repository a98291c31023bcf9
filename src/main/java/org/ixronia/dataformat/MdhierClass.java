/*
 * Holds one hierarchy row tying a PT to its HLT, HLGT and SOC codes plus a primary flag, all
 * parsed from strings; non-numeric codes throw NumberFormatException, and the flag is true only
 * for "true", ignoring case.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class MdhierClass implements Serializable {

	private static final long serialVersionUID = -7280919627317518028L;
	public int pt_code;
	public int hlt_code;
	public int hlgt_code;
	public int soc_code;
	public boolean primary;
	public MdhierClass(String pt_code, String hlt_code, String hlgt_code,
			String soc_code, String primary) {
		this.pt_code = Integer.valueOf(pt_code);
		this.hlt_code = Integer.valueOf(hlt_code);
		this.hlgt_code = Integer.valueOf(hlgt_code);
		this.soc_code = Integer.valueOf(soc_code);
		this.primary = Boolean.valueOf(primary);
	}
}
