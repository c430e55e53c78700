package libs;

public class IsoMiR {

	/**
	 * The run of mismatching bases at the read's 3' end, beyond its first seed bases, or null
	 * when the last base matches.
	 */
	public static String getNTA(MapData md, int seed) {
		String mm = md.mismatch != null ? md.mismatch : md.mismatchReference;
		if (mm == null || mm.equals("NA")) {
			return null;
		}
		String[] mms = mm.split(",");
		String nta = "";
		int pos = md.end - 1;
		for (int i = mms.length - 1; i >= 0; i--) {
			String[] f = mms[i].split(":");
			if (Integer.parseInt(f[0]) != pos || pos - (md.start - 1) < seed) {
				break;
			}
			nta = f[1].split(">")[1] + nta;
			pos--;
		}
		return nta.length() > 0 ? nta : null;
	}
}
