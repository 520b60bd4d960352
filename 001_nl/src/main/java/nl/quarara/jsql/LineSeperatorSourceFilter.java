package nl.quarara.jsql;

public class LineSeperatorSourceFilter extends SourceFilter {
	/**
	 * Read once when the class loads.
	 */
	private static String separator = System.getProperty("line.separator");
	
	public LineSeperatorSourceFilter() {
		super();
	}

	/**
	 * Converts all UNIX type of liend ends to the newline delimiter special to the OS the code is generated on.
	 */	
	public String filter(String source) {
		// null or "\n" leaves the text untouched.
		if (separator==null || separator.equals("\n")) {
			return source;
		}	
		// A single-character separator uses char replacement; longer ones such as "\r\n" need
		// string replacement.
		if (separator.length()==1) {
			return source.replace('\n', separator.charAt(0));
		} else {
			return replaceString(source, "\n", separator); 
		}
	}
}
