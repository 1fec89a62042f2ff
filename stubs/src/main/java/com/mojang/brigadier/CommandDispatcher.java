// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: registers literal trees and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.stream.Collectors;

public class CommandDispatcher<S> {
	private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null);

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		// Brigadier merges a same-named tree into the existing child, but here a repeat
		// registration replaces it.
		root.addChild(node);
		return node;
	}

	// Walks the tree word by word and runs the command of the node the last word reaches.
	public int execute(String input, S source) throws CommandSyntaxException {
		String line = input.strip();
		if (line.isEmpty()) {
			throw new CommandSyntaxException("Unknown or incomplete command: empty line");
		}
		LiteralCommandNode<S> node = root;
		StringBuilder parsed = new StringBuilder();
		for (String word : line.split("\\s+")) {
			LiteralCommandNode<S> next = node.getChild(word);
			if (next == null) {
				throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument for command: ")
						+ parsed + "<--[HERE]" + word + expected(node));
			}
			parsed.append(word).append(' ');
			node = next;
		}
		if (node.getCommand() == null) {
			throw new CommandSyntaxException("Incomplete command: " + line + expected(node));
		}
		// The context holds only the source, unlike Brigadier's, which also carries the parsed
		// arguments.
		return node.getCommand().run(new CommandContext<>(source));
	}

	private String expected(LiteralCommandNode<S> node) {
		if (node.getChildren().isEmpty()) {
			return "";
		}
		return " (expected one of: " + node.getChildren().stream().map(LiteralCommandNode::getLiteral).collect(Collectors.joining(", ")) + ")";
	}
}
