/*
 * Computes descriptive statistics over one array of doubles: extremes, mean, sample and population
 * spread, percentiles, cumulative frequencies, range counts and an equal-width histogram. Writers
 * dump the percentiles or the histogram as tab-separated text. Each constructor copies or adopts
 * the data and computes min and max at once. The percentile and cumulative-frequency methods sort
 * the array in place, and the two normalising methods rewrite it, refresh min and max and drop the
 * cached cumulative table.
 */
package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BasicStat {

	// Variable Declarations
	private double values[] ;
	
	private int count;
	private double max;
	private double min;
	private Map <Double,Double> cumFreq = null;
	/**
	 * Bin count used by the one-argument writeHisto2File; setNrBins changes it.
	 */
	public int nrBins = 10;
	
	/**
	 * Returns, in percent, the share of values less than or equal to value, since the first sorted
	 * index holding a larger value equals that count. For {1,2,3,4}, value 2 gives 50, and
	 * anything at or above the maximum gives 100.
	 */
	public double getPercentile (double value){
		Arrays.sort(this.values);
		for (int i=0;i<values.length;i++){
			if (value<values[i]) return (100 * (double) i )/ 
						values.length;
		}
		return 100;
	}
	
	public BasicStat (List<Double> values){
		this.count = values.size();
		this.values = new double [values.size()];
		for (int i=0;i<this.count;i++){
			this.values[i] = values.get(i).doubleValue();
		}
		setMinMax();
	}
	
	public BasicStat (Collection<Double> c){
		this.values = new double [c.size()];
		this.count = c.size();
		int i=0;
		for (double val : c){
			this.values[i]= val;
			i++;
		}
		setMinMax();
	}
	
	
	/**
	 * Keeps the caller's array itself, so the in-place sorting and normalising below also change
	 * it.
	 */
	public BasicStat (double[] values){
		this.count = values.length;
		this.values = values;
		setMinMax();
	}
	
	public BasicStat (int[] values){
		this.count = values.length;
		this.values = new double [values.length];
		for (int i=0;i<this.count;i++){
			this.values[i] = values[i];
		}
		setMinMax();
	}
	
	/**
	 * Needs at least one value: an empty input throws on values[0] in every constructor.
	 */
	private void setMinMax(){
		double min = values[0] ;
		double max = values[0];
		for (int i=0;i<this.count;i++){
			if (this.values[i]>max) max = this.values[i];
			if (this.values[i]<min) min = this.values[i];
		}
		this.max = max;
		this.min = min;
	}
	
	public double getMax(){
		return this.max;
	}
	public double getMin(){
		return this.min;
	}

	
	/**
	 * Writes a header and 101 rows for percentiles 0 to 100, taken from getValueofPercentile,
	 * which also sorts the data.
	 */
	public void writePercentileDist2File(String file){
		List<String> list = new ArrayList<String>();
		list.add("percentile\tvalue\n");
		for (int i=0;i<=100;i++){
			list.add(i+"\t"+getValueofPercentile(i)+"\n");
		}
		Write.writeList(list, false, file);
	}
	
	public void writeHisto2File(String file, int nrBins){
		double[][] vals = this.getHistogram(nrBins);
		List<String> list = new ArrayList<String>();
		list.add("bin\tcount\n");
		for (int i=0;i<vals.length;i++){
			list.add(vals[i][0]+"\t"+vals[i][1]+"\n");
		}
		Write.writeList(list, false, file);
	}
	
	public void writeHisto2File(String file){
		double[][] vals = this.getHistogram(this.nrBins);
		List<String> list = new ArrayList<String>();
		list.add("bin\tcount\n");
		for (int i=0;i<vals.length;i++){
			list.add(vals[i][0]+"\t"+vals[i][1]+"\n");
		}
		Write.writeList(list, false, file);
	}
	
	public void setNrBins (int nrBins){
		this.nrBins = nrBins;
	}
	
	
	public double mean(){
		
		// An empty set prints a message and ends the whole JVM instead of throwing.
		if (this.values.length<=0){
			System.out.println("Cannot built mean of a empty data set!!!");
			System.exit(0);
		}
		
		double totcount = 0;
		for (double val:this.values){
			totcount += val;
		}
		return totcount/ this.count;
	}
	
	/**
	 * Population standard deviation, dividing by n. The count check only prints, and the
	 * calculation still runs.
	 */
	public double stdDevP(){
		
		if (this.count<=1) {
			System.out.println("Cannot built standard deviation" +
					" of a empty data set!!!");
		}
		
		double mean = this.mean();
		double sum = 0;
		for (double val:this.values){
			sum += Math.pow(val-mean,2);
		}
		return Math.sqrt	(sum/ this.count);
	}
	
	/**
	 * Sample standard deviation, dividing by n-1; a single value returns 0 rather than dividing by
	 * zero.
	 */
	public double stdDev(){
		
		if (this.count==1){
			return 0;
		}
		
		double mean = this.mean();
		double sum = 0;
		for (double val:this.values){
			sum += Math.pow(val-mean,2);
		}
		return Math.sqrt(sum/ (this.count-1));
	}
	
	/**
	 * Population standard deviation around a caller-supplied mean, so the mean is not recomputed.
	 */
	public double stdDevP(double mean){
		
		if (this.count<=1) {
			System.out.println("Cannot built standard deviation" +
					" of a empty data set!!!");
		}
		
		double sum = 0;
		for (double val:this.values){
			sum += Math.pow(val-mean,2);
		}
		return Math.sqrt(sum/ this.count);
	}
	
	/**
	 * Sample variance, dividing by n-1; with one value this is 0/0, which is NaN.
	 */
	public double variance(){
		
		if (this.count<=1){
			System.out.println("Cannot built standard deviation of a empty data set!!!");
		}
		
		double mean = this.mean();
		double sum = 0;
		for (double val:this.values){
			sum += Math.pow(val-mean,2);
		}
		return sum/ (this.count-1);
	}
	
	/**
	 * Population variance around a caller-supplied mean, dividing by n.
	 */
	public double varianceP(double mean){
		
		if (this.count<=1){
			System.out.println("Cannot built standard deviation of a empty data set!!!");
		}
		
		double sum = 0;
		for (double val:this.values){
			sum += Math.pow(val-mean,2);
		}
		return sum/ this.count;
	}
	
	/**
	 * Sample standard deviation around a caller-supplied mean, dividing by n-1.
	 */
	public double stdDev(double mean){
		
		if (this.count<=1) 
			System.out.println("Cannot built standard deviation of a empty data set!!!");
		
		double sum = 0;
		for (double val:this.values){
			sum += Math.pow(val-mean,2);
		}
		return Math.sqrt(sum/ (this.count-1));
	}
	
	public int count(){
		return this.count;
	}
	
	public double getValueofPercentile(double percentile){

		Arrays.sort(values);
		
	     // Averages the two values around rank floor(p*n/100). With n=10 and p=50, rank1 is 4 and
	     // the result is the mean of the 5th and 6th sorted values. A small p gives rank1 -1 and
	     // returns the minimum; p=100 gives rank2 n and returns the maximum.
	     int rank1 = (int) ((percentile * this.count)/100) - 1;
	     int rank2 = rank1 + 1;

	     if (rank1 < 0) return values[rank2];
	     
	     if (rank2 >= values.length)  return values[rank1];
	     
	     else return (values[rank1] + values[rank2])/2;
	  }
	
	public double getValueofPercentileExact(double percentile){
		Arrays.sort(values);
		// Rounds p*n/100 to the nearest index, so n=10 and p=25 give 3. The percentile must keep
		// this index below n, so 100 (index n) throws.
		int rank2 = (int) ((percentile * this.count)/100 + 0.5);
		return values[rank2];
	}
	
	/**
	 * Built from the sorted values, and again after a normalisation. Duplicates keep their last
	 * rank, so {1,2,2,3} maps 2 to 0.75. A value not in the data yields null and fails on unboxing.
	 */
	public double getCumFreq(double ratio){
		if (this.cumFreq == null){
			this.cumFreq = new Hashtable<Double,Double>();
			Arrays.sort(this.values);
			for (int i=0;i<this.count;i++){
				this.cumFreq.put(this.values[i], (double) (i+1)/ (double)this.count);
			}
			return this.cumFreq.get(ratio);
		}
		else {
			return this.cumFreq.get(ratio);
		}
	}
	
	/**
	 * Counts values in the closed range [lower, upper]; freqRangeEx below uses the open range.
	 */
	public int freqRange (double lower, double upper){
		int cou=0;
		for (double val: this.values){
			if (val>=lower && val<=upper) cou++;
		}
		return cou;
	}
	
	public int freqRangeEx (double lower, double upper){
		int cou=0;
		for (double val: this.values){
			if (val>lower && val<upper) cou++;
		}
		return cou;
	}
	
	public double getSum(){
		double sum=0;
		for (double c:this.values){
			sum+=c;
		}
		return sum;
	}
	
	/**
	 * Shifts the data to mean zero. Min and max are recomputed, and the cumulative table is
	 * dropped because its keys no longer match the data.
	 */
	public void normToMeanNull (){
		double mean = this.mean();
		for (int i=0;i<this.values.length;i++){
			this.values[i]=this.values[i] - mean;
		}
		setMinMax();
		this.cumFreq = null;
	}
	
	/**
	 * Scales the data to mean one; a mean of zero turns the values into infinities or NaN.
	 */
	public void normToMeanOne (){
		double mean = this.mean();
		for (int i=0;i<this.values.length;i++){
			this.values[i]=this.values[i]/mean;
		}
		setMinMax();
		this.cumFreq = null;
	}
	
	public double[][] getHistogram (int nrBins){
		double range = this.max - this.min;
		if (range==0){
			double[][] nVal = new double [1][2];
			nVal[0][0]= this.max;
			nVal[0][1]= this.count;
			return nVal;
		}
		// Bins start at min and are step wide, each counting values in [start, start+step) and
		// labelled by its centre. With min 0, max 10 and 5 bins, step is 2 and rows sit at 1, 3,
		// 5, 7, 9 and 11. The extra row, starting at max, is the one that counts values equal to
		// max.
		double step = range/nrBins;
		double[][] nVal = new double [nrBins+1][2];
		int index=0;
		int control=0;
		for (double i=this.min;i<=this.max;i+=step){
			int count = 0;
			control++;
			for (int j=0;j<this.values.length;j++){
				if (this.values[j]>=i && this.values[j]<i+step) count++;
			}
			
			nVal [index][0] = i + step/2;
			nVal [index][1] = count;
			index ++;
		}
		// rounding may stop the loop one bin early; label the last bin anyway
		if (nrBins == control){
			// When the loop stops early, this row keeps a count of zero.
			nVal [nrBins][0] = this.max + step/2;
		}
		return nVal;
	}
	
	/**
	 * Returns the internal array itself, sorted or normalised if those methods have run.
	 */
	public double[] getData(){
		return this.values;
	}
}
