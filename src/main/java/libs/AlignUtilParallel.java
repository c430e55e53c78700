/*
 * Runs one query's best-target search as a Runnable and turns the result into MapData records. The
 * constructor takes a ready name-to-sequence table, and run fills bestMap through the inherited
 * getBestMapping with at most one internal gap. Afterwards getMappingGlobal or getMappingLocal,
 * matching the alignment mode used, appends one record per tied target to a caller's map keyed by
 * target name. The two private helpers build the mismatch strings those records carry.
 */
package libs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.biojava.nbio.core.alignment.template.AlignedSequence;
import org.biojava.nbio.core.alignment.template.SequencePair;
import org.biojava.nbio.core.sequence.DNASequence;
import org.biojava.nbio.core.sequence.compound.NucleotideCompound;

public class AlignUtilParallel extends AlignUtil implements Runnable {
	
	String query;
	double minFraction;
	int minAlignLength;
	boolean doLocalAlign;
	String id;
	/**
	 * Fixed at one; the constructor takes no parameter for it.
	 */
	int maxNumberGaps=1;
	
	/**
	 * Null until run finishes; both getMapping methods read it and throw if called before that.
	 */
	Map <String,SequencePair<DNASequence,NucleotideCompound>> bestMap;
	
	public AlignUtilParallel (String query, 
			String id, Map <String,DNASequence> map, 
			double minFraction, int minAlignLength,
			boolean doLocalAlign){
		this.map = map;
		this.minFraction = minFraction;
		this.minAlignLength = minAlignLength;
		this.doLocalAlign = doLocalAlign;
		this.query = query;
		this.id = id;
	}
	
	public void run(){
		this.bestMap = getBestMapping (query, minFraction, 
				minAlignLength, doLocalAlign,maxNumberGaps);
	}
	
	public void getMappingGlobal (
			Map <String,List<MapData>> back){
	
			if (bestMap.size()<=0) return;
			
			Iterator <String> it = bestMap.keySet().iterator();
			while (it.hasNext()){
				String key = it.next();
				MapData md = new MapData();
				md.chr = key;

				// Every record from one query carries the number of tied targets, so a read
				// mapping equally well to three references gets 3 in each record.
				md.multMaps = bestMap.size();
				md.strand = '+';
				// The id must look like "12#5": the part before '#' becomes id and the part after
				// becomes count. Without a '#', or with non-numeric parts, parsing throws.
				md.id = Integer.parseInt(id.split("#")[0]);
				md.count = Integer.parseInt(id.split("#")[1]);
				SequencePair<DNASequence,NucleotideCompound> psa = bestMap.get(key);

				List <AlignedSequence<DNASequence, NucleotideCompound>> list =
					psa.getAlignedSequences();

				md.read = list.get(0).getOriginalSequence().toString();

				md.mismatch = getMismatchString(psa);

				// Start is the target position aligned with the query's first base.
				// getAlignmentIndexAt(1) finds that base's column, and the target's
				// getSequenceIndexAt maps the column back to a target coordinate.
				md.start = 
						list.get(1).getSequenceIndexAt(
								list.get(0).getAlignmentIndexAt(1));
				
				if (md.start<0) {
					md.start = 0;
					psa.toString(300);
				}

				// End is found the same way from the query's last base.
				md.end = 
						list.get(1).getSequenceIndexAt(
								list.get(0).getAlignmentIndexAt(
										list.get(0)
										.getOriginalSequence().getLength()));

				// Records accumulate per target name across calls, so one map can collect the
				// results of many queries.
				if (back.containsKey(key)){
					back.get(key).add(md);
				}
				else {
					List <MapData> l = new ArrayList<MapData>();
					l.add(md);
					back.put(key, l);
				}
			}
	}
	
	public void getMappingLocal (
			Map <String,List<MapData>> back){
			
			if (bestMap.size()<=0) return;
			
			Iterator <String> it = bestMap.keySet().iterator();
			while (it.hasNext()){
				String key = it.next();
				MapData md = new MapData();
				md.chr = key;
				md.multMaps = bestMap.size();
				md.strand = '+';
				md.id = Integer.parseInt(id.split("#")[0]);
				md.count = Integer.parseInt(id.split("#")[1]);
				SequencePair<DNASequence,NucleotideCompound> psa = bestMap.get(key);
				List <AlignedSequence<DNASequence, NucleotideCompound>> list =
					psa.getAlignedSequences();
				
				md.mismatchReference = getMismatchStringLocal (psa);
				
				// qInit is the 1-based query base where the local alignment begins. st projects
				// query base 1 onto the target by assuming the unaligned prefix lies ungapped
				// before it: an alignment starting at query base 4 and target base 10 gives 10 - 4
				// + 1 = 7.
				int qInit = list.get(0).getSequenceIndexAt(1); 
				int	st 	  = list.get(1).getSequenceIndexAt(1) - qInit +1;
				md.start  = st;
				if (md.start<=0) md.start =1;
				// End is the target coordinate at the last alignment column.
				md.end 	  = list.get(1).getSequenceIndexAt(
						list.get(1).getLength());
				
				// When the projected start falls off the target, the read is only the aligned
				// query text. Otherwise the unaligned prefix, query bases 1 to qInit-1
				// (substring(0,3) when qInit is 4), is placed in front of it.
				if (st<=0) md.read = list.get(0).getSequenceAsString();
				else {
					
					md.read = 
						list.get(0).getOriginalSequence()
						.toString().substring(0,qInit-1) + 
						list.get(0).getSequenceAsString();
				}
				
				if (back.containsKey(key)){
					back.get(key).add(md);
				}
				else {
					List <MapData> l = new ArrayList<MapData>();
					l.add(md);
					back.put(key, l);
				}
			}
	}
	
