/*
 * Rewrites a Windows path so that its directory names use their short forms as listed by "dir /X".
 * The recursion walks from the last path element up to the root, carrying the already-converted
 * tail as the remainder, and rebuilds the path on the way. Each shortened element runs one cmd
 * process on its parent directory. On other systems, or on any error, the path is returned
 * unchanged.
 */
package org.zeroturnaround.jrebel.client.util;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zeroturnaround.common.exec.SafeExec;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

public class ShortFilenameUtil {
 
    /**
     * Matches a three-character tag in angle brackets such as <DIR>; the text after it holds the
     * optional short name and then the long name.
     */
    private static final Pattern dirPattern = Pattern.compile("<(.{3})>"); 
  
    // replaces spaces with short names on Windows systems
    public static String ifWindowsReplaceSpacesWithShortNames(String path) {
        if (EnvironmentUtil.isWindows()) {
            try {
                return getShortFilenamePath(new File(path), true);
            } catch (Exception e) {
                JRebelClientAdapter.getInstance().error("Couldn't replace path names with short names in '" + path + "': " + e.getMessage());
                return path;
            }
        }
        return path;
    }
 
    // converting directory names to their "proper" short format (the-name-like -> THE-NA~1)
    public static String getShortFilenamePath(File path, boolean replaceOnlyIfSpaces) throws IOException {
        return getShortFilenamePath(path, replaceOnlyIfSpaces, null);
    }
 
    private static String getShortFilenamePath(File path, boolean replaceOnlyIfSpaces, String remainder) throws IOException {
        // At the root the remainder is appended directly, e.g. "C:\" + "MYDOCS~1\app".
        if (path.getParent() == null) {
            return remainder == null ? path.toString() : path.toString() + remainder;
        }
 
        String name = path.getName();
        String prefix = path.getParent();
 
        // Only the first call has a null remainder, so only a leaf that is an existing file is
        // kept with its long name, even if it contains spaces.
        if (remainder == null && path.isFile()) {
            return getShortFilenamePath(new File(prefix), replaceOnlyIfSpaces, name);
        }
 
        // Trace for C:\My Docs\app with the flag set: "app" has no space and becomes the
        // remainder, "My Docs" is looked up as MYDOCS~1, and the root gives C:\MYDOCS~1\app.
        if (replaceOnlyIfSpaces && !name.contains(" ")) {
            String newRemainder = remainder==null ? name : name+File.separator+remainder;  
            return getShortFilenamePath(new File(prefix), replaceOnlyIfSpaces, newRemainder);         
        } else {
            String shortFilename = parseDirX(prefix, name);
            String newRemainder = remainder==null ? shortFilename : shortFilename+File.separator+remainder;
 
            return getShortFilenamePath(new File(prefix), replaceOnlyIfSpaces, newRemainder);
        }
    }
 
    private static String parseDirX(String prefix, String name) throws IOException {
        String output = SafeExec.execute("cmd", "/C", "dir", "/X", prefix).output;
        String[] lines = output.split("\n");
        for (String line : lines) {
          Matcher m = dirPattern.matcher(line);
          if (m.find()) {
            int i = m.end(0);
            String dirNames = line.substring(i);
            // Collapsing runs of spaces lets the split give the short name first and the long name
            // second; a limit of 2 keeps spaces inside the long name. If no short name exists, the
            // single token is the long name itself.
            dirNames = dirNames.replaceAll(" +", " ").trim();
 
            String[] names = dirNames.split(" ", 2);
            // The comparison ignores case, as Windows file names do.
            if (names[names.length-1].equalsIgnoreCase(name)) {     
              return names[0];
            }
          }
        }
        // If no listing line matches, the long name is kept.
        return name;
    }
}
