/*
 * Factory that returns the LoginModule's Context and rejects a null one.
 */
package app.login.di;

import android.content.Context;

public final class ContextFactory implements dagger.internal.Factory<Context> {
  private final LoginModule module;

  public ContextFactory(LoginModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(LoginModule module) {
    return new ContextFactory(module);
  }

  /**
   * Called on every get; nothing here caches the context.
   */
  public static Context provideContext(LoginModule instance) {
    Context context = instance.getContext();
    dagger.internal.Preconditions.checkNotNull(context);
    return context;
  }
}
