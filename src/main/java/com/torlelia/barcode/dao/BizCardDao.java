/*
 * Writes, reads and deletes business cards in one table, keying each row by the card's timestamp
 * in _id. insertCard and updateCard turn a card into ContentValues and leave out text fields that
 * are null. loadCard reads the columns back by position into a card object supplied by the caller.
 * Dates are written as epoch milliseconds, or as an empty string when absent, and loadCard accepts
 * either a formatted date string or a millisecond number. The database handle and the generic
 * deleteById that deleteCard uses come from BaseDao.
 */
package com.torlelia.barcode.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torlelia.barcode.result.BizCardResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Data access class for the biz card table.
* Sets the table name and key column
* used in generic DAO methods.
*
*/
public final class BizCardDao extends BaseDao {
	
	/*this constructor saves the key column besides the table's name
	 * for the generic queries*/
	protected BizCardDao(SQLiteDatabase dataBase) {
		super(dataBase);
		tableName = "biz_card";
		keyColumn = "_id";		
	}

    /** Update a biz card in database
     * @return number of updated rows
     * */
    public final long updateCard(BizCardResult card) {
        long retId = -1;
        // A null card returns -1 before any database work.
        if(card == null) {
            return -1;
        }


        // Text fields that are null are left out of params, so the update keeps their current
        // column values instead of clearing them; _id is never written, so the row key cannot
        // change here.
        ContentValues params = new ContentValues();

        // db specific attributes
        params.put("bc_id", card.getId());
        if(card.getCode() != null) {
            params.put("bc_hash", card.getCode());
        }

        // biz card attributes
        params.put("torlelia_user_id", card.getUserId());
        params.put("created_by", card.getCreatedBy());		/*user who created the card */
        params.put("created_for", card.getCreatedFor());	/* user to whom this card was created for */
        if(card.getCreatedDate() != null) {
            params.put("created_date", card.getCreatedDate().getTime());
        } else {
            // An empty string rather than NULL is stored; loadCard then fails to parse it as a
            // date and getLong reads the empty text as 0, giving the epoch date.
            params.put("created_date", "");
        }

        if(card.getUpdatedDate() != null) {
            params.put("edited_date", card.getUpdatedDate().getTime());
        } else {
            params.put("edited_date", "");
        }
        if(card.getFirstName() != null) {
            params.put("first_name", card.getFirstName());
        }
        if(card.getLastName() != null) {
            params.put("last_name", card.getLastName());
        }
        if(card.getPhone() != null) {
            params.put("phone_1", card.getPhone());
        }
        if(card.getWorkPhone() != null) {
            params.put("phone_2", card.getWorkPhone());
        }
        if(card.getHomePhone() != null) {
            params.put("phone_3", card.getHomePhone());
        }
        if(card.getFax() != null) {
            params.put("phone_4", card.getFax());
        }
        if(card.getEmail() != null) {
            params.put("email", card.getEmail());
        }
        if(card.getWebsite() != null) {
            params.put("website", card.getWebsite());
        }
        if(card.getCompanyName() != null) {
            params.put("company_name", card.getCompanyName());
        }
        if(card.getCompanyTitle() != null) {
            params.put("company_title", card.getCompanyTitle());
        }
        if(card.getStreet() != null) {
            params.put("street", card.getStreet());
        }
        if(card.getCity() != null) {
            params.put("city", card.getCity());
        }
        if(card.getState() != null) {
            params.put("state", card.getState());
        }
        if(card.getZip() != null) {
            params.put("zip", card.getZip());
        }
        if(card.getCountry() != null) {
            params.put("country", card.getCountry());
        }
        if(card.getImageUrl() != null) {
            params.put("imageUrl", card.getImageUrl());
        }
        if(card.getFacebook() != null) {
            params.put("social_facebook", card.getFacebook());
        }
        if(card.getTwitter() != null) {
            params.put("social_twitter", card.getTwitter());
        }
        if(card.getLinkedin() != null) {
            params.put("social_linkedin", card.getLinkedin());
        }
        if(card.getPinterest() != null) {
            params.put("social_pinterest", card.getPinterest());
        }
        if(card.getSocialLinks() != null) {
            params.put("note", card.getSocialLinks());
        }

        // Matches the row whose _id equals the card's timestamp and returns the number of rows
        // changed, which is 0 when no card has that timestamp.
        retId = database.update(tableName, params, "_id=" + card.getTimestamp() , null);

        return retId;
    }
	
