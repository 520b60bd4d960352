/*
 * Runs a license administration screen inside an applet. A product list sits on the left. On the
 * right, a card area switches between an empty card, license details, a license-code entry form
 * and a user editor, with a message strip below it that shows the newest message first. Every
 * server exchange goes to one servlet name as a query string built from the numeric key constants,
 * and nearly every request carries the product selected in lstProducts, which is the state every
 * action reads. The constructor builds the widgets and init loads the product list. Selecting a
 * product then loads its product and license information, which decides which user menus are
 * enabled.
 */
package nl.quarara.license.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.quarara.license.InvalidLicenseException;
import nl.quarara.license.LicenseInformation;
import nl.quarara.license.LocalizedText;
import nl.quarara.license.NoLicenseException;
import nl.quarara.license.ProductInformation;
import nl.quarara.lookandfeel.ColorSchema;
import nl.quarara.util.AppletServletCommunicator;
import nl.quarara.util.networkclassloader.NetworkClassLoader;

/**
 * Relies on its superclass for getServletData, setServletData and isAppletSigned, and for the
 * content pane and menu bar that initComponents fills in.
 */
public class LicenseAdministratorAppletNetworkLoaded extends AppletServletCommunicator {

    /**
     * Counter used only while the static fields below are initialised. Each field takes the
     * current value as text and then increments it, so the codes follow declaration order:
     * USER_OPTION is "0", USER_OPTION_LOAD_PRODUCTS "1", and so on up to USER "15".
     */
    public static int key = 0;
    // server commandos:
    public static String USER_OPTION = Integer.toString(key++);
    /**
     * These command codes are sent as the value of the USER_OPTION key, so a product load request
     * starts with 0=1. Inserting or reordering any static field here shifts every later code, and
     * the servlet that reads the request has to use the same numbers.
     */
    public static String USER_OPTION_LOAD_PRODUCTS = Integer.toString(key++);
    public static String USER_OPTION_LOAD_DETAILS = Integer.toString(key++); 
    public static String USER_OPTION_GET_PRODUCT_INFORMATION = Integer.toString(key++);
    /**
     * Used with the product-information command ("3") in loadScreenDetails; this
     * license-information command is "4".
     */
    public static String USER_OPTION_GET_LICENSE_INFORMATION = Integer.toString(key++);
    public static String USER_OPTION_STORE_LICENSE_CODE = Integer.toString(key++);
    public static String USER_OPTION_REMOVE_LICENSE_CODE = Integer.toString(key++);
    /**
     * USER_OPTION_REMOVE_USER is "7", USER_OPTION_ADD_USER "8", USER_OPTION_REMOVE_ALL_USERS "9"
     * and USER_OPTION_LOAD_USERS "10", as counted from the first field.
     */
    public static String USER_OPTION_REMOVE_USER = Integer.toString(key++);
    public static String USER_OPTION_ADD_USER = Integer.toString(key++);
    public static String USER_OPTION_REMOVE_ALL_USERS = Integer.toString(key++);
    public static String USER_OPTION_LOAD_USERS = Integer.toString(key++);
    
    // params
    public static String SHOW_ACTIVE = Integer.toString(key++);
    /**
     * Together with SHOW_ACTIVE just above, the parameter keys continue the same count:
     * SHOW_ACTIVE "11", SHOW_INACTIVE "12", PRODUCT_NAME "13", LICENSE_CODE "14" and USER "15".
     */
    public static String SHOW_INACTIVE = Integer.toString(key++);
    public static String PRODUCT_NAME = Integer.toString(key++);
    public static String LICENSE_CODE = Integer.toString(key++);
    public static String USER = Integer.toString(key++);
      
    /**
     * Passed to every getServletData and setServletData call in this class, so all requests go to
     * the same servlet name.
     */
    private static String licenseServletName = "LicenseAdministratorServlet";
	
    /**
     * History shown in msgList, with the newest entry at index 0; it keeps growing until the clear
     * button empties it.
     */
    private Vector msgVector = new Vector();
    /**
     * Starts true, so a clear request made before any real message adds no blank line;
     * updateMessageList uses it to collapse runs of blank separators into one.
     */
    private boolean lastMessageWasEmpty = true;
	private Vector productsVector = null;
	/**
	 * Both view toggles are built in the constructor after initComponents, because they are added
	 * to mnuView; their selected states become the SHOW_INACTIVE and SHOW_ACTIVE flags of the
	 * product request.
	 */
	private JCheckBoxMenuItem showUnlicensedProducts;
	private JCheckBoxMenuItem showLicensedProducts;
 	
    /** Creates new form LicenseAdministratorAppletNetworkLoaded */
    public LicenseAdministratorAppletNetworkLoaded() {
        // Catching Throwable keeps construction going when the color-schema class cannot be
        // fetched or instantiated: the stack trace is printed and the UI is still built.
        try {
         
        	// The class is requested by its fully qualified name through a NetworkClassLoader
        	// instead of the applet's own class loader.
        	ClassLoader loader = new NetworkClassLoader("classloader.example",5050); // host,port
    		Class schemaClass = loader.loadClass("nl.quarara.lookandfeel.ColorSchema"); // fully qualified class name ;
        	ColorSchema schema = (ColorSchema) schemaClass.newInstance();
    		System.out.println("colorSchema instantiated..");
        }
        catch(Throwable t) {
        	t.printStackTrace();
        }

        // Must run before the lines below, because they add items to mnuView and a listener to
        // txtNewUser, and initComponents creates both of these.
        initComponents(); 

        showLicensedProducts = new JCheckBoxMenuItem();
        // Licensed products are shown by default and unlicensed ones are not, so the first load
        // sends 0=1&11=true&12=false.
        showLicensedProducts.setSelected(true);
        showLicensedProducts.setText(
        	ResourceBundle.getBundle("License").getString("mnuShowLicensedProducts"));
        // Toggling either view option reloads the list at once with the new flag values.
        showLicensedProducts.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadProductList();
            }
        });
        mnuView.add(showLicensedProducts);

        showUnlicensedProducts = new JCheckBoxMenuItem();
        showUnlicensedProducts.setText(
        	ResourceBundle.getBundle("License").getString("mnuShowUnlicensedProducts"));
        // Same reload as the licensed toggle; with both toggles off, loadProductList only posts a
        // warning.
        showUnlicensedProducts.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadProductList();
            }
        });
        mnuView.add(showUnlicensedProducts);

        // Every insert, removal or attribute change in the new-user field re-evaluates the Add
        // button. When loadUserList empties the field, this listener also disables Add again.
        txtNewUser.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                setAddUserButtonState();
            }
            public void insertUpdate(DocumentEvent e) {
                setAddUserButtonState();
            }
            public void changedUpdate(DocumentEvent e) {
                setAddUserButtonState();
            }
        });        
    }
    
    /** 
     * Initializes the applet LicenseAdministrator
     */
    public void init() {
    	// An unsigned applet only gets a status message; the product list is loaded either way.
    	if(!isAppletSigned()) {
    		sendStatusMessage(LocalizedText.getText("unsigned_jar"));
    	}
    	loadProductList();
    }

