/*
 * Collects argument edits in two ordered lists, additions and removals, filled through add,
 * remove, the single-item factories or merge, which appends another instance's lists. all returns
 * a new list with every removal before every addition. findAddition returns the first addition
 * whose ID-formatted text the target matches.
 */
package org.zeroturnaround.common.args;

import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.common.Maybe;

public class ArgChanges {

	public static ArgChanges addOne(IArgument arg) {
		ArgChanges changes = new ArgChanges();
		changes.add(arg);
		return changes;
	}
	
	public static ArgChanges removeOne(IArgument arg) {
		ArgChanges changes = new ArgChanges();
		changes.remove(arg);
		return changes;
	}
	
	public final List<IArgument> additions;
	public final List<IArgument> removals;
	
	public ArgChanges() {
		this.additions = new ArrayList<IArgument>();
		this.removals = new ArrayList<IArgument>();
	}

	public void merge(ArgChanges that) {
		this.additions.addAll(that.additions);
		this.removals.addAll(that.removals);
	}

	public List<IArgument> all() {
		List<IArgument> allChanges = new ArrayList<IArgument>(removals);
		allChanges.addAll(additions);
		return allChanges;
	}
	
	public void add(IArgument arg) {
		additions.add(arg);
	}
	
	public void remove(IArgument arg) {
		removals.add(arg);
	}
	
	public Maybe<IArgument> findAddition(IArgument target) {
		for (IArgument addition : additions) {
			// ID adds no quotes, so the target is compared against raw text such as -Dx=a b.
			if (target.matches(addition.asString(ArgFormatter.ID))) {
				return Maybe.some(addition);
			}
		}
		return Maybe.none();
	}
}
