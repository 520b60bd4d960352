/*
 * Holds the name, descriptions, length, decimals and type code of one record field, and derives a
 * packed length and a decimal format pattern from them. The type codes are 1 packed, 2 zoned and 3
 * text, and text is the default. packedLength stays -1 until a packed type meets a length, and
 * then becomes (length + 1) / 2 unless it was set explicitly. getFormatPattern and toString read
 * the current length, decimals and type.
 */
package nl.quarara.util;

public class FieldInformation {
    private     String fieldName = null;
    private     String fieldDescription = null;
    private     int    length = 0; //Length of field; for Zoned and Packed, this is the physical length.
    /**
     * -1 means not yet derived; setFieldType and setLength only fill it in while it is still -1.
     */
    private     int    packedLength = -1;
    private     int    decimals = 0;
    private     int    fieldType = 3; // text
    //A formal name for this field. For example TOTALAMOUNT for field REC07000-TOTALAMOUNT
    private     String descriptiveName = null;

	/**
	 * A blank or null description or descriptive name falls back to the trimmed field name. Length
	 * is assigned before setFieldType, so a packed type derives its packed length from the real
	 * length.
	 */
	public FieldInformation(String fName, String fDescription, String fDescriptiveName, int fLength, int fDecimals, int fType){
	    super();
	    fieldName = fName.trim();
	    fieldDescription = fDescription;
	    if (fieldDescription == null || fieldDescription.trim().equals("")){
	        fieldDescription = fieldName;
	    }
	    
	    descriptiveName = fDescriptiveName;
	    if (descriptiveName == null || descriptiveName.trim().equals("")){
	        descriptiveName = fieldName;
	    }
	    
	    length = fLength;
	    decimals = fDecimals;
	    setFieldType(fType);
	}
	
	/**
	 * Here the descriptive name copies the description, or the field name when the description is
	 * blank.
	 */
	public FieldInformation(String fName, String fDescription, int fLength, int fDecimals, int fType){
	    super();
	    fieldName = fName.trim();
	    fieldDescription = fDescription;
	    if (fieldDescription == null || fieldDescription.trim().equals("")){
	        fieldDescription = fieldName;
	    }

	    descriptiveName = fieldDescription;
	    length = fLength;
	    decimals = fDecimals;
	    setFieldType(fType);
	}

	/**
	 * This constructor leaves the type at text and the descriptive name null.
	 */
	public FieldInformation(String fName, String fDescription, int fLength, int fDecimals){
	    super();
	    fieldName = fName.trim();
	    fieldDescription = fDescription;
	    if (fieldDescription == null || fieldDescription.trim().equals("")){
	        fieldDescription = fieldName;
	    }
	    length = fLength;
	    decimals = fDecimals;
	}	

	/**
	 * Neither argument may be null, since both are trimmed; length, decimals and descriptive name
	 * keep their defaults.
	 */
	public FieldInformation(String fName, String fDescription) {
	   super();
	   fieldName = fName.trim();
	   fieldDescription = fDescription.trim();
	}

	
	/**
	 * @param name
	 */
	protected void setFieldName(String name) {
		fieldName = name;
	}

	public String getFieldName(){
	    return fieldName;
	}

	/**
	 * @param description
	 */
	protected void setFieldDescription(String description) {
		if (description != null && !description.trim().equals("")){
			fieldDescription = description.trim();
		}
	}

	public String getFieldDescription(){
	    return fieldDescription;
	}
	
	public String getDescriptiveName() {
		return descriptiveName;
	}

	protected void setDescriptiveName(String name) {
		if (name != null && !name.trim().equals("")){
			descriptiveName = name.trim();
		}
	}

	/**
	 * @param len
	 */
	protected void setLength(int len) {
		length = len;
		if (isPacked() && packedLength == -1){
			// Same as setFieldType: length 7 gives (7 + 1) / 2 = 4.
			packedLength = (length + 1) / 2;
		}
	}

