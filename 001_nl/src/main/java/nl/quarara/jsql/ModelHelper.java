/*
 * Static helpers used while turning the XML model into field metadata and generated names. They
 * convert model names to Java identifiers and column names, derive Java types, lengths and scales
 * from model attribute types, walk DOM children, merge inherited field arrays and shorten
 * over-long names. Most methods are independent functions over strings or DOM nodes.
 * convertToJavaFieldName and convertToClassName both go through normalizeNameForJava and then
 * convertToCamelBack. FieldList and mappable require same-named fields in a merge to agree on
 * type, length and scale, and getLengthRestrictedName combines compressName with a hash-code
 * postfix.
 */
package nl.quarara.jsql;

import java.util.ArrayList;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * convenience methods for conversions etc
 */
public class ModelHelper {

    /**
     * Normalizes the name, then lowers the first letter: "Order_Date" camel-cases to "OrderDate"
     * and ends as orderDate.
     */
    public static String convertToJavaFieldName(String fieldname) {
        return setFirstCharacterToLowerCase(normalizeNameForJava(fieldname));
    }

    /**
     * Same path, but raises the first letter, so "order_date" gives OrderDate.
     */
    public static String convertToClassName(String fieldname) {
        return setFirstCharacterToUpperCase(normalizeNameForJava(fieldname));
    }

    /**
     * Null and empty names are returned as given. Hyphens and spaces become underscores before
     * camel-casing, so "order-line id" ends as orderLineId.
     */
    public static String normalizeNameForJava(String name) {
        if (name == null || name.equals(""))
            return name;

        String javaName = name.trim();
        javaName = name.replace('-', '_');
        javaName = javaName.replace(' ', '_');
        return ModelHelper.convertToCamelBack(javaName);
    }

    /**
     * A null or empty description falls back to the field name passed through
     * StringHelper.firstPositionToUpperCase, with underscores turned into spaces.
     */
    public static String getFieldDescription(String fieldDescription, String fieldName) {

        if (fieldDescription == null || fieldDescription.equals(""))
            fieldDescription = StringHelper.firstPositionToUpperCase(fieldName).replace('_', ' ');

        return fieldDescription;

    }

    /**
     * A blank or missing column name is derived from the field name: trimmed, spaces and hyphens
     * turned into underscores, then upper-cased, so "order date" becomes ORDER_DATE.
     */
    public static String getTableFieldName(String columnName, String fieldName) {
        if (columnName == null || columnName.trim().equals("")) {
            columnName = fieldName.trim().replace(' ', '_').replace('-', '_').toUpperCase();
        }
        return columnName;
    }

    /**
     * Returns false only when no initial value is given and initialise is exactly "false". Any
     * non-empty initial value forces true, and a missing flag defaults to true.
     */
    public static boolean getInitialise(String initialise, String initialValue) {
        if (initialValue == null || initialValue.equals("")) {
            if (initialise == null || !initialise.equals("false"))
                return true;
        } else
            return true;
        return false;

    }

    /**
     * Numeric depends on length: below 10 gives int, 10 to 18 gives long, and 19 or more gives
     * BigInteger, so length 12 yields long. A non-numeric length or decimals string makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static String getJavaType(String type, String lengthS, String decS) {

        int lengthInt = lengthS == null || lengthS.equals("") ? 0 : Integer.parseInt(lengthS);
        int decInt = decS == null || decS.equals("") ? 0 : Integer.parseInt(decS);

        if (type.equals("Text"))
            return "String";
        if (type.equals("Boolean"))
            return "boolean";
        if (type.equals("Date"))
            return "Date";
        if (type.equals("Time"))
            return "Time";
        if (type.equals("Timestamp"))
            return "Timestamp";
        if (type.equals("Numeric")) {
            if (lengthInt < 10)
                return "int";
            if (lengthInt < 19)
                return "long";
            else
                return "BigInteger";
        }
        if (type.equals("Amount"))
            return "BigDecimal";
        if (type.equals("Long"))
            return "long";
        if (type.equals("Object"))
            return "byte[]";

        // Unknown types are logged and yield null rather than an exception.
        Log.error("Unknown attribute type: " + type);
        return null;
    }

    /**
     * A missing or zero length is replaced by a per-type default: Text 255, Numeric 9, Amount 15.
     * Other types keep 0. A Numeric length of 9 falls in getJavaType's int range.
     */
    public static int getLength(String type, String lengthS, String decS) {
        int lengthInt = lengthS == null || lengthS.equals("") ? 0 : Integer.parseInt(lengthS);

        //defaults for length field
        if (lengthInt == 0) {
            if (type.equals("Text"))
                return 255;
            if (type.equals("Numeric"))
                return 9;
            if (type.equals("Amount"))
                return 15;
        }
        return lengthInt;
    }