/////////////////////////////////////////////////////////////////

	/** 
     * loads the product list from the server
     */    	
    private void loadProductList()
    {  
        // first: clear all
        lstProducts.setListData(new Vector());
        // Emptying the list and its selection first means a failed request leaves no stale
        // products on screen. Clearing an existing selection can also fire the selection listener,
        // which shows the empty card and a no-product warning before the request runs.
        lstProducts.clearSelection();  
        showCardBoxPanel("emptyPanel");
 
        // before doing it, check if we have a reason for it:
        if(!showLicensedProducts.isSelected() && !showUnlicensedProducts.isSelected()) {
        	// well, then we are ready..
        	sendWarningMessage(LocalizedText.getText("Both_view_options_are_off"));
        	// With both view options off there is nothing to ask for, so the list stays empty and
        	// no request is sent.
        	return;
        }
        
        try
        {

            // ask servlet for product data
            String request = new StringBuffer() 
					.append(USER_OPTION)
					.append("=")
					.append(USER_OPTION_LOAD_PRODUCTS)
					.append("&")
					.append(SHOW_ACTIVE)
					.append("=")
					.append(URLEncoder.encode(Boolean.valueOf(showLicensedProducts.isSelected()).toString()))
					.append("&")
					.append(SHOW_INACTIVE)
					.append("=")
					.append(URLEncoder.encode(Boolean.valueOf(showUnlicensedProducts.isSelected()).toString()))
					.toString(); 

            // The reply is cast to a Vector of product names. A null reply leaves the list empty,
            // and a reply of any other type raises a ClassCastException, which the general catch
            // below reports.
            Vector products = (Vector)getServletData(licenseServletName,request);
            if (products!=null)
            {
                lstProducts.setListData(products);
                // An empty reply selects nothing, so the empty card shown above stays in place.
                if(products.size()>0) {
                    // Selecting the first entry fires the selection listener, which calls
                    // loadScreenDetails for that product, so a reload shows the first product's
                    // details without a click.
                    lstProducts.setSelectedIndex(0);
                }
            }
        }
        catch(AccessControlException ace)
        {
        	// AccessControlException has to be caught before Exception, because Java rejects a
        	// catch for a subclass placed after a catch for its superclass.
        	sendErrorMessage("Access denied! check the URL host name! "+ace.toString());
        	ace.printStackTrace();
        }
       	catch(Exception e)
       	{
       		sendErrorMessage(e.toString());
       		e.printStackTrace();
       	}
    }
    
    /**
     * loads the users of the selected product from the server
     */
    private void loadUserList()
    {
        // Resets the user editor before asking the server. The message line gets a blank
        // separator, the field and the list are emptied, and Remove is disabled because no rows
        // remain selected. Emptying txtNewUser also disables Add through its document listener.
        clearMessageLine();
        txtNewUser.setText("");
        lstUsers.setListData(new Vector());
        lstUsers.clearSelection();
        btnRemoveUser.setEnabled(false);

        try {

            // ask servlet for user data
            String request = new StringBuffer() 
					.append(USER_OPTION)
					.append("=")
					.append(USER_OPTION_LOAD_USERS)
					.append("&")
					.append(PRODUCT_NAME)
					.append("=")
					.append(URLEncoder.encode((String)lstProducts.getSelectedValue()))
					.toString();
            
            // The request looks like 0=10&13=<encoded product>; a null reply leaves the list
            // empty, as it was just reset.
            Vector users = (Vector)getServletData(licenseServletName,request);
            if (users!=null) {
                lstUsers.setListData(users);
            }
        }
        catch(AccessControlException ace) {
            sendErrorMessage("Access denied! check the URL host name! "+ace.toString());
            ace.printStackTrace();
        }
       	catch(Exception e) {
       		sendErrorMessage(e.toString());
       		e.printStackTrace();
       	}
    }

 
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Creates every widget first and then configures and nests them; the constructor depends
		// on this method having run before it touches mnuView and txtNewUser.
		jMenuBar1 = new JMenuBar();
		mnuFile = new JMenu();
		mnuEnterLicense = new JMenuItem();
		mnuRemoveLicense = new JMenuItem();
		mnuView = new JMenu();
		mnuUsers = new JMenu();
		mnuEditLicensedUsers = new JMenuItem();
		mnuResynchronize = new JMenuItem();
		productsPopupMenu = new JPopupMenu();
		popupEnterLicense = new JMenuItem();
		popupRemoveLicense = new JMenuItem();
		jSeparator1 = new JSeparator();
		popupEditLicensedUsers = new JMenuItem();
		popupResynchronize = new JMenuItem();
		borderCenter = new JPanel();
		companyName = new JLabel();
		jSplitPane1 = new JSplitPane();
		jScrollPane2 = new JScrollPane();
		lstProducts = new JList();
		applicationArea = new JPanel();
		applicationHeader = new JPanel();
		jSeparator2 = new JSeparator();
		jLabel7 = new JLabel();
		jSeparator3 = new JSeparator();
		cardBoxFunctionpanelContainer = new JPanel();
		emptyPanel = new JPanel();
		LicenseDetailPanel = new JPanel();
		textfields = new JPanel();
		jLabel1 = new JLabel();
		txtMachineNumber = new JTextField();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		txtModel = new JTextField();
		txtProcessor = new JTextField();
		txtAmount = new JTextField();
		txtExpirationDate = new JTextField();
		jScrollPane1 = new JScrollPane();
		lstModules = new JList();
		enterLicense = new JPanel();
		jLabel6 = new JLabel();
		txtLicenseCode = new JTextField();
		buttonContainer = new JPanel();
		btnCancel = new JButton();
		btnOk = new JButton();
		editUsers = new JPanel();
		addSection = new JPanel();
		txtNewUser = new JTextField();
		removeSection = new JPanel();
		jScrollPane3 = new JScrollPane();
		lstUsers = new JList();
		actionSection = new JPanel();
		btnAddUser = new JButton();
		btnRemoveUser = new JButton();
		btnRemoveAll = new JButton();
		btnOkEditUsers = new JButton();
		msgArea = new JPanel();
		msgScroll = new JScrollPane();
		msgList = new JList();
		btnClearMsg = new JButton();
		infoArea = new JPanel();

		// All visible labels come from the License resource bundle; if a key is missing, getString
		// throws MissingResourceException and construction stops.
		mnuFile.setLabel(ResourceBundle.getBundle("License").getString("File"));
		mnuEnterLicense.setText(ResourceBundle.getBundle("License").getString("Enter_License_Code"));
		mnuEnterLicense.setFocusPainted(true);
		mnuEnterLicense.setOpaque(false);
		mnuEnterLicense.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mnuEnterLicenseActionPerformed(evt);
			}
		});
		mnuFile.add(mnuEnterLicense);
		mnuRemoveLicense.setText(ResourceBundle.getBundle("License").getString("Remove_licenseCode_mnu"));
		mnuRemoveLicense.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mnuRemoveLicenseActionPerformed(evt);
			}
		});
		mnuFile.add(mnuRemoveLicense);
		jMenuBar1.add(mnuFile);
		mnuView.setText(ResourceBundle.getBundle("License").getString("mnuView"));
		jMenuBar1.add(mnuView);
		mnuUsers.setText(ResourceBundle.getBundle("License").getString("mnuUsers"));
		mnuEditLicensedUsers.setText(ResourceBundle.getBundle("License").getString("mnuEditUsers"));
		mnuEditLicensedUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mnuEditLicensedUsersActionPerformed(evt);
			}
		});
		mnuUsers.add(mnuEditLicensedUsers);
		mnuResynchronize.setText(ResourceBundle.getBundle("License").getString("mnuResynchronize"));
		mnuResynchronize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mnuResynchronizeActionPerformed(evt);
			}
		});
		mnuUsers.add(mnuResynchronize);
		jMenuBar1.add(mnuUsers);
		// The popup items mirror the File and Users menu items and forward to the same handlers,
		// and lstProductsValueChanged enables and disables both sets together.
		popupEnterLicense.setText(ResourceBundle.getBundle("License").getString("Enter_License_Code"));
		popupEnterLicense.setFocusPainted(true);
		popupEnterLicense.setOpaque(false);
		popupEnterLicense.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				popupEnterLicenseActionPerformed(evt);
			}
		});
		productsPopupMenu.add(popupEnterLicense);
		popupRemoveLicense.setText(ResourceBundle.getBundle("License").getString("Remove_licenseCode_mnu"));
		popupRemoveLicense.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				popupRemoveLicenseActionPerformed(evt);
			}
		});
		productsPopupMenu.add(popupRemoveLicense);
		productsPopupMenu.add(jSeparator1);
		popupEditLicensedUsers.setText(ResourceBundle.getBundle("License").getString("popupEditUsers"));
		popupEditLicensedUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				popupEditLicensedUsersActionPerformed(evt);
			}
		});
		productsPopupMenu.add(popupEditLicensedUsers);
		popupResynchronize.setText(ResourceBundle.getBundle("License").getString("popupResynchronize"));
		popupResynchronize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				popupResynchronizeActionPerformed(evt);
			}
		});
		productsPopupMenu.add(popupResynchronize);
		// Set before the detail fields and the message area read this.getBackground(), so those
		// widgets copy this color; moving this line further down would leave them with the default
		// background.
		setBackground(ColorSchema.UI_YELLOW);
		borderCenter.setLayout(new GridBagLayout());
		borderCenter.setBackground(ColorSchema.UI_YELLOW_DARK);
		companyName.setIcon(new ImageIcon(getClass().getResource("/nl/ibsconsist/lookandfeel/resources/ibsconsist_geel.gif")));
		companyName.setBackground(ColorSchema.UI_YELLOW_DARK);
		companyName.setFont(new Font("Dialog", 1, 24));
		companyName.setOpaque(true);
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		borderCenter.add(companyName, gridBagConstraints1);
		// The product list starts 100 pixels wide, and with a resize weight of 0.90, ninety
		// percent of any extra width goes to the left side.
		jSplitPane1.setDividerLocation(100);
		jSplitPane1.setDividerSize(5);
		jSplitPane1.setResizeWeight(0.90);
		jScrollPane2.setBorder(new javax.swing.border.TitledBorder(null, LocalizedText.getText("Product"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 12), java.awt.Color.white));
		jScrollPane2.setForeground(Color.white);
		jScrollPane2.setBackground(ColorSchema.UI_BLUE);
		lstProducts.setBorder(new BevelBorder(BevelBorder.LOWERED));
		lstProducts.setForeground(Color.white);
		lstProducts.setBackground(ColorSchema.UI_BLUE);
		// Single selection keeps getSelectedValue unambiguous for every request that names the
		// product.
		lstProducts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstProducts.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				lstProductsValueChanged(evt);
			}
		});
		// Pressed, released and clicked events are all routed to checkPopup, because platforms
		// differ in which mouse event reports the popup trigger.
		lstProducts.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				lstProductsMousePressed(evt);
			}

			public void mouseReleased(MouseEvent evt) {
				lstProductsMouseReleased(evt);
			}

			public void mouseClicked(MouseEvent evt) {
				lstProductsMouseClicked(evt);
			}
		});
		jScrollPane2.setViewportView(lstProducts);
		jSplitPane1.setLeftComponent(jScrollPane2);
		applicationArea.setLayout(new GridBagLayout());
		applicationArea.setBackground(ColorSchema.UI_YELLOW);
		applicationArea.setName("noLicense");
		applicationArea.setOpaque(false);
		applicationHeader.setLayout(new GridBagLayout());
		applicationHeader.setBackground(ColorSchema.UI_YELLOW);
		jSeparator2.setForeground(Color.gray);
		jSeparator2.setBackground(Color.darkGray);
		jSeparator2.setPreferredSize(new Dimension(0, 8));
		jSeparator2.setMinimumSize(new Dimension(0, 8));
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new java.awt.Insets(4, 40, 0, 40);
		gridBagConstraints3.weightx = 1.0;
		applicationHeader.add(jSeparator2, gridBagConstraints3);
		jLabel7.setText(ResourceBundle.getBundle("License").getString("LicenseAdministrator"));
		jLabel7.setHorizontalAlignment(0);
		gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new java.awt.Insets(2, 0, 2, 0);
		applicationHeader.add(jLabel7, gridBagConstraints3);
		jSeparator3.setForeground(Color.gray);
		jSeparator3.setBackground(Color.darkGray);
		jSeparator3.setPreferredSize(new Dimension(0, 8));
		jSeparator3.setMinimumSize(new Dimension(0, 8));
		gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new java.awt.Insets(0, 40, 4, 40);
		applicationHeader.add(jSeparator3, gridBagConstraints3);
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints2.weightx = 1.0;
		applicationArea.add(applicationHeader, gridBagConstraints2);
		// The four cards added below, named emptyPanel, licenseDetailPanel, enterLicense and
		// editUsers, are the names showCardBoxPanel can switch to; CardLayout shows the first card
		// added, the empty one, at start.
		cardBoxFunctionpanelContainer.setLayout(new CardLayout());
		cardBoxFunctionpanelContainer.setOpaque(false);
		emptyPanel.setLayout(new GridBagLayout());
		emptyPanel.setBackground(new Color(255, 251, 231));
		emptyPanel.setName("noLicense");
		cardBoxFunctionpanelContainer.add(emptyPanel, "emptyPanel");
		LicenseDetailPanel.setLayout(new GridBagLayout());
		LicenseDetailPanel.setBackground(ColorSchema.UI_YELLOW);
		LicenseDetailPanel.setName("noLicense");
		textfields.setLayout(new GridBagLayout());
		textfields.setBackground(LicenseDetailPanel.getBackground());
		jLabel1.setText(ResourceBundle.getBundle("License").getString("MachineNumber"));
		jLabel1.setFont(new Font("Dialog", 0, 12));
		java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(28, 5, 0, 0);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(jLabel1, gridBagConstraints6);
		// The detail fields are read-only and take the applet background, so they read as labels;
		// loadPanelData fills them and clearPanelData empties them.
		txtMachineNumber.setEditable(false);
		txtMachineNumber.setBackground(this.getBackground());
		txtMachineNumber.setName("txtMachineNumber");
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(29, 5, 0, 5);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weightx = 0.5;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(txtMachineNumber, gridBagConstraints6);
		jLabel2.setText(ResourceBundle.getBundle("License").getString("Model"));
		jLabel2.setFont(new Font("Dialog", 0, 12));
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 1;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(1, 5, 0, 0);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(jLabel2, gridBagConstraints6);
		jLabel3.setText(ResourceBundle.getBundle("License").getString("Processor"));
		jLabel3.setFont(new Font("Dialog", 0, 12));
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(1, 5, 0, 0);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(jLabel3, gridBagConstraints6);
		jLabel4.setText(ResourceBundle.getBundle("License").getString("Amount"));
		jLabel4.setFont(new Font("Dialog", 0, 12));
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 3;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(1, 5, 0, 0);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(jLabel4, gridBagConstraints6);
		jLabel5.setText(ResourceBundle.getBundle("License").getString("ExpirationDate"));
		jLabel5.setFont(new Font("Dialog", 0, 12));
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 4;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(1, 5, 0, 0);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(jLabel5, gridBagConstraints6);
		txtModel.setEditable(false);
		txtModel.setBackground(this.getBackground());
		txtModel.setName("txtModel");
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 1;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(2, 5, 0, 5);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weightx = 0.5;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(txtModel, gridBagConstraints6);
		txtProcessor.setEditable(false);
		txtProcessor.setBackground(this.getBackground());
		txtProcessor.setName("txtProcessor");
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(2, 5, 0, 5);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weightx = 0.5;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(txtProcessor, gridBagConstraints6);
		txtAmount.setEditable(false);
		txtAmount.setBackground(this.getBackground());
		txtAmount.setName("txtAmount");
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 3;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(2, 5, 0, 5);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weightx = 0.5;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(txtAmount, gridBagConstraints6);
		txtExpirationDate.setEditable(false);
		txtExpirationDate.setBackground(this.getBackground());
		txtExpirationDate.setName("txtExpirationDate");
		txtExpirationDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				txtExpirationDateActionPerformed(evt);
			}
		});
		gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 4;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(2, 5, 0, 5);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints6.weightx = 0.5;
		gridBagConstraints6.weighty = 1.0;
		textfields.add(txtExpirationDate, gridBagConstraints6);
		java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints5.weightx = 0.8;
		gridBagConstraints5.weighty = 1.0;
		LicenseDetailPanel.add(textfields, gridBagConstraints5);
		jScrollPane1.setBorder(new javax.swing.border.TitledBorder(null, LocalizedText.getText("Modules"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 12)));
		jScrollPane1.setBackground(ColorSchema.UI_YELLOW);
		jScrollPane1.setPreferredSize(new Dimension(100, 300));
		// lstModules gets its cell renderer in loadPanelData, once the product and license
		// information for the selection are known.
		lstModules.setBorder(new BevelBorder(BevelBorder.LOWERED, null, Color.lightGray, null, null));
		lstModules.setBackground(ColorSchema.UI_YELLOW);
		lstModules.setMinimumSize(new Dimension(60, 120));
		jScrollPane1.setViewportView(lstModules);
		gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints5.insets = new java.awt.Insets(10, 0, 0, 0);
		gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints5.weightx = 0.2;
		gridBagConstraints5.weighty = 1.0;
		LicenseDetailPanel.add(jScrollPane1, gridBagConstraints5);
		cardBoxFunctionpanelContainer.add(LicenseDetailPanel, "licenseDetailPanel");
		enterLicense.setLayout(new GridBagLayout());
		enterLicense.setBackground(ColorSchema.UI_YELLOW);
		enterLicense.setName("noLicense");
		jLabel6.setText(ResourceBundle.getBundle("License").getString("License_Code"));
		jLabel6.setFont(new Font("Dialog", 0, 12));
		java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 0;
		gridBagConstraints7.insets = new java.awt.Insets(0, 5, 0, 0);
		gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints7.weighty = 1.0;
		enterLicense.add(jLabel6, gridBagConstraints7);
		txtLicenseCode.setName("txtMachineNumber");
		gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 0;
		gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.insets = new java.awt.Insets(2, 5, 0, 5);
		gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints7.weightx = 0.5;
		gridBagConstraints7.weighty = 1.0;
		enterLicense.add(txtLicenseCode, gridBagConstraints7);
		buttonContainer.setBackground(ColorSchema.UI_YELLOW);
		btnCancel.setText(ResourceBundle.getBundle("License").getString("btn_Cancel_text"));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		buttonContainer.add(btnCancel);
		btnOk.setText(ResourceBundle.getBundle("License").getString("btnOk_text"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnOkActionPerformed(evt);
			}
		});
		buttonContainer.add(btnOk);
		gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 1;
		gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHEAST;
		enterLicense.add(buttonContainer, gridBagConstraints7);
		cardBoxFunctionpanelContainer.add(enterLicense, "enterLicense");
		editUsers.setLayout(new GridBagLayout());
		editUsers.setBackground(ColorSchema.UI_YELLOW);
		editUsers.setName("noLicense");
		addSection.setLayout(new GridBagLayout());
		addSection.setBorder(new TitledBorder(ResourceBundle.getBundle("License").getString("lblNewUsers")));
		addSection.setBackground(ColorSchema.UI_YELLOW);
		txtNewUser.setName("txtMachineNumber");
		txtNewUser.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent evt) {
				txtNewUserKeyTyped(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 0;
		gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.insets = new java.awt.Insets(2, 5, 0, 5);
		gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints9.weightx = 1.0;
		gridBagConstraints9.weighty = 1.0;
		addSection.add(txtNewUser, gridBagConstraints9);
		java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
		gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.weightx = 1.0;
		editUsers.add(addSection, gridBagConstraints8);
		removeSection.setLayout(new GridBagLayout());
		removeSection.setBorder(new TitledBorder(ResourceBundle.getBundle("License").getString("lblCurrentUsers")));
		removeSection.setBackground(ColorSchema.UI_YELLOW);
		lstUsers.setBorder(new BevelBorder(BevelBorder.LOWERED, null, Color.lightGray, null, null));
		lstUsers.setBackground(ColorSchema.UI_YELLOW);
		lstUsers.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				lstUsersValueChanged(evt);
			}
		});
		jScrollPane3.setViewportView(lstUsers);
		java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
		// A gridheight of 0 is GridBagConstraints.REMAINDER, which makes the user list the last
		// cell in its column so that it fills the remaining height.
		gridBagConstraints10.gridheight = 0;
		gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints10.insets = new java.awt.Insets(2, 5, 0, 5);
		gridBagConstraints10.weightx = 1.0;
		gridBagConstraints10.weighty = 1.0;
		removeSection.add(jScrollPane3, gridBagConstraints10);
		gridBagConstraints8 = new java.awt.GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 1;
		gridBagConstraints8.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints8.weightx = 1.0;
		gridBagConstraints8.weighty = 1.0;
		editUsers.add(removeSection, gridBagConstraints8);
		actionSection.setLayout(new GridBagLayout());
		actionSection.setBackground(editUsers.getBackground());
		btnAddUser.setText(ResourceBundle.getBundle("License").getString("btn_Add_User"));
		// Starts disabled; only setAddUserButtonState, driven by the document listener on
		// txtNewUser, enables it.
		btnAddUser.setEnabled(false);
		btnAddUser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnAddUserActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
		gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTH;
		actionSection.add(btnAddUser, gridBagConstraints11);
		btnRemoveUser.setText(ResourceBundle.getBundle("License").getString("btn_Remove_User"));
		// Starts disabled; lstUsersValueChanged enables it while a user row is selected, and
		// loadUserList disables it again.
		btnRemoveUser.setEnabled(false);
		btnRemoveUser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRemoveUserActionPerformed(evt);
			}
		});
		gridBagConstraints11 = new java.awt.GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 1;
		gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.insets = new java.awt.Insets(24, 0, 0, 0);
		gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTH;
		actionSection.add(btnRemoveUser, gridBagConstraints11);
		btnRemoveAll.setText(ResourceBundle.getBundle("License").getString("btn_Remove_All_Users"));
		btnRemoveAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRemoveAllActionPerformed(evt);
			}
		});
		gridBagConstraints11 = new java.awt.GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 2;
		gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTH;
		actionSection.add(btnRemoveAll, gridBagConstraints11);
		btnOkEditUsers.setText(ResourceBundle.getBundle("License").getString("btnOk_text"));
		btnOkEditUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnOkEditUsersActionPerformed(evt);
			}
		});
		gridBagConstraints11 = new java.awt.GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints11.insets = new java.awt.Insets(46, 0, 0, 0);
		gridBagConstraints11.anchor = java.awt.GridBagConstraints.SOUTH;
		actionSection.add(btnOkEditUsers, gridBagConstraints11);
		gridBagConstraints8 = new java.awt.GridBagConstraints();
		// The button column spans three rows, so it stands beside both the add section and the
		// current-users section.
		gridBagConstraints8.gridheight = 3;
		gridBagConstraints8.insets = new java.awt.Insets(20, 0, 0, 0);
		gridBagConstraints8.anchor = java.awt.GridBagConstraints.NORTH;
		editUsers.add(actionSection, gridBagConstraints8);
		cardBoxFunctionpanelContainer.add(editUsers, "editUsers");
		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		applicationArea.add(cardBoxFunctionpanelContainer, gridBagConstraints2);
		msgArea.setLayout(new GridBagLayout());
		msgArea.setBorder(new BevelBorder(BevelBorder.LOWERED, null, Color.lightGray, null, null));
		msgArea.setBackground(this.getBackground());
		msgScroll.setBorder(new EtchedBorder());
		msgScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The fixed 26-pixel height keeps the message strip one short row high; updateMessageList
		// scrolls to row 0 so the newest entry is the one in view.
		msgScroll.setPreferredSize(new Dimension(259, 26));
		msgScroll.setMinimumSize(new Dimension(200, 26));
		msgScroll.setMaximumSize(new Dimension(32767, 26));
		msgList.setBackground(this.getBackground());
		msgScroll.setViewportView(msgList);
		java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 0;
		gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints12.weightx = 0.7;
		msgArea.add(msgScroll, gridBagConstraints12);
		btnClearMsg.setIcon(new ImageIcon(getClass().getResource("/nl/ibsconsist/license/ui/ico/trashcan.gif")));
		btnClearMsg.setToolTipText(ResourceBundle.getBundle("License").getString("btn_Clear"));
		btnClearMsg.setMaximumSize(new Dimension(22, 26));
		btnClearMsg.setMargin(new Insets(2, 5, 2, 5));
		btnClearMsg.setMinimumSize(new Dimension(22, 26));
		btnClearMsg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnClearMsgActionPerformed(evt);
			}
		});
		gridBagConstraints12 = new java.awt.GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 0;
		gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
		msgArea.add(btnClearMsg, gridBagConstraints12);
		infoArea.setBorder(new EtchedBorder());
		infoArea.setBackground(this.getBackground());
		gridBagConstraints12 = new java.awt.GridBagConstraints();
		gridBagConstraints12.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new java.awt.Insets(0, 4, 0, 0);
		gridBagConstraints12.weightx = 0.3;
		msgArea.add(infoArea, gridBagConstraints12);
		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		applicationArea.add(msgArea, gridBagConstraints2);
		jSplitPane1.setRightComponent(applicationArea);
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		borderCenter.add(jSplitPane1, gridBagConstraints1);
		// The whole layout goes in the center of the content pane, and the menu bar is attached
		// last.
		getContentPane().add(borderCenter, BorderLayout.CENTER);
		setJMenuBar(jMenuBar1);
	}

    /**
     * "Remove all user" button clicked event
     * @param evt java.awt.event.ActionEvent
     */

    private void btnRemoveAllActionPerformed(java.awt.event.ActionEvent evt) {
        // request:
        String request = new StringBuffer()
        		.append(USER_OPTION)
                .append("=")
        		.append(USER_OPTION_REMOVE_ALL_USERS)
                .append("&")
        		.append(PRODUCT_NAME)
                .append("=")
                .append(URLEncoder.encode((String)lstProducts.getSelectedValue()))
                .toString();

        // communication with the server:
 		try { 
            // The request is 0=9&13=<encoded product>. The user list is reloaded only when the
            // server call returns normally; a failure skips the reload and shows the exception
            // message.
            setServletData(licenseServletName , request);
            loadUserList();
        }
        catch(Exception e) {
            e.printStackTrace();
            sendErrorMessage(e.getMessage());
        }
    }
	
    /**
     * "Remove user" button clicked event
     * @param evt java.awt.event.ActionEvent
     */
    private void btnRemoveUserActionPerformed(java.awt.event.ActionEvent evt) {
        // request:
        String request = new StringBuffer()
        		.append(USER_OPTION)
                .append("=")
        		.append(USER_OPTION_REMOVE_USER)
                .append("&")
        		.append(PRODUCT_NAME)
                .append("=")
                .append(URLEncoder.encode((String)lstProducts.getSelectedValue()))
                .append("&")
        		.append(USER)
                .append("=")
                .toString();

        // communication with the server, one request per selected user:
 		try {     
 			// Each selected user is sent in its own request: the shared prefix plus the trimmed,
 			// encoded name, such as 0=7&13=<product>&15=<user>. A failure partway through stops
 			// the loop and skips the reload, so removals already sent do not show in the list
 			// until it is next loaded.
 			Object[] users = lstUsers.getSelectedValues();
 			for (int i = 0; i < users.length; i++) {
 				setServletData(licenseServletName,
				   new StringBuffer()
				   .append(request)
				   .append(URLEncoder.encode(((String)users[i]).trim()))
				   .toString());
 			}
            loadUserList();
        }
        catch(Exception e) {
            e.printStackTrace();
            sendErrorMessage(e.getMessage());
        }
    }

    /**
     * "Add user" button clicked event
     * @param evt java.awt.event.ActionEvent
     */
    private void btnAddUserActionPerformed(java.awt.event.ActionEvent evt) {
        // request:
        String request = new StringBuffer()
        		.append(USER_OPTION)
                .append("=")
        		.append(USER_OPTION_ADD_USER)
                .append("&")
        		.append(PRODUCT_NAME)
                .append("=")
                .append(URLEncoder.encode((String)lstProducts.getSelectedValue()))
                .append("&")
        		.append(USER)
                .append("=")
                .append(URLEncoder.encode(txtNewUser.getText().trim()))
                .toString();

        // communication with the server:
 		try {     
            // The request is 0=8&13=<product>&15=<trimmed name>. On success, loadUserList also
            // empties the field, which disables Add again.
            setServletData(licenseServletName , request);
            loadUserList();
        }
        catch(Exception e) {
            e.printStackTrace();
            sendErrorMessage(e.getMessage());
        }
    }

    /**
     * Returns from the user editor to the details card without asking the server for the details
     * again.
     */
    private void btnOkEditUsersActionPerformed(java.awt.event.ActionEvent evt) {
        clearMessageLine();
        showCardBoxPanel("licenseDetailPanel");
    }

    private void lstUsersValueChanged(javax.swing.event.ListSelectionEvent evt) {
        // Enabled while any user row is selected; getSelectedIndex returns -1 when no row is
        // selected.
        btnRemoveUser.setEnabled(lstUsers.getSelectedIndex()>=0);
        
    }

    final void txtNewUserKeyTyped(KeyEvent evt) {
    }

    /**
     * The popup items forward to the matching menu handlers, so both routes behave the same.
     */
    private void popupEnterLicenseActionPerformed(java.awt.event.ActionEvent evt) {
        mnuEnterLicenseActionPerformed(evt);
    }

    private void popupEditLicensedUsersActionPerformed(java.awt.event.ActionEvent evt) {
        mnuEditLicensedUsersActionPerformed(evt);
    }

    private void popupResynchronizeActionPerformed(java.awt.event.ActionEvent evt) {
        mnuResynchronizeActionPerformed(evt);
    }

    private void popupRemoveLicenseActionPerformed(java.awt.event.ActionEvent evt) {
        mnuRemoveLicenseActionPerformed(evt);
    }

    final void lstProductsMouseReleased(MouseEvent evt) {
        // Released is one of the three mouse events checked, since the popup trigger arrives on
        // different events on different platforms.
        checkPopup(evt,productsPopupMenu);
    }
    /**
     * lstProductsMouseClicked():
     * 
     * If user clicks the right mousebutton, open the popup menu within the productsList
     * @param evt
     */
    final void lstProductsMouseClicked(MouseEvent evt) {
        checkPopup(evt,productsPopupMenu);
    }
    /**
     * lstProductsMousePressed():
     * 
     * If user clicks the right mousebutton, open the popup menu within the productsList
     * @param evt
     */
    final void lstProductsMousePressed(MouseEvent evt) {
        checkPopup(evt,productsPopupMenu);
    }

    /**
     * Shows an information dialog and then opens the user editor through the edit handler; passing
     * a null event works because that handler does not read its argument.
     */
    private void mnuResynchronizeActionPerformed(java.awt.event.ActionEvent evt) {
        clearMessageLine();
        JOptionPane.showMessageDialog(
            null,
            LocalizedText.getText("This_option_is_not_yet_implemented"),            
            LocalizedText.getText("InformationDialogTitle"),
            JOptionPane.INFORMATION_MESSAGE);
        
        mnuEditLicensedUsersActionPerformed(null);
    }
    /**
     * mnuEditLicensedUsersActionPerformed():
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void mnuEditLicensedUsersActionPerformed(java.awt.event.ActionEvent evt) {
        clearMessageLine();
        // Users are loaded before the card is switched, so the editor appears with the current
        // list.
        loadUserList();
        showCardBoxPanel("editUsers");
    }
    /**
     * btnClearMsgActionPerformed():
     *
     * @param evt java.awt.event.ActionEvent
     */
    private void btnClearMsgActionPerformed(java.awt.event.ActionEvent evt) {
        // Empties the history and the visible list but leaves lastMessageWasEmpty unchanged, so if
        // the last entry was not blank, the next clear adds one blank line.
        msgVector.removeAllElements();
        msgList.setListData(new Vector());
        
    }

    /**
     * will store the licensekey/code into the server
     * 
     * @param evt java.awt.event.ActionEvent
     */
    private void btnOkActionPerformed(ActionEvent evt) {
        // request:
        String request = new StringBuffer()
        		.append(USER_OPTION)
                .append("=")
        		.append(USER_OPTION_STORE_LICENSE_CODE)
                .append("&")
        		.append(PRODUCT_NAME)
                .append("=")
                .append(URLEncoder.encode((String)lstProducts.getSelectedValue()))
                .append("&")
        		.append(LICENSE_CODE)
                .append("=")
                .append(URLEncoder.encode(txtLicenseCode.getText().trim()))
                .toString();
        
        // communication with the server:
        try {            
        	            
            // The request is 0=5&13=<product>&14=<trimmed code>. Status lines are added before and
            // after the call; if setServletData throws, only the first one appears, followed by
            // the error.
            sendStatusMessage ("storing licensecode now...");
            setServletData(licenseServletName , request);
            sendStatusMessage("Lic code is stored. Reload product list..."); 
            // Runs the selection handler again with a null event to reread the product's details,
            // which also switches back to the details card when the read succeeds; the handler
            // does not use its event.
            lstProductsValueChanged(null);
        }
        catch(Exception e) {
            e.printStackTrace();
            sendErrorMessage(e.getMessage());
        }
    }
    /**
     * "Cancel" button clicked event
     * @param evt java.awt.event.ActionEvent
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        // as the user clicks on cancel, reload the details of the current selection
        lstProductsValueChanged(null);
    }

    private void txtExpirationDateActionPerformed(ActionEvent evt) {
    }

    /**
     * lstProductsValueChanged():
     * 
     *  If the user is selecting a product within the productsList this one will be executed
     * @param evt
     */
    private void lstProductsValueChanged(javax.swing.event.ListSelectionEvent evt)
    {
        // we do not want old messages anymore:
        clearMessageLine();        
        // Every license and user action is disabled first so that nothing enabled for the previous
        // product stays on; the applicable ones are enabled again below or in loadScreenDetails.
        mnuEnterLicense.setEnabled(false);
        mnuRemoveLicense.setEnabled(false);
        mnuUsers.setEnabled(false);
        mnuEditLicensedUsers.setEnabled(false);
        mnuResynchronize.setEnabled(false);
        popupEnterLicense.setEnabled(false);
        popupRemoveLicense.setEnabled(false);
        popupEditLicensedUsers.setEnabled(false);
        popupResynchronize.setEnabled(false);
        
        // With nothing selected, the empty card and a warning are shown and all actions stay
        // disabled.
        if(lstProducts.isSelectionEmpty()) {
        	// well, not that narrowed to a "selection", but to be sure - user is not intending anything...
            clearCardBoxPanel();       	
        	sendWarningMessage(LocalizedText.getText("No_Product_Selected"));
            return;
        }
        
        // License actions only need a selected product. The edit-users and resynchronize items
        // stay disabled until loadScreenDetails checks the user-count method and the licensed
        // amount.
        mnuEnterLicense.setEnabled(true);
        mnuRemoveLicense.setEnabled(true);
        mnuUsers.setEnabled(true);
        popupEnterLicense.setEnabled(true);
        popupRemoveLicense.setEnabled(true);
        
        String product = (String)lstProducts.getSelectedValue();
        loadScreenDetails(product);
                
    } 

	/**
	 * "Remove license" menu item event
	 * 
	 * @param evt java.awt.event.ActionEvent
	 */
	private void mnuRemoveLicenseActionPerformed(ActionEvent evt) {

		clearMessageLine();
		// With YES_NO_CANCEL_OPTION, only Yes returns YES_OPTION; No, Cancel and closing the
		// dialog all return early without contacting the server.
		int result = JOptionPane.showConfirmDialog(
				null,
				new StringBuffer()
						.append(LocalizedText
								.getText("Are_you_sure_to_remove_the_License_for"))
						.append(" ")
						.append((String) lstProducts.getSelectedValue())
						.append("?").toString(),
				LocalizedText.getText("ConfirmationDialogTitle"),
				JOptionPane.YES_NO_CANCEL_OPTION);
		if (result != JOptionPane.YES_OPTION)
			return;

		// request:
		String request = new StringBuffer().append(USER_OPTION).append("=")
				.append(USER_OPTION_REMOVE_LICENSE_CODE).append("&").append(
						PRODUCT_NAME).append("=").append(
						URLEncoder.encode((String) lstProducts
								.getSelectedValue())).toString();

		// communication with the server:
		try {
			// The request is 0=6&13=<product>. The whole product list is reloaded, not only the
			// details, because the view toggles filter the list on licensed and unlicensed
			// products.
			setServletData(licenseServletName, request);
			loadProductList();
		} catch (Exception e) {
			// Errors here go to a modal dialog rather than to the message strip.
			JOptionPane.showMessageDialog(null,
					new StringBuffer().append(
							LocalizedText
									.getText("Error_during_reading_license_data"))
							.append(" : ").append(e.getMessage()).toString(),
					LocalizedText.getText("ErrorDialogTitle"),
					JOptionPane.ERROR_MESSAGE);

			e.printStackTrace();
		}
	}

	private void mnuEnterLicenseActionPerformed(ActionEvent evt) {
		clearMessageLine();
		// Only switches cards, so the code field keeps whatever text it held before; btnOk and
		// btnCancel leave the form through the details reload in lstProductsValueChanged.
		showCardBoxPanel("enterLicense");
	}
    
    /**
     * loadScreenDetails():
     * 
     * It will call the server to gain all information (ProductInfo, Licensed Modules)
     * 
     * @param productName selected product in product-list
     */
    
    private void loadScreenDetails (String productName) {
        // try to get license information from server
        try
        {

            // request param for getting product information
            String request = new StringBuffer()
					.append(USER_OPTION)
					.append("=")
					.append(USER_OPTION_GET_PRODUCT_INFORMATION)
					.append("&")
					.append(PRODUCT_NAME)
					.append("=")
					.append(URLEncoder.encode(productName))
					.toString();
            
            // The first request is 0=3&13=<product> and the second 0=4&13=<product>. Both replies
            // are cast directly, so an unexpected type ends up in the general catch.
            ProductInformation pi = (ProductInformation)getServletData(licenseServletName, request);

            // request param for getting license information
            request = new StringBuffer()
					.append(USER_OPTION)
					.append("=")
					.append(USER_OPTION_GET_LICENSE_INFORMATION)
					.append("&")
					.append(PRODUCT_NAME)
					.append("=")
					.append(URLEncoder.encode(productName))
					.toString(); 
            
            Object object = getServletData(licenseServletName,request);
            LicenseInformation li = (LicenseInformation)object;

            // User controls are switched off before the count-method check, so only the branch
            // that matches turns any of them back on.
            mnuEditLicensedUsers.setEnabled(false);
            mnuResynchronize.setEnabled(false);
            popupEditLicensedUsers.setEnabled(false);
            popupResynchronize.setEnabled(false);
            txtNewUser.setEnabled(false);
            // Together with setEnabled(false), the yellow background marks the field as inactive;
            // the method-2 branch switches it to white.
            txtNewUser.setBackground(ColorSchema.UI_YELLOW);
            
            // ==================================================================
            //					if there is an amount licensed and the usercount method
            //					is supported by this application, then enable Resynch
            // ------------------------------------------------------------------
            
            if(pi.getUserCountMethod()==1
                && li.getAmount() > 0) {
	            // Count method 1 with a positive amount enables only resynchronize. An amount of 0
	            // fails both branches, so for example method 1 with amount 0 leaves every user
	            // action disabled.
	            mnuResynchronize.setEnabled(true);
	            popupResynchronize.setEnabled(true);
            }
            // ==================================================================
            //				if there is an amount licensed and the usercount method
            //				is supported by this application, then manually enlist
            // ------------------------------------------------------------------
            
            else if(pi.getUserCountMethod()==2
            	&& li.getAmount() > 0) {
	            // Count method 2 with a positive amount enables manual user editing and makes the
	            // new-user field editable; for example, method 2 with amount 5 turns editing on.
	            // Any method other than 1 or 2 turns nothing on.
	            mnuEditLicensedUsers.setEnabled(true);
	            popupEditLicensedUsers.setEnabled(true);
	            txtNewUser.setEnabled(true);
	            txtNewUser.setBackground(Color.white);
            }
            
            // The details card is shown before its fields are filled; if loadPanelData throws, the
            // card stays visible with the fields set before the failure, and the general catch
            // reports it.
            showCardBoxPanel("licenseDetailPanel");            
            loadPanelData(pi, li);
        }
        catch(NoLicenseException nle) {
        	// No-license and invalid-license replies switch to the empty card so no earlier
        	// product's details stay on screen; other failures leave the current card as it is.
        	clearCardBoxPanel();
            sendErrorMessage(LocalizedText.getText("No_License_Avaliable"));
        }
        catch(InvalidLicenseException ile) {
        	clearCardBoxPanel();
            sendErrorMessage(LocalizedText.getText("Invalid_License"));
        }
        catch(Exception e) {
            sendErrorMessage("Strange error: "+e.getMessage());
            // The trace goes to the console while the user sees only the message text.
            e.printStackTrace();
        }
    }
    
    /**
     * loadPanelData():
     * 
     * 
     * @param pi product information of the selected product
     * @param li license information of the selected product
     * 
     * @throws Exception
     */
    
    private void loadPanelData(ProductInformation pi, LicenseInformation li)
    								throws Exception {

        // clear panel for loading new data
    	clearPanelData();
        
        /*  Set textFields retrieved in licenseInformation object:
         *  
         */
        txtMachineNumber.setText(li.getSerialNumber());
        // Fields are filled straight from the license information; clearPanelData has just emptied
        // them, so a value that fails here does not leave the previous product's text behind.
        txtModel.setText(li.getModel());
        txtProcessor.setText(li.getProcessor());
        // The amount is shown as a plain integer; 5 becomes "5".
        txtAmount.setText(Integer.toString(li.getAmount()));

        // define date format by locale
        SimpleDateFormat sdf = new SimpleDateFormat(LocalizedText.getText("TheDateFormat"));                
        
        // Formatting with the license's own calendar renders the expiration date in that
        // calendar's time zone, using the pattern taken from the localized TheDateFormat text.
        sdf.setCalendar(li.getExpirationDate());
        txtExpirationDate.setText(sdf.format(li.getExpirationDate().getTime()));

        // Update lstModules field, only if modules are listed
        String[] modules = pi.getModules();
        // When the product lists no modules, the list stays as clearPanelData left it, and the
        // renderer set by an earlier load stays in place.
        if (modules!=null) {
            // The renderer is given both information objects and is replaced on each load with the
            // current pair.
            lstModules.setCellRenderer(
                            new ModuleCellRenderer(li, pi));
            lstModules.setListData(modules);
        }
    }
    
    /**
     * checkPopup():
     * 
     * Open popup if the mouse event is a popup trigger.
     * 
     * @param e
     * @param popupMenu
     */
    private void checkPopup(MouseEvent e, JPopupMenu popupMenu) {
        // The menu opens 10 pixels left of and 2 pixels above the pointer, in the coordinates of
        // the component that received the event.
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(),
                             e.getX()-10,
                       e.getY()-2);
        }
    }
    
    /**
     * clearPanelData():
     * 
     * Clears the panel after you have visit another product, in order to load new product data
     */
    private void clearPanelData() {
        // Update txtFields
        txtMachineNumber.setText("");
        // Clearing every field keeps an earlier product's values from showing when the next load
        // fills only some of them.
        txtModel.setText("");
        txtProcessor.setText("");
        txtAmount.setText("");
        txtExpirationDate.setText("");
        
        // Update lstModules field
        lstModules.setListData(new Vector());
    }
    
    /**
     * sendErrorMessage():
     * 
     * @param text within errormsg message
     */
    private void sendErrorMessage(String text) {
    	// The text is built as the localized Error label, a colon, and the text, so an error text
    	// "x" appears as that label followed by ":x".
    	updateMessageList(
    		new StringBuffer()
				.append(LocalizedText.getText("Error"))
				.append(":")
				.append(text)
				.toString());
    }
    /**
     * sendWarningMessage():
     * 
     * @param text within warning message
     */
    private void sendWarningMessage(String text) {
    	// Same composition as errors, with the localized Warning label as the prefix.
    	updateMessageList(
    		new StringBuffer()
				.append(LocalizedText.getText("Warning"))
				.append(":")
				.append(text)
				.toString());
    }
    /**
     * sendStatusMessage():
     * 
     * @param text within statusmsg message
     */
    private void sendStatusMessage(String text) {
        // Same composition as errors, with the localized Status label as the prefix.
        updateMessageList(
        	new StringBuffer()
				.append(LocalizedText.getText("Status"))
				.append(":")
				.append(text)
				.toString()
        );
    }
    /**
     * clearMessageLine():
     * 
     * clear the message, when finished with a message
     */
    private void clearMessageLine() {
        // A single space trims to empty in updateMessageList, so this adds a separator line only
        // when the previous entry was not already blank.
        updateMessageList(" ");
    }
    /**
     * updateMessageList():
     * 
     * a user messsage list for giving the user to check for any problem
     * 
     * @param text 
     */
    private void updateMessageList(String text) {
        // From a fresh start, a clear adds nothing because the flag starts true. An error then
        // goes in at index 0 and sets the flag to false, the next clear inserts a blank line and
        // sets it to true, and a further clear returns early.
        if(text.trim().equals("")) {
            if(lastMessageWasEmpty) return;
            lastMessageWasEmpty = true;
        }
        else {
            lastMessageWasEmpty = false;
        }
        
        // Each new entry is inserted at index 0 and the list is given the same vector again.
        // Clearing the selection and scrolling to row 0 keeps the latest message in the visible
        // strip.
        msgVector.add(0,text);
        msgList.setListData(msgVector);
        msgList.clearSelection();
        msgList.ensureIndexIsVisible(0);
    }
    
    /**
     * setAddUserButtonState():
     * 
     * set Add user field in the manual user entry section. 
     * will only be enabled if there is a text
     */
    
    private void setAddUserButtonState() {
        // Whitespace alone does not count: "  " keeps Add disabled and " u " enables it, and
        // btnAddUserActionPerformed sends the trimmed text.
        btnAddUser.setEnabled(!txtNewUser.getText().trim().equals(""));
    }
    
    /**
     * shows the empty panel
     */
    private void clearCardBoxPanel(){
        showCardBoxPanel("emptyPanel");
    }
    
    /**
     * showCardBoxPanel():
     * 
     * Sets panel visible to user, other panels will be invisible until then..
     * @param cardName
     */
    private void showCardBoxPanel(String cardName) {
        // The cast holds because initComponents gives this container a CardLayout; a name that was
        // not registered there leaves the current card showing.
        CardLayout cl = (CardLayout)(cardBoxFunctionpanelContainer.getLayout());
        cl.show(cardBoxFunctionpanelContainer,cardName);

    }
    
    // Variables declaration
	private JMenuBar jMenuBar1;
	private JMenu mnuFile;
	private JMenuItem mnuEnterLicense;
	private JMenuItem mnuRemoveLicense;
	/**
	 * Holds the two view toggles that the constructor adds after initComponents.
	 */
	private JMenu mnuView;
	private JMenu mnuUsers;
	private JMenuItem mnuEditLicensedUsers;
	private JMenuItem mnuResynchronize;
	/**
	 * Opened by checkPopup from the product list's mouse listener; its items share enablement
	 * rules with the matching menu items.
	 */
	private JPopupMenu productsPopupMenu;
	private JMenuItem popupEnterLicense;
	private JMenuItem popupRemoveLicense;
	private JSeparator jSeparator1;
	private JMenuItem popupEditLicensedUsers;
	private JMenuItem popupResynchronize;
	private JPanel borderCenter;
	private JLabel companyName;
	private JSplitPane jSplitPane1;
	private JScrollPane jScrollPane2;
	/**
	 * Its selected value is the product name sent with nearly every request, and its selection
	 * listener drives the details loading.
	 */
	private JList lstProducts;
	private JPanel applicationArea;
	private JPanel applicationHeader;
	private JSeparator jSeparator2;
	private JLabel jLabel7;
	private JSeparator jSeparator3;
	/**
	 * Its CardLayout holds the empty, details, license-entry and user-editor cards that
	 * showCardBoxPanel switches between.
	 */
	private JPanel cardBoxFunctionpanelContainer;
	private JPanel emptyPanel;
	private JPanel LicenseDetailPanel;
	private JPanel textfields;
	private JLabel jLabel1;
	private JTextField txtMachineNumber;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JTextField txtModel;
	private JTextField txtProcessor;
	private JTextField txtAmount;
	private JTextField txtExpirationDate;
	private JScrollPane jScrollPane1;
	private JList lstModules;
	private JPanel enterLicense;
	private JLabel jLabel6;
	/**
	 * Read and trimmed by btnOkActionPerformed as the LICENSE_CODE value.
	 */
	private JTextField txtLicenseCode;
	private JPanel buttonContainer;
	private JButton btnCancel;
	private JButton btnOk;
	private JPanel editUsers;
	private JPanel addSection;
	/**
	 * Editable only after loadScreenDetails finds count method 2 with a positive amount; its text
	 * drives the Add button state.
	 */
	private JTextField txtNewUser;
	private JPanel removeSection;
	private JScrollPane jScrollPane3;
	private JList lstUsers;
	private JPanel actionSection;
	private JButton btnAddUser;
	private JButton btnRemoveUser;
	private JButton btnRemoveAll;
	private JButton btnOkEditUsers;
	private JPanel msgArea;
	private JScrollPane msgScroll;
	/**
	 * Displays msgVector, which updateMessageList fills and btnClearMsgActionPerformed empties.
	 */
	private JList msgList;
	private JButton btnClearMsg;
	private JPanel infoArea;    

}
