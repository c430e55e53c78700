package libs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads of a hairpin that start close to each other.
 */
public class Cluster {
	public List<MapData> reads = new ArrayList<MapData>();
	public int start;
	public int readCount;

	public static Map<BedDataRegion, List<Cluster>> getCluster(Map<BedDataRegion, List<MapData>> region,
			int winUp, int winDown) {
		return getCluster(region, winUp, winDown, new Hashtable<BedDataRegion, List<BedDataAnnot>>());
	}

	/**
	 * Seeds a cluster at each annotated arm first. Then, in list order, a read joins the first
	 * cluster whose start lies from winUp before to winDown after the read's start, else it starts
	 * a cluster of its own.
	 */
	public static Map<BedDataRegion, List<Cluster>> getCluster(Map<BedDataRegion, List<MapData>> region,
			int winUp, int winDown, Map<BedDataRegion, List<BedDataAnnot>> annotation) {
		Map<BedDataRegion, List<Cluster>> back = new Hashtable<BedDataRegion, List<Cluster>>();
		for (BedDataRegion bdr : region.keySet()) {
			List<Cluster> clusters = new ArrayList<Cluster>();
			for (BedDataAnnot bda : annotation.getOrDefault(bdr, new ArrayList<BedDataAnnot>())) {
				Cluster c = new Cluster();
				c.start = bda.start;
				clusters.add(c);
			}
			for (MapData md : region.get(bdr)) {
				Cluster found = null;
				for (Cluster c : clusters) {
					if (c.start >= md.start - winUp && c.start <= md.start + winDown) {
						found = c;
						break;
					}
				}
				if (found == null) {
					found = new Cluster();
					found.start = md.start;
					clusters.add(found);
				}
				found.reads.add(md);
				found.readCount += md.count;
			}
			back.put(bdr, clusters);
		}
		return back;
	}

	/**
	 * Sorts each hairpin's clusters by read count, most first.
	 */
	public static void sortClusterList(Map<BedDataRegion, List<Cluster>> map) {
		for (List<Cluster> list : map.values()) {
			list.sort((a, b) -> b.readCount - a.readCount);
		}
	}
}
