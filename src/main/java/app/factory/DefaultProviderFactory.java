/*
 * Plugs DefaultProvider into ProviderFactory, building a fresh instance on each call.
 */
package app.factory;

import base.ProviderFactory;
import provider.Provider;
import providers.DefaultProvider;

public class DefaultProviderFactory extends ProviderFactory {
    @Override
    public final Provider createProvider() {
        return new DefaultProvider();
    }
}
