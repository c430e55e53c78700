/*
 * Finds, for one DNA query, the reference sequences it aligns to best. A name-to-sequence table is
 * built once from plain strings. getBestMapping then aligns the query against every entry with the
 * BioJava pairwise aligner, filters by identity fraction, alignment length and internal gap count,
 * and keeps all targets tied for the best result. getNumberInternalGaps supplies the gap filter
 * and can also be called on its own.
 */
package libs;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.biojava.nbio.alignment.Alignments;
import org.biojava.nbio.alignment.Alignments.PairwiseSequenceAlignerType;
import org.biojava.nbio.alignment.SimpleGapPenalty;
import org.biojava.nbio.core.alignment.matrices.SubstitutionMatrixHelper;
import org.biojava.nbio.core.alignment.template.AlignedSequence;
import org.biojava.nbio.core.alignment.template.SequencePair;
import org.biojava.nbio.core.alignment.template.SubstitutionMatrix;
import org.biojava.nbio.core.exceptions.CompoundNotFoundException;
import org.biojava.nbio.core.sequence.DNASequence;
import org.biojava.nbio.core.sequence.compound.AmbiguityDNACompoundSet;
import org.biojava.nbio.core.sequence.compound.NucleotideCompound;

public class AlignUtil {
	/**
	 * Target sequences keyed by name; getBestMapping iterates over it, so it must be set before
	 * that call.
	 */
	Map <String,DNASequence> map;
	
	public AlignUtil (Map <String,String> fastaMap){
		map = init(fastaMap); 
	}
	
	public AlignUtil (String file){
		Map <String,String> map = Read.getFastaMap(file);
		this.map = init (map);
	}
		
	/**
	 * Leaves map unset; a subclass such as AlignUtilParallel assigns it directly before aligning.
	 */
	public AlignUtil (){
	
	}
	
	/**
	 * A string holding a character outside the ambiguity DNA alphabet is reported on the error
	 * stream and left out, so the result can hold fewer entries than the input. The null check
	 * also keeps Hashtable.put from throwing.
	 */
	private static Map <String,DNASequence> 
		init (Map <String,String> fastaMap){
		Map <String,DNASequence> back = new Hashtable<String,DNASequence>();
		Iterator <String> it = fastaMap.keySet().iterator();
		while (it.hasNext()){
			String key = it.next();
			DNASequence query = null;
			try {
				query = new DNASequence(fastaMap.get(key), 
						AmbiguityDNACompoundSet.getDNACompoundSet());
			} catch (CompoundNotFoundException e) {
				e.printStackTrace();
			}
			if (query != null) back.put(key, query);
		}
		return back;
	}
	
		
	/**
	 * Returns every target tied for best: first most identical bases, then smallest gap length.
	 * The map is empty when no target passes the filters or the query holds a non-DNA character.
	 */
	public Map<String,SequencePair<DNASequence,NucleotideCompound>> 
		getBestMapping (
			String querySeq, double minFraction, int minAlignLength, 
			boolean local, int maxNumberGaps){
		
		PairwiseSequenceAlignerType type = PairwiseSequenceAlignerType.GLOBAL;
		if (local) type = PairwiseSequenceAlignerType.LOCAL;
		
		// Both best-so-far values start at zero, so the first accepted target with at least one
		// identity replaces the empty map.
		double bestgapLength = 0;
		int bestIDs = 0;
		//build query DNASequence
		DNASequence query = null;
		try {
			query = new DNASequence(querySeq, 
					AmbiguityDNACompoundSet.getDNACompoundSet());
		} catch (CompoundNotFoundException e) {
			e.printStackTrace();
			return new Hashtable <String,SequencePair<DNASequence,NucleotideCompound>>();
		}
		//create substitutionmatrix and gappenalty
		SubstitutionMatrix <NucleotideCompound> matrix = 
			SubstitutionMatrixHelper.getNuc4_4();
		SimpleGapPenalty gapP = new SimpleGapPenalty(); 
		
	
		Map <String,SequencePair<DNASequence,NucleotideCompound>> bestMap =
			new Hashtable <String,SequencePair<DNASequence,NucleotideCompound>>();
		
		Iterator <String> it = map.keySet().iterator();
		while (it.hasNext()){
			String key = it.next();
			DNASequence target = map.get(key);
			SequencePair<DNASequence, NucleotideCompound> psaT = 
				Alignments.getPairwiseAlignment(
						query, target, type, gapP, matrix);
			//get identities
			int ids = psaT.getNumIdenticals();
			int alignLength = psaT.getLength();
			// The fraction is measured against the whole query, not the aligned part: 18
			// identities on a 20-base query give 0.9, however short the alignment is.
			double fraction = (double) ids/(double) query.getLength();
			//gap length
			int gapLength = psaT.getLength()-query.getLength();
			
			
			//is gap criterion acceptable
			if (getNumberInternalGaps(psaT)>maxNumberGaps) continue;
					
			//accept?
			if (fraction >= minFraction && alignLength >= minAlignLength){
				// More identities replace the map outright, equal identities with a smaller
				// gapLength also replace it, and a tie on both adds to it. For example, A (20 ids,
				// gap 2), then B (20, 1), then C (20, 1) leaves {B, C}.
				if (ids > bestIDs){
					bestMap = new Hashtable <String,
					SequencePair<DNASequence, NucleotideCompound >> ();
					bestMap.put(key, psaT);
					bestIDs = ids;
					bestgapLength = gapLength;
				}
				else if (ids == bestIDs){
					if (gapLength < bestgapLength){
						bestMap = new Hashtable <String,
						SequencePair<DNASequence, NucleotideCompound >> ();
						bestMap.put(key, psaT);
						bestgapLength = gapLength;
					}
					else if (gapLength==bestgapLength){
						bestMap.put(key, psaT);
					}
				}
			}
		}
		return bestMap;
	}
	
	/**
	 * Takes the query's gap count from getNumGaps on the first aligned sequence. It subtracts one
	 * when the first query base is not in column 1 (a leading overhang) and one when the last
	 * query base falls before the final column (a trailing overhang), so only gaps inside the
	 * query count.
	 */
	public static int getNumberInternalGaps 
			(SequencePair<DNASequence, NucleotideCompound >  psa){
		
		int alignLength = psa.getLength();
		
		List <AlignedSequence<DNASequence, NucleotideCompound> > al = 
			psa.getAlignedSequences();
		int nrGaps = al.get(0).getNumGaps();
		if (al.get(0).getAlignmentIndexAt(1)>1) nrGaps--;
		if (al.get(0).getAlignmentIndexAt( 
				al.get(0).getOriginalSequence().getLength()) < alignLength)
			nrGaps--;
		
		return nrGaps;
	}
}
