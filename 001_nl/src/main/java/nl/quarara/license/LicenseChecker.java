package nl.quarara.license;

import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import nl.quarara.util.Ascii2Ebcdic;
import nl.quarara.util.BitSetEnhanced;
import nl.quarara.util.Scrambler;

/**
 * Process and check the license information for a specific product.
 */

public final class LicenseChecker {
	private static int DAY = 1000*60*60*24;	// Miliseconds in 1 day.
	private static String referenceString = "ABCDEFGHJKLMNPQRSTVXYZW123456789";
	private static String X64 =
			" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ@$!\"#$%&_()\'?/\\|*><$+=-:.;,";
	private boolean handshakePerformed = false;
	private int warningThreshold = 30; // Number of days
	private LicenseInformation licenseInformation = null;
	private LicenseExpirationListener licenseExpirationListener = null;
	private ProductInformation productInformation = null;
	private LicenseContainer licenseContainer = null;
  
	/**
	 * Constructs a default LicenseChecker with the specified product information.
	 */
	public LicenseChecker(ProductInformation _productInformation) throws
				Exception, LicenseException, LicenseWarning {
		initialize(_productInformation, new DefaultExpirationListener(), 60*60*12*1000);
	}

	/**
	 * Constructs a LicenseChecker with the specified product information.
	 */
	public LicenseChecker(ProductInformation _productInformation,
												LicenseExpirationListener _licenseExpirationListener)
												throws Exception, LicenseException,
												LicenseWarning {
		initialize(_productInformation, _licenseExpirationListener, 60*60*12*1000);
	}
  
	/**
	 * Constructs a LicenseChecker with the specified product information.
	 * @param checkingFrequency	The frequency (in miliseconds) that is used to
	 *														check if the license is expired or will expire soon.
	 *														If 0 no automatic checking will be done.
	 */
	public LicenseChecker(ProductInformation _productInformation,
												LicenseExpirationListener _licenseExpirationListener,
												long checkingFrequency) throws
												Exception, LicenseException,
												LicenseWarning {
		initialize(_productInformation, _licenseExpirationListener, checkingFrequency);
	}
  
	private void initialize(ProductInformation _productInformation,
													LicenseExpirationListener _licenseExpirationListener,
													long checkingFrequency) throws
													Exception, LicenseException,
													LicenseWarning {
		productInformation = _productInformation;
		licenseExpirationListener = _licenseExpirationListener;
		validateUserCountMethod(productInformation);
		licenseContainer = new LicenseContainer(productInformation.getProductName());
		if (checkingFrequency > 0) {
			new ExpirationCheckDaemon(this, checkingFrequency).start();
		}
	}

	/**
	 * Gets the treshold for period of time (in days) for warnings about
	 * the license expiration date.
	 * If left empty the default treshold for warnings is 30 days.
	 */
	public int getWarningThreshold() {
		return warningThreshold;
	}

	/**
	 * Sets the treshold for period of time (in days) for warnings about
	 * the license expiration date.
	 */
	public void setWarningThreshold(int threshold) {
		warningThreshold = threshold;
	}

	/** 
	 * Produces a scrambled string from the specified seed.
	 * @param handshake The seed to produce the scrambled string
	 * @param times The number of times the scrambler must be nested.
	 * @return scrambled string.
	 */
	public String handshake(String handshake, int times) {
		new Scrambler();
		int index = 0;
		while (index < times) {
			handshake = Scrambler.scramble(handshake);
			index++;
		}
		handshakePerformed = true;
		return handshake;
	}

	/**
	 * Get the license information.
	 * @see handshake
	 * @return LicenseInformation
	 */
	public LicenseInformation getLicenseInformation() throws
				Exception, InvalidLicenseException {
		return lazyLoadLicenseInformation();
	}
	
	/**
	 * Signs off a user from the system.
	 * @param user The user to sign off.
	 */
	public synchronized void signOff(String user) throws Exception {
		if (lazyLoadLicenseInformation().getAmount() == 0) {
			return;
		}
		if (productInformation.concurrentUserCheck()) {
			Vector users = licenseContainer.getLicensedUsers();
			if(users.contains(user.trim())) {
				users.remove(user.trim());
				licenseContainer.setLicensedUsers(users);
			}
		}
	}
  
	/**
	 * Signs on a user for using the system.
	 * If the current user is already logged on, it won't be logged on again.
	 * @param user The user to sign on.
	 * @exception LicenseException When maximum amount of acces has been reached.
	 */
	public synchronized void signOn (String user) throws
				Exception, LicenseException, LicenseWarning {
		if (lazyLoadLicenseInformation().getAmount() == 0) {
			return;
		}
		if (productInformation.licensedUserCheck()) {
			signOnLicensedUser(user);
		}
		if (productInformation.concurrentUserCheck()) {
			signOnConcurrentUser(user);
		}
	}
	
