/*
 * Stand-in for Tencent XG push (the push channel of a server, which no registry serves): written
 * from the app's calls. A notification that was clicked or cleared.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	public static final int NOTIFACTION_DELETED_TYPE = 2;
	private final int actionType;
	private final String customContent;

	public XGPushClickedResult(int actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public int getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + actionType + ", customContent="
				+ customContent + "]";
	}
}
