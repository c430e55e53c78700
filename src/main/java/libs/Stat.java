package libs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Stat {

	/**
	 * Sums a library's reads on one strand by the two fields after "type-" in the region name
	 * (amino acid and anticodon for "..._tRNA-Ala-AGC-1-1"), each read once a key, and writes
	 * name, UR, RC and RPM (normalised by rcTotal) a line.
	 */
	public static void getTRNAstat(String readAnnotation, String outFile, String libName, String strand,
			double rcTotal, String type) {
		Map<String, Set<String>> reads = new LinkedHashMap<String, Set<String>>();
		Map<String, Double> rc = new LinkedHashMap<String, Double>();
		for (String line : Read.readFileList(readAnnotation, false)) {
			String[] f = line.split("\t");
			int i = f[3].indexOf(type + "-");
			if (!f[2].equals(libName) || !f[4].equals(strand) || i < 0) {
				continue;
			}
			String[] n = f[3].substring(i + type.length() + 1).split("-");
			String key = n.length > 1 ? n[0] + "-" + n[1] : n[0];
			if (reads.computeIfAbsent(key, k -> new HashSet<String>()).add(f[0])) {
				rc.merge(key, Double.parseDouble(f[1]), Double::sum);
			}
		}
		List<String> out = new ArrayList<String>();
		out.add("name\tUR\tRC\tRPM\n");
		for (String key : rc.keySet()) {
			out.add(key + "\t" + reads.get(key).size() + "\t" + rc.get(key) + "\t"
					+ rc.get(key) * 1000000d / rcTotal + "\n");
		}
		Write.writeList(out, false, outFile);
	}
}
