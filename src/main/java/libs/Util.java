package libs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Util {

	public static String getCharString(int n, char c) {
		return String.valueOf(c).repeat(n);
	}

	/**
	 * The file name without folder and extension: "a/b/lib.fa" gives "lib".
	 */
	public static String getFileBaseName(String path) {
		String name = new File(path).getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		return name;
	}

	/**
	 * Rewrites the fasta file without the reads whose id is in ids.
	 */
	public static void removeReadsFasta(String file, Set<String> ids) {
		Map<String, String> reads = Read.getFastaMap(file);
		List<String> out = new ArrayList<String>();
		for (String id : reads.keySet()) {
			if (!ids.contains(id)) {
				out.add(">" + id + "\n" + reads.get(id) + "\n");
			}
		}
		Write.writeList(out, false, file);
	}

	/**
	 * Rewrites a fasta file of reads named "id#count", most frequent first.
	 */
	public static void sortSRNAbenchFormat(String file) {
		Map<String, String> reads = Read.getFastaMap(file);
		List<String> ids = new ArrayList<String>(reads.keySet());
		ids.sort((a, b) -> Integer.parseInt(b.split("#")[1]) - Integer.parseInt(a.split("#")[1]));
		List<String> out = new ArrayList<String>();
		for (String id : ids) {
			out.add(">" + id + "\n" + reads.get(id) + "\n");
		}
		Write.writeList(out, false, file);
	}
}
