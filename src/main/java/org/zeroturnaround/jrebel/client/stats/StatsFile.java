/*
 * Reads a text file of redeploy records into a list sorted by time and answers counts and
 * saved-time totals over all of it or over recent periods. The constructor reads the file at once;
 * refresh rereads it and replaces the list, and every query works on the list as of the last
 * refresh. Saved time is the sum of the durations converted to seconds.
 */
package org.zeroturnaround.jrebel.client.stats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

/**
 * Represents a JRebel stats data file with a handy API for analyzing data.
 */
public class StatsFile {
  private LinkedList<Redeploy> redeploys = new LinkedList<Redeploy>();
  private File file;

  public StatsFile(File file) throws IOException {
    this.file = file;
    refresh();
  }

  /**
   * Read once per refresh, so a changed configured value applies only to lines parsed on the next
   * refresh.
   */
  public int getAvgRedeployTime() {
    return JRebelConfiguration.getDefault().avgRedeployTime().getValueOrDefault();
  }

  public void refresh() throws IOException {
    redeploys.clear();

    BufferedReader in = new BufferedReader(new FileReader(file));
    try {
      String line;
      TimeAmount avgRedeployTime = TimeAmount.seconds(getAvgRedeployTime());
      while ((line = in.readLine()) != null) {
        try {
          // skip heartbeat
          if (line.contains("heartbeat"))
            continue;
          // A line with two tokens is a millisecond timestamp plus a duration in seconds; a line
          // with one token takes the configured average; other token counts are dropped.
          String[] tokens = line.trim().split("\\s+");
          if (tokens.length == 2) {
            redeploys.add(new Redeploy(Long.parseLong(tokens[0]), TimeAmount.seconds(Integer.parseInt(tokens[1]))));
          } else if (tokens.length == 1) {
            redeploys.add(new Redeploy(Long.parseLong(tokens[0]), avgRedeployTime));
          }
        } catch (Exception e) {
          // ignore
        }
      }
    } finally {
      in.close();
    }
    // Sorting keeps the earliest record first, which getNumberOfDaysRecorded relies on.
    Collections.sort(redeploys);
  }

  public int getTotalNumberOfRedeploys() {
    return redeploys.size();
  }

  public TimeAmount getTotalSavedTime() {
    return TimeAmount.seconds(savedTimeSeconds(redeploys));
  }

  /**
   * The window has no upper end, so records stamped in the future also count; e.g. hours(2) counts
   * records from now minus 7200000 ms onward.
   */
  public int getRedeploysInLast(TimeAmount period) {
    long millis = period.getUnit().toMillis(period.getAmount());
    long now = System.currentTimeMillis();
    return getRedeploysFrom(now - millis).size();
  }

  public TimeAmount getSavedTimeInLast(TimeAmount period) {
    long millis = period.getUnit().toMillis(period.getAmount());
    long now = System.currentTimeMillis();
    return TimeAmount.seconds(savedTimeSeconds(getRedeploysFrom(now - millis)));
  }

  /**
   * Whole days are truncated, so 47 hours gives 1; an empty list makes getFirst throw and yields
   * 0.
   */
  public long getNumberOfDaysRecorded() {
    try {
      long millis = redeploys.getFirst().getTime();
      long now = System.currentTimeMillis();
      return TimeUnit.MILLISECONDS.toDays(now - millis);
    } catch (Exception e) {
      return 0L;
    }
  }

  private int savedTimeSeconds(Collection<Redeploy> collection) {
    int savedTime = 0;
    for (Redeploy redeploy : collection) {
      // toSeconds truncates, so a duration of milliseconds(1500) adds 1.
      savedTime += redeploy.getDuration().getUnit().toSeconds(redeploy.getDuration().getAmount());
    }
    return savedTime;
  }

  /**
   * Both bounds are inclusive.
   */
  private Collection<Redeploy> getRedeploysPeriod(long startMilliseconds, long endMilliseconds) {
    LinkedList<Redeploy> result = new LinkedList<Redeploy>();

    for (Redeploy redeploy : redeploys) {
      if (redeploy.getTime() >= startMilliseconds && redeploy.getTime() <= endMilliseconds)
        result.add(redeploy);
    }

    return result;
  }

  public Collection<Redeploy> getRedeploysFrom(long startMilliseconds) {
    return getRedeploysPeriod(startMilliseconds, Long.MAX_VALUE);
  }

  public Collection<Redeploy> getRedeploysTo(long endMilliseconds) {
    return getRedeploysPeriod(Long.MIN_VALUE, endMilliseconds);
  }

  /**
   * A copy, so callers cannot change the internal list and a later refresh leaves it untouched.
   */
  public Collection<Redeploy> getRedeploys() {
    return new LinkedList<Redeploy>(redeploys);
  }

}
