/*
 * Hosts four tab fragments and swaps them into one container, with each tab's title taken from
 * TITLES. Every tab after the first needs a non-empty uid, or the login screen opens instead. The
 * unread-message badge is redrawn in onResume and whenever a RECEIVERTAG broadcast arrives. On
 * creation the screen takes one location fix and stores it in config. The avatar flow runs from
 * showPickDialog, which remembers the target ImageView, to onActivityResult, which saves the
 * picture as a file, shows it cropped round and passes the file to uploadImage. After a successful
 * upload, uploadImage stores the new image URL.
 */
package com.jalrifen.sddj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.fragment.BaseFragment;
import com.jalrifen.sddj.fragment.HomeFragment;
import com.jalrifen.sddj.fragment.MemberFragment;
import com.jalrifen.sddj.fragment.MessageFragment;
import com.jalrifen.sddj.fragment.OrderFragment;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：首页、在线预约、消息、会员四个选项卡
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult whether the result came from the camera or from the
	 * album.
	 */
	private static final int PHOTO_CAMERA = 1, PHOTO_ALBUM = 2;
	/**
	 * Indexed the same way as tabs and fragments, so showTab can use one index for all three.
	 */
	private static final String[] TITLES = { "首页", "在线预约", "我的消息", "会员中心" };

	private BaseFragment[] fragments;
	private TextView[] tabs = new TextView[4];
	private TextView title, messageNum;
	/**
	 * Starts at -1 so that the first showTab(0) is not skipped by the index == current check.
	 */
	private int current = -1;
	private LocationClient client;
	private ImageView pickView;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessageNum();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initpb(this);
		title = (TextView) findViewById(R.id.main_title);
		messageNum = (TextView) findViewById(R.id.bottom_messagenum);
		findViewById(R.id.main_setting).setOnClickListener(this);
		tabs[0] = (TextView) findViewById(R.id.bottom_but1);
		tabs[1] = (TextView) findViewById(R.id.bottom_but2);
		tabs[2] = (TextView) findViewById(R.id.bottom_but3);
		tabs[3] = (TextView) findViewById(R.id.bottom_but4);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		// Each fragment is created once and reused by every replace, so switching tabs puts back
		// the same instance.
		fragments = new BaseFragment[] { new HomeFragment(), new OrderFragment(),
				new MessageFragment(), new MemberFragment() };
		registerReceiver(receiver, new IntentFilter(ServiceConfig.RECEIVERTAG));
		// Tab 0 is never gated, so this call always succeeds and current is a valid index before
		// onKeyDown reads fragments[current].
		showTab(0);
		locate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMessageNum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// client is created by locate during onCreate, so it is not null here; stopping it also
		// covers the case where no fix ever arrived.
		client.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_setting:
			startNewActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.bottom_but1:
			showTab(0);
			break;
		case R.id.bottom_but2:
			showTab(1);
			break;
		case R.id.bottom_but3:
			showTab(2);
			break;
		case R.id.bottom_but4:
			showTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 预约、消息、会员需要登录，未登录时打开登录界面，当前选项卡不变
	 */
	private void showTab(int index) {
		if (index == current) {
			return;
		}
		// A gated tab with no uid only opens the login screen and returns early, so current, the
		// selected tab and the title all stay as they were.
		if (index > 0 && config.getUid().equals("")) {
			startNewActivity(new Intent(this, LoginActivity.class));
			return;
		}
		current = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		title.setText(TITLES[index]);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, fragments[index]).commit();
	}

	private void showMessageNum() {
		int num = config.getMessageNum();
		messageNum.setText("" + num);
		// For example, a count of 0 hides the badge, and a count of 3 shows "3".
		messageNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 定位一次，保存经纬度后停止
	 */
	private void locate() {
		client = new LocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				config.setLat("" + location.getLatitude());
				config.setLong("" + location.getLongitude());
				// Stopping inside the first callback makes this a single fix; later positions are
				// not recorded.
				client.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The current tab gets the back key first; when it returns true, nothing else happens.
			if (fragments[current].onBackPressed()) {
				return true;
			}
			if (v != null && v.getVisibility() == View.VISIBLE) {
				disMissProgress();
			} else {
				finishSelf();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选择头像：拍照或从相册选择
	 */
	public void showPickDialog(ImageView img) {
		// Kept in a field because the picture arrives later in onActivityResult, which updates
		// this view.
		pickView = img;
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent in;
						// which follows the item order, so 0 is the first entry, the camera.
						if (which == 0) {
							in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(in, PHOTO_CAMERA);
						} else {
							in = new Intent(Intent.ACTION_PICK);
							in.setType("image/*");
							startActivityForResult(in, PHOTO_ALBUM);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves both the avatar and the saved file unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == PHOTO_CAMERA) {
				// Without an output file, the camera returns its picture as a Bitmap in the "data"
				// extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == PHOTO_ALBUM) {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(
						data.getData()));
			}
			if (bitmap == null) {
				return;
			}
			// The same file in the app's files directory is overwritten on every pick and is then
			// the file that gets uploaded.
			File file = new File(getFilesDir(), ServiceConfig.iconpath);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The round preview shows before the upload answers, so the view changes even if the
			// upload later fails.
			pickView.setImageBitmap(Util.getRoundBitmap(bitmap));
			uploadImage(file);
		} catch (Exception e) {
			e.printStackTrace();
			Util.showMsg(this, "头像保存失败");
		}
	}

	private void uploadImage(File file) {
		if (!getNetStatement()) {
			Util.showMsg(this, Util.NET_FAILMSG);
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", ServiceConfig.USERKEY);
		params.addQueryStringParameter("userid", config.getUid());
		// The file goes in the body as the "userimages" part; userkey and userid go in the query
		// string.
		params.addBodyParameter("userimages", file);
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.editUserImages.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						disMissProgress();
						Util.showMsg(getApplicationContext(), "头像上传失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							disMissProgress();
							JSONObject obj = new JSONObject(response.result);
							if (obj.getString("resultcode").equals("1")) {
								// On success the stored image URL is rebuilt from IMAGEURL and the
								// user_images value returned by the server.
								config.setimgurl(ServiceConfig.IMAGEURL + obj.getString("user_images"));
								Util.showMsg(getApplicationContext(), "头像上传成功");
							} else {
								Util.showMsg(getApplicationContext(), "头像上传失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
