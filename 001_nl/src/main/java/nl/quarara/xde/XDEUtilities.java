/*
 * Turns XDE model names into Java names and reads tag values from description text.
 */
package nl.quarara.xde;

import com.rational.rxe.IRXEClass;
import com.rational.rxe.IRXEClasses;

import java.io.IOException;
import java.util.StringTokenizer;

public class XDEUtilities {
	
	public static String getJavaPackageName(IRXEClass theClass) throws java.io.IOException {
		String qname = getJavaFullyQualifiedName(theClass.getFullyQualifiedName());
		int end = qname.lastIndexOf(".");
		if (end < 0) {
			// using the default package
			return "";
		}
		return qname.substring(0, end);
	}
	
	public static String getJavaFullyQualifiedName(String xdeFQName) throws java.io.IOException {
		// Everything up to and including the first :: is dropped and the rest is joined with dots,
		// so Model::a::b::C becomes a.b.C. StringTokenizer treats each ':' as a delimiter, so
		// single colons also split.
		int beginPName = xdeFQName.indexOf("::");
		String pName = xdeFQName.substring(beginPName + 2);
		StringTokenizer st = new StringTokenizer(pName, "::");
		String finalPName = "";
		while (st.hasMoreTokens()) {
			finalPName = finalPName + st.nextToken();
			if (st.hasMoreTokens()) {
				finalPName = finalPName + ".";
			}
		}
		return finalPName;
	}
	
	public static IRXEClass getSuperClass(IRXEClass theClass) throws IOException {
		IRXEClasses ancestors = theClass.getSuperClasses();
		int ancCount = ancestors.getCount();
		if (ancCount == 0) {
			return null;
		}
		// The ancestor at position 1 is returned when any exist.
		short first = 1;
		return ancestors.getClassByPosition(first);
	}
	//getTagValue( "@package", itsDescription (comment) of method )
	//returns null for no package tag found otherwise the value of the tag     
	public static  String getTagValue(String tagId, String description) {
		if (description == null) {
			return null;
		}
		int i = description.toUpperCase().indexOf(tagId.toUpperCase());
		if (i < 0) {
			return null;
		}
		// Example: tag @package and text '@package = com.x *' leave ' = com.x *', which is cut at
		// the next @ or *, trimmed, stripped of the = and trimmed again, giving com.x.
		String x = description.substring(i + tagId.length());
		i = x.indexOf("@");
		if (i >= 0) {
			x = x.substring(0, i);
		}
		i = x.indexOf("*");
		if (i >= 0) {
			x = x.substring(0, i);
		}
		x = x.trim();
		if (x.startsWith("=")) {
			x = x.substring(1);
		}
		return x.trim();
	}
}
