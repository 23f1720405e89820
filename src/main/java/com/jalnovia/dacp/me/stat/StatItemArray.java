/*
 * Computes descriptive statistics, a least-squares trend line and a monthly peak pattern for one
 * series of numbers, keeping every result in public fields for the caller to read. The constructor
 * that takes task IDs runs the full path: statistics on the raw series, a peak count that picks
 * the cycle label, percentile trimming into Values, statistics again on the kept values, then a
 * regression over them. The list constructor skips cycle detection and trimming and fits the raw
 * series. Methods share state through the fields, so getLineType must follow startCal, and
 * dealExceptPoint reads the lineCycle that getLineType sets.
 */
package com.jalnovia.dacp.me.stat;

import com.jalnovia.dacp.util.TaskDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math.stat.descriptive.moment.GeometricMean;
import org.apache.commons.math.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math.stat.descriptive.moment.Mean;
import org.apache.commons.math.stat.descriptive.moment.Skewness;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.moment.Variance;
import org.apache.commons.math.stat.descriptive.rank.Max;
import org.apache.commons.math.stat.descriptive.rank.Min;
import org.apache.commons.math.stat.descriptive.rank.Percentile;
import org.apache.commons.math.stat.descriptive.summary.Product;
import org.apache.commons.math.stat.descriptive.summary.Sum;
import org.apache.commons.math.stat.regression.SimpleRegression;

public class StatItemArray {
	public String itemName="";
	public String parentCode="";
	public Integer Num;
	public double min;
	public double max;
	public double avg;
	public double mean;
	public double product;
	public double sum;
	public double variance;
	public double percenMid;
	public double percenMidMin;
	public double percenMidMax;
	public double percentileMin;
	public double percentileMax;
	public double geoMean;
	public double skewness;
	public double kurtosis;
	public double standardSqrt;
	public double focusVal;
	
	public String MONEXCEPT="";
	public String MONEXCEPTFUN2="";
	public String MONEXCEPTFUN1="";
	
	public double lineFunK;
	public double lineFunU;
	public String lineType;
	public String lineCycle;
	public double Values[]=null;
	public Map exceptPoints=new HashMap();
	
	/**
	 * Order matters: the first startCal sets min and max for getLineType, and dealExceptPoint
	 * reads lineCycle to pick its bounds. The second startCal then overwrites every statistic,
	 * including Num, with figures from the kept Values, while exceptPoints holds the dropped
	 * points.
	 */
	StatItemArray(String itemName,double values[],String TaskIds[]){
		this.itemName=itemName;
		startCal(values);
		getLineType(values,TaskIds);
		dealExceptPoint(values);
		startCal(Values);
		getSimpleRegression(Values);
	}
	/**
	 * Builds an item from a plain list, such as one day-of-month subset: there is no trimming or
	 * cycle detection, so exceptPoints stays empty, the MONEXCEPT strings stay empty and lineType
	 * and lineCycle stay null.
	 */
	StatItemArray(String itemName,String parentCode,List<Double> y){
		this.itemName=itemName;

		Num=y.size();
		this.parentCode=parentCode;
		double values[]=new double[y.size()];
		for(Integer i=0;i<y.size();i++)values[i]=(y.get(i)).doubleValue();
		startCal(values);
		getSimpleRegression(values);
	}
	
