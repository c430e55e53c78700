/*
 * Checks BasicStat's summary statistics, percentiles, frequencies and in-place normalisation on
 * small arrays whose answers can be worked by hand. It then checks its histograms and the
 * tab-separated percentile and histogram files, each with a header line.
 */
package libs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicStatTest {
	@TempDir
	Path dir;

	@Test
	void descriptiveStatistics() {
		BasicStat bs = new BasicStat(new double[] { 4, 2, 8, 6, 10, 0, 2, 4, 6, 8 });
		assertEquals(5, bs.mean());
		// Deviations from the mean 5 square to 90. That gives 90/10 = 9 for the population (sd 3)
		// and 90/9 = 10 for the sample (sd √10).
		assertEquals(3, bs.stdDevP(), 1e-12);
		assertEquals(Math.sqrt(10), bs.stdDev(), 1e-12);
		assertEquals(10, bs.variance(), 1e-12);
		assertEquals(0, bs.getMin());
		assertEquals(10, bs.getMax());
		assertEquals(50, bs.getSum());
		// sorted 0 2 2 4 4 6 6 8 8 10
		assertEquals(2, bs.getValueofPercentile(25));
		assertEquals(0, bs.getValueofPercentile(0));
		assertEquals(10, bs.getValueofPercentile(100));
		assertEquals(4, bs.getValueofPercentileExact(40));
		// Three values (0, 2, 2) are ≤ 2, which gives 30. Five values are ≤ 4, which gives 0.5.
		// freqRange counts 2..6 inclusive (six values), while freqRangeEx counts only the two 4s
		// strictly inside.
		assertEquals(30, bs.getPercentile(2));
		assertEquals(0.5, bs.getCumFreq(4));
		assertEquals(6, bs.freqRange(2, 6));
		assertEquals(2, bs.freqRangeEx(2, 6));
		// A single value gives a sample deviation of 0, not a division by zero.
		assertEquals(0, new BasicStat(List.of(3d)).stdDev());
		BasicStat one = new BasicStat(new int[] { 1, 2, 3 });
		one.normToMeanOne();
		// Dividing 1, 2, 3 by their mean 2 gives 0.5, 1, 1.5. Subtracting the new mean 1 then
		// makes the minimum -0.5.
		assertArrayEquals(new double[] { 0.5, 1, 1.5 }, one.getData());
		one.normToMeanNull();
		assertEquals(-0.5, one.getMin());
	}

	@Test
	void histogramAndFilesHoldOneRowALine() throws Exception {
		BasicStat bs = new BasicStat(List.of(0d, 1d, 2d, 5d, 10d));
		// Five bins over 0..10 are 2 wide and labelled by their midpoints. The maximum 10 lands in
		// an extra sixth row labelled 11.
		assertArrayEquals(new double[][] { { 1, 2 }, { 3, 1 }, { 5, 1 }, { 7, 0 }, { 9, 0 }, { 11, 1 } },
				bs.getHistogram(5));
		// Identical values collapse into a single row holding the value and its count.
		assertArrayEquals(new double[][] { { 3, 4 } }, new BasicStat(List.of(3d, 3d, 3d, 3d)).getHistogram(5));

		Path perc = dir.resolve("perc");
		bs.writePercentileDist2File(perc.toString());
		List<String> lines = Files.readAllLines(perc);
		// A header precedes percentiles 0 to 100, so index 51 holds percentile 50.
		assertEquals(102, lines.size());
		assertEquals("50\t1.5", lines.get(51));
		Path histo = dir.resolve("histo");
		bs.writeHisto2File(histo.toString(), 5);
		assertEquals(List.of("bin\tcount", "1.0\t2.0", "3.0\t1.0", "5.0\t1.0", "7.0\t0.0", "9.0\t0.0", "11.0\t1.0"),
				Files.readAllLines(histo));
		bs.writeHisto2File(histo.toString());
		// With no bin count given, the file holds a header and eleven rows.
		assertEquals(12, Files.readAllLines(histo).size());
	}
}
