// Stand-in for the provider type DefaultProviderFactory returns: a type only.
package provider;

public interface Provider {
}
