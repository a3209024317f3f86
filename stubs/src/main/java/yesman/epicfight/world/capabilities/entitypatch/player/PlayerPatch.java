// Stand-in for Epic Fight's PlayerPatch: a player's model yaw state.
package yesman.epicfight.world.capabilities.entitypatch.player;

public class PlayerPatch {
    public float modelYRot;
    public float modelYRotO;
    public boolean useModelYRot;
}
