/*
 * Holds a license info and an optional error message, and derives yes or no answers and day counts
 * from them. Validity needs both no error and a license that reports itself valid.
 */
package org.zeroturnaround.jrebel.client.licensing;

import java.util.Calendar;

import org.zeroturnaround.common.Either;
import org.zeroturnaround.javarebel.Licensing.SDKLicenseInfo;

/**
 * The licensing status captures both the information about the licensing and an
 * error if any occurred during activation
 */
public class LicensingStatus {

  public final SDKLicenseInfo license;
  public final String error;

  /**
   * 24 × 60 × 60 × 1000.
   */
  private static final long MS_PER_DAY = 86400000;

  public LicensingStatus(SDKLicenseInfo license, String error) {
    this.license = license;
    this.error = error;
  }

  public Either<String, SDKLicenseInfo> toEither() {
    if (isValid())
      return Either.right(license);
    else
      return Either.left(hasError() ? error : "You do not have a valid license!");
  }

  public boolean hasLicense() {
    return license != null;
  }

  /**
   * True for license types 1, 2 or 3.
   */
  public boolean hasServerLicense() {
    return hasLicense()
        && (2 == license.getLicenseType() || 3 == license.getLicenseType() || 1 == license
            .getLicenseType());
  }

  public boolean hasValidLicenseType() {
    return hasLicense() && license.getLicenseType() != 0;
  }

  public boolean hasError() {
    return error != null;
  }

  public boolean isValid() {
    return !hasError() && hasLicense() && license.isValid();
  }

  /**
   * Integer division truncates toward zero before adding 1: validUntil 36 hours ahead gives 1 + 1
   * = 2, and 12 hours past also gives 0 + 1 = 1.
   */
  public Integer evaluationExpiryDays() {
    int licenseType = license.getLicenseType();
    // license type 5 is the evaluation license
    if (5 == licenseType
        && license.getValidUntil() != null) {
      long current = Calendar.getInstance().getTimeInMillis();
      long validUntil = license.getValidUntil().getTimeInMillis();
      long ms = validUntil - current;
      long days = ms / MS_PER_DAY;
      return (int) (days + 1);
    } else
      return null;
  }
}
