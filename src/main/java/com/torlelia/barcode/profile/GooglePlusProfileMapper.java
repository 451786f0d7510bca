package com.torlelia.barcode.profile;

import com.google.android.gms.plus.PlusClient;

import java.util.Calendar;

public final class GooglePlusProfileMapper{

    public static ProfileData toProfile(PlusClient plusClient) {
        ProfileData user = new ProfileData();
        com.google.android.gms.plus.a.b.a person = plusClient.getCurrentPerson();
        String email = plusClient.getAccountName();
        
        if(person.j() != null && !"".equals(person.j())) {
	        if(person.j() != null && person.j().contains("-")) {
	        	try {
		        	String[] splittedBirthDate = person.j().split("-");
		        	if(Integer.valueOf(splittedBirthDate[0]) > 1918) {
		        		user.setBirthdate(person.j());
		        	} else {
		        		// estimate the birth year from the age range
		        		int year = Calendar.getInstance().get(Calendar.YEAR);
			    		if(person.h() != null) {
			    			int minAge = person.h().g();
			    			int maxAge = person.h().h();
			    			if(minAge > 0 && maxAge > 0) {
			    				year -= ((minAge+maxAge)/2);
			    			} else {
			    				if(minAge > 0) {
			    					year -= minAge;
			    				}
			    				if(maxAge > 0) {
			    					year -= maxAge;
			    				}
			    			}
			    		} else {
			    			year -= 21;
			    		}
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
        
        user.setProviderId(person.r());
        
        if(person.w() != null) {
        	if(person.w().i() != null) {
        		user.setFirstName(person.w().i());
        	}
        	if(person.w().g() != null) {
        		user.setLastName(person.w().g());
        	}
        }
        
        user.setEmail(email);
        user.setUsername(email.split("@")[0]);
        if(person.q() == 0)
            user.setGender("m");
        else if(person.q() == 1)
            user.setGender("f");
        if (person.B() != null) {
	        for(int i = 0; i < person.B().size(); i++) {
	        	if(person.B().get(i).g()) {
		        	user.setCity(person.B().get(i).h());
		        	break;
	        	}
	        }
        }        
        if(person.s() != null) {
        	if(person.s().g() != null) {
	        	if(!"".equals(person.s().g())) {
		        	// replace the size parameter value with 100
		        	String s = person.s().g();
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
