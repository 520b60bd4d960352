/*
 * Swing applet front end for managing product licenses and licensed users. Every read and write
 * goes to one servlet as a URL-encoded query string, through the inherited getServletData and
 * setServletData calls. Selecting a product in the left list drives most of the work:
 * lstProductsValueChanged enables the menus and calls loadScreenDetails, which fetches product and
 * license information, decides which user options apply and fills the detail card. A CardLayout
 * container switches between an empty card, the license details, a license code entry form and a
 * user editor. Each action ends by reloading the affected list or details from the servlet.
 * Status, warning and error lines collect newest first in a one-line message list that the
 * handlers share.
 */
package nl.quarara.license.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;

import nl.quarara.license.InvalidLicenseException;
import nl.quarara.license.LicenseInformation;
import nl.quarara.license.LocalizedText;
import nl.quarara.license.NoLicenseException;
import nl.quarara.license.ProductInformation;
import nl.quarara.lookandfeel.ColorSchema;
import nl.quarara.util.AppletServletCommunicator;

/**
 * Applet with a UI to administer product licenses and licensed users.<br>
 * All data is read from and stored through the license administrator servlet.
 */
public class LicenseAdministratorApplet extends AppletServletCommunicator
{
   /**
    * Counter used only while the class initializes. Each constant below takes the current value as
    * a decimal string and then increments it, so after static initialization it holds 16.
    */
   public static int key = 0;
 
   /**
    * Request parameter names and values come from declaration order: USER_OPTION is "0",
    * USER_OPTION_LOAD_PRODUCTS is "1", and so on up to USER as "15". Inserting, deleting or
    * reordering a line here renumbers every later constant and so changes the query strings sent
    * to the servlet, e.g. the default product request "0=1&11=true&12=false".
    */
   public static String USER_OPTION                   = Integer.toString(key++);
   public static String USER_OPTION_LOAD_PRODUCTS     = Integer.toString(key++);
   public static String USER_OPTION_LOAD_DETAILS      = Integer.toString(key++);
   public static String USER_OPTION_GET_PRODUCT_INFORMATION      = Integer.toString(key++);
   public static String USER_OPTION_GET_LICENSE_INFORMATION      = Integer.toString(key++);
   public static String USER_OPTION_STORE_LICENSE_CODE    = Integer.toString(key++);
   public static String USER_OPTION_REMOVE_LICENSE_CODE    = Integer.toString(key++);
   public static String USER_OPTION_REMOVE_USER       = Integer.toString(key++);
   public static String USER_OPTION_ADD_USER       = Integer.toString(key++);
   public static String USER_OPTION_REMOVE_ALL_USERS       = Integer.toString(key++);
   public static String USER_OPTION_LOAD_USERS       = Integer.toString(key++);
   /**
    * SHOW_ACTIVE ("11") and SHOW_INACTIVE ("12") carry the two View menu check box states.
    * PRODUCT_NAME ("13"), LICENSE_CODE ("14") and USER ("15") name the value parameters, while the
    * USER_OPTION_* values above select the operation.
    */
   public static String SHOW_ACTIVE    = Integer.toString(key++);
   public static String SHOW_INACTIVE    = Integer.toString(key++);
   public static String PRODUCT_NAME       = Integer.toString(key++);
   public static String LICENSE_CODE   = Integer.toString(key++);
   public static String USER           = Integer.toString(key++);
   
   /**
    * Servlet name passed to every getServletData and setServletData call in this class.
    */
   private static String licenseServletName="LicenseAdministratorServlet";
   /**
    * Messages shown in msgList, newest at index 0. updateMessageList inserts at the front and
    * btnClearMsgActionPerformed empties it.
    */
   private Vector msgVector = new Vector();
   /**
    * True when the newest message added was blank. It starts true, so a blank line is never the
    * first entry, and it stops runs of blank separators.
    */
   private boolean lastMessageWasEmpty = true;
   private Vector productsVector = null;
   
   /**
    * View menu check boxes built in the constructor. Their states become the SHOW_INACTIVE and
    * SHOW_ACTIVE parameters of the product list request.
    */
   private javax.swing.JCheckBoxMenuItem showUnlicensedProducts;
   private javax.swing.JCheckBoxMenuItem showLicensedProducts;
   private javax.swing.JPanel applicationArea;
   private javax.swing.JPanel applicationHeader;
   private javax.swing.JTextField txtNewUser;
   private javax.swing.JList lstModules;
   private javax.swing.JSeparator jSeparator3;
   private javax.swing.JSeparator jSeparator2;
   private javax.swing.JSeparator jSeparator1;
   private javax.swing.JButton btnCancel;
   private javax.swing.JMenu mnuUsers;
   private javax.swing.JMenuItem popupResynchronize;
   private javax.swing.JButton btnClearMsg;
   private javax.swing.JPanel buttonContainer;
   private javax.swing.JButton btnRemoveUser;
   private javax.swing.JTextField txtAmount;
   private javax.swing.JTextField txtMachineNumber;
   private javax.swing.JMenuItem mnuEnterLicense;
   private javax.swing.JPanel infoArea;
   private javax.swing.JSplitPane jSplitPane1;
   private javax.swing.JButton btnOk;
   private javax.swing.JPanel LicenseDetailPanel;
   private javax.swing.JMenuItem popupRemoveLicense;
   private javax.swing.JList lstProducts;
   private javax.swing.JPanel actionSection;
   private javax.swing.JMenuItem popupEditLicensedUsers;
   private javax.swing.JLabel jLabel7;
   private javax.swing.JLabel jLabel6;
   private javax.swing.JLabel jLabel5;
   private javax.swing.JLabel jLabel4;
   private javax.swing.JLabel jLabel3;
   private javax.swing.JPanel enterLicense;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JPanel removeSection;
   private javax.swing.JList msgList;
   private javax.swing.JTextField txtLicenseCode;
   private javax.swing.JList lstUsers;
   private javax.swing.JMenu mnuView;
   private javax.swing.JPanel emptyPanel;
   private javax.swing.JScrollPane jScrollPane3;
   private javax.swing.JScrollPane jScrollPane2;
   private javax.swing.JScrollPane jScrollPane1;
   /**
    * CardLayout host for the cards emptyPanel, licenseDetailPanel, enterLicense and editUsers,
    * switched by showCardBoxPanel using those exact names.
    */
   private javax.swing.JPanel cardBoxFunctionpanelContainer;
   private javax.swing.JScrollPane msgScroll;
   private javax.swing.JPanel msgArea;
   private javax.swing.JMenuItem mnuResynchronize;
   private javax.swing.JLabel companyName;
   /**
    * Right-click menu on the product list. Its items call the same handlers as the File and Users
    * menu items and are enabled and disabled alongside them.
    */
   private javax.swing.JPopupMenu productsPopupMenu;
   private javax.swing.JButton btnOkEditUsers;
   private javax.swing.JPanel textfields;
   private javax.swing.JPanel borderCenter;
   private javax.swing.JPanel editUsers;
   private javax.swing.JTextField txtModel;
   private javax.swing.JMenuItem popupEnterLicense;
   private javax.swing.JButton btnAddUser;
   private javax.swing.JMenu mnuFile;
   private javax.swing.JTextField txtExpirationDate;
   private javax.swing.JMenuItem mnuRemoveLicense;
   private javax.swing.JMenuBar jMenuBar1;
   private javax.swing.JMenuItem mnuEditLicensedUsers;
   private javax.swing.JPanel addSection;
   private javax.swing.JTextField txtProcessor;
   private javax.swing.JButton btnRemoveAll;
   /**
    * Construct a new instance.
    */
   public LicenseAdministratorApplet()
   {
      super();
      // initComponents must run first, because the code below adds items to mnuView and a listener
      // to txtNewUser, both of which it creates.
      initComponents();
      
      // Build the ViewMenu
      showLicensedProducts = new JCheckBoxMenuItem(); 
      // Only licensed products are shown at first; the unlicensed box starts unselected.
      showLicensedProducts.setSelected(true);
      showLicensedProducts.setText(ResourceBundle.getBundle("License").getString("mnuShowLicensedProducts"));
      // Toggling either box rebuilds the product list with the new combination. Turning both off
      // leaves the list empty and adds a warning.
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
      
      // make the add button active when content changes
      txtNewUser.getDocument().addDocumentListener(new DocumentListener()
      {
         public void removeUpdate(DocumentEvent e)
         {
         setAddUserButtonState();
       }
  
      public void insertUpdate(DocumentEvent e)
      {
         setAddUserButtonState();
      }
  
      public void changedUpdate(DocumentEvent e)
      {
         setAddUserButtonState();
      }});
   }
   
