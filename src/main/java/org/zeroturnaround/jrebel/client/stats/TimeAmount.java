/*
 * An immutable amount paired with a TimeUnit, with factories per unit and conversions that
 * delegate to TimeUnit. Converting to a coarser unit truncates, e.g. minutes(90).toHours() is 1;
 * converting to a finer unit saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
 */
package org.zeroturnaround.jrebel.client.stats;

import java.util.concurrent.TimeUnit;

public class TimeAmount {
  private final long amount;
  private final TimeUnit unit;

  public TimeAmount(long amount, TimeUnit unit) {
    super();
    this.amount = amount;
    this.unit = unit;
  }

  public long getAmount() {
    return amount;
  }

  public TimeUnit getUnit() {
    return unit;
  }

  public static TimeAmount create(long amount, TimeUnit unit) {
    return new TimeAmount(amount, unit);
  }

  public static TimeAmount days(long amount) {
    return create(amount, TimeUnit.DAYS);
  }

  public static TimeAmount hours(long amount) {
    return create(amount, TimeUnit.HOURS);
  }

  public static TimeAmount seconds(long amount) {
    return create(amount, TimeUnit.SECONDS);
  }

  public static TimeAmount minutes(long amount) {
    return create(amount, TimeUnit.MINUTES);
  }

  public static TimeAmount milliseconds(long amount) {
    return create(amount, TimeUnit.MILLISECONDS);
  }

  public long toHours() {
    return unit.toHours(amount);
  }

  public long toMinutes() {
    return unit.toMinutes(amount);
  }

  public long toSeconds() {
    return unit.toSeconds(amount);
  }

  public long toDays() {
    return unit.toDays(amount);
  }

  public long toMilliseconds() {
    return unit.toMillis(amount);
  }

  /**
   * Blocks the current thread via TimeUnit.sleep, which returns at once for a zero or negative
   * amount and throws InterruptedException if interrupted.
   */
  public void sleep() throws InterruptedException {
    unit.sleep(amount);
  }
}
