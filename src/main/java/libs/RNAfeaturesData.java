package libs;

import java.util.List;

/**
 * The features of one hairpin: its fold, its read clusters and its annotated arms.
 */
public class RNAfeaturesData {
	public RNAfoldData fold;
	public BedDataRegion region;
	public List<Cluster> clusters;
	/** 1-based start and end of the two arms, -1 for no arm */
	public int start5p = -1, end5p = -1, start3p = -1, end3p = -1;

	public RNAfeaturesData(RNAfoldData fold, BedDataRegion region, List<Cluster> clusters) {
		this.fold = fold;
		this.region = region;
		this.clusters = clusters;
	}

	public void setAnnotation(int start1, int end1, int start2, int end2) {
		this.start5p = start1;
		this.end5p = end1;
		this.start3p = start2;
		this.end3p = end2;
	}
}