   /**
    * Warns when the applet jar is unsigned and loads the product list.
    */
   public void init()
   {

      // An unsigned jar only produces a status line; the product list is loaded either way.
      if (!isAppletSigned())
      {
         sendStatusMessage(LocalizedText.getText("unsigned_jar"));
      }
      this.loadProductList();
   }
   
   /**
    * Loads the list of licensed and/or unlicensed products, depending on the view options.<br>
    */
   private void loadProductList()
   {
      // The list and selection are emptied and the empty card is shown before any request. A
      // failed or empty response therefore leaves no stale product or details on screen.
      lstProducts.setListData(new Vector());
      lstProducts.clearSelection();
      this.showCardBoxPanel("emptyPanel");

	   // With both view options off no request is made and the list stays empty.
	   if (!showLicensedProducts.isSelected() && !
			   showUnlicensedProducts.isSelected())
	   {
         sendWarningMessage(LocalizedText.getText("Both_view_options_are_off"));
         return;
      }  
      try
      {
         // Builds e.g. "0=1&11=true&12=false" when only licensed products are shown.
         // Boolean.toString gives "true" or "false", which URL encoding leaves unchanged.
         String request = 
            USER_OPTION + "=" + USER_OPTION_LOAD_PRODUCTS + "&" +
            SHOW_ACTIVE + "=" + 
			   URLEncoder.encode(new Boolean(
				  showLicensedProducts.isSelected()).toString()) + 
			   "&" +
            SHOW_INACTIVE + "=" + 
			   URLEncoder.encode(new Boolean(
				  showUnlicensedProducts.isSelected()).toString());
		 // The servlet reply is cast to a Vector of product names. A null reply leaves the list
		 // empty.
		 Vector products= (Vector)getServletData(licenseServletName,request);
         if (products != null)
         {
            lstProducts.setListData(products);
            if (products.size() > 0)
            {
               // Selecting the first entry fires the list selection listener, so
               // lstProductsValueChanged loads and shows that product's details without a separate
               // call.
               lstProducts.setSelectedIndex(0);
            }
         }
      }
      catch (AccessControlException ace)
      {
         // Access failures get a hint to check the host name of the URL. Any other failure is
         // reported with its toString text; both also print a stack trace.
         sendErrorMessage("Access denied! check the URL host name! "+ace.toString());
         ace.printStackTrace();
      }
      catch (Exception e)
      {
         sendErrorMessage(e.toString());
         e.printStackTrace();
      }
      
   }

   /**
    * Reloads the users of the currently selected product into lstUsers. Clearing the new-user
    * field first also disables Add through the document listener, and Remove stays disabled until
    * a user is selected again. Callers need a product to be selected, since its name goes into the
    * request as PRODUCT_NAME.
    */
   private void loadUserList()
   {

      // Adds a blank separator line to the message list, unless the newest entry is already blank.
      clearMessageLine();
      
      txtNewUser.setText("");
      lstUsers.setListData(new Vector());
      lstUsers.clearSelection();
      btnRemoveUser.setEnabled(false);
      
      try
      {
         // Builds e.g. "0=10&13=" followed by the encoded product name. The reply is a Vector of
         // user names; null leaves the list empty.
         String request = USER_OPTION + "=" + USER_OPTION_LOAD_USERS + 
         "&" + PRODUCT_NAME + "=" + URLEncoder.encode((String)lstProducts.getSelectedValue());
		 Vector users= (Vector)getServletData(licenseServletName, request);
         if (users != null)
         {
            lstUsers.setListData(users);
         }
      }
      catch (AccessControlException ace)
      {
         sendErrorMessage("Access denied! check the URL host name! "+ace.toString());
         ace.printStackTrace();
      }
      catch (Exception e)
      {
         sendErrorMessage(e.toString());
         e.printStackTrace();
      }
      
   }
   
