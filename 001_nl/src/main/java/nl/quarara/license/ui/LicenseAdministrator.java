/*
 * Swing window for administering product licenses. The left list holds product names built from
 * ProductCatalog class names, and the right card panel shows either a yellow empty panel or a
 * LicenseDetailPanel for the selected product. availableProducts maps each product name to its
 * ProductInformation instance, and the selection, license-entry and detail handlers all read it.
 * Two View check boxes filter the list by whether LicenseContainer can read a license code. Status
 * text goes to a bottom label, cleared at the start of each action, red for errors and blue for
 * information.
 */
package nl.quarara.license.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import nl.quarara.license.InvalidLicenseException;
import nl.quarara.license.LicenseContainer;
import nl.quarara.license.LocalizedText;
import nl.quarara.license.NoLicenseException;
import nl.quarara.license.ProductCatalog;
import nl.quarara.license.ProductInformation;
import nl.quarara.lookandfeel.ColorSchema;

/**
 * LicenseAdministrator application
 */
public class LicenseAdministrator extends javax.swing.JFrame {

    /**
     * Product name to ProductInformation, rebuilt by every loadProductList call; null until the
     * constructor's first load.
     */
    private Hashtable availableProducts = null;

    /**
     * One detail panel reused for every product; the constructor adds it to the card box under the
     * name detailPane.
     */
    LicenseDetailPanel ldp = new LicenseDetailPanel();

