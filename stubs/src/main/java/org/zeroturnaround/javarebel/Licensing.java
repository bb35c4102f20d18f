/*
 * Stand-in for the JRebel SDK's licensing interface (org.zeroturnaround.javarebel.Licensing),
 * which is not available here: only the members this client calls. The implementation is
 * loaded from jrebel.jar.
 */
package org.zeroturnaround.javarebel;

import java.io.File;
import java.util.Calendar;

public interface Licensing {

  SDKLicenseInfo activateFromKey(String key) throws ActivationException;

  SDKLicenseInfo validateFromKey(String key) throws ActivationException;

  SDKLicenseInfo activateFromFile(File file) throws ActivationException;

  SDKLicenseInfo validateFromFile(File file) throws ActivationException;

  SDKLicenseInfo getCurrentLicense() throws ExpiredLicenseException;

  void goOffline(int days) throws ActivationException;

  void goOnline() throws ActivationException;

  interface SDKLicenseInfo {

    boolean isValid();

    int getLicenseType();

    Calendar getValidUntil();

  }

  class ActivationException extends Exception {

    private final int faultCode;
    private final String faultString;
    private final SDKLicenseInfo licenseInfo;

    public ActivationException(int faultCode, String faultString, SDKLicenseInfo licenseInfo) {
      super("Activation failed with fault code " + faultCode);
      this.faultCode = faultCode;
      this.faultString = faultString;
      this.licenseInfo = licenseInfo;
    }

    public int getFaultCode() {
      return faultCode;
    }

    public String getFaultString() {
      return faultString;
    }

    public SDKLicenseInfo getLicenseInfo() {
      return licenseInfo;
    }
  }

  class ExpiredLicenseException extends Exception {

    private final SDKLicenseInfo licenseInfo;

    public ExpiredLicenseException(SDKLicenseInfo licenseInfo) {
      super("The license has expired");
      this.licenseInfo = licenseInfo;
    }

    public SDKLicenseInfo getLicenseInfo() {
      return licenseInfo;
    }
  }
}
