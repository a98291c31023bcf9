/*
 * Links an HLT code to a PT code; both strings are parsed to int, so non-numeric input throws
 * NumberFormatException.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class HltPtClass implements Serializable {

	private static final long serialVersionUID = 7804750425382368341L;
	public int hlt_code;
	public int pt_code;
	public HltPtClass(String hlt_code, String pt_code) {
		this.hlt_code = Integer.valueOf(hlt_code);
		this.pt_code = Integer.valueOf(pt_code);
	}
}
