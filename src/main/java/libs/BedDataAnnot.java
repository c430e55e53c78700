package libs;

import java.util.List;

/**
 * An annotated part of a region (start and end 1-based) and the sense reads on it.
 */
public class BedDataAnnot {
	public int start;
	public int end;
	public List<MapData> annotSense;
}
