/*
 * Holds an HLT code and name; the constructor parses the code string and throws
 * NumberFormatException on non-numeric text.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class HltClass implements Serializable{

	private static final long serialVersionUID = -4657257265459224874L;
	public int hlt_code;
	public String hlt_name;
	public HltClass(String hlt_code, String hlt_name) {
		this.hlt_code = Integer.valueOf(hlt_code);
		this.hlt_name = hlt_name;
	}
}
