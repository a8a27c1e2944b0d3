/*
 * Formats numeric strings as fixed two-decimal text with comma thousands separators, using a
 * US-locale DecimalFormat so the separators do not depend on the device locale.
 */
package com.jalmedor.core.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {
	
	public static String insertComma(String value){
		String stringDecimal = "";
		
		// Throws NumberFormatException for non-numeric input such as "abc".
		double valueDecimal = Double.parseDouble(value);
		
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US); 
	    
		if (format instanceof DecimalFormat) {
	        DecimalFormat decimalFormat = (DecimalFormat) format;
	        // With pattern "#.00" and grouping of 3, "1234567.891" becomes "1,234,567.89" and
	        // "0.5" becomes ".50", because "#" requires no integer digit; if the format were not a
	        // DecimalFormat, the empty string would be returned.
	        decimalFormat.applyPattern("#.00");
	        decimalFormat.setGroupingUsed(true);
	        decimalFormat.setGroupingSize(3);

	        stringDecimal = decimalFormat.format(valueDecimal);
        }
		
		return stringDecimal;
	}
	
}
