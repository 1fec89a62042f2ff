// Stand-in for the game's net.minecraft.world.entity.EntityTypes: the entity types villagerbrain and a test village use.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;

public final class EntityTypes {
	public static final EntityType<Villager> VILLAGER = register("villager", EntityType.Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
	public static final EntityType<Cow> COW = register("cow", EntityType.Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
	public static final EntityType<Sheep> SHEEP = register("sheep", EntityType.Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
	public static final EntityType<Pig> PIG = register("pig", EntityType.Builder.<Pig>of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
	// Nothing here spawns chickens or rabbits: villagerbrain only names their types (as butcher targets).
	public static final EntityType<Animal> CHICKEN = register("chicken", EntityType.Builder.<Animal>of((type, level) -> null, MobCategory.CREATURE).sized(0.4F, 0.7F));
	/**
	 * create gives null for this type, so two rabbits in love never breed here (Animal.tryBreed
	 * needs an Animal back), while the game's factory makes a rabbit.
	 */
	public static final EntityType<Animal> RABBIT = register("rabbit", EntityType.Builder.<Animal>of((type, level) -> null, MobCategory.CREATURE).sized(0.4F, 0.5F));
	public static final EntityType<ItemEntity> ITEM = register("item", EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
	public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", EntityType.Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
	public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", EntityType.Builder.<ItemFrame>of(ItemFrame::new, MobCategory.MISC).sized(0.5F, 0.5F));
	public static final EntityType<Arrow> ARROW = register("arrow", EntityType.Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
	// Players are made by the server from a login, never by the type.
	public static final EntityType<Player> PLAYER = register("player", EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F));

	private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
		Identifier id = Identifier.fromNamespaceAndPath("minecraft", name);
		EntityType<T> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
	}
}
