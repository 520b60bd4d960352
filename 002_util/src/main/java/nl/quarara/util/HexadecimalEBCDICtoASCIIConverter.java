/*
 * Turns a string of hexadecimal digit pairs into bytes and decodes them with an EBCDIC code page,
 * which is CP037 unless another charset name is given; main prints the result.
 */
package nl.quarara.util;

import java.io.ByteArrayOutputStream;

public class HexadecimalEBCDICtoASCIIConverter {
	public static final String DEFAULT_ENCODING = "CP037";

	
	public static String convert(String value)
	throws Exception {
		return convert(value, DEFAULT_ENCODING);
	}
	
	public static String convert(String value, String encoding)
	throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i=0, j=0; i<value.length(); i=j) {
			// Each pair of digits is one byte, so "4A" writes 74; an odd-length input fails at
			// substring on its last pair.
			j=i+2;
			bos.write(Integer.parseInt(value.substring(i, j), 16));
		}
		return bos.toString(encoding);
	}
	
	
	/**
	 * @param    args        an array of command-line arguments
	 */
	
	public static void main(java.lang.String[] args)
	throws Exception {
		String value;
		
		if (args.length == 0) {
			// Example:
			value = "594445424643479C4854515253585556578C49CD";
		} else {
			value = args[0];
		}
		System.out.println(convert(value));
		System.exit(0);
	}
}