    /**
     * Only Amount gets a default scale, 2, and only when the decimals string is missing or zero.
     */
    public static int getScale(String type, String lengthS, String decS) {
        int decInt = decS == null || decS.equals("") ? 0 : Integer.parseInt(decS);
        if (decInt == 0 && type.equals("Amount"))
            return 2;
        else
            return decInt;
    }

    /**
     * Recognizes exactly short, int, long, boolean, double and float. Any other name, including
     * byte[] from getJavaType, counts as non-primitive.
     */
    public static boolean getIsPrimitiveJavaType(String type) {
        if (type.equals("short") || type.equals("int") || type.equals("long") || type.equals("boolean") || type.equals(
                "double")
            || type.equals("float"))
            return true;
        return false;
    }

    /**
     * Writes every listed property of the field on one tab-separated line to standard output.
     */
    public static void print(Field field) {
        System.out.println("\t fieldDescription=" + field.fieldDescription + "\t fieldName=" + field.fieldName
            + "\t initialise=" + field.initialise + "\t initialValue=" + field.initialValue + "\t isKeyField=" + field
                    .isPrimaryKeyField() + "\t isPrimitiveJavaType=" + field.isPrimitiveJavaType + "\t javaFieldName="
            + field.javaFieldName + "\t javaType=" + field.javaType + "\t length=" + field.length + "\t scale=" + field
                    .scale + "\t supressFormat=" + field.supressFormat + "\t numbersOnly=" + field
                    .numbersOnly
            + "\t sqlDefinition=" + field.getSqlDefinitionExtension() + "\t tableFieldName=" + field
                    .getTableFieldName());
    }

    /**
     * Make the first character in the string a lowercase otherwise no changes
     *
     * @param string the text to be set
     * @return requested String
     *
     */
    public static String setFirstCharacterToLowerCase(String string) {
        if (string == null)
            return string;
        // A string whose first character is a space character is trimmed before the case test.
        if (Character.isSpaceChar(string.charAt(0)))
            string = string.trim();

        if (Character.isUpperCase(string.charAt(0)))
            return string.substring(0, 1).toLowerCase() + string.substring(1);

        return string;

    }

    /**
     * Make the first character in the string an uppercase otherwise no changes
     *
     * @param string the text to be set
     * @return requested String
     *
     */
    public static String setFirstCharacterToUpperCase(String string) {
        if (string == null)
            return string;
        if (Character.isSpaceChar(string.charAt(0)))
            string = string.trim();
        // Text that already starts upper-case is returned as it is. Otherwise the first character
        // is upper-cased, which leaves digits and underscores unchanged.
        if (Character.isUpperCase(string.charAt(0)))
            return string;
        return string.substring(0, 1).toUpperCase() + string.substring(1);

    }

