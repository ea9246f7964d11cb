/*
 * Stand-in for Tencent XG push (the push channel of a server, which no registry serves): written
 * from the app's calls. Its onReceive turns two broadcasts into the
 * callbacks a receiver overrides:
 *   ACTION_PUSH_MESSAGE "com.tencent.android.tpush.action.PUSH_MESSAGE", extras content, title,
 *     custom_content: onTextMessage;
 *   ACTION_FEEDBACK "com.tencent.android.tpush.action.FEEDBACK", extra type: "register" (extra
 *     token), "unregister", "settag" / "deletetag" (extra tag), "clicked" / "cleared" (extra
 *     custom_content), "showed"; each with the int extra errorCode, SUCCESS (0) when absent.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public abstract void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

	@Override
	public void onReceive(Context context, Intent intent) {
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content"),
					intent.getStringExtra("title"), custom));
			return;
		}
		if (!ACTION_FEEDBACK.equals(intent.getAction())) {
			return;
		}
		int errorCode = intent.getIntExtra("errorCode", SUCCESS);
		String type = String.valueOf(intent.getStringExtra("type"));
		switch (type) {
		case "register":
			onRegisterResult(context, errorCode,
					new XGPushRegisterResult(intent.getStringExtra("token")));
			break;
		case "unregister":
			onUnregisterResult(context, errorCode);
			break;
		case "settag":
			onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
			break;
		case "deletetag":
			onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
			break;
		case "clicked":
			onNotifactionClickedResult(context, new XGPushClickedResult(
					XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, custom));
			break;
		case "cleared":
			onNotifactionClickedResult(context, new XGPushClickedResult(
					XGPushClickedResult.NOTIFACTION_DELETED_TYPE, custom));
			break;
		case "showed":
			onNotifactionShowedResult(context, new XGPushShowedResult());
			break;
		default:
			break;
		}
	}
}
