package common.guice.module.environment;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Environment loads configuration parameters and returns them as key=value pairs.
 * 
 */
public class Environment {
  /**
   * Holds the single load task; stays null until the first getOrLoad call, so construction never
   * touches the file.
   */
  private AtomicReference<FutureTask<Map<String, String>>> confLoader = new AtomicReference<FutureTask<Map<String, String>>>();
  
  /**
   * The path to the configuration file.
   */
  private final String configPath;

  /**
   * Creates an Environment loader
   * @param file the path to the file containing the environment variables
   */
  public Environment(String file) {
    this.configPath = file;
  }

  /**
   * @param key the environment variable name
   * @return the value of the environmental variable 
   */
  public String get(final String key) {
    return this.getOrLoad().get(key);
  }
  
  /**
   * Loads the configuration once and caches it. Racing callers each build a task, but only the one
   * that wins compareAndSet runs it; the others block on the winner's result.
   */
  public Map<String, String> getOrLoad() {
    if (confLoader.get() == null) {
      FutureTask<Map<String, String>> t = new FutureTask<Map<String, String>>(
          new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
              return readConfig(getConfigLocation());
            }
          });
      // A losing thread drops its task unrun, so readConfig executes at most once per instance.
      if (confLoader.compareAndSet(null, t)) {
        t.run();
      }
    }
    try {
      // A failed load is cached too: every later call rethrows the same wrapped exception rather
      // than retrying.
      return confLoader.get().get();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Derived implementations may override this method to specify the
   * location of the configuration.
   */
  protected InputStream getConfigLocation() {
    String classpathPrefix = "classpath://";
    if (this.configPath.startsWith(classpathPrefix)) {
      String classpath = this.configPath.substring(classpathPrefix.length());
      // Returns null when the resource is absent; readConfig then yields an empty map instead of
      // failing.
      return this.getClass().getResourceAsStream(classpath);
    }

    try {
      // A missing file, unlike a missing resource, fails the load.
      return new FileInputStream(new File(this.configPath));
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads the configuration and returns a map storing the configuration as
   * strings.
   * @param in
   *          the input stream to read the property definitions from
   * @return the configuration as a map
   */
  @SuppressWarnings("resource")
  protected Map<String, String> readConfig(InputStream in) {
    try {
      Properties props = new Properties();
      if (in != null) {
        // Decodes as UTF-8 rather than the ISO-8859-1 that Properties assumes for byte streams.
        InputStreamReader reader = new InputStreamReader(in, Charsets.UTF_8);
        try {
          props.load(reader);
        } finally {
          reader.close();
        }
      }
      // Copies into a plain map of strings; keys without a value become empty strings.
      return new HashMap<String, String>((Map) props);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
