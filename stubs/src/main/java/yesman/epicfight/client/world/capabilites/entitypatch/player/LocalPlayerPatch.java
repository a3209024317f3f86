// Stand-in for Epic Fight's LocalPlayerPatch: the patch of the client's own player.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class LocalPlayerPatch extends PlayerPatch {
}
