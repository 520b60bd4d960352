/*
 * Stand-in for the Rational XDE API (com.rational.rxe), which only exists inside Rational XDE on
 * Windows. Instead of a .mdx model kept by XDE, openModel reads a plain XML file:
 *
 * <Model name="Test patterns">
 *   <Class .../>                                 classes of the model root
 *   <Package name="shop">                        packages nest
 *     <Class name="Customer" persistence="persistent|transient" abstract="true" extends="Party">
 *       <Description>@primaryKey = customerNo</Description>
 *       <Attribute name="customerNo" type="int" visibility="private" default="" scope="instance|classifier" stereotypes="blob"/>
 *       <Operation name="findByCity" visibility="public">
 *         <Description>@finder @where city = ?city</Description>
 *         <Parameter name="city" type="String" direction="in"/>
 *         <Parameter type="Collection" direction="return"/>
 *       </Operation>
 *     </Class>
 *     <Association kind="simple|composition" stereotypes="owned">
 *       <Description>@deletionPolicy = cascade</Description>
 *       <End ref="Order" role="orders" multiplicity="*"/>        position 1
 *       <End ref="Customer" role="customer" multiplicity="1"/>   position 2
 *     </Association>
 *     <Collaboration name="Vegas persistent">
 *       <Binding><Argument parameter="PersistentClass"><Element ref="Customer"/></Argument></Binding>
 *     </Collaboration>
 *   </Package>
 * </Model>
 *
 * A ref (End, Element, the comma separated extends) names a class by its simple name or by its
 * qualified name below the model ("shop::Customer" or "shop.Customer"). Absent attributes read as
 * "", except persistence (transient), visibility (public), scope (instance), direction (in) and
 * kind (simple). An association belongs to the classes at its ends, wherever it is written.
 */
package com.rational.rxe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

public class RXEApplication implements IRXEApplication {

	public void startReadAction(String name) {
		// the model is read into memory at once and never written: there is no action to open
	}

	public IRXEModel openModel(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException("Model not found: " + path);
		}
		try {
			return new RXENode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read model " + path + ": " + e.getMessage(), e);
		}
	}

	public void completeAction() {
		// nothing to complete, see startReadAction
	}
}
