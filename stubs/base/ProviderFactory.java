// Stand-in for the provider factory base that DefaultProviderFactory extends: only what it overrides.
package base;

import provider.Provider;

public abstract class ProviderFactory {
    public abstract Provider createProvider();
}
