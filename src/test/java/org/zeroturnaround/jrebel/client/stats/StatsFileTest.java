package org.zeroturnaround.jrebel.client.stats;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatsFileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void countsRedeploysAndSavedTimeInAllAndInARecentPeriod() throws Exception {
    long now = System.currentTimeMillis();
    long hour = 3600 * 1000L;
    File file = tmp.newFile("stats.dat");
    FileUtils.writeStringToFile(file, (now - 48 * hour) + " 20\n"
        + (now - 3 * hour) + "\n"
        + "heartbeat " + now + "\n"
        + "not a redeploy\n"
        + (now - hour) + " 10\n"
        + (now - 240 * hour) + " 5\n", "UTF-8");

    StatsFile stats = new StatsFile(file);
    int avg = stats.getAvgRedeployTime();

    assertEquals(4, stats.getTotalNumberOfRedeploys());
    assertEquals(35 + avg, stats.getTotalSavedTime().toSeconds());
    assertEquals(2, stats.getRedeploysInLast(TimeAmount.days(1)));
    assertEquals(10 + avg, stats.getSavedTimeInLast(TimeAmount.days(1)).toSeconds());
    assertEquals(10, stats.getNumberOfDaysRecorded());
  }
}
