/*
 * Fabric data-generation entry point that creates one pack but adds no providers to it.
 */
package com.velronia.jumpandrun.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

@Environment(EnvType.CLIENT)
public class JumpandrunDataGenerator implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // The returned pack is discarded without adding providers, so a datagen run has nothing to
        // generate.
        fabricDataGenerator.createPack();
    }
}
