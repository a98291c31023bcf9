/*
 * Holds a SOC code and name; the code string is parsed to int, so non-numeric text throws
 * NumberFormatException.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class SocClass implements Serializable {

	private static final long serialVersionUID = -4949791885565285031L;
	public int soc_code;
	public String soc_name;
	
	public SocClass(String soc_code, String soc_name) {
		this.soc_code = Integer.valueOf(soc_code);
		this.soc_name = soc_name;
	}
}
