/*
 * Runs an external command as a child process and collects its exit code, standard output and
 * error output as strings. The static helpers decode output with the platform default charset,
 * while instances use the charset given at construction.
 */
package org.zeroturnaround.common.exec;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

public class SafeExec {

  public static final Map<String, String> EMPTY_ENV = Collections.emptyMap();

  public static class ExecResult {
    public final int exitCode;
    public final String output;
    public final String errorOutput;

    public ExecResult(int exitCode, String output, String errorOutput) {
      this.exitCode = exitCode;
      this.output = output;
      this.errorOutput = errorOutput;
    }
  }
  
  private final String charset;
  
  public SafeExec(String charset) {
    this.charset = charset;
  }
  
  public static ExecResult execute(String... cmdArray) throws IOException {
    return execute(EMPTY_ENV, cmdArray);
  }

  public static ExecResult execute(Map<String, String> env, String... cmdArray) throws IOException {
    return new SafeExec(null).exec(env, cmdArray);
  }

  public ExecResult exec(String... cmdArray) throws IOException {
    return exec(EMPTY_ENV, cmdArray);
  }

  public ExecResult exec(Map<String, String> env, String... cmdArray) throws IOException {
    ProcessBuilder pb = new ProcessBuilder(cmdArray);
    // Entries are added on top of the environment inherited from this process, so EMPTY_ENV leaves
    // it unchanged.
    pb.environment().putAll(env);

    Process process = pb.start();

    StringWriter out = new StringWriter();
    StringWriter err = new StringWriter();
    StreamGobbler outGobbler = new StreamGobbler("outputStream", process.getInputStream(), out, charset);
    StreamGobbler errGobbler = new StreamGobbler("errorStream", process.getErrorStream(), err, charset);
    // Both streams are drained at once on their own threads, so the child cannot stall on a full
    // pipe while the other one is unread.
    outGobbler.start();
    errGobbler.start();
    try {
      outGobbler.join();
      errGobbler.join();
      // waitFor is reached only after both readers have hit end of stream.
      return new ExecResult(process.waitFor(), out.toString(), err.toString());
    } catch (InterruptedException e) {
      // If this thread is interrupted while waiting, the exit code is -1 and the output is
      // whatever was read so far.
      return new ExecResult(-1, out.toString(), err.toString());
    }
  }
}
