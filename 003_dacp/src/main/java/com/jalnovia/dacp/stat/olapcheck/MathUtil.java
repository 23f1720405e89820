package com.jalnovia.dacp.stat.olapcheck;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact arithmetic on the measures of the fluctuation analysis (decimal, not binary, sums).
 */
public class MathUtil {

	private static final int SCALE = 10;

	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double subtract(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	/**
	 * @return v1 / v2, or 0 when v2 is 0 (a sum or count with nothing in it)
	 */
	public static double divide(double v1, double v2) {
		if (v2 == 0) {
			return 0;
		}
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), SCALE, RoundingMode.HALF_UP).doubleValue();
	}
}
