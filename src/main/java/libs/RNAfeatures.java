package libs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * This is the main RNA feature class
 * <br>
 * The 'hairpin' is parsed, secondary structure >RNAfold< calculated.
<br>
Furthermore the datastucuture of reads positioned on stucture is analyzed.
<br>
On this datastructure the estimator can be performed
<br>
 *
 */
public class RNAfeatures {
	 Map <BedDataRegion,RNAfoldData> bdr2foldData;
	 Map<BedDataRegion, List<MapData>> region;
	 Map<BedDataRegion,List<Cluster>> clusterMap;
	
	/**
	 * Constructor for RNAfeature
	 * <br>
	 * Cluster will be set; without annotations NTA reads are fixed and the clusters sorted
	 * @param region hairpin annotation
	 * @param annotation annotations of the hairpins, may be null
	 * @param flankings flanking sequences on both sides
	 */ 
	public RNAfeatures (Map<BedDataRegion, List<MapData>> region, Map<BedDataRegion, List<BedDataAnnot>> annotation, int flankings){
		this.region=region;
		if(annotation==null){			//case no annotation given
			// The reads are reordered before clustering, so the clusters are built from lists
			// whose first read carries no NTA where one exists.
			fixNTAreads (region); //move a read without NTA to the front of the list
			clusterMap=Cluster.getCluster(region, GVars.winUpMir, GVars.winDownMir);
			Cluster.sortClusterList(clusterMap); //sorts set of reads from frequent to infrequent
		}
		else{
			clusterMap=Cluster.getCluster(region, GVars.winUpMir, GVars.winDownMir,annotation);
		}
		BedDataRegion.writeFasta(region.keySet(),GVars.tmp,5000,flankings);
		List <RNAfoldData> foldList=RNAfoldData.makeRNAfoldDataFromFasta(GVars.tmp, GVars.p);
		//1 hairpindata region with foldinfo + annotation
		bdr2foldData=RNAfold.makeBedDataRegion2FoldList(foldList,region, flankings); //makes mapping of fold data to hairpins
	}
	/**
	 * get RNAfeaturesData list
	 * no fixNTAs reads, theya re already annotated
	 * @param annotation annotations of the hairpins (1 or 2 per hairpin)
	 * @return list of feature data, one per hairpin
	 */
	public List<RNAfeaturesData> getFeatureDataList(Map<BedDataRegion, List<BedDataAnnot>> annotation){
		List<RNAfeaturesData> back = new ArrayList <RNAfeaturesData> ();
		for ( BedDataRegion bdr: region.keySet()){
			// The fold data is null for a hairpin that got no structure, and the cluster list is
			// null if the hairpin has no cluster.
			RNAfeaturesData dat=new RNAfeaturesData(bdr2foldData.get(bdr), bdr,clusterMap.get(bdr));
			// The annotation map must not be null here, because containsKey is called on it
			// directly.
			if(annotation.containsKey(bdr)){
				if(annotation.get(bdr).size()==1){
					// With one annotation, the second arm is passed as -1, -1.
					dat.setAnnotation(annotation.get(bdr).get(0).start, annotation.get(bdr).get(0).end , -1, -1);
				}else if(annotation.get(bdr).size()==2){
					dat.setAnnotation(
							annotation.get(bdr).get(0).start, 
							annotation.get(bdr).get(0).end,
							annotation.get(bdr).get(1).start, 
							annotation.get(bdr).get(1).end);
				}else{
					// With zero or three or more annotations, the data is still added, just
					// without an annotation.
					IO.warning("wrong number of annotations for sequence "+bdr.name+
							". number must be either 1 or 2. ");
				}
			}else{
				IO.warning(bdr.name+" not found in RNAfeatures.getFeatureDataList");
			}
			back.add(dat);
		}
		return back;
	}
	/**
	 * get RNAfeaturesData list
	 * @return list of feature data, one per hairpin
	 */
	public List<RNAfeaturesData> getFeatureDataList(){
		List<RNAfeaturesData> back = new ArrayList <RNAfeaturesData> ();
		for ( BedDataRegion bdr: region.keySet()){
			RNAfeaturesData dat=new RNAfeaturesData(bdr2foldData.get(bdr), bdr,clusterMap.get(bdr));
			back.add(dat);
		}
		return back;
	}
	
	/** 
	 * handle NTA reads containing cluster: if the first read has an NTA, the first read without NTA is moved to the front of the list
	 * @param region hairpins and their reads
	 */
	public void fixNTAreads(Map<BedDataRegion,List<MapData>> region){
		for(BedDataRegion bdr:region.keySet()){
			List<MapData> list=region.get(bdr);
			// Each read list must be non-empty, or get(0) throws.
			String nta=IsoMiR.getNTA(list.get(0), GVars.isomiRseed);
			if(nta!=null){//means that the read has a NTA in front
				List<MapData> subst = new ArrayList<MapData>();
				for(int i=1;i<list.size();i++){
					nta=IsoMiR.getNTA(list.get(i), GVars.isomiRseed);
					if(nta==null){
						subst.add(list.get(i));
						// Removing at index i is harmless only because the loop stops right after.
						list.remove(i);
						break;
					}
				}
				// If every read has an NTA, subst is a copy of the list in its original order.
				subst.addAll(list);// the read without NTA (if any) is now first, the remaining reads follow
				region.put(bdr, subst);
			}
		}
	}
	/**
	 * move reads matching an annotation to the front of each hairpin's read list
	 * @param region
	 * @param annotation
	 */
	public void softAnnotate(Map<BedDataRegion,List<MapData>> region, Map<BedDataRegion,List<BedDataAnnot>> annotation){
		for(BedDataRegion bdr:region.keySet()){
			List <MapData> annotReads = new ArrayList<MapData>();
			List<MapData> list=region.get(bdr);
			List<BedDataAnnot> annotList=annotation.get(bdr);
			for(int i=0;i<list.size();i++){
				for(int j=0;j<annotList.size();j++){
					// The annotation start is 1-based and the end is inclusive. For example, start
					// 3 and end 5 gives substring(2,5), which is the 3rd to 5th nucleotide. Every
					// hairpin must have an annotation entry, or annotList is null.
					if(list.get(i).read.equals(bdr.sequence.substring(annotList.get(j).start-1,annotList.get(j).end))){
						MapData md=list.get(i);
						list.remove(i);
						// Step back after removing, so the read that shifts into slot i is still
						// checked.
						i--;
						annotReads.add(md);
						break;
					}
				}
			}
			// Lists with no matching read are left as they are.
			if (annotReads.size()>0){
				annotReads.addAll(list);
				region.put(bdr, annotReads);
			}
		}
	}
}
