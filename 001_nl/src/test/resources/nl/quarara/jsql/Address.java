/*
 * Bean holding a street and a zip code, each with its own getter and setter.
 */
package com.shop;
public class Address {
  private String street, zip;
  public String getStreet(){ return street; }
  public void setStreet(String s){ street = s; }
  public String getZip(){ return zip; }
  public void setZip(String z){ zip = z; }
}
