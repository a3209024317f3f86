// Stand-in for Minecraft's DropExperienceBlock: a block (an ore) built with the experience range it drops when mined (nothing mines here).
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;

public class DropExperienceBlock extends Block {
    public DropExperienceBlock(IntProvider xpRange, Properties properties) {
        super(properties);
    }

}
