/*
 * Supplies fixed librarian text: random titles, random single lines, and written-book contents
 * built from one themed pool of lines. writtenBookStack puts randomWrittenContent into a
 * written-book item, with author and title supplied by the caller, for example from randomTitle.
 * All text lives in two static arrays, and each call only reads them through the given random
 * source.
 */
package de.eltaza.villagerbrain;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Flavor text for showcase books in librarian item frames.
 */
public final class LibrarianBookTexts {
	private LibrarianBookTexts() {}

	/**
	 * Twelve titles, each equally likely in randomTitle.
	 */
	private static final String[] TITLES = {
		"Notes on Village Trade",
		"Catalog of Odd Enchants",
		"On Emeralds and Favor",
		"Fragments: Stronghold Lore",
		"A Short Treatise on Lecterns",
		"Wanderer's Marginalia",
		"Index of Rare Trades",
		"Redstone for the Patient",
		"Chronicle of Old Foundations",
		"Bestiary Sketches, Vol. I",
		"Nether Expedition — Field Log",
		"Remarks on Paper and Ink"
	};

	/**
	 * Eleven pools of three lines each. randomWrittenContent reads a pool from its first line
	 * onward, so the line order inside a pool becomes the page order of a book.
	 */
	private static final String[][] PAGE_POOLS = {
		{
			"The first rule of our stall: read the second trade before you grumble about the first.",
			"Emeralds are not greed — they are memory. Each one recalls a favor done, or a risk taken.",
			"If a wandering trader undercuts me, I still sleep soundly. The lectern does not judge."
		},
		{
			"Patience is cheaper than iron. Wait for the right book; the enchantment will come.",
			"I do not sell curses on purpose. If you insist, bring more paper and a clearer conscience.",
			"Return tomorrow. The table has moods, and today it favors silk over fortune."
		},
		{
			"The village bell marks time; the lectern marks what time is worth.",
			"A child asked why books float in frames. I said: so even the sky can learn to read.",
			"Keep your maps dry. A soggy cartographer is a chatty cartographer, and I need quiet."
		},
		{
			"Farmers gossip about wheat; we gossip about weights — enchantment weights, that is.",
			"If the ironmonger hums near my desk, his pickaxes sell better. I pretend not to notice.",
			"The cleric and I disagree on potions, but we agree that paper should never smell of rot."
		},
		{
			"Do not dog-ear my stock. Fold corners in your own house; here we use ribbons like civil folk.",
			"A blank page is a promise. A filled page is a receipt. Know which one you are buying.",
			"Rain is good for crops and terrible for trade. Close the shutters before the ink runs."
		},
		{
			"Strongholds are far; rumors are near. I trade in both, but only one fits on the shelf.",
			"If you seek Mending, bring proof you deserve it — broken boots will do.",
			"The endermen do not read. Still, I would sell them a dictionary if they paid in chorus fruit."
		},
		{
			"Nether wart is not seasoning. Tell the butcher I said so, politely.",
			"Blaze powder belongs in brewing, not in pockets. It leaves a trail and a reputation.",
			"Ghasts are loud readers. Their tears, however, make excellent ink when handled with care."
		},
		{
			"Redstone dust in the shop is a curse. One sneeze and your margins scatter like sparks.",
			"I keep a clock behind the counter. It ticks for trades, not for sunsets.",
			"If the engineer villager borrows a book, charge a deposit of bread. He always returns late."
		},
		{
			"Children ask if enchantments sleep. I tell them: only when the player does.",
			"Zombies respect no copyright. Skeletons, oddly, never bend a spine wrong on the shelf.",
			"Cats are honorary librarians. They judge covers accurately and naps fairly."
		},
		{
			"Winter trades favor warmth — Fire Aspect sells; Frost Walker waits for spring.",
			"I once traded a map for a song. The cartographer still owes me the second verse.",
			"Keep your boots mended before you brag at the tavern. Pride scuffs faster than leather."
		},
		{
			"Paper is honest: it creases where you worry it most.",
			"If two villagers want the same book, auction with bread, not fists. Bread forgives.",
			"Close with a proverb: a lectern without a reader is still a promise of tomorrow."
		}
	};

	public static String randomTitle(RandomSource r) {
		// The bound is the array length, so adding titles needs no other change.
		return TITLES[r.nextInt(TITLES.length)];
	}

	public static String randomBodyLine(RandomSource r) {
		// Picks a pool, then a line inside it. Every pool has three lines, so each of the 33 lines
		// is equally likely.
		String[] pool = PAGE_POOLS[r.nextInt(PAGE_POOLS.length)];
		return pool[r.nextInt(pool.length)];
	}

	/** 1–3 pages from one thematic pool. */
	public static WrittenBookContent randomWrittenContent(RandomSource r, String authorName, String title) {
		int poolIdx = r.nextInt(PAGE_POOLS.length);
		String[] pool = PAGE_POOLS[poolIdx];
		// nextInt(3) gives 0–2, so a book has 1–3 pages; the min keeps the count within a pool
		// shorter than three lines.
		int pageCount = 1 + r.nextInt(Math.min(3, pool.length));
		List<Filterable<Component>> pages = new ArrayList<>(pageCount);
		for (int i = 0; i < pageCount; i++) {
			// Pages come in order from the start of the pool, so a two-page book always holds the
			// pool's first two lines; the index is clamped to the last line.
			String text = pool[Math.min(i, pool.length - 1)];
			pages.add(Filterable.passThrough(Component.literal(text)));
		}
		// Generation 0 marks an original copy. passThrough makes the filtered and raw title and
		// pages identical, and the final flag marks the content as already resolved.
		return new WrittenBookContent(Filterable.passThrough(title), authorName, 0, pages, true);
	}

	public static ItemStack writtenBookStack(RandomSource r, String authorName, String title) {
		// Each call rolls a new pool and page count for the fresh stack.
		ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
		stack.set(DataComponents.WRITTEN_BOOK_CONTENT, randomWrittenContent(r, authorName, title));
		return stack;
	}
}
