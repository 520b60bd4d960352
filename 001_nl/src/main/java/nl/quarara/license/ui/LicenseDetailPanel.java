/*
 * A Swing panel that shows one product's license details read-only: machine number, model,
 * processor, amount, expiration date, and each module marked "+" when activated or "-" when not.
 * loadPanelData first empties the panel, then builds a LicenseChecker, confirms a two-round
 * handshake with it, and copies the license data into the fields. clearPanelData empties every
 * field and the module list. initComponents lays out label/field pairs in GridBag columns 1 and 2
 * over rows 0 to 4, plus a titled scroll pane for the module list.
 */
package nl.quarara.license.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import nl.quarara.license.DummyExpirationListener;
import nl.quarara.license.LicenseChecker;
import nl.quarara.license.LicenseInformation;
import nl.quarara.license.LocalizedText;
import nl.quarara.license.ProductInformation;
import nl.quarara.lookandfeel.ColorSchema;
import nl.quarara.util.Scrambler;

/**
The object nl.quarara.license.ui.LicenseDetailPanel shows the productinformation which is relevant to administer the License of that product (this includes the activated modules)
*/

public class LicenseDetailPanel extends JPanel{
	private JLabel jLabel2;
	/**
	 * Like every text field here, it is made non-editable in initComponents and filled only by
	 * loadPanelData.
	 */
	private JTextField txtMachineNumber;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JTextField txtModel;
	private JTextField txtProcessor;
	private JTextField txtAmount;
	private JTextField txtExpirationDate;
	private JScrollPane jScrollPane1;
	private JList lstModules;

	/**
	 * Only builds the components; every field stays empty until loadPanelData is called.
	 */
	public LicenseDetailPanel(){
		initComponents();
	}
	
	public void loadPanelData(ProductInformation pi) throws Exception{
		// Clearing first means a failed load leaves the panel empty rather than showing the
		// previous product's data.
		clearPanelData();
		LicenseChecker lc = new LicenseChecker(pi,new DummyExpirationListener());
		
		Scrambler shaker = new Scrambler();
		// This side uses two rounds; the count passed to handshake must equal the number of
		// unscramble passes, or the comparison fails.
		int shake = 2;
		String shakeString = "cljncoww3cwevc";
		String handshake = lc.handshake(shakeString, shake);
		for(int i = 0; i < shake; i++){
			handshake = shaker.unscramble(handshake);
		}
		// On a mismatch nothing is filled in, and the exception reaches the caller.
		if(!shakeString.equals(handshake)){
			throw new Exception(LocalizedText.getText("HandshakeFailed"));
		}
		LicenseInformation li = lc.getLicenseInformation();
		txtMachineNumber.setText(li.getSerialNumber());
		txtModel.setText(li.getModel());
		txtProcessor.setText(li.getProcessor());
		// The amount is shown as plain decimal text, e.g. 5 as "5" and 0 as "0".
		txtAmount.setText(Integer.toString(li.getAmount()));
		// The date pattern comes from the localized texts.
		SimpleDateFormat sdf = new SimpleDateFormat(LocalizedText.getText("TheDateFormat"));
		// Giving the formatter the license's own calendar makes formatting follow that calendar's
		// time zone.
		sdf.setCalendar(li.getExpirationDate());
		txtExpirationDate.setText(sdf.format(li.getExpirationDate().getTime()));
		String[] modules = pi.getModules();
		// Without modules, the list keeps the empty data set by clearPanelData.
		if(modules != null){
			// Entries are matched by index, so getModuleLocalizedDescription(i) must describe
			// modules[i]; with modules {A, B} and only B active, the list reads "- descA", "+
			// descB".
			String[] displayModules = new String[modules.length];
			for(int i = 0; i < modules.length ;i++){
				if(lc.isModuleActivated(modules[i])){
					displayModules[i] = "+ "+pi.getModuleLocalizedDescription(i);
				}else{
					displayModules[i] = "- "+pi.getModuleLocalizedDescription(i);
				}
			}
			lstModules.setListData(displayModules);
		}
	}
	
	/**
	 * Resets the five fields to empty text and gives the module list an empty Vector.
	 */
	public void clearPanelData(){
		txtMachineNumber.setText("");
		txtModel.setText("");
		txtProcessor.setText("");
		txtAmount.setText("");
		txtExpirationDate.setText("");
		lstModules.setListData(new Vector());
	}
	
