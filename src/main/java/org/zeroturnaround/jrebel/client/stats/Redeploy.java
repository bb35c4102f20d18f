/*
 * A redeploy timestamp in milliseconds paired with how long it took.
 */
package org.zeroturnaround.jrebel.client.stats;

public class Redeploy implements Comparable<Redeploy> {
  private final long timeMilliseconds;
  private final TimeAmount duration;

  public Redeploy(long timeMilliseconds, TimeAmount duration) {
    super();
    this.timeMilliseconds = timeMilliseconds;
    this.duration = duration;
  }

  /**
   * Orders by timestamp only, so two redeploys at the same millisecond compare equal whatever
   * their durations.
   */
  public int compareTo(Redeploy other) {
    return Long.valueOf(timeMilliseconds).compareTo(other.timeMilliseconds);
  }

  public TimeAmount getDuration() {
    return duration;
  }

  public long getTime() {
    return timeMilliseconds;
  }

}