   /**
    * Builds the whole component tree: a logo label above a split pane. The left side of the pane
    * is the product list; the right side stacks a title header, the card container and the message
    * bar. Every visible text comes from the License resource bundle or LocalizedText. Each key
    * used here must exist, or ResourceBundle.getString throws MissingResourceException while the
    * applet is being constructed.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {
      productsPopupMenu = new javax.swing.JPopupMenu();
      popupEnterLicense = new javax.swing.JMenuItem();
      popupRemoveLicense = new javax.swing.JMenuItem();
      jSeparator1 = new javax.swing.JSeparator();
      popupEditLicensedUsers = new javax.swing.JMenuItem();
      popupResynchronize = new javax.swing.JMenuItem();
      borderCenter = new javax.swing.JPanel();
      companyName = new javax.swing.JLabel();
      jSplitPane1 = new javax.swing.JSplitPane();
      jScrollPane2 = new javax.swing.JScrollPane();
      lstProducts = new javax.swing.JList();
      applicationArea = new javax.swing.JPanel();
      applicationHeader = new javax.swing.JPanel();
      jSeparator2 = new javax.swing.JSeparator();
      jLabel7 = new javax.swing.JLabel();
      jSeparator3 = new javax.swing.JSeparator();
      cardBoxFunctionpanelContainer = new javax.swing.JPanel();
      emptyPanel = new javax.swing.JPanel();
      LicenseDetailPanel = new javax.swing.JPanel();
      textfields = new javax.swing.JPanel();
      jLabel1 = new javax.swing.JLabel();
      txtMachineNumber = new javax.swing.JTextField();
      jLabel2 = new javax.swing.JLabel();
      jLabel3 = new javax.swing.JLabel();
      jLabel4 = new javax.swing.JLabel();
      jLabel5 = new javax.swing.JLabel();
      txtModel = new javax.swing.JTextField();
      txtProcessor = new javax.swing.JTextField();
      txtAmount = new javax.swing.JTextField();
      txtExpirationDate = new javax.swing.JTextField();
      jScrollPane1 = new javax.swing.JScrollPane();
      lstModules = new javax.swing.JList();
      enterLicense = new javax.swing.JPanel();
      jLabel6 = new javax.swing.JLabel();
      txtLicenseCode = new javax.swing.JTextField();
      buttonContainer = new javax.swing.JPanel();
      btnCancel = new javax.swing.JButton();
      btnOk = new javax.swing.JButton();
      editUsers = new javax.swing.JPanel();
      addSection = new javax.swing.JPanel();
      txtNewUser = new javax.swing.JTextField();
      removeSection = new javax.swing.JPanel();
      jScrollPane3 = new javax.swing.JScrollPane();
      lstUsers = new javax.swing.JList();
      actionSection = new javax.swing.JPanel();
      btnAddUser = new javax.swing.JButton();
      btnRemoveUser = new javax.swing.JButton();
      btnRemoveAll = new javax.swing.JButton();
      btnOkEditUsers = new javax.swing.JButton();
      msgArea = new javax.swing.JPanel();
      msgScroll = new javax.swing.JScrollPane();
      msgList = new javax.swing.JList();
      btnClearMsg = new javax.swing.JButton();
      infoArea = new javax.swing.JPanel();
      jMenuBar1 = new javax.swing.JMenuBar();
      mnuFile = new javax.swing.JMenu();
      mnuEnterLicense = new javax.swing.JMenuItem();
      mnuRemoveLicense = new javax.swing.JMenuItem();
      mnuView = new javax.swing.JMenu();
      mnuUsers = new javax.swing.JMenu();
      mnuEditLicensedUsers = new javax.swing.JMenuItem();
      mnuResynchronize = new javax.swing.JMenuItem();

      // The popup items mirror mnuEnterLicense, mnuRemoveLicense, mnuEditLicensedUsers and
      // mnuResynchronize and only delegate to their handlers.
      popupEnterLicense.setText(ResourceBundle.getBundle("License").getString("Enter_License_Code"));
      popupEnterLicense.setFocusPainted(true);
      popupEnterLicense.setOpaque(false);
      popupEnterLicense.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            popupEnterLicenseActionPerformed(evt);
         }
      });

      productsPopupMenu.add(popupEnterLicense);

      popupRemoveLicense.setText(ResourceBundle.getBundle("License").getString("Remove_licenseCode_mnu"));
      popupRemoveLicense.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            popupRemoveLicenseActionPerformed(evt);
         }
      });

      productsPopupMenu.add(popupRemoveLicense);

      productsPopupMenu.add(jSeparator1);

      popupEditLicensedUsers.setText(ResourceBundle.getBundle("License").getString("popupEditUsers"));
      popupEditLicensedUsers.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            popupEditLicensedUsersActionPerformed(evt);
         }
      });

      productsPopupMenu.add(popupEditLicensedUsers);

      popupResynchronize.setText(ResourceBundle.getBundle("License").getString("popupResynchronize"));
      popupResynchronize.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            popupResynchronizeActionPerformed(evt);
         }
      });

      productsPopupMenu.add(popupResynchronize);

      setBackground(ColorSchema.UI_YELLOW);
      borderCenter.setLayout(new java.awt.GridBagLayout());

      borderCenter.setBackground(ColorSchema.UI_YELLOW_DARK);
      companyName.setBackground(ColorSchema.UI_YELLOW_DARK);
      companyName.setFont(new java.awt.Font("Dialog", 1, 24));
      companyName.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nl/ibsconsist/lookandfeel/resources/ibs_geel.gif")));
      companyName.setOpaque(true);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      borderCenter.add(companyName, gridBagConstraints);

      // The divider starts 100 pixels from the left. A resize weight of 0.9 gives 90 percent of
      // any extra width to the product list side.
      jSplitPane1.setDividerLocation(100);
      jSplitPane1.setDividerSize(5);
      jSplitPane1.setResizeWeight(0.9);
      jScrollPane2.setBackground(ColorSchema.UI_BLUE);
      jScrollPane2.setBorder(new javax.swing.border.TitledBorder(null, LocalizedText.getText("Product"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 12), java.awt.Color.white));
      jScrollPane2.setForeground(java.awt.Color.white);
      lstProducts.setBackground(ColorSchema.UI_BLUE);
      lstProducts.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
      lstProducts.setForeground(java.awt.Color.white);
      // Single selection ensures that getSelectedValue names the one product every request acts
      // on.
      lstProducts.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      // Any selection change, including those caused by loadProductList, goes to
      // lstProductsValueChanged.
      lstProducts.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
         public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
            lstProductsValueChanged(evt);
         }
      });

      // Press, release and click are all forwarded so checkPopup sees the popup trigger, whichever
      // of these events carries it on the platform.
      lstProducts.addMouseListener(new ProductsMouseAdapter(this));
      jScrollPane2.setViewportView(lstProducts);

      jSplitPane1.setLeftComponent(jScrollPane2);

      applicationArea.setLayout(new java.awt.GridBagLayout());

      applicationArea.setBackground(ColorSchema.UI_YELLOW);
      applicationArea.setName("noLicense");
      applicationArea.setOpaque(false);
      applicationHeader.setLayout(new java.awt.GridBagLayout());

      applicationHeader.setBackground(ColorSchema.UI_YELLOW);
      jSeparator2.setBackground(java.awt.Color.darkGray);
      jSeparator2.setForeground(java.awt.Color.gray);
      jSeparator2.setMinimumSize(new java.awt.Dimension(0, 8));
      jSeparator2.setPreferredSize(new java.awt.Dimension(0, 8));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(4, 40, 0, 40);
      applicationHeader.add(jSeparator2, gridBagConstraints);

      jLabel7.setHorizontalAlignment(0);
      jLabel7.setText(ResourceBundle.getBundle("License").getString("LicenseAdministrator"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
      applicationHeader.add(jLabel7, gridBagConstraints);

      jSeparator3.setBackground(java.awt.Color.darkGray);
      jSeparator3.setForeground(java.awt.Color.gray);
      jSeparator3.setMinimumSize(new java.awt.Dimension(0, 8));
      jSeparator3.setPreferredSize(new java.awt.Dimension(0, 8));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(0, 40, 4, 40);
      applicationHeader.add(jSeparator3, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      gridBagConstraints.weightx = 1.0;
      applicationArea.add(applicationHeader, gridBagConstraints);

      // The first card added, emptyPanel, is the one shown until showCardBoxPanel picks another.
      cardBoxFunctionpanelContainer.setLayout(new java.awt.CardLayout());

      cardBoxFunctionpanelContainer.setOpaque(false);
      emptyPanel.setLayout(new java.awt.GridBagLayout());

      emptyPanel.setBackground(new java.awt.Color(255, 251, 231));
      emptyPanel.setName("noLicense");
      // The card names given here are the strings showCardBoxPanel must use. CardLayout ignores a
      // name that was not registered here, and the current card stays visible.
      cardBoxFunctionpanelContainer.add(emptyPanel, "emptyPanel");

      LicenseDetailPanel.setLayout(new java.awt.GridBagLayout());

      LicenseDetailPanel.setBackground(ColorSchema.UI_YELLOW);
      LicenseDetailPanel.setName("noLicense");
      textfields.setLayout(new java.awt.GridBagLayout());

      textfields.setBackground(LicenseDetailPanel.getBackground());
      jLabel1.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel1.setText(ResourceBundle.getBundle("License").getString("MachineNumber"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(28, 5, 0, 0);
      textfields.add(jLabel1, gridBagConstraints);

      // The detail fields are read-only and take the applet background. loadPanelData fills them
      // from the license information.
      txtMachineNumber.setBackground(getBackground());
      txtMachineNumber.setEditable(false);
      txtMachineNumber.setName("txtMachineNumber");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(29, 5, 0, 5);
      textfields.add(txtMachineNumber, gridBagConstraints);

      jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel2.setText(ResourceBundle.getBundle("License").getString("Model"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(1, 5, 0, 0);
      textfields.add(jLabel2, gridBagConstraints);

      jLabel3.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel3.setText(ResourceBundle.getBundle("License").getString("Processor"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(1, 5, 0, 0);
      textfields.add(jLabel3, gridBagConstraints);

      jLabel4.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel4.setText(ResourceBundle.getBundle("License").getString("Amount"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(1, 5, 0, 0);
      textfields.add(jLabel4, gridBagConstraints);

      jLabel5.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel5.setText(ResourceBundle.getBundle("License").getString("ExpirationDate"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(1, 5, 0, 0);
      textfields.add(jLabel5, gridBagConstraints);

      txtModel.setBackground(getBackground());
      txtModel.setEditable(false);
      txtModel.setName("txtModel");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
      textfields.add(txtModel, gridBagConstraints);

      txtProcessor.setBackground(getBackground());
      txtProcessor.setEditable(false);
      txtProcessor.setName("txtProcessor");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
      textfields.add(txtProcessor, gridBagConstraints);

      txtAmount.setBackground(getBackground());
      txtAmount.setEditable(false);
      txtAmount.setName("txtAmount");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
      textfields.add(txtAmount, gridBagConstraints);

      txtExpirationDate.setBackground(getBackground());
      txtExpirationDate.setEditable(false);
      txtExpirationDate.setName("txtExpirationDate");
      txtExpirationDate.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            txtExpirationDateActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
      textfields.add(txtExpirationDate, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.8;
      gridBagConstraints.weighty = 1.0;
      LicenseDetailPanel.add(textfields, gridBagConstraints);

      jScrollPane1.setBackground(ColorSchema.UI_YELLOW);
      jScrollPane1.setBorder(new javax.swing.border.TitledBorder(null, LocalizedText.getText("Modules"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 12)));
      // A preferred size of 100 by 300 pixels, with weightx 0.2 against 0.8 for the text fields,
      // keeps the module list a narrow column beside the details.
      jScrollPane1.setPreferredSize(new java.awt.Dimension(100, 300));
      lstModules.setBackground(ColorSchema.UI_YELLOW);
      lstModules.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED, null, java.awt.Color.lightGray, null, null));
      lstModules.setMinimumSize(new java.awt.Dimension(60, 120));
      jScrollPane1.setViewportView(lstModules);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.2;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
      LicenseDetailPanel.add(jScrollPane1, gridBagConstraints);

      cardBoxFunctionpanelContainer.add(LicenseDetailPanel, "licenseDetailPanel");

      enterLicense.setLayout(new java.awt.GridBagLayout());

      enterLicense.setBackground(ColorSchema.UI_YELLOW);
      enterLicense.setName("noLicense");
      jLabel6.setFont(new java.awt.Font("Dialog", 0, 12));
      jLabel6.setText(ResourceBundle.getBundle("License").getString("License_Code"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
      enterLicense.add(jLabel6, gridBagConstraints);

      txtLicenseCode.setName("txtMachineNumber");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.5;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
      enterLicense.add(txtLicenseCode, gridBagConstraints);

      buttonContainer.setBackground(ColorSchema.UI_YELLOW);
      btnCancel.setText(ResourceBundle.getBundle("License").getString("btn_Cancel_text"));
      btnCancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnCancelActionPerformed(evt);
         }
      });

      buttonContainer.add(btnCancel);

      // OK stores the typed license code; Cancel returns to the details without a store request.
      btnOk.setText(ResourceBundle.getBundle("License").getString("btnOk_text"));
      btnOk.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnOkActionPerformed(evt);
         }
      });

      buttonContainer.add(btnOk);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
      enterLicense.add(buttonContainer, gridBagConstraints);

      cardBoxFunctionpanelContainer.add(enterLicense, "enterLicense");

      editUsers.setLayout(new java.awt.GridBagLayout());

      editUsers.setBackground(ColorSchema.UI_YELLOW);
      editUsers.setName("noLicense");
      addSection.setLayout(new java.awt.GridBagLayout());

      addSection.setBackground(ColorSchema.UI_YELLOW);
      addSection.setBorder(new javax.swing.border.TitledBorder(ResourceBundle.getBundle("License").getString("lblNewUsers")));
      txtNewUser.setName("txtMachineNumber");
      txtNewUser.addKeyListener(new NewUserKeyAdapter(this));

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
      addSection.add(txtNewUser, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      editUsers.add(addSection, gridBagConstraints);

      removeSection.setLayout(new java.awt.GridBagLayout());

      removeSection.setBackground(ColorSchema.UI_YELLOW);
      removeSection.setBorder(new javax.swing.border.TitledBorder(ResourceBundle.getBundle("License").getString("lblCurrentUsers")));
      lstUsers.setBackground(ColorSchema.UI_YELLOW);
      lstUsers.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED, null, java.awt.Color.lightGray, null, null));
      // Remove is enabled only while at least one user is selected. The list keeps JList's default
      // multiple selection, which btnRemoveUserActionPerformed handles with one request per user.
      lstUsers.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
         public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
            lstUsersValueChanged(evt);
         }
      });

      jScrollPane3.setViewportView(lstUsers);

      gridBagConstraints = new GridBagConstraints();
      // A gridheight of 0 is GridBagConstraints.REMAINDER, making the scroll pane the last cell of
      // its column.
      gridBagConstraints.gridheight = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
      removeSection.add(jScrollPane3, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      editUsers.add(removeSection, gridBagConstraints);

      actionSection.setLayout(new java.awt.GridBagLayout());

      actionSection.setBackground(editUsers.getBackground());
      btnAddUser.setText(ResourceBundle.getBundle("License").getString("btn_Add_User"));
      // Add starts disabled because the field starts empty. setAddUserButtonState enables it once
      // text is typed.
      btnAddUser.setEnabled(false);
      btnAddUser.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnAddUserActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      actionSection.add(btnAddUser, gridBagConstraints);

      btnRemoveUser.setText(ResourceBundle.getBundle("License").getString("btn_Remove_User"));
      btnRemoveUser.setEnabled(false);
      btnRemoveUser.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnRemoveUserActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      gridBagConstraints.insets = new java.awt.Insets(24, 0, 0, 0);
      actionSection.add(btnRemoveUser, gridBagConstraints);

      // Remove All has no enabled-state logic, so it is active whenever the users card is shown.
      btnRemoveAll.setText(ResourceBundle.getBundle("License").getString("btn_Remove_All_Users"));
      btnRemoveAll.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnRemoveAllActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      actionSection.add(btnRemoveAll, gridBagConstraints);

      btnOkEditUsers.setText(ResourceBundle.getBundle("License").getString("btnOk_text"));
      btnOkEditUsers.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnOkEditUsersActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
      gridBagConstraints.insets = new java.awt.Insets(46, 0, 0, 0);
      actionSection.add(btnOkEditUsers, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridheight = 3;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
      editUsers.add(actionSection, gridBagConstraints);

      cardBoxFunctionpanelContainer.add(editUsers, "editUsers");

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      applicationArea.add(cardBoxFunctionpanelContainer, gridBagConstraints);

      msgArea.setLayout(new java.awt.GridBagLayout());

      msgArea.setBackground(getBackground());
      msgArea.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED, null, java.awt.Color.lightGray, null, null));
      msgScroll.setBorder(new javax.swing.border.EtchedBorder());
      msgScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      // The message area is fixed at 26 pixels high, so about one line is visible.
      // updateMessageList keeps index 0, the newest message, scrolled into view.
      msgScroll.setMaximumSize(new java.awt.Dimension(32767, 26));
      msgScroll.setMinimumSize(new java.awt.Dimension(200, 26));
      msgScroll.setPreferredSize(new java.awt.Dimension(259, 26));
      msgList.setBackground(getBackground());
      msgScroll.setViewportView(msgList);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.weightx = 0.7;
      msgArea.add(msgScroll, gridBagConstraints);

      btnClearMsg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/nl/ibsconsist/license/ui/ico/trashcan.gif")));
      btnClearMsg.setToolTipText(ResourceBundle.getBundle("License").getString("btn_Clear"));
      btnClearMsg.setMargin(new java.awt.Insets(2, 5, 2, 5));
      btnClearMsg.setMaximumSize(new java.awt.Dimension(22, 26));
      btnClearMsg.setMinimumSize(new java.awt.Dimension(22, 26));
      btnClearMsg.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            btnClearMsgActionPerformed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      msgArea.add(btnClearMsg, gridBagConstraints);

      infoArea.setBackground(getBackground());
      infoArea.setBorder(new javax.swing.border.EtchedBorder());
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 0.3;
      gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
      msgArea.add(infoArea, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      applicationArea.add(msgArea, gridBagConstraints);

      jSplitPane1.setRightComponent(applicationArea);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      borderCenter.add(jSplitPane1, gridBagConstraints);

      // The finished tree goes into the center of the applet content pane; the menu bar is
      // attached at the end.
      getContentPane().add(borderCenter, java.awt.BorderLayout.CENTER);

      mnuFile.setLabel(ResourceBundle.getBundle("License").getString("File"));
      mnuEnterLicense.setText(ResourceBundle.getBundle("License").getString("Enter_License_Code"));
      mnuEnterLicense.setFocusPainted(true);
      mnuEnterLicense.setOpaque(false);
      mnuEnterLicense.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            mnuEnterLicenseActionPerformed(evt);
         }
      });

      mnuFile.add(mnuEnterLicense);

      mnuRemoveLicense.setText(ResourceBundle.getBundle("License").getString("Remove_licenseCode_mnu"));
      mnuRemoveLicense.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            mnuRemoveLicenseActionPerformed(evt);
         }
      });

      mnuFile.add(mnuRemoveLicense);

      jMenuBar1.add(mnuFile);

      // The View menu is left empty here. The constructor adds the two check box items after
      // initComponents returns.
      mnuView.setText(ResourceBundle.getBundle("License").getString("mnuView"));
      jMenuBar1.add(mnuView);

      mnuUsers.setText(ResourceBundle.getBundle("License").getString("mnuUsers"));
      mnuEditLicensedUsers.setText(ResourceBundle.getBundle("License").getString("mnuEditUsers"));
      mnuEditLicensedUsers.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            mnuEditLicensedUsersActionPerformed(evt);
         }
      });

      mnuUsers.add(mnuEditLicensedUsers);

      mnuResynchronize.setText(ResourceBundle.getBundle("License").getString("mnuResynchronize"));
      mnuResynchronize.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            mnuResynchronizeActionPerformed(evt);
         }
      });

      mnuUsers.add(mnuResynchronize);

      jMenuBar1.add(mnuUsers);

      setJMenuBar(jMenuBar1);

   }//GEN-END:initComponents

   /**
    * Asks the servlet to drop every user of the selected product in one request, e.g. "0=9&13="
    * plus the encoded name. The user list is reloaded only when the request succeeds; on failure
    * the error goes to the message line and the old list stays.
    */
   private void btnRemoveAllActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnRemoveAllActionPerformed
   {//GEN-HEADEREND:event_btnRemoveAllActionPerformed

      String request = USER_OPTION + "=" + 
         USER_OPTION_REMOVE_ALL_USERS + "&" + 
         PRODUCT_NAME + "=" + 
         URLEncoder.encode((String)lstProducts.getSelectedValue());
 
      try
      {
            setServletData(licenseServletName, request);
          loadUserList();
      }
      catch (Exception e)
      {
          e.printStackTrace();      
         sendErrorMessage(e.getMessage());
      }
   }//GEN-LAST:event_btnRemoveAllActionPerformed
   
