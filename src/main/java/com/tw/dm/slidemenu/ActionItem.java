package com.tw.dm.slidemenu;

/**
 * 弹出菜单的一项
 */
public class ActionItem {
	private String title;
	private int actionId;
	private boolean selected;
	private boolean sticky;

	public String getTitle() {
		return title;
	}

	public int getActionId() {
		return actionId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * true: 点击后弹出菜单不关闭
	 */
	public boolean isSticky() {
		return sticky;
	}
}
