/*
 * Serializable holder pairing a dictionary term with its LLT code; Dict attaches one to each table
 * row.
 */
package org.ixronia.dataformat;

import java.io.Serializable;

public class DictClass implements Serializable{

	private static final long serialVersionUID = 4109307704869341028L;
	public String term;
	public int lltCode;
	public DictClass(String term, int lltCode) {
		this.term = term;
		this.lltCode = lltCode;
	}
}