	private void signOnLicensedUser(String user) throws
												Exception, LicenseException,
												LicenseWarning {
		Vector users = licenseContainer.getLicensedUsers();
		if (!users.contains(user.trim())) {
			if (users.size() >=
						lazyLoadLicenseInformation().getAmount()) {
				throw new LicenseException(LocalizedText.getText("07"));
			} else {
				users.add(user.trim());
				licenseContainer.setLicensedUsers(users);
			}
		}
	}

	private void signOnConcurrentUser(String user) throws
												Exception, LicenseException,
												LicenseWarning {
		Vector users = licenseContainer.getLicensedUsers();
		if (users.contains(user.trim())) {
			return;
		}
		if (users.size() >=
				lazyLoadLicenseInformation().getAmount()) {
			// Exception will only be thrown when the exceeded counter is
			// already above 30.
			licenseContainer.increaseMaximumExceededCounter();
		}
		users.add(user.trim());
		licenseContainer.setLicensedUsers(users);
	}
  
	/**
	 * Returns if a module is licensed.
	 * @param moduleName The name of the module in the product information thats
	 * is checked
	 * @return Returns true if licensed, false if no license is valid.
	 */
	public boolean isModuleActivated(String moduleName) throws
				Exception, LicenseException {
		return lazyLoadLicenseInformation().getModule(productInformation.getModuleIndex(moduleName));
	}
  
	private LicenseInformation lazyLoadLicenseInformation() throws
				Exception, InvalidLicenseException {
		if (licenseInformation != null) {
			return licenseInformation;
		}
		return loadLicenseInformation();
	}

	/**
	 * Checks the expiration date and calls the listener when license
	 * will expire soon or is already expired.
	 */
	public void checkExpirationDate() throws Exception, InvalidLicenseException {
		LicenseInformation li = getLicenseInformation();
		Calendar expirationDate = li.getExpirationDate();
		Calendar today = Calendar.getInstance();
		if (today.getTime().after(expirationDate.getTime()))
		{
			licenseExpirationListener.productLicenseExpired(li.getProduct(),
																											LicenseMessage.getErrorMessage("04"));
		} else {
			int difference = new Long(
				(expirationDate.getTime().getTime() -
				today.getTime().getTime()) / LicenseChecker.DAY).intValue();
			if (difference > 0 && difference <= warningThreshold) {
				licenseExpirationListener.productLicenseExpiresSoon(li.getProduct(),
					difference,
					LicenseMessage.getErrorMessage("05",
					String.valueOf(difference)));
			}
		}
	}

	/**
	 * Loads the license information.
	 */
	private LicenseInformation loadLicenseInformation() throws
				Exception, InvalidLicenseException {
		if (!handshakePerformed) {
			throw
				new LicenseException(ResourceBundle.getBundle("License").getString(
				"No_handshake_performed_prior_to_decoding"));
		}

		LicenseInformation li =
				new LicenseInformation(productInformation.getProductName());
		String license = licenseContainer.getLicenseCode().trim(); // Always trim the input string
		// Only license codes that decode to 10 up to 30 bytes are valid.
		int hashCode = (license.length() * 5) / 8;
		if (hashCode < 10 || hashCode > 30) {
			throw new InvalidLicenseException(LicenseMessage.getErrorMessage("98"));
		}
		int []newChar = extract5Bits(license, hashCode);
		int []unmix = unmix(newChar);
		long calculatedChecksum = calculateChecksum(unmix);
		int checksum = unmix[0] * 256 + unmix[1];
		if (checksum != calculatedChecksum) {
			throw new InvalidLicenseException(LicenseMessage.getErrorMessage("98"));
		}

		StringBuffer decodedString = new StringBuffer();
		for (int i = 0; i < unmix.length; i++) {
			decodedString.append(Character.forDigit(unmix[i], 36));
		}
		li.setDecodedString(decodedString.toString().toUpperCase());
		int masterIndex = 4;
		if ((unmix[2] & 8) > 0) { // Serial Number
			String serialNumber = transform3to4(masterIndex, unmix);
			masterIndex += 3;
			serialNumber += transform3to4(masterIndex, unmix);
			masterIndex += 3;
			li.setSerialNumber(serialNumber);
		}
		if ((unmix[2] & 4) > 0) { // Model
			li.setModel(transform3to4(masterIndex, unmix));
			masterIndex += 3;
		}
		if ((unmix[2] & 2) > 0) { // Processor
			li.setProcessor(transform3to4(masterIndex, unmix));
			masterIndex += 3;
		}
		int work = unmix[masterIndex++] * 256 + unmix[masterIndex++];
		int day = work / 2048;
		work %= 2048;
		int month = (work / 128) - 1; // - 1 because January = 0
		int year = work % 128;
		if (year > 0) {
			year += 2000;
		}
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, 12, 0, 1);
		li.setExpirationDate(c);

