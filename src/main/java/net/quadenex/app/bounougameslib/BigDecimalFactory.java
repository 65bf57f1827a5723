/*
 * Parses decimal strings into BigDecimal, treating a lone "." as "0.", and truncates them to a
 * chosen number of decimals as a float.
 */
package net.quadenex.app.bounougameslib;

import java.math.BigDecimal;

public class BigDecimalFactory {
	public static BigDecimal
	create(String val){
		String tval = val.equals(".")?"0.":val;
		return new BigDecimal(tval);
	}
	
	public static float
	roundDown(String val, int decimal){
		BigDecimal tval = create(val);
		
		return tval.setScale(decimal, BigDecimal.ROUND_DOWN).floatValue();
	}
}
