package org.zeroturnaround.jrebel.client.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.zeroturnaround.jrebel.client.TestSupport.JREBEL_JAR;

import java.io.File;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.Licensing.ActivationException;
import org.zeroturnaround.javarebel.Licensing.SDKLicenseInfo;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class LicensingTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void theStandInRefusesEveryLicense() throws Exception {
    JRebel rebel = new JRebel(JREBEL_JAR);
    JRebelLicensing licensing = rebel.getLicensing(JRebelConfiguration.getDefault());
    assertTrue(new File(rebel.getJRebelJarCopyDir(), "jrebel.jar").isFile());

    assertEquals("Invalid license code", licensing.activateLicenseToken("AAAA-\r\nBBBB").getLeft());
    assertEquals("Invalid license code", licensing.validateLicenseToken("AAAA-BBBB").getLeft());
    assertEquals("Invalid license", licensing.activateLicenseFile(tmp.newFile("jrebel.lic")).getLeft());
    assertEquals("The provided License file does not exist or is unreadable",
        licensing.validateLicenseFile(new File(tmp.getRoot(), "missing.lic")).getLeft());
    LicensingStatus status = licensing.getLicensingStatus();
    assertFalse(status.isValid());
    assertEquals("You do not have a valid license!", status.toEither().getLeft());
    try {
      licensing.goOffline();
      fail();
    } catch (ActivationException e) {
      assertEquals("License server not configured?", licensing.extractMessage(e));
    }
  }

  @Test
  public void extractMessagePrefersTheFaultStringThenTheCodeThenAnExpiredTrial() {
    JRebelLicensing licensing = new JRebel(JREBEL_JAR).getLicensing(JRebelConfiguration.getDefault());
    final Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DAY_OF_MONTH, -1);
    SDKLicenseInfo expiredTrial = new SDKLicenseInfo() {
      public boolean isValid() {
        return false;
      }

      public int getLicenseType() {
        return 5;
      }

      public Calendar getValidUntil() {
        return yesterday;
      }
    };

    assertEquals("Seat limit reached", licensing.extractMessage(new ActivationException(10, "Seat limit reached", null)));
    assertEquals("The license has expired", licensing.extractMessage(new ActivationException(9, null, null)));
    assertTrue(licensing.extractMessage(new ActivationException(42, null, expiredTrial)).startsWith("You have already used up"));
    assertEquals("Error(42) occured: null", licensing.extractMessage(new ActivationException(42, null, null)));
    assertEquals(Integer.valueOf(0), new LicensingStatus(expiredTrial, null).evaluationExpiryDays());
  }
}
