/*
 * Loads a licensing implementation from a given jar through its own class loader and wraps its
 * operations behind a simpler API. Activation and validation, from either a token string or a
 * license file, all run through one helper that turns the outcome into an Either: an error message
 * on the left or the valid license info on the right. The implementation is created once in the
 * constructor and every call goes to that instance, so construction must succeed before any other
 * method is usable.
 */
package org.zeroturnaround.jrebel.client.licensing;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Calendar;

import org.zeroturnaround.common.Either;
import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.javarebel.Licensing.ActivationException;
import org.zeroturnaround.javarebel.Licensing.ExpiredLicenseException;
import org.zeroturnaround.javarebel.Licensing.SDKLicenseInfo;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class JRebelLicensing {

  private final Licensing licensing;
  private final JRebelConfiguration config;
  private final File jrebelJar;

  private static final String MSG_LICENSE_EXPIRED = "Your JRebel license has expired!";
  private static final String MSG_NO_VALID_LICENSE = "You do not have a valid license!";

  /**
   * The config field is stored but nothing shown here reads it; the licensing instance is built
   * last because createLicensingCL needs jrebelJar already assigned.
   */
  public JRebelLicensing(JRebelConfiguration config, File jrebelJar, ClassLoader parent) {
    this.config = config;
    this.jrebelJar = jrebelJar;
    this.licensing = loadLicensingImpl(createLicensingCL(parent));
  }

  /**
   * URLClassLoader asks the parent first, so classes the parent can see, such as Licensing, come
   * from it, which the cast in loadLicensingImpl needs to succeed.
   */
  private ClassLoader createLicensingCL(ClassLoader parent) {
    try {
      return new URLClassLoader(new URL[] { jrebelJar.toURI().toURL() }, parent);
    } catch (MalformedURLException e) {
      // Wrapped unchecked so a bad jar path aborts the constructor instead of adding a checked
      // exception to its signature.
      throw new RuntimeException(e);
    }
  }

  /**
   * Loads a fixed implementation class by name and creates it with its no-argument constructor;
   * every failure, including a ClassCastException, is rethrown wrapped in a RuntimeException.
   */
  private Licensing loadLicensingImpl(ClassLoader classLoader) {
    try {
      Class<?> clazz = classLoader.loadClass("com.talnolio.javarebel.SDKLicensingImpl");
      return (Licensing) clazz.newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Defaults the offline period to one day.
   */
  public void goOffline() throws ActivationException {
    goOffline(1);
  }

  public void goOffline(int days) throws ActivationException {
    licensing.goOffline(days);
  }

  public void goOnline() throws ActivationException {
    licensing.goOnline();
  }

  public Either<String, SDKLicenseInfo> activateLicenseToken(String licenseToken) {
    // Strips every CR and LF, so a token pasted across several lines is joined into one string
    // before it is passed on.
    licenseToken = licenseToken.replaceAll("(\\r|\\n)", "");
    return doActivationAction(new ActivationAction<String>() {
      @Override public SDKLicenseInfo activate(String license) throws ActivationException {
        return licensing.activateFromKey(license);
      }
    }, licenseToken);
  }

  public Either<String, SDKLicenseInfo> validateLicenseToken(String licenseToken) {
    licenseToken = licenseToken.replaceAll("(\\r|\\n)", "");
    return doActivationAction(new ActivationAction<String>() {
      @Override public SDKLicenseInfo activate(String license) throws ActivationException {
        return licensing.validateFromKey(license);
      }
    }, licenseToken);
  }

  public Either<String, SDKLicenseInfo> activateLicenseFile(File licenseFile) {
    return doActivationAction(new ActivationAction<File>() {
      @Override public SDKLicenseInfo activate(File license) throws ActivationException {
        return licensing.activateFromFile(license);
      }
    }, licenseFile);
  }

  public Either<String, SDKLicenseInfo> validateLicenseFile(File licenseFile) {
    return doActivationAction(new ActivationAction<File>() {
      @Override public SDKLicenseInfo activate(File license) throws ActivationException {
        return licensing.validateFromFile(license);
      }
    }, licenseFile);
  }

  /**
   * A valid license yields a null error; an invalid one keeps its info but carries a message, and
   * an ExpiredLicenseException is turned into a status holding the info taken from the exception.
   */
  public LicensingStatus getLicensingStatus() {
    try {
      SDKLicenseInfo license = licensing.getCurrentLicense();
      if (license.isValid()) {
        return new LicensingStatus(license, null);
      } else {
        return new LicensingStatus(license, MSG_NO_VALID_LICENSE);
      }
    } catch (ExpiredLicenseException e) {
      return new LicensingStatus(e.getLicenseInfo(), MSG_LICENSE_EXPIRED);
    }
  }

  /**
   * Lets the four activate and validate methods share the single try/catch and validity check in
   * doActivationAction.
   */
  private static interface ActivationAction<T> {

    SDKLicenseInfo activate(T license) throws ActivationException;
  }

  /**
   * A license that is returned but not valid still becomes a left value; only ActivationException
   * is caught, so other exceptions propagate to the caller.
   */
  private <T> Either<String, SDKLicenseInfo> doActivationAction(ActivationAction<T> action, T licenseInput) {
    try {
      SDKLicenseInfo license = action.activate(licenseInput);
      if (license.isValid())
        return Either.right(license);
      else
        return Either.left("Not a valid license");
    } catch (ActivationException e) {
      return Either.left(extractMessage(e));
    }
  }

  public String extractMessage(ActivationException e) {
    // A fault string, when present, wins over the code table.
    if (e.getFaultString() != null)
      return e.getFaultString();
    switch (e.getFaultCode()) {
      case 1:
        return "Error saving temproary file";
      case 2:
        return "Error saving license file";
      case 3:
        return "Invalid license";
      case 4:
        return "Error saving properties file";
      case 5:
        return "Error connecting to license server";
      case 6:
        return "License server not configured?";
      case 7:
        return "Invalid license code";
      case 8:
        return "Unable to connect to myJRebel";
      case 9:
        return "The license has expired";
      case 10:
        return "The myJRebel license has been activated too many times, please contact support";
      case 11:
        return "The provided License file does not exist or is unreadable";
      // Reached for codes outside 1 to 11; the trial message needs license info of type 5 whose
      // validUntil is before now, otherwise it falls through to the generic message, e.g. code 12
      // gives "Error(12) occured: " plus the fault string.
      default:
        // license type 5 is the evaluation license
        if (e.getLicenseInfo() != null
            && e.getLicenseInfo().getLicenseType() == 5
            && e.getLicenseInfo().getValidUntil().before(Calendar.getInstance()))
          return "You have already used up your 14-day JRebel trial period. To extend the period, please contact sales@vendor.example";
    }
    return "Error(" + e.getFaultCode() + ") occured: " + e.getFaultString();
  }

}
