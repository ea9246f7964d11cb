package com.jalrifen.sddj.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.jalrifen.sddj.util.ServiceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承XGPushBaseReceiver的广播接收器
 * 
 * @ClassName: MessageReceiver
 * @Description: 处理信鸽返回的各种广播
 */
public class MessageReceiver extends XGPushBaseReceiver {

	public static final String LogTag = "TPushReceiver";
	private ServiceConfig config;

	/**
	 * The body is empty, so the result texts built by the callbacks below reach only the log.
	 */
	private void show(Context context, String text) {
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		// The count is read, incremented and written back before the broadcast, so receivers of
		// RECEIVERTAG see the updated number.
		config=ServiceConfig.getInstance(context);
		int i = config.getMessageNum();
		i++;
		config.setMessageNum(i);
		Intent in=new Intent();
        in.setAction(ServiceConfig.RECEIVERTAG);
		context.sendBroadcast(in);
		
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		// Returns early without logging when the context is null.
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 设置标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 通知被打开
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only the clicked and deleted action types set text, and this method neither logs nor
		// shows it.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
			String customContent = message.getCustomContent();
			if (customContent != null
					&& customContent.length() != 0) {

			}
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}

	}

	// 注册
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// The token is read into a local and is not stored or sent anywhere here.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// An empty custom payload is skipped; invalid JSON is printed and the plain message text
		// is still logged.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// isNull covers both a missing key and a JSON null, so getString is reached only
				// when a value exists.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
		
	}

}
