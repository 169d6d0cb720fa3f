/*
 * Picks one identity provider per run, f on Mac and g otherwise. The provider is created by name
 * through reflection when this class is initialized.
 */
package com.altevik.testgrader.ui.app;

public final class IdentityProviderHolder {

    private static final IdentityProvider provider = createProvider(AppInfo.isMac());

    public static IdentityProvider getProvider() {
        return provider;
    }

    private static IdentityProvider createProvider(
        boolean isMac
    ) {
        try {
            String className = isMac
                ? "com.altevik.testgrader.ui.app.f"
                : "com.altevik.testgrader.ui.app.g";

            Class<?> classObj = Class.forName(className);
            Object instance = classObj.newInstance();

            return (IdentityProvider) instance;

        } catch (Exception e) {
            // Any failure falls back to a provider whose getIdentity returns null, so callers must
            // handle a null identity. Failures include a missing class, a constructor that throws,
            // or a type that does not implement IdentityProvider.
            return new IdentityProvider() {
                @Override
                public final ComputerId getIdentity() {
                    return null;
                }
            };
        }
    }
}
