/*
 * Holds one global setting as a fixed key and a changeable string value, which GlobalVarDao stores
 * as a name and value row.
 */
package com.torlelia.barcode.dao;

public final class GlobalVar {

	private GlobalVarKey key;

	private String value;

	public GlobalVar(GlobalVarKey key, String value) {
		this.key = key;
		this.value = value;
	}

	public final GlobalVarKey getKey() {
		return key;
	}
	
	public final void setValue(String value) {
		this.value = value;
	}
	
	public final String getValue() {
		return value;
	}

}
