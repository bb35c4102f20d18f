/*
 * Tracks progress of named subtasks; long-running subtasks are run through the monitor, which
 * passes itself to them.
 */
package org.zeroturnaround.jrebel.client.spi;

/**
 * An interface to keep track of progress
 */
public interface ProgressMonitor {
  /**
   * Does nothing for progress and runs the subtask on the calling thread, letting its exceptions
   * propagate.
   */
  static final ProgressMonitor NONE = new ProgressMonitor() {
    public void subTask(String name) {}
    public void done() {}
    public <T> T syncExecLongRunningSubTask(String name, Task<T, Exception> subTask) throws Exception {
      return subTask.run(this);
    }
  };

  public static interface Task<T, E extends Exception> {
    T run(ProgressMonitor monitor) throws E;
  }

  void subTask(String name);

  <T> T syncExecLongRunningSubTask(String name, Task<T, Exception> subTask) throws Exception;

  void done();


}
