// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode: one word of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralCommandNode<S> {
	private final String literal;
	private final Command<S> command;
	private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

	public LiteralCommandNode(String literal, Command<S> command) {
		this.literal = literal;
		this.command = command;
	}

	public String getLiteral() {
		return literal;
	}

	public Command<S> getCommand() {
		return command;
	}

	public LiteralCommandNode<S> getChild(String name) {
		return children.get(name);
	}

	public Collection<LiteralCommandNode<S>> getChildren() {
		return children.values();
	}

	// villagerbrain registers each word once, so a node never has to be merged into an existing one.
	public void addChild(LiteralCommandNode<S> node) {
		children.put(node.literal, node);
	}
}
