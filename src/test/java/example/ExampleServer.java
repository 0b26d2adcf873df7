package example;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.google.inject.servlet.GuiceFilter;
import com.google.inject.servlet.ServletModule;

import common.guice.module.environment.Environment;
import common.guice.module.environment.EnvironmentModule;
import common.guice.module.servlet.ContextAwareGuiceServletListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the library in its host: embedded Jetty serves the configured greeting through a servlet
 * that the injector of a {@link ContextAwareGuiceServletListener} subclass builds.
 * Arguments: the configuration's path, then the port.
 */
public class ExampleServer {
  /**
   * The init parameter that names the configuration's path.
   */
  public static final String ENVIRONMENT = "environment";

  /**
   * Builds the injector from the configuration that the init parameter names.
   */
  public static class Listener extends ContextAwareGuiceServletListener {
    @Override
    protected Injector getInjector() {
      // A missing configuration file makes this call throw CreationException, so context startup
      // fails.
      return Guice.createInjector(new EnvironmentModule(new Environment(getInitParam(ENVIRONMENT))),
          new ServletModule() {
            @Override
            protected void configureServlets() {
              serve("/*").with(GreetingServlet.class);
            }
          });
    }
  }

  /**
   * Writes the configured greeting as plain UTF-8 text.
   */
  @Singleton
  public static class GreetingServlet extends HttpServlet {
    @Inject
    @Named("greeting")
    private String greeting;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      // The charset must be set before getWriter, or the writer will not encode UTF-8.
      resp.setContentType("text/plain; charset=UTF-8");
      resp.getWriter().write(greeting);
    }
  }

  public static void main(String[] args) throws Exception {
    ServletContextHandler handler = new ServletContextHandler();
    handler.setInitParameter(ENVIRONMENT, args[0]);
    // The listener builds the injector at context startup, before GuiceFilter dispatches any
    // request to the servlet.
    handler.addEventListener(new Listener());
    handler.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    // A non-numeric port fails here with NumberFormatException, before the server starts.
    Server server = new Server(Integer.parseInt(args[1]));
    server.setHandler(handler);
    server.start();
    // Blocks the main thread until the server stops.
    server.join();
  }
}
