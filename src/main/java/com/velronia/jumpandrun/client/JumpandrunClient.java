/*
 * Client-side Fabric entry point whose initializer does nothing, so the client adds no startup
 * behaviour.
 */
package com.velronia.jumpandrun.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class JumpandrunClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {}
}