   /**
    * Sends one removal request per selected user, appending the trimmed, encoded name to the
    * shared prefix "0=7&13=<product>&15=". The first failing request ends the loop: earlier users
    * are already removed, later ones are not, and the list is not reloaded. With nothing selected,
    * no request is sent and the list is simply reloaded.
    */
   private void btnRemoveUserActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnRemoveUserActionPerformed
   {//GEN-HEADEREND:event_btnRemoveUserActionPerformed

      String request = USER_OPTION + "=" + USER_OPTION_REMOVE_USER + 
         "&" + PRODUCT_NAME + "=" + URLEncoder.encode((String)lstProducts.getSelectedValue()) + 
         "&" + USER + "=";
 
      try
      {
          Object[] users = lstUsers.getSelectedValues();
          for (int i = 0; i < users.length; i++)
          {
            setServletData(licenseServletName, request + URLEncoder.encode(((String)users[i]).trim()));
          }

          loadUserList();
      }
      catch (Exception e)
      {
          e.printStackTrace();      
         sendErrorMessage(e.getMessage());
      }
   }//GEN-LAST:event_btnRemoveUserActionPerformed
   
   /**
    * Adds the trimmed text of the new-user field as a user of the selected product
    * ("0=8&13=...&15=..."). It then reloads the users, which also clears the field and disables
    * Add again.
    */
   private void btnAddUserActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnAddUserActionPerformed
   {//GEN-HEADEREND:event_btnAddUserActionPerformed

      String request = USER_OPTION + "=" + USER_OPTION_ADD_USER + 
         "&" + PRODUCT_NAME + "=" + URLEncoder.encode((String)lstProducts.getSelectedValue()) + 
         "&" + USER + "=" + URLEncoder.encode(txtNewUser.getText().trim());
 
      try
      {
        setServletData(licenseServletName, request);
        loadUserList();
      }
      catch (Exception e)
      {
          e.printStackTrace();      
        sendErrorMessage(e.getMessage());
      }
   }//GEN-LAST:event_btnAddUserActionPerformed
   
