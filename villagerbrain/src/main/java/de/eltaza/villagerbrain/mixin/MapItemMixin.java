package de.eltaza.villagerbrain.mixin;

import de.eltaza.villagerbrain.CartographerMapUpdate;
import de.eltaza.villagerbrain.VillagerBrainConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Maps filled by a cartographer via {@link de.eltaza.villagerbrain.CartographerMapUpdate}.
 * <p>
 * For cartographer villagers the whole {@code update()} body is replaced
 * ({@code HEAD + cancellable}); all other entities use the vanilla logic.
 */
@Mixin(MapItem.class)
public class MapItemMixin {

    @Inject(method = "update", at = @At("HEAD"), cancellable = true)
    private void villagerbrain$cartographerMapFill(
            Level level, Entity entity, MapItemSavedData data, CallbackInfo ci) {
        if (!(entity instanceof Villager v)) return;
        if (!v.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)) return;
        // Maps of another dimension are handed back to vanilla, which leaves them unchanged.
        if (level.dimension() != data.dimension) return;
        // Nur in jedem mapEvery-ten Tick aktualisieren, je Villager nach UUID gestaffelt;
        // in den uebrigen Ticks wird auch das Vanilla-Update uebersprungen.
        if (level instanceof ServerLevel serverLevel) {
            // Clamped to at least 1 because floorMod by zero throws; a configured 0 or a negative
            // value means updating every tick.
            int mapEvery = Math.max(1, VillagerBrainConfig.get().cartographerHeldMapUpdateEveryTicks);
            // The game time is cast to int and both sides use floorMod, so a negative hash or
            // wrapped time still gives a slot in 0..mapEvery-1, e.g. with mapEvery 4 and hash -5
            // the slot is 3.
            if (mapEvery > 1
                    && Math.floorMod((int) serverLevel.getGameTime(), mapEvery) != Math.floorMod(v.getUUID().hashCode(), mapEvery)) {
                // Cancelling in off ticks also skips vanilla exploration, so a cartographer's map
                // never changes between its slots.
                ci.cancel();
                return;
            }
        }
        // Cancelling here replaces the vanilla fill for cartographers completely.
        CartographerMapUpdate.fillForEntity(level, v, data);
        ci.cancel();
    }

    /** Kartografen-Villager fuellen gehaltene Karten in Haupt- und Nebenhand. */
    @Inject(method = "inventoryTick", at = @At("RETURN"))
    private void villagerbrain$cartographerHeldMapTick(
            ItemStack itemStack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot, CallbackInfo ci) {
        if (!(owner instanceof Villager villager)) return;
        if (!villager.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)) return;
        // Only the mainhand tick runs, and it also handles the offhand, so each map is filled once
        // per tick; with no map in the mainhand, the offhand map's own tick runs.
        if (slot != EquipmentSlot.MAINHAND && (slot != EquipmentSlot.OFFHAND || villager.getMainHandItem().is(Items.FILLED_MAP))) return;
        if (!itemStack.is(Items.FILLED_MAP)) return;
        int mapEvery = Math.max(1, VillagerBrainConfig.get().cartographerHeldMapUpdateEveryTicks);
        if (mapEvery > 1 && Math.floorMod((int) level.getGameTime(), mapEvery) != Math.floorMod(villager.getUUID().hashCode(), mapEvery)) return;

        MapItemSavedData mainData = MapItem.getSavedData(itemStack, level);
        if (mainData != null && !mainData.locked) {
            ((MapItem) (Object) this).update(level, owner, mainData);
            MapItem.renderBiomePreviewMap(level, itemStack);
            // Starting the use animation only when no map is already in use avoids restarting it
            // every update.
            if (!villager.isUsingItem() || !villager.getUseItem().is(Items.FILLED_MAP)) {
                villager.startUsingItem(slot == EquipmentSlot.OFFHAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            }
        }

        ItemStack off = villager.getOffhandItem();
        if (off.is(Items.FILLED_MAP)) {
            MapItemSavedData offData = MapItem.getSavedData(off, level);
            // Skipped when both hands hold the same map data, so it is not filled twice.
            if (offData != null && !offData.locked && offData != mainData) {
                ((MapItem) (Object) this).update(level, owner, offData);
                MapItem.renderBiomePreviewMap(level, off);
            }
        }
    }
}
