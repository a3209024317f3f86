// Stand-in for FML's FMLCommonSetupEvent: common setup, with work queued for the main thread.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
