package com.jalnovia.dacp.stat.olapcheck;

import com.jalnovia.dacp.me.dq.checkfunc.Arith;

/**
 * Exact arithmetic on the measures of the fluctuation analysis (decimal, not binary, sums), on
 * Arith's.
 */
public class MathUtil {

	public static double add(double v1, double v2) {
		return Arith.add(v1, v2);
	}

	public static double subtract(double v1, double v2) {
		return Arith.sub(v1, v2);
	}

	/**
	 * @return v1 / v2, or 0 when v2 is 0 (a sum or count with nothing in it)
	 */
	public static double divide(double v1, double v2) {
		// The zero test comes first, so Arith.div never sees a zero divisor.
		return v2 == 0 ? 0 : Arith.div(v1, v2);
	}
}