	public int getLength(){
	    return length;
	}

	/**
	 * Set the packed length
	 * */
	protected void setPackedLength(int len) {
		packedLength = len;
	}

	/**
	 * Returns the packed length
	 * */
	public int getPackedLength() {
		return packedLength;
	}

	/**
	 * @param dec
	 */
	protected void setDecimals(int dec) {
		decimals = dec;
	}

	public int getDecimals(){
	    return decimals;
	}

    	
	public int getFieldType() {
		return fieldType;
	}
	
	/**
	 * Calling this before setLength on a packed field with length 0 fixes packedLength at (0 + 1)
	 * / 2 = 0, and a later setLength keeps that value.
	 */
	protected void setFieldType(int t){
	    fieldType = t;
		if (isPacked() && packedLength == -1){
			packedLength = (length + 1) / 2;
		}
	}

	
	public boolean isText()
	{
		if (fieldType == 3){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isZoned()
	{
		if (fieldType == 2){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isPacked()
	{
		if (fieldType == 1){
			return true;
		}
		else{
			return false;
		}
	}

    /**
     * Any code other than 1 or 2 prints as TEXT, though isText is true only for 3.
     */
    public String getFieldTypeAsString(){
        String s;
        if (fieldType == 2){
            s = "ZONED";
        }
        else if (fieldType == 1){
            s = "PACKED";
        }
        else{
            s = "TEXT";
        }
        
        return s;
    }    
    
    /**
     * Generate a format pattern based on other input parameters.
     * @return String like ###,##0.00
     */
    public String getFormatPattern(){
		return getFormatPattern(true, true, 3);
    }
    
    /**
     * Generate a format pattern based on other input parameters.
     * @param showZeroValues   true shows the value 0.00,  false shows the value 0
     * @param allowNegativeValues <code>true</code> or <code>false</code>
     * @param decimalGroupSize specifies how big a group of # will be, when the format has a lot of #'s. 3 should be common in Europe;
     * 								0 or less means no grouping.
     * @return String like ###,### 
     */
    public String getFormatPattern(boolean showZeroValues, boolean allowNegativeValues, int decimalGroupSize){
    	
        if (isText()){
            return "";
        }

        // The pattern is built from the right, decimals first, and then reversed. Example with
        // length 7, decimals 2, zeros shown and group size 3: '00', '.', '0', then '##', a comma
        // and '##' give 00.0##,##, which reverses to ##,##0.00; allowing negatives then adds
        // ;##,##0.00-.
        StringBuffer f = new StringBuffer();
        char sign = '#';
        
        if (showZeroValues){
        	sign = '0';
        }
        
        if (getDecimals() > 0){
            for (int i = 0; i < getDecimals(); i++){
            	f.append(sign);
            }
            f.append('.');
        }

		f.append(sign);

		int decimalgroupCount = 1;
		
        // The sign character and the decimals are already placed, so the loop adds the remaining
        // length - decimals - 1 positions; a length of decimals + 1 or less adds none.
        for (int x = (getDecimals() + 1); x < getLength(); x++){
        	if (decimalGroupSize > 0 && decimalgroupCount == decimalGroupSize){
	            f.append(',');
	            decimalgroupCount = 0;
        	}
        	f.append('#');
        	decimalgroupCount++;
        }                

        String s = f.reverse().toString();
        
        if (allowNegativeValues){        	
            s=new StringBuffer(s).append(";").append(s).append('-').toString();
        }
        
        return s;
    }        
    
    public String toString(){
        String s=new StringBuffer("FieldName=").append(getFieldName()).append(", description= ").append(getFieldDescription()).append(", length= ").append(getLength()).append(", packedlength= ").append(getPackedLength())
        .append(", decimals= ").append(getDecimals()).append(", fieldtype=").append(getFieldTypeAsString()).append(", formatpattern=").append(getFormatPattern()).toString();
        
        return s;
    }
        
}
