package nl.quarara.util;

import java.util.BitSet;

/**
 * Enhancement of <code>java.util.BitSet</code>, with added support for
 * conversion to arrays.
 * <br><code>
 * <br>
 * 		int[] intArray = null;
 * <br> 	BitSetEnhanced bse = new BitSetEnhanced();
 * <br>		.	.	.
 * <br> 	intArray = bse.getIntArray(16 // radix 
 * <br> 						,48);// total size
 * <br></code>
 */
public class BitSetEnhanced extends BitSet {

	/**
	  * Creates a bit set with the given initial number of bits.
	  */
	public BitSetEnhanced(int size) {
		super(size);
	}
	/**
	  * If the size of the BitSet is not known, use this one. Otherwise,
	  * use the other one that <b>specifies</b> the size
	  *<br>
	  */
	public BitSetEnhanced() {
		super();
	}

	 /**
	 * Converts this bit set to an int-array of a fixed size and base. The array
	 * size is calculated as fixedSize / radix.
	 * <br>
	 * <br>
	 * Remark:<br>
	 * The array is initialized with zeros; the last bit of each group of
	 * <code>radix</code> bits is the least significant one.
	 * <br>
	 * @param	radix The base of how many bits should be used for each integer. It could
	 *			be 2, 8, 16 or any other int value	
	 * @param	fixedSize 
	 *			The total number of bits to convert.
	 * <br>
	 * @return The corresponding integer array.
	 */
	public int[] getIntArray(int radix, final int fixedSize) { // e.g. 16, 48
		final int intSize = fixedSize / radix;
		int[] intArray = new int[intSize];
		
		int index = intSize - 1; // starting with last integer !
		int nrBits = 0;
		int number = 0; // e.g. 0
		int powValue = 1; // start with (2^0)
		// start with last bit in this BitSet
		for (int y = fixedSize-1; y>=0; y--) {
			if (this.get(y))
				number += powValue;
			// Note: the next values are 2, 4, 8, 16, ...
			powValue = powValue + powValue;	 
			nrBits++; 
			if (nrBits==radix){
				intArray[index--] = number;
			// reset to initial values
			number =0; powValue = 1;
			nrBits = 0;
			} // END if
		} // END for
		return intArray;
	}

} // END class
