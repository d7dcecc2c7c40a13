package app.cache.scoped;

import inject.ValueProvider;

/**
 * Stand-in for Dagger's Factory (a Provider), which R8 renamed. No job runs through it.
 */
public interface ProviderFactory extends ValueProvider {
}