	/** Inserts a business card object to the BIZ_CARD table 
	 * @return inserted row ID
	 */
	public final long insertCard(BizCardResult card, boolean allowDuplicates) {
		long retId = -1;
		if(card == null) {
			return -1;
		}
		
		// Unless duplicates are allowed, any row with the same bc_hash is removed first, so a
		// rescanned card replaces the old one.
		if(!allowDuplicates) {
            //if there is already a card with the same torlelia hash as this card, clear the old one
    		String cardHash = String.valueOf(card.getCode());
    		// String.valueOf turns a null code into the text "null", so for a card without a code
    		// only rows whose bc_hash holds that literal text are removed.
    		database.delete(tableName, "bc_hash=?", new String[]{cardHash});
		}
		
		// _id is set to the card's timestamp, the same key that loadCard, updateCard and
		// deleteCard look rows up by.
		ContentValues params = new ContentValues();
		
		// db specific attributes
		params.put("_id", card.getTimestamp());
		params.put("bc_id", card.getId());
		if(card.getCode() != null) {
			params.put("bc_hash", card.getCode());
		}
		
		// biz card attributes
		params.put("torlelia_user_id", card.getUserId());
		params.put("created_by", card.getCreatedBy());		/*user who created the card */
		params.put("created_for", card.getCreatedFor());	/* user to whom this card was created for */
		if(card.getCreatedDate() != null) {
			params.put("created_date", card.getCreatedDate().getTime());
		} else {
			params.put("created_date", "");
		}
		
		if(card.getUpdatedDate() != null) {
			params.put("edited_date", card.getUpdatedDate().getTime());
		} else {
			params.put("edited_date", "");
		}
		if(card.getFirstName() != null) {
			params.put("first_name", card.getFirstName());
		}
		if(card.getLastName() != null) {
			params.put("last_name", card.getLastName());
		}
		if(card.getPhone() != null) {
			params.put("phone_1", card.getPhone());
		}
		if(card.getWorkPhone() != null) {
			params.put("phone_2", card.getWorkPhone());
		}
		if(card.getHomePhone() != null) {
			params.put("phone_3", card.getHomePhone());
		}
		if(card.getFax() != null) {
			params.put("phone_4", card.getFax());
		}
		if(card.getEmail() != null) {
			params.put("email", card.getEmail());
		}
		if(card.getWebsite() != null) {
			params.put("website", card.getWebsite());
		}
		if(card.getCompanyName() != null) {
			params.put("company_name", card.getCompanyName());
		}
		if(card.getCompanyTitle() != null) {
			params.put("company_title", card.getCompanyTitle());
		}
		if(card.getStreet() != null) {
			params.put("street", card.getStreet());
		}
		if(card.getCity() != null) {
			params.put("city", card.getCity());
		}
		if(card.getState() != null) {
			params.put("state", card.getState());
		}
		if(card.getZip() != null) {
			params.put("zip", card.getZip());
		}
		if(card.getCountry() != null) {
			params.put("country", card.getCountry());
		}
		if(card.getImageUrl() != null) {
			params.put("imageUrl", card.getImageUrl());
		}
		if(card.getFacebook() != null) {
			params.put("social_facebook", card.getFacebook());
		}
		if(card.getTwitter() != null) {
			params.put("social_twitter", card.getTwitter());
		}
		if(card.getLinkedin() != null) {
			params.put("social_linkedin", card.getLinkedin());
		}
		if(card.getPinterest() != null) {
			params.put("social_pinterest", card.getPinterest());
		}
		if(card.getSocialLinks() != null) {
			params.put("note", card.getSocialLinks());
		}
	
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		retId = database.insert(tableName, null, params);
		
		return retId;
	}