	@SuppressWarnings("unused")
	public void addMismatches (
			SequencePair<DNASequence,NucleotideCompound> psa){
	}
	
	/**
	 * Walks the columns from the query's first base to its last and records each column where
	 * target and query compounds differ as p:R>Q, with p the 0-based target position. For example,
	 * target base 15 being A under a query G gives 14:A>G. Entries are comma-joined, and NA means
	 * none were found.
	 */
	private static String getMismatchString (
			SequencePair<DNASequence, NucleotideCompound> psa){
		
		List <AlignedSequence<DNASequence, NucleotideCompound>> list =
			psa.getAlignedSequences();
		
		StringBuilder sb = new StringBuilder();
		
		//query
		AlignedSequence <DNASequence, NucleotideCompound> q = list.get(0);
		//reference 
		AlignedSequence <DNASequence, NucleotideCompound> r = list.get(1);
		
		int start  = list.get(0).getAlignmentIndexAt(1); 
		int end    = list.get(0).getAlignmentIndexAt(
					list.get(0).getOriginalSequence().getLength());
		
		for (int i=start;i<=end;i++){
			int p = r.getSequenceIndexAt(i)-1;
			String nucR = r.getCompoundAt(i).getBase();
			String nucQ = q.getCompoundAt(i).getBase();
			if (!nucR.equals(nucQ)){
				sb.append(p+":"+nucR+">"+nucQ+",");
			}
		}
		if (sb.length()>0) return 
			sb.toString().substring(0,sb.length()-1);
		else return "NA";
	}
	
	private static String getMismatchStringLocal (
			SequencePair<DNASequence, NucleotideCompound> psa){
		
		List <AlignedSequence<DNASequence, NucleotideCompound>> list =
			psa.getAlignedSequences();
		
		StringBuilder sb = new StringBuilder();
		
		//query
		AlignedSequence <DNASequence, NucleotideCompound> q = list.get(0);
		//reference 
		AlignedSequence <DNASequence, NucleotideCompound> r = list.get(1);
		
		// start is where the local alignment begins in the query and alignIndex where it begins in
		// the target, both 1-based.
		int start  = list.get(0).getSequenceIndexAt(1); //1-based
		int	alignIndex = list.get(1).getSequenceIndexAt(1);
		
		// walk back over the query bases left of the local alignment
		int c = 1;
		// Pairs each unaligned query base, moving leftwards, with the target base c places before
		// the aligned start. With start 4 and alignIndex 10 the pairs are query 3/target 9, 2/8
		// and 1/7, reported at 0-based positions 8, 7 and 6. Once the target runs out, rBase stays
		// "-" and nothing is recorded. These entries come in falling position order, ahead of the
		// aligned ones.
		for (int j=start-1;j>=1;j--){
			String qBase = 
				list.get(0).getOriginalSequence().toString()
				.substring(j-1,j);

			String rBase = "-";
			
			if (alignIndex-1-c >= 0){
				rBase = 
					list.get(1).getOriginalSequence().toString()
					.substring(alignIndex-1-c,alignIndex-c);
			}
			
			int p = alignIndex-c-1;
			
			if (!rBase.equals("-") && !rBase.equals(qBase)){
				sb.append(p+":"+rBase+">"+qBase+",");
			}
			
			c++;
		}
		
		// The second pass is the same column walk as getMismatchString, over the aligned part.
		start   = list.get(0).getAlignmentIndexAt(1); 
		int end = list.get(0).getAlignmentIndexAt(
				list.get(0).getOriginalSequence().getLength());
		
		for (int i=start;i<=end;i++){
			int p = r.getSequenceIndexAt(i)-1;
			String nucR = r.getCompoundAt(i).getBase();
			String nucQ = q.getCompoundAt(i).getBase();
			if (!nucR.equals(nucQ)){
				sb.append(p+":"+nucR+">"+nucQ+",");
			}
		}
		if (sb.length()>0) return 
			sb.toString().substring(0,sb.length()-1);
		else return "NA";
	}
	
}
