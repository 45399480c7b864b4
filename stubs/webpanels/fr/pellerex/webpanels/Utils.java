// Stand-in for the maker's web library: number helpers.
package fr.pellerex.webpanels;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

	public static double round(double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