   /**
    * Leaves the user editor and shows the detail card again without refetching. The details still
    * show what was loaded when the product was selected.
    */
   private void btnOkEditUsersActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnOkEditUsersActionPerformed
   {//GEN-HEADEREND:event_btnOkEditUsersActionPerformed

      clearMessageLine();
      showCardBoxPanel("licenseDetailPanel");
   }//GEN-LAST:event_btnOkEditUsersActionPerformed
   
   private void lstUsersValueChanged(javax.swing.event.ListSelectionEvent evt)//GEN-FIRST:event_lstUsersValueChanged
   {//GEN-HEADEREND:event_lstUsersValueChanged
      // getSelectedIndex is -1 when nothing is selected, so this enables Remove for one or more
      // selected users.
      btnRemoveUser.setEnabled(lstUsers.getSelectedIndex() >= 0);
   }//GEN-LAST:event_lstUsersValueChanged

   /**
    * Called by NewUserKeyAdapter for each typed key. It is package-private so the adapter in this
    * package can reach it.
    */
   final void txtNewUserKeyTyped(java.awt.event.KeyEvent evt) {
   }
   /**
    * The popup handlers below pass their event straight to the matching menu handler, so the menu
    * bar and the popup behave the same.
    */
   private void popupEnterLicenseActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_popupEnterLicenseActionPerformed

