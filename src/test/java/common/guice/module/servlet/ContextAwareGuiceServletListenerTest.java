/*
 * Drives ExampleServer.Listener by hand against the context of a Jetty ServletContextHandler, with
 * no server started. It checks that contextInitialized builds an injector from the environment
 * init parameter and stores it under Injector's class name, and that getCtx throws before any
 * context is set.
 */
package common.guice.module.servlet;

import static org.junit.Assert.assertEquals;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import example.ExampleServer;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

public class ContextAwareGuiceServletListenerTest {
  /**
   * The example's listener builds its injector from the path in the context's init parameter.
   */
  @Test
  public void buildsInjectorFromInitParameter() {
    ServletContextHandler handler = new ServletContextHandler();
    handler.setInitParameter(ExampleServer.ENVIRONMENT, "classpath:///example.properties");
    ServletContext ctx = handler.getServletContext();
    new ExampleServer.Listener().contextInitialized(new ServletContextEvent(ctx));

    Injector injector = (Injector) ctx.getAttribute(Injector.class.getName());
    assertEquals("Grüße aus der Konfiguration",
        injector.getInstance(Key.get(String.class, Names.named("greeting"))));
  }

  @Test(expected = RuntimeException.class)
  public void getCtxBeforeInitializationThrows() {
    // No contextInitialized call comes first, so the listener holds no context yet.
    new ExampleServer.Listener().getCtx();
  }
}
