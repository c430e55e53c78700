package libs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RNAfold implements Runnable{
	List<RNAfoldData> rnaFoldList;
	
	String file,program,parameterString;
	
	public RNAfold (String fastaFile,String program, String parameterString){		
		this.file=fastaFile;
		this.parameterString=parameterString;
		this.program=program;
	}
	@Override
	public void run(){
		List<String> stringList = runRNAfold(file, parameterString,file+".t",program);
		rnaFoldList=parseRNAfoldOutput(stringList);
	}	
	/**
	 * Runs RNAfold on a fasta file and parses its output
	 */
	public static List <RNAfoldData> makeRNAfoldList (String fastaFile,String program, String parameterString) {
		List<String> stringList=runRNAfoldOut (fastaFile,parameterString, program);	
		return parseRNAfoldOutput(stringList);
	}
	
	static List <RNAfoldData> parseRNAfoldOutput(List<String> output){
		List<RNAfoldData>  rnaFoldList= new ArrayList <RNAfoldData> ();
		
		// RNAfold output is read as three lines per record: the header, the sequence, and the
		// structure with its energy. A truncated last record throws IndexOutOfBoundsException.
		for (int i=0;i<output.size();i++){
			String id=output.get(i).replace(">", "");
			i++;
			String foldSeq=output.get(i).trim();
			i++;
			// "((..)) (-12.30)" splits so that f[1] is "(-12.30)", giving -12.30. A padded "((..))
			// ( -2.10)" splits with a lone "(" in f[1], so f[2] is "-2.10)" and gives -2.10.
			String  f[]=output.get(i).trim().split("\\s+");
			// The energy stays 0 when the line has no energy field or the number fails to parse.
			double e = 0;
			try{
				if(f.length>1){
					if(f[1].equals("(")){
						e=Double.parseDouble(f[2].replace("(", "").replace(")", "").trim());
					}
					else{
						e=Double.parseDouble(f[1].replace("(", "").replace(")", "").trim());
					}
				}
			}catch(NumberFormatException nfe){
				nfe.printStackTrace();
				IO.warning(id+"\n"+foldSeq+"\n"+output.get(i));
				IO.log(GVars.logFile, 3, "Number Format Exception in RNAFold.parseRNAfoldOutput for "+id, true);
			}
			// The record is kept even when its energy could not be parsed.
			rnaFoldList.add(new RNAfoldData(id, foldSeq, f[0], e));
		}
		return rnaFoldList;
	}
	/**
	 * Runs RNAfold with the fasta file as standard input
	 * @param tempfile
	 * @param parameterString
	 * @param progpath
	 * @return
	 */
	public static List<String> runRNAfold(String tempfile, String parameterString,  String progpath){
		List<String> ll = new ArrayList<String>();
		String[] comand = null;
		String winCom = null;
	
		// The shell input redirection is used only off Windows. On Windows the file is written to
		// the process's standard input instead. The path is passed to the shell as an argument.
		String command = " < \"$1\"" ;
		
		if (System.getProperty("os.name").startsWith("Win")){
			winCom = progpath;
		}else{
			comand = new String[5];
			comand[0]="/bin/bash";
			comand[1]="-c";
			comand[2]=progpath+" "+parameterString+command;
			comand[3]="RNAfold";
			comand[4]=tempfile;
		}
		try{
			Runtime rt= Runtime.getRuntime();
			Process proc =null;
			
			if (System.getProperty("os.name").startsWith("Win")){
				//windows version
				proc= rt.exec(winCom );
				OutputStream ostr=proc.getOutputStream();
				BufferedReader reader = new BufferedReader(new FileReader(tempfile));
				String line = null;
				//with java
				InputStream stdin = proc.getInputStream();
				InputStreamReader isr = new InputStreamReader(stdin);
				BufferedReader br = new BufferedReader(isr);
				//feed sequence
				while(( line = reader.readLine()) != null) {
					line+="\n";
					ostr.write(line.getBytes());
					line=reader.readLine()+"\n";
					ostr.write(line.getBytes());
					ostr.flush();
					
					line = br.readLine();
					ll.add(line);
					
					line = br.readLine();
					ll.add(line);
					
					line = br.readLine();
					ll.add(line);
				}
				reader.close();
				ostr.flush();
				ostr.close();
				br.close();
				isr.close();
				return ll;
			}else{
				proc=rt.exec(comand);
			}
				
			//with java
			InputStream stdin = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
	
			// Standard output is drained before waitFor, so a full pipe cannot block the child
			// process.
			while ( (line = br.readLine()) != null){
				ll.add(line);
			}
			if (proc.waitFor() != 0) throw new IOException(progpath+" failed on "+tempfile);
			br.close();
			isr.close();
			stdin.close();
			proc.destroy();
			return ll;
		}catch (Throwable ee){
			throw new RuntimeException(ee);
		}
	}
	/**
	 * Runs RNAfold writing into an output file, which is read and deleted afterwards
	 * @param tempfile
	 * @param parameterString
	 * @param output
	 * @param progpath
	 * @return
	 */
	public static List<String> runRNAfold(String tempfile, String parameterString, String output , String progpath){
		String[] comand = new String[7];
		File nf = new File(output).getAbsoluteFile();
			//RNAfold
		comand[0] = "/bin/bash";
		comand[1] = "-c";
		// The shell changes into the output file's directory, so --outfile writes there, and fails
		// when it can't; the input is given as an absolute path. The paths are passed as arguments.
		comand[2] = "cd \"$1\" && "+progpath+" "+parameterString+" -i \"$2\" --outfile=\"$3\"";
		comand[3] = "RNAfold";
		comand[4] = nf.getParent();
		comand[5] = new File(tempfile).getAbsolutePath();
		comand[6] = nf.getName();
		try{
			Runtime rt=Runtime.getRuntime();
			Process proc =null;
			//Linux version
			proc=rt.exec(comand );
			if (proc.waitFor() != 0) throw new IOException(progpath+" failed on "+tempfile);
			proc.destroy();
		}catch (Throwable ee){
			throw new RuntimeException(ee);
		}
		// A failing process throws. The output file is deleted after reading.
		List<String> ll= Read.readFileList(output, false);
		new File (output).delete();
		return ll;
	}
	/**
	 * with -i input file option
	 * @param tempfile
	 * @param parameterString
	 * @param progpath
	 * @return
	 */
	public static List<String> runRNAfoldOut(String tempfile, String parameterString, String progpath){
		List<String> ll = new ArrayList<String>();
		String[] comand = null;
		String winCom = null;	
						
		if (System.getProperty("os.name").startsWith("Win")){
			//windows
			winCom = progpath;
		}else{
			//Linux version
			comand = new String[5];
			comand[0] = "/bin/bash";
			comand[1] = "-c";
			comand[2] = progpath+" "+parameterString+" -i\"$1\"";
			comand[3] = "RNAfold";
			comand[4] = tempfile;
		}
		try{
			Runtime rt= Runtime.getRuntime();
			Process proc =null;
			if (System.getProperty("os.name").startsWith("Win")){
				//windows version
				
				proc= rt.exec(winCom );
				OutputStream ostr=proc.getOutputStream();
				BufferedReader reader = new BufferedReader(new FileReader(tempfile));
				String line = null;
				//with java
				InputStream stdin = proc.getInputStream();
				InputStreamReader isr = new InputStreamReader(stdin);
				BufferedReader br = new BufferedReader(isr);
				//feed sequence
				while(( line = reader.readLine()) != null) {
					line+="\n";
					ostr.write(line.getBytes());
					line=reader.readLine()+"\n";
					ostr.write(line.getBytes());
					ostr.flush();
					
					line = br.readLine();
					ll.add(line);
					
					line = br.readLine();
					ll.add(line);
					
					line = br.readLine();
					ll.add(line);
				}
				reader.close();
				ostr.flush();
				ostr.close();
				br.close();
				isr.close();
				return ll;
			}else{
				//Linux version
				proc=rt.exec(comand );
			}
				
			//with java
			InputStream stdin = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
	
			while ( (line = br.readLine()) != null)
			{
				ll.add(line);
			}
			if (proc.waitFor() != 0) throw new IOException(progpath+" failed on "+tempfile);
			br.close();
			isr.close();
			stdin.close();
			proc.destroy();
			return ll;
		}catch (Throwable ee){
			throw new RuntimeException(ee);
		}
	}
	
	
	/**
	 * Tries to match the hairpins from Genecoords 
	 * with the RNAfold data by id + coords
	 * @param foldList RNAfold List
	 * @param hairpinAnnot  Hairpins (as BedDataRegion list)-its reads 
	 * @return List of BedDataRegions with fold data
	 */
	public static Map <BedDataRegion,RNAfoldData> makeBedDataRegion2FoldList(List<RNAfoldData> foldList,
			Map<BedDataRegion, List<MapData>> hairpinAnnot, int flankings){
		// A later record with the same id replaces an earlier one.
		Map <String,RNAfoldData> map = new Hashtable<String,RNAfoldData> ();
		Map <BedDataRegion,RNAfoldData> back = new Hashtable<BedDataRegion,RNAfoldData> ();
		
		for(RNAfoldData fd:foldList){
			map.put(fd.id,fd);
		}
		for (BedDataRegion bd:hairpinAnnot.keySet()){
			// This key must equal the FASTA header with the ">" removed, as parsed by
			// parseRNAfoldOutput.
			String key=bd.name+"#"+bd.chrom+"#"+bd.start+"#"+bd.end+"#"+bd.strand;
			if (map.containsKey(key)){
				map.get(key).name=bd.name;
				map.get(key).setReadList(hairpinAnnot.get(bd));
				// The structure gets flankings unpaired dots on each side. For example, with
				// flankings 5, a structure of 60 characters becomes 70 and matches the flanked
				// sequence. recalculate runs after both the sequence and the structure are set.
				if (flankings >0){ 
					map.get(key).setSequence(bd.sequence);
					map.get(key).setStructure(Util.getCharString(flankings,'.')+map.get(key).structure+
							Util.getCharString(flankings,'.'));
					map.get(key).recalculate();
				}
				back.put(bd,map.get(key));
			}else{
				// A hairpin without a fold record gets no entry in the map, so callers get null
				// for it.
				IO.log(GVars.logFile, 3," no secondary structure found for "+bd.name+". Probably to long: "+bd.sequence.length()+
				" nt.",true);
			}
		}
		return back;
	}
	
	/**
	 * Tries to match the hairpins from Genecoords 
	 * with the RNAfold data by id + coords
	 * @param foldList RNAfold List
	 * @param annot  Hairpins (as BedDataRegion list, flanked by additional -flanking nts)
	 * @return List of BedDataRegions with fold data
	 */
	public static Map <BedDataRegion,RNAfoldData> makeBedDataRegion2FoldListAnnot(List<RNAfoldData> foldList,
			Map<BedDataRegion, BedDataAnnot> annot, int flankings){
		Map <String,RNAfoldData> map = new Hashtable<String,RNAfoldData> ();
		Map <BedDataRegion,RNAfoldData> back = new Hashtable<BedDataRegion,RNAfoldData> ();
		for(RNAfoldData fd:foldList){
			map.put(fd.id,fd);
		}
		for (BedDataRegion bd:annot.keySet()){
			// Hairpins with no sense annotation are skipped and get no entry.
			if(annot.get(bd).annotSense==null)	continue;
			String key=bd.name+"#"+bd.chrom+"#"+bd.start+"#"+bd.end+"#"+bd.strand;
			if (map.containsKey(key)){
				map.get(key).name=bd.name;
				map.get(key).setReadList(annot.get(bd).annotSense);
				if (flankings >0){ 
					map.get(key).setSequence(bd.sequence);
					map.get(key).setStructure(Util.getCharString(flankings,'.')+map.get(key).structure+
							Util.getCharString(flankings,'.'));
					map.get(key).recalculate();
				}
				back.put(bd,map.get(key));
			}else{
				IO.log(GVars.logFile, 3," no secondary structure found for "+bd.name+". Probably to long: "+bd.sequence.length()+
				" nt.",true);
			}
		}
		return back;
	}
}
