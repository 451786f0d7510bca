/*
 * Builds a ProfileData from the account signed in through a connected PlusClient, copying id,
 * name, email, username, gender, primary city and a picture URL resized to 100. The birthday is
 * kept when its year is after 1918. Otherwise the year is replaced by an estimate from the age
 * range, and the month and day are kept. Any exception while handling the birthday is swallowed,
 * so the rest of the profile is still filled.
 */
package com.torlelia.barcode.profile;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.Calendar;

public final class GooglePlusProfileMapper{

    /**
     * getCurrentPerson and getAccountName must return non-null values, since person and email are
     * dereferenced without checks outside the birthday block.
     */
    public static ProfileData toProfile(PlusClient plusClient) {
        ProfileData user = new ProfileData();
        Person person = plusClient.getCurrentPerson();
        String email = plusClient.getAccountName();
        
        if(person.getBirthday() != null && !"".equals(person.getBirthday())) {
	        if(person.getBirthday() != null && person.getBirthday().contains("-")) {
	        	try {
		        	String[] splittedBirthDate = person.getBirthday().split("-");
		        	// The birthday must split into year, month and day. For example, "1985-04-12"
		        	// is kept as is, while a year of 1918 or earlier, such as "0000-04-12",
		        	// triggers the estimate. A missing part throws inside the try and leaves the
		        	// birthdate unset.
		        	if(Integer.valueOf(splittedBirthDate[0]) > 1918) {
		        		user.setBirthdate(person.getBirthday());
		        	} else {
		        		// estimate the birth year from the age range
		        		int year = Calendar.getInstance().get(Calendar.YEAR);
			    		if(person.getAgeRange() != null) {
			    			int minAge = person.getAgeRange().getMin();
			    			int maxAge = person.getAgeRange().getMax();
			    			if(minAge > 0 && maxAge > 0) {
			    				// With both bounds, the midpoint is subtracted using integer
			    				// division. Ages 18 and 25 give (18+25)/2 = 21, so for current
			    				// year Y the estimate is Y-21.
			    				year -= ((minAge+maxAge)/2);
			    			} else {
			    				// With only one positive bound, that bound alone is subtracted. If
			    				// both bounds are zero or less, the current year is used
			    				// unchanged.
			    				if(minAge > 0) {
			    					year -= minAge;
			    				}
			    				if(maxAge > 0) {
			    					year -= maxAge;
			    				}
			    			}
			    		} else {
			    			// Without any age range, an age of 21 is assumed.
			    			year -= 21;
			    		}
			    		// Clamped so an estimate never falls at or below the year threshold used
			    		// above; for example, an age of 200 still yields 1918.
			    		if(year < 1918) {
			    			year = 1918;
			    		}
			    		
			    		String strYear = String.valueOf(year);
			    		String strMonth = splittedBirthDate[1];
			    		String strDay = splittedBirthDate[2];
			    		
			    		StringBuilder sb = new StringBuilder(strYear);
			    		sb.append("-");
			    		sb.append(strMonth);
			    		sb.append("-");
			    		sb.append(strDay);
			    		
			    		user.setBirthdate(sb.toString());
	    			}
	        	} catch (Exception e) {
	        		
	        	}
	        }       
        }
        
        user.setProviderId(person.getId());
        
        if(person.getName() != null) {
        	if(person.getName().getGivenName() != null) {
        		user.setFirstName(person.getName().getGivenName());
        	}
        	if(person.getName().getFamilyName() != null) {
        		user.setLastName(person.getName().getFamilyName());
        	}
        }
        
        user.setEmail(email);
        user.setUsername(email.split("@")[0]);
        // A gender value of 0 maps to "m" and 1 maps to "f"; any other value leaves gender unset.
        if(person.getGender() == 0)
            user.setGender("m");
        else if(person.getGender() == 1)
            user.setGender("f");
        if (person.getPlacesLived() != null) {
	        // The first place marked primary wins. If none is primary, city stays unset.
	        for(int i = 0; i < person.getPlacesLived().size(); i++) {
	        	if(person.getPlacesLived().get(i).isPrimary()) {
		        	user.setCity(person.getPlacesLived().get(i).getValue());
		        	break;
	        	}
	        }
        }        
        if(person.getImage() != null) {
        	if(person.getImage().getUrl() != null) {
	        	if(!"".equals(person.getImage().getUrl())) {
		        	// replace the size parameter value with 100
		        	String s = person.getImage().getUrl();
		        	// The value after "sz=" is cut out up to the next '&' and replaced with 100.
		        	// For example, "...?sz=50&a=1" becomes "...?sz=100&a=1", and "...?sz=50"
		        	// becomes "...?sz=100".
		        	int start = s.indexOf("sz=") + 3;
		        	int end = s.length();
		        	String firstPart = s.substring(0,  start);
		        	String lastPart = s.substring(start, end);
		        	String extraParameters = "";
		        	if (lastPart.contains("&")) {
		        		int extraStart = lastPart.indexOf('&');
		        		extraParameters = lastPart.substring(extraStart);
		        	}
		        	
		        	StringBuilder builder = new StringBuilder(firstPart);
		        	builder.append("100");
		        	builder.append(extraParameters);
		        	user.setPictureUrl(builder.toString());
		        }
        	}
        }
        return user;
    }
}
