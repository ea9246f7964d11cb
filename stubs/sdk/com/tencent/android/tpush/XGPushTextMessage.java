/*
 * Stand-in for Tencent XG push (the push channel of a server, which no registry serves): written
 * from the app's calls. A message passed through to the app.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String content, title, customContent;

	public XGPushTextMessage(String content, String title, String customContent) {
		this.content = content;
		this.title = title;
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent="
				+ customContent + "]";
	}
}
