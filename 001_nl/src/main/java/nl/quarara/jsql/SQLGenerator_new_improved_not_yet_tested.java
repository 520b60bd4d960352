/*
 * Keeps hand-written code across regenerations of Java sources in the model's package folder. init
 * must run for each class first: it resets the counter and map, reads any existing source, renames
 * it to a _backup file and stores the code between each //GEN-FIRST:key and //GEN-LAST:key under
 * its key. entryPoint writes that code back between fresh markers, and genBegin, genEnd and
 * genLine number their markers from the shared counter.
 */
package nl.quarara.jsql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class SQLGenerator_new_improved_not_yet_tested{
	File modelFile;
	File targetFolder;
	Model model;
	File packageFolder;
	File tablesFolder;
	String _package;
	int counter;
	
	static final String GENFIRST = "//GEN-FIRST:";
	static final String GENLAST = "//GEN-LAST:";
	static final String GENBEGIN = "//GEN-BEGIN:";
	static final String GENLINE = "//GEN-LINE:";
	static final String GENEND = "//GEN-END:";
	
	HashMap entryPointValues = new HashMap();
	
	public SQLGenerator_new_improved_not_yet_tested(File _modelfile, File _targetfolder){
		this.modelFile = _modelfile;
		this.targetFolder = _targetfolder;
		model = new Model(modelFile);
		
		try{
			packageFolder = new File(targetFolder.getPath() + "/" + model.getJSQLPackage().replace('.','/'));
			packageFolder.mkdirs();
		}catch(Exception e){ e.printStackTrace(); }		
	}
	
	public String genBegin(){
		// Does not advance the counter, so the following genEnd carries the same number.
		return new String(GENBEGIN + counter + "\n");
	}
	
	public String genEnd(){
		return new String(GENEND + counter++ + "\n");
	}
	
	public String genLine(){
		return new String(GENLINE + counter++ + "\n");
	}

	public String genLine(String txt){
		return new String(txt + GENLINE + counter++ + "\n");
	}

	public String entryPoint(String start, String end, String key){
		// Worked case: code "x=1;" with end "// " gives a region whose closing line is "//
		// //GEN-LAST:key", which init reads back as exactly "x=1;".
		return new String(start + GENFIRST + key + "\n" + getEntryCode(key) + "\n" + end + GENLAST + key + "\n");
	}
	
	public String getEntryCode(String key){
		String value =(String) entryPointValues.get(key);
		if(value==null) value = "\n";
		return value;
	}	
	
	public void init(String classname){
		entryPointValues.clear();
		counter=1;
		try{
			File sourceFile = new File(packageFolder.getPath() + "/" + classname + ".java");
			// Without a previous file the map stays empty, so every entry point gets a blank line.
			if(!sourceFile.exists()) return; 

			// read previous contense
			StringBuffer sb = new StringBuffer();
			BufferedReader buff = new BufferedReader( new FileReader(sourceFile));			
			boolean eof = false;
			while (!eof){
				String line = buff.readLine();
				if (line == null){
					eof = true;
				} else {
					sb.append(line);
					sb.append("\n");
				}
			}			
			buff.close();

			// backup original
			File copy = new File(sourceFile.getPath() + "_backup");
			// The old backup is removed so it does not block the rename; the source has already
			// been read and closed by now.
			if(copy.exists()) copy.delete();
			sourceFile.renameTo(copy);
									
			// scan for entrypoints
			String src = sb.toString();
			int begin = 0;
			int last = 1;
			while( last < src.length() && (begin = src.indexOf(GENFIRST,last)) >= 0){
				System.out.println("begin: "+begin);
				String key = src.substring(begin + GENFIRST.length(), src.indexOf("\n",begin));
				System.out.println("key: >"+key+"<");
				String endtag = GENLAST+key;
				System.out.println("endtag: >"+endtag+"<");
				String valueplus = src.substring(begin + GENFIRST.length() + key.length() + 1, src.indexOf(endtag + "\n", begin));
				// Drops the last newline and the end prefix before the GEN-LAST tag, undoing what
				// entryPoint appended after the code.
				String value =	valueplus.substring( 0 , valueplus.lastIndexOf("\n") );
				System.out.println("valueplus: >"+valueplus+"<");
				entryPointValues.put(key,value);
				System.out.println("value: >>"+value+"<<");
				last = begin + valueplus.length() + (2*endtag.length()) - 4; // set last pointer to fixed position in src 
			}
			
		}catch(Exception e){
			// Generating on would write the file without the user code that was not read.
			throw new RuntimeException("Could not read the user code of " + classname, e);
		}
	}}
