package nl.quarara.license;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

/**
 * Information about a license on a product held by a user.
 */

public final class LicenseInformation implements Serializable {
  private String product = "";
  private String serialNumber = "";
  private String model = "";
  private String processor = "";        
  private String decodedString = "";
  private int amount = 0;
  private long expirationDate  = 0;
  private BitSet modules = new BitSet(64);
    
  /**
   * Constructs a LicenseInformation object.
   * @param _product The name of the specified product.
   */
  public LicenseInformation (String _product) {
    this.product = _product;
  }
  
  /**
   * Sets the product of the license.
   */
  public void setProduct (String product) {
    this.product = product;
  }
  
  /**
   * Gets the product.
   */
  public String getProduct () {
    return product;
  }
  
  /**
   * Sets the decodedString.
   */
  public void setDecodedString (String decodedString) {
    this.decodedString = decodedString;
  }
    
  /**
   * Gets the decodedString
   */
  public String getDecodedString () {
    return decodedString;
  }
    
  /**
   * Sets the serialNumber.
   * @param serialNumber The serial number to be set.
   */
  public void setSerialNumber (String serialNumber) {
    this.serialNumber = serialNumber;
  }
  
  /**
   * Gets the serialNumber.
   */
  public String getSerialNumber () {
    return serialNumber;
  }

/**
 	 * Sets the model.
 	 * @param model The model to be set.
   */
  public void setModel (String model) {
    this.model = model;
  }
  

/**
 	 * Gets the model.
   */
  public String getModel () {
    return model;
  }

/**
 	 * Sets the processor.
 	 * @param processor The processir to be set.
   */

  public void setProcessor (String processor) {
    this.processor = processor;
  }
  
  /**
   * Gets the processor.
   */

  public String getProcessor () {
    return processor;
  }
/**
 	 * Sets the amount.
 	 * @param amount The amount of licenced users.
   */
  public void setAmount (int amount) {
    this.amount = amount;
  }

  /**
   * Gets the amount of licensed users.
   */
  public int getAmount () {
    return amount;
  }

/**
 	 * Sets the  expiration date.
 	 * @param expirationDate The expiration date.
   */
  public void setExpirationDate (Calendar expirationDate) {
    this.expirationDate = expirationDate.getTime().getTime();
  }

/**
 	 * Gets the expiration date.
   */

  public Calendar getExpirationDate () {
    Calendar expDate = Calendar.getInstance();
    expDate.setTime(new Date(expirationDate));
    return expDate;
  }
/**
 	 * Sets a module.
 	 * @param index The index number of the module.
 	 * @param value True is the module is set, false if it is not.
   */
  public void setModule (int index, boolean value) {
    if (value) {
      modules.set(index);
    } else {
      modules.clear(index);
    }
  }

    /**
 	 * Gets a module.
 	 * @param index The index number of the desired module.
 	* @return True if the module is set, false if it is not.
   */
  public boolean getModule (int index) {
    return (modules.get(index));
  }
}
