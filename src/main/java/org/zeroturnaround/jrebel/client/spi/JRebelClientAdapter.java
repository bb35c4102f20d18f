package org.zeroturnaround.jrebel.client.spi;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

/**
 * Represents the adapter between the client and the environment it runs within
 */
public abstract class JRebelClientAdapter {
  /**
   * Set by subclasses. getInstance returns null until one does.
   */
  protected static JRebelClientAdapter instance;

  public static JRebelClientAdapter getInstance() {
    return instance;
  }

  /**
   * Asynchronously (without blocking) saves the given configuration.
   * 
   * @param config Configuration to save
   */
  public abstract void asyncSaveConfiguration(JRebelConfiguration config);

  /**
   * Write an info message to the log
   */
  public abstract void info(String message);

  /**
   * Write an error message to the log
   */
  public abstract void error(String message);

  /**
   * Write an exception to the log
   */
  public abstract void error(Throwable throwable);

  public abstract Exception newException(String message);
}
