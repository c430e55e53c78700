package libs;

public class Preproc {
	/** the sample's read count, set by the caller */
	public static int reads;
}
