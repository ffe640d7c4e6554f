// Stand-in for Minecraft's Player: a living entity with a game profile and hands.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private ItemStack mainHand = ItemStack.EMPTY;

    public Player(Level level, GameProfile profile) {
        super(null, level, profile.getId());
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // No off-hand slot: it always reads empty and setting it is ignored, unlike Minecraft.
        return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.EMPTY;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
    }
}
