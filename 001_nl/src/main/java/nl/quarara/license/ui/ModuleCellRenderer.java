/*
 * Draws each product module as a checkbox in a JList, reusing this single component for every
 * cell. The label is the product's localized module description at the cell's index, trimmed, and
 * the tick is the license's module flag at that same index.
 */
package nl.quarara.license.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import nl.quarara.license.LicenseInformation;
import nl.quarara.license.ProductInformation;

/**
 * Checkbox list rederer for modules
 */
public class ModuleCellRenderer extends JCheckBox implements ListCellRenderer {

	private LicenseInformation licenseInformation = null;
	private ProductInformation productInformation = null;

	/** constructor */
	public ModuleCellRenderer(LicenseInformation _licenseInformation, ProductInformation _productInformation) {
		licenseInformation = _licenseInformation;
		productInformation = _productInformation;
		// Non-opaque, so the list background shows through; since isSelected is ignored, selected
		// rows get no highlight.
		setOpaque(false);
	}

	/** implementation of the Renderer */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		try {
			// Looks modules up by the cell index, not by the list value, so the list order must
			// match the module numbering.
			setText(productInformation.getModuleLocalizedDescription(index).trim());
			setSelected(licenseInformation.getModule(index));
		} catch (Exception e) {
			// The fallback casts value to String; a list holding any other type would throw from
			// inside the renderer.
			setText(new StringBuffer("??? error ").append((String) value).toString());
			e.printStackTrace();
		}

		return this;
	}
}