	public void startCal(double values[]){

		Min min=new Min();
		Max max=new Max();
		Mean mean=new Mean();
		Product product=new Product();

		Sum sum=new Sum();
		Percentile percentile=new Percentile();
		GeometricMean geoMean=new GeometricMean();

		Skewness skewness=new Skewness();
		Kurtosis kurtosis=new Kurtosis();
		StandardDeviation StandardDeviation=new StandardDeviation();

		Variance variance=new Variance();
		
		Num=values.length;
		this.min=min.evaluate(values);
		this.max=max.evaluate(values);
		this.mean=mean.evaluate(values);
		this.product=product.evaluate(values);
		this.sum=sum.evaluate(values);
		// avg divides the sum by the count, so it matches mean apart from rounding.
		this.avg=this.sum/Num.intValue();
		// Commons Math Variance and StandardDeviation default to the bias-corrected sample form,
		// dividing by n-1.
		this.variance=variance.evaluate(values);
		this.min=min.evaluate(values);
		
		// Commons Math Percentile by default takes position p*(n+1)/100 in the sorted data and
		// interpolates. For the values 1..10, the 10th percentile sits at 1.1 and gives 1.1, and
		// the 80th sits at 8.8 and gives 8.8.
		percentileMin=percentile.evaluate(values,10);
		percentileMax=percentile.evaluate(values,80);
		percenMid= percentile.evaluate(values,50);
		percenMidMin= percentile.evaluate(values,40);
		percenMidMax= percentile.evaluate(values,50);
		
		this.geoMean=geoMean.evaluate(values);
		this.skewness=skewness.evaluate(values);
		this.kurtosis=kurtosis.evaluate(values);
		// Commons Math returns NaN for kurtosis with fewer than four values and for skewness with
		// fewer than three; those cases are stored as 0.
		if(Double.isNaN(this.kurtosis))this.kurtosis=0;
		if(Double.isNaN(this.skewness))this.skewness=0;
		this.standardSqrt=StandardDeviation.evaluate(values);
	}
	
	/**
	 * The x coordinate is the array index, so for {2,4,6} the slope is 2 and the intercept is 2.
	 * With fewer than two points Commons Math returns NaN for both.
	 */
	public void getSimpleRegression(double values[]){

		SimpleRegression  regression=new SimpleRegression();
		for(Integer i=0;i<values.length;i++)regression.addData(i, values[i]);
		lineFunK=regression.getSlope();
		lineFunU=regression.getIntercept();
		
	}
	
	public void getLineType(double y[],String x[]){
		// A constant series, or a first task ID shorter than 8 characters (no day part), gets the
		// no-cycle label and least squares straight away.
		if(min==max||x[0].length()<8){lineCycle="无明显周期";lineType="最小二乘法";return;}
		
		List<Double> topVals=new ArrayList<Double>();
		List<String> topTaskIds=new ArrayList<String>();

		List<Double> lowVals=new ArrayList<Double>();
		List<String> lowTaskIds=new ArrayList<String>();
		
		double addY[]=new double[y.length-1];
		// Each addY entry is the relative drop to the next point, so 100 followed by 80 gives 0.2;
		// topAddRate is the 90th percentile of these drops.
		for(Integer i=1;i<y.length-1;i++)addY[i-1]=(y[i]-y[i+1])/y[i];
		Percentile percentile=new Percentile();
		double topAddRate=percentile.evaluate(addY,90);
		double toTopdownNum=0;
		
		// Each inner point can count as a local peak, as a sharp drop (a drop above topAddRate,
		// recorded with its task ID) and as a local trough.
		for(Integer i=1;i<y.length-1;i++){
			if(y[i-1]<y[i]&&y[i]>y[i+1])toTopdownNum=toTopdownNum+1;//寻顶次数
			if(y[i]>y[i+1]&&(y[i]-y[i+1])/y[i]>topAddRate){topVals.add(y[i]);topTaskIds.add(x[i]);}//收集趋势顶
			if(y[i]<y[i-1]&&y[i]<y[i+1]){lowVals.add(y[i]);lowTaskIds.add(x[i]);}
		}
		// One expected peak per 30 values, as a fraction: 20 values expect two thirds of a peak.
		double sugestTopNum=y.length/30.0;
		// Monthly needs local peaks in at most 15% of points and a sharp-drop count between 0.8
		// and 3 times the expected count. With 90 values the expected count is 3, so 3 to 9 drops
		// and at most 13 peaks qualify.
		if(toTopdownNum/y.length<=0.15&&topVals.size()>=sugestTopNum*0.8&&topVals.size()<=sugestTopNum*3){
			lineCycle="月";
			lineType="分段二乘法";
			statCyleInnerspce(y,x,topTaskIds);
		}else{
			lineCycle="无明显周期";
			lineType="最小二乘法";
		}
	}
	