    /** Creates new form LicenseAdministrator */
    public LicenseAdministrator() {
        initComponents();
        // Overrides the size that pack() computed at the end of initComponents, so the window
        // always opens at 520 by 220 pixels.
        setSize(520, 220);

        ldp.setName("detailPane");
        // The empty panel was added to the CardLayout first in initComponents, so it stays the
        // visible card until a product is selected.
        cardBox.add(ldp, "detailPane");

        // The View check boxes are created here rather than in initComponents, and only licensed
        // products are shown by default. Both must exist before loadProductList runs, because it
        // reads their selection state.
        showLicensedProducts = new JCheckBoxMenuItem();
        showLicensedProducts.setSelected(true);
        showLicensedProducts.setText(ResourceBundle.getBundle("License").getString("mnuShowLicensedProducts"));
        showLicensedProducts.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadProductList();
            }

        });
        mnuView.add(showLicensedProducts);

        showUnlicensedProducts = new JCheckBoxMenuItem();
        showUnlicensedProducts.setText(ResourceBundle.getBundle("License").getString("mnuShowUnlicensedProducts"));
        showUnlicensedProducts.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadProductList();
            }

        });
        mnuView.add(showUnlicensedProducts);

        // Initial fill of the list; both check boxes now exist, so the filter can be applied.
        loadProductList();
    }

    /**
     * Rebuilds the product list from the catalog and the View filter. It empties the list, shows
     * the empty card, reloads availableProducts, and probes each product's license. It then
     * selects the first entry, which fires the selection listener and so loads that product's
     * details.
     */
    private void loadProductList() {
        clearMessage();
        lstProducts.setListData(new Vector());
        lstProducts.clearSelection();
        ((CardLayout) cardBox.getLayout()).show(cardBox, "emptyPanel");
        // With both filters off nothing can be shown, so the list is left empty with an
        // explanatory message and the catalog is not read.
        if (!(showLicensedProducts.isSelected()) && !(showUnlicensedProducts.isSelected())) {
            sendInformationMessage(LocalizedText.getText("Both_view_options_are_off"));
            return;
        }
        availableProducts = getAvailableProducts();

        // When no catalog class could be loaded, the list simply stays empty.
        if (availableProducts.size() == 0) {
            return;
        }

        // Sized for every product, but a product is filtered out or skipped on error, so only the
        // first i slots get filled.
        String[] displayProducts = new String[availableProducts.size()];
        // Hashtable enumeration order is not sorted or insertion order, so the list order need not
        // match the catalog order.
        Enumeration keys = availableProducts.keys();
        int i = 0;
        while (keys.hasMoreElements()) {
            String product = (String) keys.nextElement();
            try {
                // The license code is read only as a probe. Success counts as licensed, while
                // NoLicenseException or IOException counts as unlicensed. For example, with both
                // boxes on, three products (licensed, unlicensed, read error) give i = 2: the
                // product with the error is left out of both views and reported in a dialog.
                new LicenseContainer(product).getLicenseCode();
                if (showLicensedProducts.isSelected()) {
                    displayProducts[i++] = product;
                }
            } catch (NoLicenseException nle) {
                if (showUnlicensedProducts.isSelected()) {
                    displayProducts[i++] = product;
                }
            } catch (IOException ioe) {
                if (showUnlicensedProducts.isSelected()) {
                    displayProducts[i++] = product;
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, LocalizedText.getText("Error_during_reading_license_data") + " : " + e.getMessage(), LocalizedText.getText("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }

        // only the filled entries are shown
        String[] shownProducts = new String[i];
        // Trims the array to the i filled names, so the JList shows no null rows.
        System.arraycopy(displayProducts, 0, shownProducts, 0, i);
        lstProducts.setListData(shownProducts);
        // Selecting index 0 triggers lstProductsValueChanged, which shows the details of the first
        // listed product.
        lstProducts.setSelectedIndex(0);

    }

    /**
     * Builds the menus, the split pane, the card box and the status label, and wires each menu
     * item and the list to its handler. The menu texts come from the License resource bundle.
     */
    private void initComponents() {
        jMenuBar1 = new JMenuBar();
        mnuFile = new JMenu();
        mnuEnterLicense = new JMenuItem();
        mnuRemoveLicense = new JMenuItem();
        exit = new JMenuItem();
        mnuView = new JMenu();
        mnuUsers = new JMenu();
        mnuEditLicensedUsers = new JMenuItem();
        mnuResynchronize = new JMenuItem();
        jSplitPane1 = new JSplitPane();
        cardBox = new JPanel();
        empty = new JPanel();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        lstProducts = new JList<String>();
        messageText = new JLabel();

        mnuFile.setLabel(ResourceBundle.getBundle("License").getString("File")); // NOI18N

        mnuEnterLicense.setText(ResourceBundle.getBundle("License").getString("Enter_License_Code")); // NOI18N
        mnuEnterLicense.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuEnterLicenseActionPerformed(evt);
            }

        });
        mnuEnterLicense.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                mnuEnterLicensePropertyChange(evt);
            }

        });
        mnuFile.add(mnuEnterLicense);

        mnuRemoveLicense.setText(ResourceBundle.getBundle("License").getString("Remove_licenseCode_mnu")); // NOI18N
        mnuRemoveLicense.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuRemoveLicenseActionPerformed(evt);
            }

        });
        mnuFile.add(mnuRemoveLicense);

        exit.setText(ResourceBundle.getBundle("License").getString("Exit")); // NOI18N
        exit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitActionPerformed(evt);
            }

        });
        mnuFile.add(exit);

        jMenuBar1.add(mnuFile);

        mnuView.setText(ResourceBundle.getBundle("License").getString("mnuView")); // NOI18N
        jMenuBar1.add(mnuView);

        mnuUsers.setText(ResourceBundle.getBundle("License").getString("mnuUsers")); // NOI18N

        mnuEditLicensedUsers.setText(ResourceBundle.getBundle("License").getString("mnuEditUsers")); // NOI18N
        mnuEditLicensedUsers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuEditLicensedUsersActionPerformed(evt);
            }

        });
        mnuUsers.add(mnuEditLicensedUsers);

        mnuResynchronize.setText(ResourceBundle.getBundle("License").getString("mnuResynchronize")); // NOI18N
        mnuResynchronize.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuResynchronizeActionPerformed(evt);
            }

        });
        mnuUsers.add(mnuResynchronize);

        jMenuBar1.add(mnuUsers);

        setTitle(LocalizedText.getText("LicenseAdministrator"));
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }

        });

        // The divider starts 100 pixels from the left, and a resize weight of 0.9 gives the
        // product list 90% of any extra width when the window grows.
        jSplitPane1.setDividerLocation(100);
        jSplitPane1.setDividerSize(5);
        jSplitPane1.setResizeWeight(0.9);
        cardBox.setLayout(new CardLayout());

        empty.setLayout(new BorderLayout());

        empty.setBackground(ColorSchema.UI_YELLOW);
        empty.setName("noLicense"); // NOI18N
        empty.add(jPanel1, BorderLayout.NORTH);

        // Added before detailPane, which makes it the card that CardLayout shows first.
        cardBox.add(empty, "emptyPanel");

        jSplitPane1.setRightComponent(cardBox);

        // A justification and position of 0 mean the TitledBorder defaults; the font is plain
        // 12-point Dialog with a white title, to contrast with the blue list.
        jScrollPane2.setBorder(new TitledBorder(null, LocalizedText.getText("Product"), 0, 0, new java.awt.Font("Dialog", 0, 12), Color.white));
        jScrollPane2.setForeground(Color.white);
        jScrollPane2.setBackground(ColorSchema.UI_BLUE);
        lstProducts.setForeground(Color.white);
        lstProducts.setBackground(ColorSchema.UI_BLUE);
        // Single selection means getSelectedValue names the one product that the File menu actions
        // work on.
        lstProducts.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstProducts.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstProductsValueChanged(evt);
            }

        });

        jScrollPane2.setViewportView(lstProducts);

        jSplitPane1.setLeftComponent(jScrollPane2);

        getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

        messageText.setHorizontalAlignment(SwingConstants.CENTER);
        // In the SOUTH slot of a BorderLayout the label stretches to the full width; only the
        // preferred height of 24 pixels is kept, giving a fixed-height status bar.
        messageText.setPreferredSize(new Dimension(24, 24));
        messageText.setBorder(new BevelBorder(BevelBorder.LOWERED));
        messageText.setMinimumSize(new Dimension(24, 24));
        messageText.setMaximumSize(new Dimension(24, 24));

        getContentPane().add(messageText, java.awt.BorderLayout.SOUTH);

        setJMenuBar(jMenuBar1);

        pack();
    }

    private void mnuEnterLicensePropertyChange(java.beans.PropertyChangeEvent evt) {

    }

    /**
     * Removes the stored license code of the selected product after confirmation, then reloads the
     * list.
     */
    private void mnuRemoveLicenseActionPerformed(java.awt.event.ActionEvent evt) {
        clearMessage();
        int result = JOptionPane.showConfirmDialog(null, LocalizedText.getText("Are_you_sure_to_remove_the_License_for") + " " + ((String) lstProducts.getSelectedValue()) + "?", LocalizedText.getText("ConfirmationDialogTitle"), JOptionPane.YES_NO_CANCEL_OPTION);
        // OK_OPTION and YES_OPTION share the value 0, so only Yes removes; No, Cancel and closing
        // the dialog do nothing.
        if (result == JOptionPane.OK_OPTION) {
            String product = (String) lstProducts.getSelectedValue();
            try {
                new LicenseContainer(product).removeLicenseCode();
                loadProductList();
                // Must come after loadProductList, because that call clears the status label
                // first. The product name is appended with no separating space.
                sendInformationMessage(LocalizedText.getText("License_removed_for_product") + product + ".");
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, LocalizedText.getText("Error_during_reading_license_data") + " : " + e.getMessage(), LocalizedText.getText("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    private void mnuResynchronizeActionPerformed(java.awt.event.ActionEvent evt) {
        clearMessage();
        JOptionPane.showMessageDialog(null, LocalizedText.getText("This_option_is_not_yet_implemented"), LocalizedText.getText("InformationDialogTitle"), JOptionPane.INFORMATION_MESSAGE);
    }

    private void mnuEditLicensedUsersActionPerformed(java.awt.event.ActionEvent evt) {
        clearMessage();
    }

    private void exitActionPerformed(java.awt.event.ActionEvent evt) {
        exitForm(null);
    }

    /**
     * Opens the license entry dialog for the selected product's ProductInformation, owned by a new
     * JFrame. It then reloads the product's details whether the dialog returned normally or threw.
     */
    private void mnuEnterLicenseActionPerformed(java.awt.event.ActionEvent evt) {
        clearMessage();
        String product = (String) lstProducts.getSelectedValue();
        try {
            (new LicenseEntryDialog(new JFrame(), true, (ProductInformation) availableProducts.get(product))).show();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, LocalizedText.getText("Error_during_entering_license_information") + " " + e.getMessage(), LocalizedText.getText("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
        }
        //update screen
        loadScreenDetails(product);

    }

    /**
     * Disables the three product menus first and re-enables them only when a product is selected,
     * so they never act on an empty selection.
     */
    private void lstProductsValueChanged(javax.swing.event.ListSelectionEvent evt) {
        clearMessage();
        mnuEnterLicense.setEnabled(false);
        mnuRemoveLicense.setEnabled(false);
        mnuUsers.setEnabled(false);

        if (lstProducts.isSelectionEmpty()) {
            ((CardLayout) cardBox.getLayout()).show(cardBox, "emptyPanel");
            sendInformationMessage(LocalizedText.getText("No_Product_Selected"));
            return;
        }
        mnuUsers.setEnabled(true);
        mnuEnterLicense.setEnabled(true);
        mnuRemoveLicense.setEnabled(true);

        String product = (String) lstProducts.getSelectedValue();
        loadScreenDetails(product);

    }

    /**
     * Exit the Application
     */
    final void exitForm(java.awt.event.WindowEvent evt) {
        // Ignores the event; the window-close handler and the Exit menu item, which passes null,
        // both end the JVM with status 0.
        System.exit(0);
    }

    /**
     * main method for this LicenseAdministrator
     */
    public static void main(String args[]) {
        try {

            LicenseAdministrator lad = new LicenseAdministrator();
            lad.show();
        } catch (Exception e) {
            System.out.println("Error during display LicenseAdministrator: " + e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * Loads the catalog's class names and turns them into the product-name map.
     */
    private Hashtable getAvailableProducts() {
        Vector v = ProductCatalog.getAvailableProductClassnames();
        return this.getAvailableProducts(v);
    }

    private Hashtable getAvailableProducts(Vector availableProductsClassnames) {
        Hashtable availableProducts = new Hashtable();

        for (int i = 0; i < availableProductsClassnames.size(); i++) {
            try {
                // Each name must be a loadable ProductInformation class with a public no-argument
                // constructor. Any failure to find, create or cast it is shown in a dialog, and
                // that entry is skipped while the rest still load.
                ProductInformation pi = (ProductInformation) Class.forName((String) availableProductsClassnames.elementAt(i)).newInstance();
                // Two classes reporting the same product name leave only the later one in the map.
                availableProducts.put(pi.getProductName(), pi);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "No class found with name: " + e.getMessage() + ". check the classpath!", LocalizedText.getText("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return availableProducts;
    }

    /**
     * Shows the selected product's details. getUserCountMethod picks the user menu item to enable:
     * 1 enables Resynchronize, 2 enables Edit licensed users, and any other value leaves both
     * disabled. A missing or invalid license switches back to the empty card with a red message.
     * Any other exception keeps the current card and shows its message in red.
     */
    private void loadScreenDetails(String productName) {
        try {

            ProductInformation pi = (ProductInformation) availableProducts.get(productName);

            mnuEditLicensedUsers.setEnabled(false);
            mnuResynchronize.setEnabled(false);

            if (pi.getUserCountMethod() == 1) {
                mnuResynchronize.setEnabled(true);
            }
            if (pi.getUserCountMethod() == 2) {
                mnuEditLicensedUsers.setEnabled(true);
            }

            ((CardLayout) cardBox.getLayout()).show(cardBox, "detailPane");
            // The detail card is shown before loading, so the catch blocks must switch back to the
            // empty card when the load fails.
            ldp.loadPanelData(pi);

        } catch (NoLicenseException nle) {
            ((CardLayout) cardBox.getLayout()).show(cardBox, "emptyPanel");
            sendErrorMessage(LocalizedText.getText("No_License_Avaliable"));
            
        } catch (InvalidLicenseException ile) {
            ((CardLayout) cardBox.getLayout()).show(cardBox, "emptyPanel");
            sendErrorMessage(LocalizedText.getText("Invalid_License"));

        } catch (Exception e) {
           	sendErrorMessage(e.getMessage());
        }
    }

	/**
	 * Red marks an error in the status bar.
	 */
	private void sendErrorMessage(String text) {
		messageText.setText(text);
		messageText.setForeground(Color.red);
		
 	}

	/**
	 * Information text uses a light blue, RGB 102, 102, 255.
	 */
	private void sendInformationMessage(String text) {
		messageText.setText(text);
		messageText.setForeground(new Color(102, 102, 255));
		
 	}

	/**
	 * Called at the start of each action so that a message never outlives the action that produced
	 * it.
	 */
	private void clearMessage() {
		messageText.setText("");
		messageText.setForeground(Color.black);
 	}

	// Component and Variable declaration - do not modify
       private JCheckBoxMenuItem showUnlicensedProducts;
    /**
     * Both View check boxes are created in the constructor, not in initComponents.
     */
    private JCheckBoxMenuItem showLicensedProducts;
    private JMenuBar jMenuBar1;
    private JMenu mnuFile;
    private JMenuItem mnuEnterLicense;
    private JMenuItem mnuRemoveLicense;
    private JMenuItem exit;
    private JMenu mnuView;

    private JMenu mnuUsers;
    private JMenuItem mnuEditLicensedUsers;
    private JMenuItem mnuResynchronize;
    private JSplitPane jSplitPane1;
    private JPanel cardBox;
    private JPanel empty;
    private JPanel jPanel1;
    private JScrollPane jScrollPane2;
    /**
     * Raw JList; the handlers cast getSelectedValue to String, because the list only ever receives
     * product-name strings.
     */
    private JList lstProducts;
    private JLabel messageText;
	// End of variables declaration
}
