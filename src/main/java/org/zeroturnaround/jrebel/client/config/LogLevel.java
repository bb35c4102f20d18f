/*
 * Maps the text of the rebel.log property to a log level and back.
 */
package org.zeroturnaround.jrebel.client.config;

public enum LogLevel {
  OFF("false"),
  DEBUG("true"),
  TRACE("trace");

  public final String propertyValue;

  LogLevel(String propertyValue) {
    this.propertyValue = propertyValue;
  }

  public static LogLevel fromPropertyValue(String value) {
    for (LogLevel logLevel : values()) {
      // Case-insensitive, so "TRUE" gives DEBUG; null or unrecognised text falls through to OFF.
      if (logLevel.propertyValue.equalsIgnoreCase(value)) {
        return logLevel;
      }
    }
    return OFF;
  }
}
