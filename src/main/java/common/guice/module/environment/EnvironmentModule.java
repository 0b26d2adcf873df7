package common.guice.module.environment;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvironmentModule extends AbstractModule {
  private static final Logger log = LoggerFactory.getLogger(EnvironmentModule.class);

  private final Environment environment;
  public EnvironmentModule(Environment environment) {
    this.environment = environment;
  }

  /**
   * Loads the configuration here, so a bad path fails injector creation.
   */
  @Override
  protected void configure() {
    log.info("configue environment variables");
    // Binding for the string configuration
    this.bind(Environment.class).toInstance(this.environment);

    // Create binders for all of the keys
    // Note that properties bindings of the form @Named("key.subkey") will
    // see these bound properties.
    Names.bindProperties(this.binder(), this.environment.getOrLoad());
  }
}
