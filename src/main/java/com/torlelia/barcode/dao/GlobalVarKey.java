/*
 * Lists the global setting keys; GlobalVarDao stores each constant's name.
 */
package com.torlelia.barcode.dao;

public enum GlobalVarKey {
	NUMBER_OF_STARTS,
	RATE_AT_START_NUMBER,
	ID_CODE_FOR_DISPLAY,
	NUMBER_OF_CARD_DISPLAYES;
}
