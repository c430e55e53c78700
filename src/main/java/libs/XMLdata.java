package libs;

public class XMLdata {

	/**
	 * The library kit that a sample title names, under the names SRAannotations.getLibraryPrepInfer
	 * uses, or null when it names none.
	 */
	public static String checkLibraryPrep(String sampleTitle) {
		String t = sampleTitle.toLowerCase();
		if (t.contains("truseq")) {
			return "Illumina";
		} else if (t.contains("nebnext")) {
			return "NEB";
		} else if (t.contains("qiaseq")) {
			return "Qiagen_UMI";
		} else if (t.contains("nextflex")) {
			return "Bioo";
		} else if (t.contains("solid")) {
			return "solid";
		}
		return null;
	}
}
