package libs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One folded sequence: its RNAfold record, base-pair table and the reads on it.
 */
public class RNAfoldData {
	public String id;
	public String name;
	public String sequence;
	public String structure;
	public double energy;
	public List<MapData> reads;
	/** 1-based partner of each position, 0 when unpaired; index 0 holds the length */
	public int[] pairTable;

	public RNAfoldData(String id, String sequence, String structure, double energy) {
		this.id = id;
		this.sequence = sequence;
		this.structure = structure;
		this.energy = energy;
		recalculate();
	}

	public void setReadList(List<MapData> reads) {
		this.reads = reads;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	/**
	 * Re-derives the base-pair table from the structure, after the sequence or the structure
	 * changed.
	 */
	public void recalculate() {
		pairTable = new int[structure.length() + 1];
		pairTable[0] = structure.length();
		List<Integer> stack = new ArrayList<Integer>();
		for (int i = 1; i <= structure.length(); i++) {
			if (structure.charAt(i - 1) == '(') {
				stack.add(i);
			} else if (structure.charAt(i - 1) == ')' && stack.size() > 0) {
				int j = stack.remove(stack.size() - 1);
				pairTable[i] = j;
				pairTable[j] = i;
			}
		}
	}

	/**
	 * Splits the fasta into p parts, folds each in its own RNAfold thread and returns all
	 * records.
	 */
	public static List<RNAfoldData> makeRNAfoldDataFromFasta(String fasta, int p) {
		Map<String, String> seqs = Read.getFastaMap(fasta);
		List<List<String>> parts = new ArrayList<List<String>>();
		for (int i = 0; i < p; i++) {
			parts.add(new ArrayList<String>());
		}
		int c = 0;
		for (String id : seqs.keySet()) {
			parts.get(c++ % p).add(">" + id + "\n" + seqs.get(id) + "\n");
		}
		List<RNAfold> folds = new ArrayList<RNAfold>();
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < p && i < seqs.size(); i++) {
			String part = fasta + "_" + i;
			Write.writeList(parts.get(i), false, part);
			RNAfold rf = new RNAfold(part, GVars.RNAfold, "--noPS");
			Thread t = new Thread(rf);
			t.start();
			folds.add(rf);
			threads.add(t);
		}
		List<RNAfoldData> back = new ArrayList<RNAfoldData>();
		for (int i = 0; i < threads.size(); i++) {
			try {
				threads.get(i).join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			back.addAll(folds.get(i).rnaFoldList);
			new File(fasta + "_" + i).delete();
		}
		return back;
	}
}