	public void statCyleInnerspce(double y[],String x[],List<String> topTaskIds){
		Map<String,Integer> topMap=new HashMap<String,Integer>();

		for(Integer i=0;i<topTaskIds.size();i++){
			// Characters 6–7 of each sharp-drop task ID serve as the day of month, and the map
			// counts how often each day occurs.
			String MonDate=topTaskIds.get(i).substring(6,8);
			if(topMap.get(MonDate)!=null)
				topMap.put(MonDate, topMap.get(MonDate).intValue()+1);
			else
				topMap.put(MonDate,1);
		}
		
		Integer maxTimes=0;
		String topDate="01";
		// Only a strictly greater count replaces the current pick, so a tie goes to whichever day
		// the HashMap yields first. With no entries the day stays "01".
		for (String MonDate : topMap.keySet()) {
			if(topMap.get(MonDate).intValue()>maxTimes.intValue()){topDate=MonDate;maxTimes=topMap.get(MonDate);}
		}
		MONEXCEPT="M"+topDate;
		
		double monX[]={1,2,3,4,5,6,7,8};
		double monNormalX[]={9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30};
		
		double monY[]=new double[8];
		double monNormalY[]=new double[22];
		
		// Only points whose first six characters match the ID that TaskDate.getTaskID returns for
		// the last task ID with "m" and -1 fill the arrays.
		String pmTaskID=TaskDate.getTaskID(x[x.length-1], "m", -1);
		pmTaskID=pmTaskID.substring(0, 6);
		for(Integer i=0;i<x.length;i++)
			if(x[i].substring(0, 6).equals(pmTaskID)){
				Integer iDay=Integer.valueOf(x[i].substring(6,8));
				// Days 1–8 go to monY and days 9–30 go to monNormalY, so day 31 is skipped; any
				// day with no point keeps 0.
				if(iDay.intValue()<=8)
					monY[iDay.intValue()-1]=y[i];
				else if(iDay.intValue()<=30)
					monNormalY[iDay.intValue()-9]=y[i];
			}
		
		MONEXCEPTFUN1=StatSquaterCal.getFunction(monX, monY, 3);
		MONEXCEPTFUN2=StatSquaterCal.getFunction(monNormalX, monNormalY, 3);
	}
	
	/**
	 * Drops points outside the 5th–90th percentile range, or outside the 10th–80th range for a
	 * monthly series. Values at a bound are kept.
	 */
	public void dealExceptPoint(double oldValues[]){
		Percentile percentile=new Percentile();
		
		double tmpMin=percentile.evaluate(oldValues,5);
		double tmpMax=percentile.evaluate(oldValues,90);
		
		if("月".equals(lineCycle)){tmpMin=percentile.evaluate(oldValues,10);tmpMax=percentile.evaluate(oldValues,80);}
		
		// The first pass only counts kept points, to size Values; the second fills it in input
		// order and records each dropped point in exceptPoints by its input index.
		Num=0;
		for(Integer i=0;i<oldValues.length;i++){
			if(oldValues[i]>tmpMax)continue;
			if(oldValues[i]<tmpMin)continue;//超出[5%,90%]四分位数之间的过滤掉
			Num=Num+1;
		}
		Values=new double[Num];
		
		Integer k=0;
		for(Integer i=0;i<oldValues.length;i++){
			if(oldValues[i]>tmpMax)//超出[5%,90%]四分位数之间的过滤掉
				exceptPoints.put(i, oldValues[i]);
			else if(oldValues[i]<tmpMin)//超出[5%,90%]四分位数之间的过滤掉
				exceptPoints.put(i, oldValues[i]);
			else
			{
				Values[k]=oldValues[i];
				k=k+1;
			}
		}
	}
}
