/*
 * Holds display fields and an owner, and links itself both ways with an Attachable through attach.
 */
package compat;

import items.Attachable;

import java.io.Serializable;

// Keeps a two-way link with an Attachable.
public final class Binding {
	public Object owner;
	public boolean checked;
	public CharSequence title;
	public CharSequence summary;
	public Object tag;
	public Serializable value;
	public Object data;
	public Object end;

	public void attach(Attachable item) {
		// owner is set before the recursive call, so that call finds owner equal to item and
		// returns without looping.
		if (owner != item) {
			owner = item;
			if (item.binding != this) {
				item.binding = this;
				attach(item);
			}
		}
	}
}