	/**
	 * The //GEN markers bound a designer-generated block that builds every component and its
	 * GridBag constraints in one pass.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		jLabel2 = new JLabel();
		txtMachineNumber = new JTextField();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		txtModel = new JTextField();
		txtProcessor = new JTextField();
		txtAmount = new JTextField();
		txtExpirationDate = new JTextField();
		jScrollPane1 = new JScrollPane();
		lstModules = new JList();

		setLayout(new GridBagLayout());

		setBackground(ColorSchema.UI_YELLOW);
		// Both sizes are 0x0, so the enclosing layout alone decides the panel's size.
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(0, 0));
		// Style 0 is Font.PLAIN; all labels and the module list use plain 12-point Dialog.
		jLabel2.setFont(new Font("Dialog", 0, 12));
		jLabel2.setText(ResourceBundle.getBundle("License").getString("MachineNumber"));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		// Labels have weightx 0, so extra width goes to the fields' 0.5 weights and the list
		// pane's 0.3.
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 1.0;
		add( jLabel2, gridBagConstraints1 );

		txtMachineNumber.setBackground(ColorSchema.UI_YELLOW);
		txtMachineNumber.setEditable(false);
		txtMachineNumber.setName("txtMachineNumber");
		// Pressing Enter in the field is forwarded to an empty handler, so it has no effect.
		txtMachineNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				txtMachineNumberActionPerformed(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(2, 5, 0, 5);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 1.0;
		add( txtMachineNumber, gridBagConstraints1 );

		jLabel3.setFont(new Font("Dialog", 0, 12));
		jLabel3.setText(ResourceBundle.getBundle("License").getString("Model"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 1.0;
		add( jLabel3, gridBagConstraints1 );

		jLabel4.setFont(new Font("Dialog", 0, 12));
		jLabel4.setText(ResourceBundle.getBundle("License").getString("Processor"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 1.0;
		add( jLabel4, gridBagConstraints1 );

		jLabel5.setFont(new Font("Dialog", 0, 12));
		jLabel5.setText(ResourceBundle.getBundle("License").getString("Amount"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 1.0;
		add( jLabel5, gridBagConstraints1 );

		jLabel6.setFont(new Font("Dialog", 0, 12));
		jLabel6.setText(ResourceBundle.getBundle("License").getString("ExpirationDate"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 1.0;
		add( jLabel6, gridBagConstraints1 );

		txtModel.setBackground(ColorSchema.UI_YELLOW);
		txtModel.setEditable(false);
		txtModel.setName("txtModel");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(2, 5, 0, 5);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 1.0;
		add( txtModel, gridBagConstraints1 );

		txtProcessor.setBackground(ColorSchema.UI_YELLOW);
		txtProcessor.setEditable(false);
		txtProcessor.setName("txtProcessor");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(2, 5, 0, 5);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 1.0;
		add( txtProcessor, gridBagConstraints1 );

		txtAmount.setBackground(ColorSchema.UI_YELLOW);
		txtAmount.setEditable(false);
		txtAmount.setName("txtAmount");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(2, 5, 0, 5);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 1.0;
		add( txtAmount, gridBagConstraints1 );

		txtExpirationDate.setBackground(ColorSchema.UI_YELLOW);
		txtExpirationDate.setEditable(false);
		txtExpirationDate.setName("txtExpirationDate");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(2, 5, 0, 5);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 1.0;
		add( txtExpirationDate, gridBagConstraints1 );

		// Matches the yellow background used by the panel and fields.
		jScrollPane1.setBackground(ColorSchema.UI_YELLOW);
		// The border title is the localized "Modules" text, drawn in the same plain Dialog font.
		jScrollPane1.setBorder(new TitledBorder(null, LocalizedText.getText("Modules"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12)));
		lstModules.setBackground(ColorSchema.UI_YELLOW);
		lstModules.setFont(new Font("Dialog", 0, 12));
		jScrollPane1.setViewportView(lstModules);

		gridBagConstraints1 = new GridBagConstraints();
		// It spans five rows, the number of label/field pairs, and stretches both ways to fill
		// them.
		gridBagConstraints1.gridheight = 5;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 0.3;
		gridBagConstraints1.weighty = 1.0;
		add( jScrollPane1, gridBagConstraints1 );

	}//GEN-END:initComponents

	/**
	 * Has no body; the field only displays data.
	 */
	private void txtMachineNumberActionPerformed(ActionEvent evt) {
	}
}
