package com.welnonor.item;

import com.welnonor.game.GameManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The dossier: using it opens the holder's table, or finds them one. */
public class SpyDossierItem extends Item {
    public SpyDossierItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The table lives on the server; the client side only swings the hand.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            GameManager.openFor(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