   {//GEN-HEADEREND:event_popupEnterLicenseActionPerformed
      mnuEnterLicenseActionPerformed(evt);

   }//GEN-LAST:event_popupEnterLicenseActionPerformed

   private void popupEditLicensedUsersActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_popupEditLicensedUsersActionPerformed

   {//GEN-HEADEREND:event_popupEditLicensedUsersActionPerformed
      mnuEditLicensedUsersActionPerformed(evt);
   }//GEN-LAST:event_popupEditLicensedUsersActionPerformed

   private void popupResynchronizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_popupResynchronizeActionPerformed
      mnuResynchronizeActionPerformed(evt);
   }//GEN-LAST:event_popupResynchronizeActionPerformed
      
   private void popupRemoveLicenseActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_popupRemoveLicenseActionPerformed

   {//GEN-HEADEREND:event_popupRemoveLicenseActionPerformed

      mnuRemoveLicenseActionPerformed(evt);

   }//GEN-LAST:event_popupRemoveLicenseActionPerformed



/**
 * These three entry points are package-private for ProductsMouseAdapter and all route to
 * checkPopup. The popup trigger arrives on press on some platforms and on release on others.
 */
final void lstProductsMouseReleased(java.awt.event.MouseEvent evt) {
   checkPopup(evt, productsPopupMenu);

}
final void lstProductsMouseClicked(java.awt.event.MouseEvent evt) {
   checkPopup(evt, productsPopupMenu);
}

