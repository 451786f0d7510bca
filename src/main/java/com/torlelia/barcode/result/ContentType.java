/*
 * Lists the kinds of scanned content, each tied to a fixed integer code that getCode returns and
 * fromCode turns back into the constant.
 */
package com.torlelia.barcode.result;

public enum ContentType {
 	EMAIL(0),
	EVENT(1),
	GEO(2),
	ME_CARD(3),
	PHONE(4),
	PLAIN_CONTACT(5),
	SCANVENGER(6),
	SMS(7),
	TEXT(8),
	TICKET(9),
	V_CARD(10),
	WI_FI(11),
	URL(12),
	COUPON(13),
	BIZ_CARD(14);
	
	/**
	 * Set once by the constructor; codes run 0 to 14 in declaration order.
	 */
	private int code;
	private ContentType(int value) {
		code = value;
    }
	
	/**
	 * Any code outside 0 to 14, such as -1 or 15, leaves the TEXT default in place.
	 */
	public static ContentType fromCode(int code){
		ContentType type = TEXT;
		switch (code){
			case 0:{
				type = EMAIL;
				break;
			}
			case 1:{
				type =  EVENT;
				break;
			}
			case 2:{
				type = GEO;
				break;
			}
			case 3:{
				type = ME_CARD;
				break;
			}
			case 4:{
				type = PHONE;
				break;
			}
			case 5:{
				type = PLAIN_CONTACT;
				break;
			}
			case 6:{
				type = SCANVENGER;
				break;
			}
			case 7:{
				type = SMS;
				break;
			}
			case 8:{
				type = TEXT;
				break;
			}
			case 9:{
				type = TICKET;
				break;
			}
			case 10:{
				type = V_CARD;
				break;
			}
			case 11:{
				type = WI_FI;
				break;
			}
			case 12:{
				type = URL;
				break;
			}			
			case 13:{
				type = COUPON;
				break;
			}			
			case 14:{
				type = BIZ_CARD;
				break;
			}			
			
			
		}
		return type;
	}
	
	public final int getCode(){return code;}

}
