/*
 * One static method feeding points to a commons-math PolynomialFitter.
 */
package com.jalnovia.dacp.me.stat;

import org.apache.commons.math.optimization.fitting.PolynomialFitter;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;

/**
 * 最小二乘法多项式拟合
 */
public class StatSquaterCal {

	/**
	 * 按最小二乘法用degree次多项式拟合点(x[i],y[i])
	 *
	 * @return 拟合函数的文本,如 "1.5 + 2 x - 0.25 x^2";拟合失败时为空串
	 */
	public static String getFunction(double[] x, double[] y, int degree) {
		PolynomialFitter fitter = new PolynomialFitter(degree, new LevenbergMarquardtOptimizer());
		for (int i = 0; i < x.length; i++) {
			// Each point gets weight 1, so all count equally; y must be at least as long as x.
			fitter.addObservedPoint(1, x[i], y[i]);
		}
		try {
			// Fitting failures are caught here.
			return fitter.fit().toString();
		} catch (Exception e) {
			return "";
		}
	}
}
