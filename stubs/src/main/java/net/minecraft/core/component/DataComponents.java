// Stand-in for the game's net.minecraft.core.component.DataComponents: only what villagerbrain calls.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.saveddata.maps.MapId;

/**
 * Unlike the game, which registers each type with its codecs, these keys are never registered and
 * carry only a name.
 */
public final class DataComponents {
	public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
	public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
	public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");
	public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>("dyed_color");
	public static final DataComponentType<MapId> MAP_ID = new DataComponentType<>("map_id");
	public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("potion_contents");
	public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>("written_book_content");
}
