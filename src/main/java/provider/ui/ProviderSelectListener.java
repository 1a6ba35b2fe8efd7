/*
 * Callback that receives the provider the user chose from a list.
 */
package provider.ui;

import model.Provider;

/**
 * Told which provider the user tapped in the provider list (ProviderImageAdapter).
 */
public interface ProviderSelectListener {

    void onProviderSelected(Provider provider);
}