final void lstProductsMousePressed(java.awt.event.MouseEvent evt) {
   checkPopup(evt, productsPopupMenu);
}

   /**
    * Resynchronize shows an information dialog with localized text and then opens the user editor
    * through the edit handler. It passes null because that handler ignores its event.
    */
   private void mnuResynchronizeActionPerformed(java.awt.event.ActionEvent evt) {
      clearMessageLine();
      JOptionPane.showMessageDialog(null, LocalizedText.getText("This_option_is_not_yet_implemented"), LocalizedText.getText("InformationDialogTitle"), JOptionPane.INFORMATION_MESSAGE);
      mnuEditLicensedUsersActionPerformed(null);
   }

   /**
    * Opens the user editor. The user list is loaded for the selected product before the card is
    * shown, so the card never displays another product's users.
    */
   private void mnuEditLicensedUsersActionPerformed(ActionEvent evt)
   {
      clearMessageLine();
      loadUserList();
      showCardBoxPanel("editUsers");
   }

   private void btnClearMsgActionPerformed(ActionEvent evt)
   {
      // Empties the backing vector and gives the list a fresh empty one. lastMessageWasEmpty keeps
      // its value, so if the last message was not blank, the next blank separator is still added.
      msgVector.removeAllElements();
      msgList.setListData(new Vector());
   }

   /**
    * Stores the trimmed license code for the selected product ("0=5&13=...&14=...") with status
    * lines around the request. It then reruns the selection handler with a null event, which
    * refetches product and license information and switches back to the detail card. On failure
    * the error text is added and the entry card stays visible with the typed code.
    */
   private void btnOkActionPerformed(ActionEvent evt)
   {
      String request = USER_OPTION + "=" + USER_OPTION_STORE_LICENSE_CODE + 
         "&" + PRODUCT_NAME + "=" + URLEncoder.encode((String)lstProducts.getSelectedValue()) + 
         "&" + LICENSE_CODE + "=" + URLEncoder.encode(txtLicenseCode.getText().trim());

      try
      {
         sendStatusMessage("storing licensecode now...");
         setServletData(licenseServletName, request);
         sendStatusMessage("Lic code is stored. Reload product list...");
         lstProductsValueChanged(null);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         sendErrorMessage(e.getMessage());
      }
   }

   private void btnCancelActionPerformed(ActionEvent evt)
   {
      // Reruns the selection handler with a null event, which reloads the details and replaces the
      // entry card with the detail card. The typed code remains in the field for the next visit.
      lstProductsValueChanged(null);
   }

   private void txtExpirationDateActionPerformed(ActionEvent evt)
   {
   }

   /**
    * Reacts to a product selection and is also called directly with null by the OK and Cancel
    * handlers. All nine license and user menu items are disabled first, so nothing stays enabled
    * from the previous product. With no selection, the empty card and a warning are shown. With a
    * selection, enter, remove and the Users menu are enabled; edit users and resynchronize are
    * left for loadScreenDetails to decide from the product and license data.
    */
   private void lstProductsValueChanged(ListSelectionEvent evt)
   {
      clearMessageLine();

      mnuEnterLicense.setEnabled(false);
      mnuRemoveLicense.setEnabled(false);
      mnuUsers.setEnabled(false);
      mnuEditLicensedUsers.setEnabled(false);
      mnuResynchronize.setEnabled(false);
      popupEnterLicense.setEnabled(false);
      popupRemoveLicense.setEnabled(false);
      popupEditLicensedUsers.setEnabled(false);
      popupResynchronize.setEnabled(false);

      // This branch also runs when a reload removes a previous selection, before the first product
      // is selected again.
      if (lstProducts.isSelectionEmpty())
      {
         clearCardBoxPanel();
         sendWarningMessage(LocalizedText.getText("No_Product_Selected"));
         return;
      }

      mnuEnterLicense.setEnabled(true);
      mnuRemoveLicense.setEnabled(true);
      mnuUsers.setEnabled(true);
      popupEnterLicense.setEnabled(true);
      popupRemoveLicense.setEnabled(true);

      // Single selection mode means this is the one selected product name.
      String product = (String)lstProducts.getSelectedValue();
      loadScreenDetails(product);
   }

   /**
    * Removes the license of the selected product after confirmation ("0=6&13=<product>"), then
    * rebuilds the product list, which reselects the first remaining product. Errors go to a modal
    * dialog rather than the message line.
    */
   private void mnuRemoveLicenseActionPerformed(ActionEvent evt)
   {
      clearMessageLine();
      int result = JOptionPane.showConfirmDialog(null, 
         LocalizedText.getText("Are_you_sure_to_remove_the_License_for") + " " + (String)lstProducts.getSelectedValue() + "?", 
         LocalizedText.getText("ConfirmationDialogTitle"), JOptionPane.YES_NO_CANCEL_OPTION);
      // Only an explicit Yes continues; No, Cancel or closing the dialog all return without a
      // request.
      if (result != JOptionPane.YES_OPTION)
      {
         return;
      }

      String request = USER_OPTION + "=" + USER_OPTION_REMOVE_LICENSE_CODE + 
         "&" + PRODUCT_NAME + "=" + URLEncoder.encode((String)lstProducts.getSelectedValue());

      try
      {
         setServletData(licenseServletName, request);
         loadProductList();
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(null, 
            LocalizedText.getText("Error_during_reading_license_data") + " : " + e.getMessage(), 
            LocalizedText.getText("ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
         e.printStackTrace();
      }
   }

   private void mnuEnterLicenseActionPerformed(ActionEvent evt)
   {
      clearMessageLine();
      // Only switches to the entry card. The license code field keeps whatever text it last held.
      showCardBoxPanel("enterLicense");
   }

   /**
    * Reads the product and license information of the given product and shows it.<br>
    * The user menu options are enabled according to the user count method of the product.
    */
   private void loadScreenDetails(String productName)
   {
      try
      {
         // Two requests follow: product information ("0=3&13=...") and license information
         // ("0=4&13=..."). Each reply is cast to its type; a reply of another type raises
         // ClassCastException, which the last catch reports.
         String request = USER_OPTION + "=" + USER_OPTION_GET_PRODUCT_INFORMATION + 
            "&" + PRODUCT_NAME + "=" + URLEncoder.encode(productName);
         ProductInformation pi = (ProductInformation)getServletData(licenseServletName, request);

         request = USER_OPTION + "=" + USER_OPTION_GET_LICENSE_INFORMATION + 
            "&" + PRODUCT_NAME + "=" + URLEncoder.encode(productName);
         Object object = getServletData(licenseServletName, request);
         LicenseInformation li = (LicenseInformation)object;

         // The user options and the new-user field are reset to disabled before deciding, so a
         // product without a matching user count method leaves them all off.
         mnuEditLicensedUsers.setEnabled(false);
         mnuResynchronize.setEnabled(false);
         popupEditLicensedUsers.setEnabled(false);
         popupResynchronize.setEnabled(false);
         txtNewUser.setEnabled(false);
         txtNewUser.setBackground(ColorSchema.UI_YELLOW);

         // User count method 1 with a positive amount offers only resynchronize. Method 2 with a
         // positive amount offers user editing and an editable white new-user field. Any other
         // method, or an amount of 0 or less, keeps all of them disabled. For example, method 2
         // with amount 5 enables editing, while method 2 with amount 0 does not.
         if (pi.getUserCountMethod() == 1 && li.getAmount() > 0)
         {
            mnuResynchronize.setEnabled(true);
            popupResynchronize.setEnabled(true);
         }
         else if (pi.getUserCountMethod() == 2 && li.getAmount() > 0)
         {
            mnuEditLicensedUsers.setEnabled(true);
            popupEditLicensedUsers.setEnabled(true);
            txtNewUser.setEnabled(true);
            txtNewUser.setBackground(Color.white);
         }

         // The card is shown before it is filled. If loadPanelData throws, the card stays visible
         // with whatever it cleared or partly filled, and the error goes to the message line.
         showCardBoxPanel("licenseDetailPanel");
         loadPanelData(pi, li);
      }
      catch (NoLicenseException nle)
      {
         // Without a license, or with an invalid one, the empty card replaces the details and a
         // localized error is shown.
         clearCardBoxPanel();
         sendErrorMessage(LocalizedText.getText("No_License_Avaliable"));
      }
      catch (InvalidLicenseException ile)
      {
         clearCardBoxPanel();
         sendErrorMessage(LocalizedText.getText("Invalid_License"));
      }
      catch (Exception e)
      {
         // Other failures leave the current card as it is and only add a message with a stack
         // trace.
         sendErrorMessage("Strange error: " + e.getMessage());
         e.printStackTrace();
      }
   }

   /**
    * Fills the detail card from the license data after clearing it, so a field left unset is empty
    * rather than showing the previous product. The module list gets a renderer built from both the
    * license and the product information before its data is set, so every module row is drawn with
    * it. A null module array leaves the list empty.
    */
   private void loadPanelData(ProductInformation pi, LicenseInformation li) throws Exception
   {
      clearPanelData();
      // The amount is shown as decimal text, e.g. 5 becomes "5".
      txtMachineNumber.setText(li.getSerialNumber());
      txtModel.setText(li.getModel());
      txtProcessor.setText(li.getProcessor());
      txtAmount.setText(Integer.toString(li.getAmount()));

      // The date pattern comes from the localized text. The formatter uses the license's own
      // calendar, so that calendar's time zone applies when the expiration date is formatted.
      SimpleDateFormat sdf = new SimpleDateFormat(LocalizedText.getText("TheDateFormat"));
      sdf.setCalendar(li.getExpirationDate());
      txtExpirationDate.setText(sdf.format(li.getExpirationDate().getTime()));

      String[] modules = pi.getModules();
      if (modules != null)
      {
         lstModules.setCellRenderer(new ModuleCellRenderer(li, pi));
         lstModules.setListData(modules);
      }
   }

   /**
    * Shows the menu only when the event is the platform's popup trigger, placed 10 pixels left of
    * and 2 pixels above the pointer in the product list's coordinates.
    */
   private void checkPopup(MouseEvent e, JPopupMenu popupMenu)
   {
      if (e.isPopupTrigger())
      {
         popupMenu.show(e.getComponent(), e.getX() - 10, e.getY() - 2);
      }
   }

   private void clearPanelData()
   {
      txtMachineNumber.setText("");
      txtModel.setText("");
      txtProcessor.setText("");
      txtAmount.setText("");
      txtExpirationDate.setText("");
      lstModules.setListData(new Vector());
   }

   /**
    * The three senders prefix a localized label and a colon. A null text, as from an exception
    * without a message, appears as the word null.
    */
   private void sendErrorMessage(String text)
   {
      updateMessageList(LocalizedText.getText("Error") + ":" + text);
   }

   private void sendWarningMessage(String text)
   {
      updateMessageList(LocalizedText.getText("Warning") + ":" + text);
   }

   private void sendStatusMessage(String text)
   {
      updateMessageList(LocalizedText.getText("Status") + ":" + text);
   }

   /**
    * A single space counts as blank in updateMessageList, so this adds a separator only after a
    * non-blank message.
    */
   private void clearMessageLine()
   {
      updateMessageList(" ");
   }

   /**
    * Adds a message on top of the message list; consecutive empty messages are added only once.
    */
   private void updateMessageList(String text)
   {
      // Example: after "Status:x", a blank is inserted and the flag set. A second blank right
      // after it returns early, so the list holds one separator.
      if (text.trim().equals(""))
      {
         if (lastMessageWasEmpty)
         {
            return;
         }
         lastMessageWasEmpty = true;
      }
      else
      {
         lastMessageWasEmpty = false;
      }
      // Inserting at index 0 keeps the newest message at the top. The vector is set again so the
      // list shows the change, and index 0 is scrolled into view in the one-line area.
      msgVector.add(0, text);
      msgList.setListData(msgVector);
      msgList.clearSelection();
      msgList.ensureIndexIsVisible(0);
   }

   private void setAddUserButtonState()
   {
      // Whitespace-only text counts as empty, e.g. "  " disables Add. This matches the trim
      // applied when the user is sent.
      btnAddUser.setEnabled(!txtNewUser.getText().trim().equals(""));
   }

   private void clearCardBoxPanel()
   {
      // Only switches the card; the detail fields keep their old values until loadPanelData clears
      // them.
      showCardBoxPanel("emptyPanel");
   }

   /**
    * CardLayout ignores an unknown card name, so the names passed here must match those registered
    * in initComponents.
    */
   private void showCardBoxPanel(String cardName)
   {
      ((CardLayout)cardBoxFunctionpanelContainer.getLayout()).show(cardBoxFunctionpanelContainer, cardName);
   }
}