		int amount = 0;
		int power = 128;
		for (int i = 0; i < 4; i++) {
			amount *= 256;
			if ((unmix[2] & power) > 0) {
				amount += unmix[masterIndex++];
			}
			power /= 2;
		}
		li.setAmount(amount);

		int moduleIndex = 0;
		int checkBit = 128;
		for (int i = 0; i < 8; i++) {
			if ((unmix[3] & checkBit) > 0) {
				// The current byte contains a module indication!
				int checkBit2 = 128;
				int mIndex = masterIndex++;
				for (int y = 0; y < 8; y++) {
					if ((unmix[mIndex] & checkBit2) > 0) {
						li.setModule(moduleIndex, true);
					}
					moduleIndex++;
					checkBit2 /= 2;
				}
			} else {
				// The current byte contains NO module indication!
				moduleIndex += 8;
			}
			checkBit /= 2;
		}
		// Setup the local copy of the LicenseInformation object
		licenseInformation = li;
		checkExpirationDate();
		return li;
	}
  
	private long calculateChecksum(int[] unmix) throws InvalidLicenseException {
		int offset = ((unmix[0] << 8) + unmix[1]) % 256;
		long checksum = 0;
		for (int i = 2; i < unmix.length; i++) {
				unmix[i] = unmix[i] - offset;
				if (unmix[i] < 0) {
					unmix[i] = unmix[i] + 256;
				}
				checksum = checksum + unmix[i] + 111;
			}
			try {
				String productName = productInformation.getProductName();
				for (int i = 0; i < productName.length(); i++) {
					checksum = checksum + Ascii2Ebcdic.toEbcdic(productName.charAt(i));
				}
				for (int i = 0; i < 10 - productName.length(); i++) {
					checksum = checksum + Ascii2Ebcdic.toEbcdic(' ');
				}
			} catch (Exception e) {
				throw new InvalidLicenseException(LicenseMessage.getErrorMessage("98"));
			}
			checksum = checksum % (long)Math.pow(2, 16);
			return checksum;
	}
  
	private String transform3to4(int offset, int []unmix) {
		StringBuffer sb = new StringBuffer();
		int w = ((unmix[offset] * 256 + unmix[offset + 1]) * 256 + unmix[offset + 2]);
		int power = (int)Math.pow(64, 3);
		int index;
		for (int i = 0; i < 4; i++) {
			index = w / power;
			sb.append(X64.charAt(index));
			w = w % power;
			power /= 64;
		}
		return sb.toString();
	}
  
	private int[] extract5Bits(String license, int hashCode) throws InvalidLicenseException {
		BitSetEnhanced bse = new BitSetEnhanced(hashCode * 8);
		int bseIndex = (hashCode * 8) - 1;
		for (int i = license.length() - 1; i >= 0; i--) {
			int position = referenceString.indexOf(license.charAt(i));
			if (position < 0) {
				throw new InvalidLicenseException(LicenseMessage.getErrorMessage("98"));
			}
			for (int y = 0; y < 5; y++) {
				if (position % 2 > 0) {
					if (bseIndex < 0) { // a set bit beyond the decoded bytes
						throw new InvalidLicenseException(LicenseMessage.getErrorMessage("98"));
					}
					bse.set(bseIndex);
				}
				position >>= 1;
				bseIndex--;
			}
		}
		return bse.getIntArray(8, hashCode * 8);
	}
	
	private int[] unmix(int []newChar) throws LicenseException {
		int []unmix = new int[newChar.length];
		for (int i = 0; i < unmix.length; i++)
		{
			unmix[i] = 0;
		}
		int source, targetIndex;
		for (int i = 0; i < newChar.length; i++) {
			source = newChar[i] << 4;
			source = source % 256;
			targetIndex = i + 1;
			if (targetIndex == newChar.length) {
				targetIndex = 0;
			}
			unmix[targetIndex] |= source;
			source = newChar[i] >> 4;
			targetIndex = i - 1;
			if (targetIndex < 0) {
				targetIndex = newChar.length - 1;
			}
			unmix[targetIndex] |= source;
		}
		return unmix;
	}

	private void validateUserCountMethod(ProductInformation pi) throws
				LicenseException {
		if (pi.getUserCountMethod() >= 1 &&
			pi.getUserCountMethod() <= 3) {
			return;
		}
		throw new LicenseException(LocalizedText.getText("Illegal_value_for_numberCheck_in_class")
									+ pi.getClass().getName());
	}
}
