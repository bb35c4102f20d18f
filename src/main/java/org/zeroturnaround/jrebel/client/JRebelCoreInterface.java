/*
 * Runs jrebel.jar as a separate Java process with the given JVM options and program arguments,
 * through SafeExec, using either its default charset or a named one.
 */
package org.zeroturnaround.jrebel.client;

import java.io.IOException;

import org.zeroturnaround.common.exec.SafeExec;

public class JRebelCoreInterface {

  private final String javaPath;
  private final String jrebelJar;
  
  public JRebelCoreInterface(String javaPath, String jrebelJar) {
    this.javaPath = javaPath;
    this.jrebelJar = jrebelJar;
  }

  public SafeExec.ExecResult executeCoreCommand(String vmArgs[], String... programArgs) throws IOException {
    String[] args = prepareArguments(vmArgs, programArgs);
    return SafeExec.execute(args);
  }
  
  public SafeExec.ExecResult executeCoreCommandWithCharset(String charset, String vmArgs[], String... programArgs) throws IOException {
    String[] args = prepareArguments(vmArgs, programArgs);
    return new SafeExec(charset).exec(args);
  }

  private String[] prepareArguments(String vmArgs[], String... programArgs) {
    // The layout is java, -Drebel.log=false, the VM args, -jar, the jar path, then the program
    // args. For example, one VM arg and two program args fill 2+1+2+2 = 7 slots, with -jar at
    // index 3, the jar at 4 and the program args at 5 and 6.
    String args[] = new String[2 + vmArgs.length + 2 + programArgs.length];
    int vmArgsIndex = 2;
    int programArgsIndex = vmArgsIndex + vmArgs.length + 2;
    args[0] = javaPath;
    args[1] = "-Drebel.log=false";
    System.arraycopy(vmArgs, 0, args, vmArgsIndex, vmArgs.length);
    args[programArgsIndex - 2] = "-jar";
    args[programArgsIndex - 1] = jrebelJar;
    System.arraycopy(programArgs, 0, args, programArgsIndex, programArgs.length);
    return args;
  }
}