    /**
     * Looks only at direct children and returns the first element with the given tag, or null when
     * none matches. This differs from getElementsByTagName, which searches all descendants.
     */
    public static Element getFirstChildElement(Node node, String tagName) {
        NodeList nl1 = node.getChildNodes();
        Element rst = null;
        for (int x = 0; x < nl1.getLength(); x++) {
            if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE && nl1.item(x).getNodeName().equals(tagName)) {
                rst = (Element)nl1.item(x);
                break;
            }
        }
        return rst;
    }

    /**
     * Removes each underscore and upper-cases the character after it, looping until no underscore
     * remains, so "order_line_id" gives orderLineId. An underscore at position 0 is dropped
     * without raising the next letter, and a trailing underscore is simply dropped.
     */
    public static String convertToCamelBack(String tag) {
        tag = tag.trim().replace(' ', '_');
        int underscore = tag.indexOf('_');
        while (underscore >= 0) {
            String camelCased = tag.substring(0, underscore);
            if (tag.length() > underscore + 1) {
                if (underscore == 0)
                    camelCased = camelCased + tag.substring(underscore + 1, underscore + 2);
                else
                    camelCased = camelCased + tag.substring(underscore + 1, underscore + 2).toUpperCase();
            }

            if (tag.length() > underscore + 2)
                camelCased = camelCased + tag.substring(underscore + 2);
            // Re-scanning from the start on each pass consumes runs of underscores one at a time:
            // "a__b" first becomes "a_b" and then aB.
            tag = camelCased;
            underscore = tag.indexOf('_');
        }
        return tag;
    }

    public static Element[] getChildElementsArray(Node node) {
        ArrayList v = getChildElementsArrayList(node);
        return (Element[])v.toArray(new Element[v.size()]);
    }

    /**
     * Collects only element children, skipping text and comment nodes. A null node yields an empty
     * list.
     */
    public static ArrayList getChildElementsArrayList(Node node) {
        ArrayList v = new ArrayList();
        if (node == null)
            return v;
        NodeList nl1 = node.getChildNodes();
        for (int x = 0; x < nl1.getLength(); x++) {
            if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE) {
                v.add(nl1.item(x));
            }
        }
        return v;
    }

    public static Element[] getChildElementsArray(Node node, String tagname) {
        ArrayList v = getChildElementsArrayList(node, tagname);
        return (Element[])v.toArray(new Element[v.size()]);
    }

    /**
     * Same as above, but the node name must also equal the tag name exactly.
     */
    public static ArrayList getChildElementsArrayList(Node node, String tagname) {
        ArrayList v = new ArrayList();
        if (node == null)
            return v;
        NodeList nl1 = node.getChildNodes();
        for (int x = 0; x < nl1.getLength(); x++) {
            if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE && nl1.item(x).getNodeName().equals(tagname))
                v.add(nl1.item(x));
        }
        return v;
    }


    /**
     * Returns the text of an element's first child when that child is a text node, the value of an
     * attribute, or the data of a text node. Every other case yields the empty string.
     */
    protected static String getText(Node node) {
        String txt = "";
        if (node != null) {
            short nodeType = node.getNodeType();
            if (nodeType == Node.ELEMENT_NODE) {
                Node child = node.getFirstChild();
                if (child.getNodeType() == Node.TEXT_NODE) {
                    txt = ((Text)child).getData();
                }
            } else if (nodeType == Node.ATTRIBUTE_NODE) {
                txt = ((Attr)node).getValue();
            } else if (nodeType == Node.TEXT_NODE) {
                txt = ((Text)node).getData();
            }
        }

        return txt;
    }

    /**
     * When one side is null or empty, the other array is returned as it is. Otherwise parent
     * fields are added first, and child fields then replace same-named parent entries in place, so
     * a redefined field keeps its parent's position.
     */
    protected static Field[] merge(Field[] parentFields, Field[] childFields) {
        if ((childFields == null || childFields.length == 0) && parentFields != null)
            return parentFields;
        else if ((parentFields == null || parentFields.length == 0) && childFields != null)
            return childFields;

        FieldList list = new FieldList();
        list.add(parentFields);
        list.add(childFields);

        Field[] fields = (Field[])list.toArray(new Field[list.size()]);
        return fields;
    }


    protected static Element[] getElementArray(NodeList nl1) {
        ArrayList al = new ArrayList();
        for (int x = 0; x < nl1.getLength(); x++) {
            if (nl1.item(x).getNodeType() == Node.ELEMENT_NODE)
                al.add(nl1.item(x));
        }


        return (Element[])al.toArray(new Element[al.size()]);
    }

    /**
     * Returns the part after the last dot, so "a.b.Customer" gives Customer. A name without a dot,
     * or one that ends in a dot, comes back whole.
     */
    protected static String getUnqualifiedName(String fullyQualifiedName) {
        if (fullyQualifiedName == null)
            return null;
        int n = fullyQualifiedName.lastIndexOf('.');
        if (n == -1 || n > fullyQualifiedName.length() - 2)
            return fullyQualifiedName;
        return fullyQualifiedName.substring(n + 1);
    }

    /**
     * ArrayList where fields with identical names will be replaced if they can be mapped to eachother
     */
    public static class FieldList extends ArrayList {

        public void add(Field[] fields) {
            for (int x = 0; x < fields.length; x++) {
                add(fields[x]);
            }
        }

        /**
         * Fields are matched by fieldName in a linear scan. A mappable duplicate replaces the
         * stored field at the same index. An incompatible duplicate is logged and throws
         * RuntimeException, so one conflict aborts the whole merge.
         */
        public void add(Field field) {
            for (int i = 0; i < size(); i++) {
                Field storedField = (Field) get(i);
                if (storedField.fieldName.equals(field.fieldName)) {
                    if (ModelHelper.mappable(field, storedField))
                        super.set(i, field);
                    else {
                        String message = ModelHelper.getNotEqualMessage(storedField, field);
                        Log.error(message);
                        throw new RuntimeException(message);
                    }
                    return;
                }
            }
            super.add(field);
        }
    }

    /**
     * The new field is "from" and the stored one is "to". They must share length and scale, and
     * their types must match, or the stored field must be primitive and the new one its wrapper
     * class as given by getWrapperClassForPrimitive. The reverse case, a new primitive over a
     * stored wrapper, is rejected.
     */
    private static boolean mappable(Field from, Field to) {
        if (from == to)
            return true;

        if (from.length != to.length || from.scale != to.scale)
            return false;

        if (!from.javaType.equals(to.javaType)) {
            //primitive types are mappable with the matching wrapper class
            if (to.isPrimitiveJavaType && !from.isPrimitiveJavaType && to.getWrapperClassForPrimitive().equals(
                    from.javaType))
                return true;
            return false;
        }
        return true;
    }

    /**
     * Lists the name, Java type, length and scale of both fields, so the conflicting
     * specifications appear in the log and in the exception.
     */
    private static String getNotEqualMessage(Field f1, Field f2) {
        return new String("Fatal field naming conflict in inherentence tree: found fields with same name but different specifications: "
            + f1.fieldName + "[" + f1.javaType + "," + f1.length + "," + f1.scale + "]"
            + " and "
            + f2.fieldName + "[" + f2.javaType + "," + f2.length + "," + f2.scale + "]");
    }

    /**
     * Shortens a name to a maximum length of 30
     *
     * @param originalName  name to shorten
     * @return              shortened name
     */
    public static String getLengthRestrictedName(String originalName, Model model) {
        return getLengthRestrictedName(originalName, 30, model);
    }

    /**
     * Shortens a name that exceeds the specified maximum by compressing it and
     * appending a postfix based on the hashCode of the original name.
     *
     * @param _originalName name to shorten
     * @param maxLength maximum lengthof the name
     * @return shortened name
     */
    public static String getLengthRestrictedName(String _originalName, int maxLength, Model model) {
    	String originalName = _originalName;

        /* { temporary fix, when enabled by the model: drop the "DM" of a "DM_" inside the name */
    	int x = 0;
        // When the model enables this, a "DM_" found after the first character loses its "DM",
        // leaving the underscore. Both the old and the new name are printed to standard output.
        if (model.applyTempFixForFAC() && ((x = originalName.indexOf("DM_")) > 0)) {
            System.out.println(originalName);
            originalName = originalName.substring(0,x) +originalName.substring(x+2);
            System.out.println(originalName);
        }
        /* } temporary fix */

        if (originalName.trim().length() <= maxLength)
            return originalName;

        // Names over the limit are compressed to leave room for a postfix built from the hash
        // code. A hash of -12345 gives "_N12345", 7 characters, so with the limit of 30 the
        // compressed part gets 23. Names that compress to the same text still differ unless their
        // hash codes match.
        final int hashCode = originalName.hashCode();

        String hashCodePostFix = "_";
        int n = hashCode;
        if (n < 0) {
            n = -1 * n;
            hashCodePostFix += "N";
        }
        hashCodePostFix += n;

        String lengthRestrictedName = compressName(originalName, maxLength - hashCodePostFix.length()) + hashCodePostFix;
        return lengthRestrictedName;
    }

    /**
     * Compresses a name by dropping vowels that are not the first character of
     * an underscore separated part, limiting the length of each part and
     * finally cutting the result off at the maximum length.
     *
     * @param name name to compress
     * @param maxLength is the maximum length of the name
     * @return string with the compressed name
     */
    private static String compressName(String name, int maxLength) {
        final StringBuffer buffer = new StringBuffer();
        // Counts underscores after position 0. The search starts at i + 1, and the counter starts
        // at -1 to absorb the final failed search that returns -1.
        int underScores = -1;
        int counter = 0;
        int i = 0;
        while (i >= 0) {
            i = name.indexOf('_', i + 1);
            underScores++;
        }

        // Each part gets a budget after reserving 3 characters plus one per underscore, never
        // below 2. For "CUSTOMER_ORDER_LINE_ITEM_DESCRIPTION" with maxLength 23 there are 4
        // underscores, so each part gets (23 - 7) / 4 = 4.
        int partLength = (maxLength - (3 + underScores)) / (underScores == 0 ? 1 : underScores);
        partLength = partLength < 2 ? 2 : partLength;

        // When there is at least one underscore, the first part is a prefix cut to its first 2
        // kept characters.
        boolean isPrefix = underScores > 0 ;
        for (i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Keep the first character of each part, skip vowels elsewhere; the prefix keeps at most 2 characters
            if ((counter == 0 || "EYUIOAeyuioa".indexOf(c) < 0)
                && (!isPrefix || buffer.length() <2 || c == '_')) {
                // The per-part limit is lifted once underScores reaches 0, that is for the last
                // part, which keeps all its consonants. Tracing the example above gives
                // CS_ORDR_LN_ITM_DSCRPTN, 22 characters, so no final cut is needed.
                if (counter < partLength || c == '_' || underScores == 0) {
                    buffer.append(c);
                    counter++;
                }
                if (c == '_') {
                    counter = 0;
                    underScores--;
                    isPrefix = false;
                }
            }
        }

        // If the name still is larger than the max, cut it off at max
        if (buffer.length() > maxLength) {
            // The cut can still apply, because underscores and the last part are not bounded by
            // partLength.
            return buffer.substring(0, maxLength);
        } else {
            return buffer.toString();
        }

    }

    /**
     * Maps the element's node name, not an attribute, to a lowercase type word. A Text element
     * with password_field="true" becomes password, and Object or any unknown name becomes object.
     */
    public static String getVegasType(Element definition) {
        String nodeName = definition.getNodeName();
        if ("Text".equals(nodeName)) {
            if (definition.getAttribute("password_field").equals("true"))
                return "password";
            return "text";
        } else if ("Numeric".equals(nodeName)) {
               return "number";
        } else if ("Amount".equals(nodeName)) {
            return "decimal";
        } else if ("Boolean".equals(nodeName)) {
            return "boolean";
        } else if ("Date".equals(nodeName)) {
            return "date";
        } else if ("Time".equals(nodeName)) {
            return "time";
        } else if ("Timestamp".equals(nodeName)) {
            return "timestamp";
        } else if ("Object".equals(nodeName)) {
            return "object";
        } else {
            return "object";
        }
    }

    /**
     * True only for String fields that are not numbersOnly. A trim of "no" disables it, "after
     * read" or "yes" enables it, and null, empty or "default" falls back to the given default. Any
     * other value, such as "before write", gives false.
     */
    public static boolean trimAfterRead(Field field, boolean defaultTrimAfterRead) {
        return "String".equals(field.javaType)
                && !field.numbersOnly
                && !"no".equals(field.trim)
                && ("after read".equals(field.trim) || "yes".equals(field.trim) || ((field.trim == null || "".equals(field.trim) || "default".equals(field.trim)) && defaultTrimAfterRead));
    }

    /**
     * Mirrors trimAfterRead with "before write" as the specific value, so "yes" turns trimming on
     * in both directions.
     */
    public static boolean trimBeforeWrite(Field field, boolean defaultTrimBeforeWrite) {
        return "String".equals(field.javaType)
                && !field.numbersOnly
                && !"no".equals(field.trim)
                && ("before write".equals(field.trim) || "yes".equals(field.trim) || ((field.trim == null || "".equals(field.trim) || "default".equals(field.trim)) && defaultTrimBeforeWrite));
    }

}
