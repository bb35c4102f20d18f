/*
 * Class loader that reads every entry of a zip stream into an in-memory map at construction and
 * serves classes and resources from it, delegating first to its parent as ClassLoader does.
 * Resources get synthetic zipcl: URLs whose connections read back from the same map.
 */
package com.talnolio.jrebel.conf.bus.plugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;
import org.zeroturnaround.zip.ZipEntryCallback;
import org.zeroturnaround.zip.ZipUtil;

class ZipClassLoader extends ClassLoader {

  /**
   * Shared across instances; nextCounter is synchronized so that concurrent constructions get
   * distinct ids, which keep the URLs of different loaders apart.
   */
  private static int counter = 0;

  private synchronized static int nextCounter() {
    return counter++;
  }

  private final String id;
  private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

  public ZipClassLoader(InputStream in, ClassLoader parent) {
    super(parent);
    id = String.valueOf(nextCounter());
    ZipUtil.iterate(in, new ZipEntryCallback() {
      @Override
      public void process(InputStream in, ZipEntry zipEntry) throws IOException {
        // Maps entry name to full contents; each entry stream is read to its end here.
        entries.put(zipEntry.getName(), IOUtils.toByteArray(in));
      }
    });
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Class findClass(String name) throws ClassNotFoundException {
    // Maps 'a.b.C' to 'a/b/C.class'. defineClass throws LinkageError for a name this loader has
    // already defined; loadClass avoids that by checking loaded classes before reaching here.
    byte[] bytes = findResourceBytes(name.replace('.', '/') + ".class");
    if (bytes == null) {
      throw new ClassNotFoundException(name);
    }
    return defineClass(name, bytes, 0, bytes.length);
  }

  @Override
  public URL findResource(String name) {
    byte[] bytes = findResourceBytes(name);
    if (bytes == null) {
      return null;
    }
    return makeURL(name);
  }

  public InputStream findResourceAsStream(String name) {
    byte[] bytes = findResourceBytes(name);
    return bytes == null ? null : new ByteArrayInputStream(bytes);
  }

  private byte[] findResourceBytes(String name) {
    return entries.get(name);
  }

  private URL makeURL(final String name) {
    try {
      // A null context with an explicit handler lets the custom 'zipcl' scheme be parsed, e.g.
      // 'zipcl:0/META-INF/MANIFEST.MF' for the first loader.
      return new URL(null, "zipcl:" + id + "/" + name, new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
          return new URLConnection(u) {
            // There is nothing to open; data comes straight from the map.
            @Override
            public void connect() throws IOException {
            }

            @Override
            public InputStream getInputStream() throws IOException {
              return findResourceAsStream(name);
            }

            @Override
            public int getContentLength() {
              byte[] bytes = findResourceBytes(name);
              // Returns -1, meaning unknown length, when the entry is absent.
              return bytes == null ? -1 : bytes.length;
            }
          };
        }
      });
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }
}
