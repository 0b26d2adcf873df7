package common.guice.module.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * Environment and the EnvironmentModule that binds it.
 */
public class EnvironmentTest {
  /**
   * JUnit creates this directory before each test and deletes it afterwards, so every test can
   * reuse names like app.properties.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void readsFileOnceAsUtf8() throws Exception {
    File file = folder.newFile("app.properties");
    // The non-ASCII letters fail the test under any decoding but UTF-8; the empty= line checks
    // that a blank value comes back as "" rather than null.
    Files.asCharSink(file, Charsets.UTF_8).write("name=Grüße\nempty=\n");
    Environment env = new Environment(file.getPath());
    assertEquals("Grüße", env.get("name"));
    assertEquals("", env.get("empty"));

    // After the rewrite, get still returns the old value, which shows that the first get loaded
    // and kept the contents.
    Files.asCharSink(file, Charsets.UTF_8).write("name=changed\n");
    assertEquals("Grüße", env.get("name"));
  }

  @Test
  public void readsClasspathResourceAndAbsentOneAsEmpty() {
    assertEquals("Grüße aus der Konfiguration",
        new Environment("classpath:///example.properties").get("greeting"));
    // A missing classpath resource gives an empty map, while a missing file path throws (see the
    // next test).
    assertTrue(new Environment("classpath:///absent.properties").getOrLoad().isEmpty());
  }

  /**
   * The failure is cached: the file that appears after the first call is never read.
   */
  @Test
  public void missingFileFailsEveryCall() throws Exception {
    File file = new File(folder.getRoot(), "late.properties");
    Environment env = new Environment(file.getPath());
    // The catch block creates the file, so the second pass runs with the file present and must
    // still throw.
    for (int i = 0; i < 2; i++) {
      try {
        env.get("name");
        fail();
      } catch (RuntimeException expected) {
        Files.asCharSink(file, Charsets.UTF_8).write("name=late\n");
      }
    }
  }

  @Test
  public void moduleBindsEnvironmentAndEveryKey() throws Exception {
    File file = folder.newFile("app.properties");
    Files.asCharSink(file, Charsets.UTF_8).write("db.url=jdbc:test\n");
    Environment env = new Environment(file.getPath());
    Injector injector = Guice.createInjector(new EnvironmentModule(env));
    // The key db.url becomes a String bound under @Named("db.url") with the value jdbc:test.
    assertEquals("jdbc:test", injector.getInstance(Key.get(String.class, Names.named("db.url"))));
    assertSame(env, injector.getInstance(Environment.class));
  }

  @Test(expected = CreationException.class)
  public void moduleOnMissingFileFailsInjectorCreation() {
    String path = new File(folder.getRoot(), "absent.properties").getPath();
    // The missing file's error surfaces while the injector is created, not on a later lookup.
    Guice.createInjector(new EnvironmentModule(new Environment(path)));
  }
}
