package nl.quarara.util;

import java.io.UnsupportedEncodingException;

/**
 * Character conversion to EBCDIC, code page 37 (as HexadecimalEBCDICtoASCIIConverter).
 */
public class Ascii2Ebcdic {

	/**
	 * @return the unsigned EBCDIC code (0..255) of the character.
	 */
	public static int toEbcdic(char c) {
		try {
			return String.valueOf(c).getBytes("CP037")[0] & 0xff;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
