/*
 * Holds a PT code and name; the code string is parsed to int, so non-numeric text throws
 * NumberFormatException.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class PtClass implements Serializable {

	private static final long serialVersionUID = 5498553073179892466L;
	public int pt_code;
	public String pt_name;
	public PtClass(String pt_code, String pt_name) {
		this.pt_code = Integer.valueOf(pt_code);
		this.pt_name = pt_name;
	}
}
