/*
 * Each operation turns both doubles into BigDecimal through valueOf, which starts from their
 * shortest decimal text, so add(0.1, 0.2) returns 0.3 instead of 0.30000000000000004; only the
 * final doubleValue rounds.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算(加减乘除),避免double直接运算的误差
 */
public class Arith {

	// 除法运算默认精度
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	// 除法,精确到小数点后10位,四舍五入
	public static double div(double v1, double v2) {
		// A v2 of 0 throws ArithmeticException; div(1, 3) gives 0.3333333333.
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}
}
