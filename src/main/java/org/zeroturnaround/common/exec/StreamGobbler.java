/*
 * Copies an input stream line by line into a writer on a background daemon thread; start must be
 * called before join, which waits for the copy to finish.
 */
package org.zeroturnaround.common.exec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class StreamGobbler implements Runnable {

  private final String name;
  private final InputStream in;
  private final Writer out;
  private Thread thread;
  private String charset;

  public StreamGobbler(String name, InputStream in, Writer out, String charset) {
    this.name = name;
    this.in = in;
    this.out = out;
    this.charset = charset;
  }

  public void start() {
    thread = new Thread(this, "Stream Gobbler [" + name + "]");
    thread.setDaemon(true);
    thread.start();
  }

  public void join() throws InterruptedException {
    thread.join();
  }

  public void run() {
    // Lines are rewritten with println, so the writer gets platform line separators rather than
    // the original ones.
    PrintWriter wr = new PrintWriter(out);
    BufferedReader br = null;
    try {
      br = new BufferedReader(charset != null ? new InputStreamReader(in, charset) : new InputStreamReader(in));
      while (!Thread.currentThread().isInterrupted()) {
        String s = br.readLine();
        if (s == null) break;
        wr.println(s);
      }
    }
    catch (Exception ex) {
      // A read failure ends the copy, and its message and stack trace go into the same writer,
      // mixed into the collected text.
      wr.println("Problem reading stream " + name + "... :" + ex);
      ex.printStackTrace(wr);
    }
    finally {
      IOUtils.closeQuietly(in);
    }
  }
}
