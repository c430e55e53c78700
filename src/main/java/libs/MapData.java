package libs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One read placed on one reference. start and end are 1-based and inclusive; mismatch is
 * "p:R>Q,..." with p the 0-based reference position, "NA" when none.
 */
public class MapData {
	public String chr;
	public int multMaps;
	public char strand;
	public int id;
	public int count;
	public String read;
	public String mismatch;
	public String mismatchReference;
	public int start;
	public int end;

	/**
	 * Parses bowtie's default output into reference name to reads. The read name must be
	 * "id#count"; multMaps is the number of lines of that read.
	 */
	public static Map<String, List<MapData>> bowtie2MapData(String file) {
		Map<String, List<MapData>> back = new Hashtable<String, List<MapData>>();
		List<String> lines = Read.readFileList(file, false);
		Map<String, Integer> maps = new Hashtable<String, Integer>();
		for (String line : lines) {
			maps.merge(line.split("\t")[0], 1, Integer::sum);
		}
		for (String line : lines) {
			String[] f = line.split("\t");
			MapData md = new MapData();
			md.chr = f[2];
			md.multMaps = maps.get(f[0]);
			md.strand = f[1].charAt(0);
			md.id = Integer.parseInt(f[0].split("#")[0]);
			md.count = Integer.parseInt(f[0].split("#")[1]);
			md.read = f[4];
			md.start = Integer.parseInt(f[3]) + 1;
			md.end = md.start + md.read.length() - 1;
			md.mismatch = "NA";
			if (f.length > 7 && f[7].length() > 0) {
				StringBuilder sb = new StringBuilder();
				for (String mm : f[7].split(",")) {
					// bowtie counts the offset from the read's 5' end
					int off = Integer.parseInt(mm.split(":")[0]);
					int p = md.strand == '+' ? md.start - 1 + off : md.end - 1 - off;
					sb.append("," + p + ":" + mm.split(":")[1]);
				}
				md.mismatch = sb.substring(1);
			}
			back.computeIfAbsent(md.chr, k -> new ArrayList<MapData>()).add(md);
		}
		return back;
	}

	public static void sortStartAsc(Map<String, List<MapData>> map) {
		for (List<MapData> list : map.values()) {
			list.sort((a, b) -> a.start - b.start);
		}
	}

	public double multipleCount() {
		return (double) count / (double) multMaps;
	}

	/**
	 * [0..2] unique reads, read count and adjusted read count of the reads that map here alone,
	 * [3..5] the same over all reads.
	 */
	public static double[] getTotalCount(List<MapData> list) {
		double[] back = new double[6];
		for (MapData md : list) {
			if (md.multMaps == 1) {
				back[0]++;
				back[1] += md.count;
				back[2] += md.multipleCount();
			}
			back[3]++;
			back[4] += md.count;
			back[5] += md.multipleCount();
		}
		return back;
	}

	/**
	 * Adds to map, under "position:R>Q" with a 1-based position, the number of reads and their
	 * read count. Local alignments keep their mismatches in mismatchReference.
	 */
	public static void getMismatchCount(List<MapData> list, Map<String, int[]> map) {
		for (MapData md : list) {
			String mm = md.mismatch != null ? md.mismatch : md.mismatchReference;
			if (mm == null || mm.equals("NA")) {
				continue;
			}
			for (String str : mm.split(",")) {
				String key = (Integer.parseInt(str.split(":")[0]) + 1) + ":" + str.split(":")[1];
				int[] c = map.computeIfAbsent(key, k -> new int[2]);
				c[0]++;
				c[1] += md.count;
			}
		}
	}

	/**
	 * Adds each read's count to the positions from its start to its end.
	 */
	public static void makePositionRC(List<MapData> list, int[] posCount) {
		for (MapData md : list) {
			for (int i = Math.max(md.start, 1); i <= md.end && i <= posCount.length; i++) {
				posCount[i - 1] += md.count;
			}
		}
	}
}
