// Stand-in for Fabric Loader: the entrypoint "client", called on the client only.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
