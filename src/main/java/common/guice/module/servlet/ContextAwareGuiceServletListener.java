/*
 * Keeps the servlet context captured at web-application startup so subclasses can read its init
 * parameters; getCtx and getInitParam throw a RuntimeException until contextInitialized has run.
 */
package common.guice.module.servlet;

import com.google.inject.servlet.GuiceServletContextListener;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

public abstract class ContextAwareGuiceServletListener extends GuiceServletContextListener {
  private volatile ServletContext ctx;

  @Override
  public void contextInitialized(ServletContextEvent servletContextEvent) {
    // Stored before the superclass call because that call builds the injector, so subclass code
    // run then can already use getInitParam.
    ctx = servletContextEvent.getServletContext();
    super.contextInitialized(servletContextEvent);
  }

  public ServletContext getCtx() {
    if (null == ctx) {
      throw new RuntimeException("no servlet context is initilized");
    }

    return ctx;
  }

  protected String getInitParam(String name) {
    return getCtx().getInitParameter(name);
  }
}
