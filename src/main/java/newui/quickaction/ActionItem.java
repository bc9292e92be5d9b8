/*
 * An immutable value for one QuickAction entry, with package-private fields that QuickAction reads
 * directly.
 */
package newui.quickaction;

import android.graphics.drawable.Drawable;

/** QuickAction的一项：编号、文字、图标（可为null）。 */
public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
