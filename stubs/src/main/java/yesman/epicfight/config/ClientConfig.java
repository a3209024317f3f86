// Stand-in for Epic Fight's ClientConfig: the compute-shader switch.
package yesman.epicfight.config;

public final class ClientConfig {
    public static boolean activateComputeShader;

    private ClientConfig() {}
}
