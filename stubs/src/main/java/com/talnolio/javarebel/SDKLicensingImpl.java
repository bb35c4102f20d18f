/*
 * Stand-in for the licensing inside the JRebel agent, jrebel.jar, which is the maker's and not
 * available here. It accepts no licence: every activation and validation is refused with a fault
 * code, so is going offline or online, and the current licence is not valid.
 */
package com.talnolio.javarebel;

import java.io.File;
import java.util.Calendar;

import org.zeroturnaround.javarebel.Licensing;

public class SDKLicensingImpl implements Licensing {

  private static final int INVALID_LICENSE = 3;
  private static final int LICENSE_SERVER_NOT_CONFIGURED = 6;
  private static final int INVALID_LICENSE_CODE = 7;
  private static final int LICENSE_FILE_UNREADABLE = 11;

  private static final SDKLicenseInfo NO_LICENSE = new SDKLicenseInfo() {
    public boolean isValid() {
      return false;
    }

    public int getLicenseType() {
      return 0;
    }

    public Calendar getValidUntil() {
      return null;
    }
  };

  public SDKLicenseInfo activateFromKey(String key) throws ActivationException {
    throw refused(INVALID_LICENSE_CODE);
  }

  public SDKLicenseInfo validateFromKey(String key) throws ActivationException {
    throw refused(INVALID_LICENSE_CODE);
  }

  public SDKLicenseInfo activateFromFile(File file) throws ActivationException {
    throw refused(file.canRead() ? INVALID_LICENSE : LICENSE_FILE_UNREADABLE);
  }

  public SDKLicenseInfo validateFromFile(File file) throws ActivationException {
    throw refused(file.canRead() ? INVALID_LICENSE : LICENSE_FILE_UNREADABLE);
  }

  public SDKLicenseInfo getCurrentLicense() {
    return NO_LICENSE;
  }

  public void goOffline(int days) throws ActivationException {
    throw refused(LICENSE_SERVER_NOT_CONFIGURED);
  }

  public void goOnline() throws ActivationException {
    throw refused(LICENSE_SERVER_NOT_CONFIGURED);
  }

  private static ActivationException refused(int faultCode) {
    return new ActivationException(faultCode, null, NO_LICENSE);
  }
}
