package nl.quarara.util;

/**
 * Reversible text encoding for stored values (licence file, handshake, scrambled
 * database columns). The result is the input plus a two-digit header: the first
 * digit is the length of the text modulo 10, the second a check digit of the plain
 * text. Letters and digits are shifted within the 62 letters and digits by an
 * amount that depends on the header and the position; every other character is
 * kept as it is. So the result is at most two characters longer, holds only the
 * characters of the input plus letters and digits, and is the same in every JVM.
 * <p>
 * unscramble throws NumberFormatException when the text is not scrambled and
 * StringIndexOutOfBoundsException when it has been cut short.
 */
public class Scrambler {

	private static final String ALPHABET =
		"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	public Scrambler() {
	}

	public static String scramble(String text) {
		int length = text.length() % 10;
		int check = checkDigit(text);
		return "" + length + check + shift(text, 10 * length + check, 1);
	}

	public static String unscramble(String text) {
		String header = text.substring(0, 2);
		if (!Character.isDigit(header.charAt(0)) || !Character.isDigit(header.charAt(1))) {
			throw new NumberFormatException("Not a scrambled text: " + text);
		}
		int length = header.charAt(0) - '0';
		int check = header.charAt(1) - '0';
		String body = text.substring(2);
		if (body.length() % 10 != length) {
			throw new StringIndexOutOfBoundsException("Scrambled text cut short: " + text);
		}
		String plain = shift(body, 10 * length + check, -1);
		if (checkDigit(plain) != check) {
			throw new NumberFormatException("Not a scrambled text: " + text);
		}
		return plain;
	}

	private static int checkDigit(String text) {
		int sum = 0;
		for (int i = 0; i < text.length(); i++) {
			sum += text.charAt(i) * (i + 1);
		}
		return sum % 10;
	}

	private static String shift(String text, int key, int direction) {
		int n = ALPHABET.length();
		StringBuffer result = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int index = ALPHABET.indexOf(c);
			if (index < 0) {
				result.append(c);
			} else {
				int offset = (key + 7 * i + 1) % n;
				result.append(ALPHABET.charAt(((index + direction * offset) % n + n) % n));
			}
		}
		return result.toString();
	}
}
