package libs;

/**
 * The result of an alignment run: the file that holds the aligner's output.
 */
public class AlignData {
	public String parsedFile;
}
