// Stand-in for Fabric Loader: the entrypoint "main", called on every side.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
