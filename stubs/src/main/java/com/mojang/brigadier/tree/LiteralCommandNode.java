// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode: one word of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralCommandNode<S> {
	private final String literal;
	private Command<S> command;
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

	// A node registered again under the same word is merged into the existing one.
	public void addChild(LiteralCommandNode<S> node) {
		LiteralCommandNode<S> existing = children.get(node.literal);
		if (existing == null) {
			children.put(node.literal, node);
			return;
		}
		if (node.command != null) {
			existing.command = node.command;
		}
		for (LiteralCommandNode<S> child : node.children.values()) {
			existing.addChild(child);
		}
	}
}
