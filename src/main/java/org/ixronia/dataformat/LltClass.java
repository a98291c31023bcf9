/*
 * Holds an LLT code, its PT code, name and currency flag parsed from strings; the codes must be
 * numeric, and the flag is true only for "true" in any letter case.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class LltClass implements Serializable {

	private static final long serialVersionUID = -8699116110091331005L;
	public int llt_code;
	public int pt_code;
	public boolean llt_currency;
	public String llt_name;
	public LltClass(String llt_code, String llt_name, String pt_code,
			String llt_currency) {
		this.llt_code = Integer.valueOf(llt_code);
		this.pt_code = Integer.valueOf(pt_code);
		this.llt_currency = Boolean.valueOf(llt_currency);
		this.llt_name = llt_name;
	}
}