	/**
	 * Queries every row only to count them; any exception, such as a missing table, is reported as
	 * no cards.
	 */
	public final boolean hasCards() {
		boolean hasCards = false;
		Cursor cursor;
		
		try {
			cursor = database.query(tableName, null, null, null, null, null, null);
		
		if(cursor != null) {
			cursor.moveToFirst();
			// getCount does not depend on where the cursor is positioned, so the result of
			// moveToFirst is not needed.
			hasCards = cursor.getCount() > 0;
			cursor.close();
		}
		} catch(Exception e) {
			e.printStackTrace();
			hasCards = false;
		}
		
		return hasCards;
	}
	
	/** loads by ID from database*/
	public final void loadCard(BizCardResult card) {	
		Cursor cursor;
		boolean moveNext;
		
		// Fills the given card in place from the row whose _id equals its timestamp; when no row
		// matches, the card is left unchanged.
		String[] params =  {String.valueOf(card.getTimestamp())};
		
		cursor = database.query(tableName, null, "_id=?", params,
				null,  null,  null,  null);
		
		if(cursor != null) {
			moveNext = cursor.moveToFirst();
			
			try {
				// Columns are read by index, so indexes 1 to 28 must match the table's column
				// order: bc_id, bc_hash, user, creator, recipient, the two dates, then the text
				// fields through note at 28.
				if(moveNext) { //there is a card
					

					// db specific attributes
					card.setId(cursor.getLong(1));
					card.setCode(cursor.getString(2));			
					
					
					// biz card attributes
					card.setUserId(cursor.getLong(3));
					card.setCreatedBy(cursor.getLong(4));		/*user who created the card */
					card.setCreatedFor(cursor.getLong(5));	/* user to whom this card was created for */

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date realDate;
					try {
						// Text is tried first in this pattern, and a ParseException falls back to
						// epoch milliseconds; for example, a stored 1000 fails the pattern and
						// becomes Date(1000). A NULL column makes parse throw NullPointerException
						// instead, which skips this fallback and lands in the outer catch.
						realDate = sdf.parse(cursor.getString(6));
					} catch (ParseException e) {
						Long timestamp = cursor.getLong(6);
						
						realDate = new Date(timestamp);
					}
					card.setCreatedDate(realDate);
					
					//bc_edited_date
					try {
						realDate = sdf.parse(cursor.getString(7));
					} catch (ParseException e) {
						Long timestamp = cursor.getLong(7);
						
						realDate = new Date(timestamp);
					}
					card.setUpdatedDate(realDate);
					
					card.setFirstName(cursor.getString(8));
					card.setLastName(cursor.getString(9));
					card.setPhone(cursor.getString(10));
					card.setWorkPhone(cursor.getString(11));
					card.setHomePhone(cursor.getString(12));
					card.setFax(cursor.getString(13));
					card.setEmail(cursor.getString(14));
					card.setWebsite(cursor.getString(15));
					card.setCompanyName(cursor.getString(16));
					card.setCompanyTitle(cursor.getString(17));
					card.setStreet(cursor.getString(18));
					card.setCity(cursor.getString(19));
					card.setState((cursor.getString(20)));
					card.setZip((cursor.getString(21)));
					card.setCountry(cursor.getString(22));
					card.setImageUrl(cursor.getString(23));
					card.setFacebook(cursor.getString(24));
					card.setTwitter(cursor.getString(25));
					card.setLinkedin(cursor.getString(26));
					card.setPinterest(cursor.getString(27));
					card.setSocialLinks(cursor.getString(28));
												
				}
			} catch(Exception ex) {
				// Any other read error is only logged, which leaves the card filled up to the
				// failing column; the cursor is still closed below.
				Log.e("BizCardDao", ex.toString());
			}
			cursor.close();
		}
	}
	
	/**
	 * Deletes through deleteById using the card's timestamp; when that throws, for example on a
	 * null card, -1 is returned.
	 */
	public final int deleteCard(BizCardResult card) {
		int ret = -1;
		try {
			ret = deleteById(card.getTimestamp());
		} catch (Exception ex) {
			Log.e("BizCardDao", ex.toString());
		}
		
		return ret;
		
	}
}
