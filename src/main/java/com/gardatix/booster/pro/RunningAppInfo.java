/*
 * Data holder for one running app: package name, display label, icon and two flags. The widget and
 * the process loader fill it through its setters; enabled starts true and selected starts false.
 */
package com.gardatix.booster.pro;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class RunningAppInfo implements Serializable {

	private Drawable icon;
	private String packageName, label;
	/**
	 * ProcessLoadTask sets enabled to false for every entry it keeps, and the widget marks each
	 * entry selected.
	 */
	private boolean selected, enabled;

	public RunningAppInfo() {
		enabled = true;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}

}
