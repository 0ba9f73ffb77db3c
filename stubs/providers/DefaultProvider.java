// Stand-in for the default provider DefaultProviderFactory creates: a no-argument Provider.
package providers;

import provider.Provider;

public class DefaultProvider implements Provider {
}
