/*
 * Shows one service organization, whose id comes from the launching intent, and lets the user open
 * its staff lists or comments or call the hotline. onCreate binds views in initViews, and then
 * initDatas reads the extras, switches off all eight category tiles and calls requestInfo. The
 * server reply fills the name, rating, address, introduction and picture. analyzeServiceType then
 * re-enables the tiles that have staff, and analyzeComment shows the first comment. Clicking a
 * tile opens PersonListActivity with the org id, the category at that tile's index and the
 * displayed name and rating. The hotline button reports the user's coordinates and then dials.
 */
package com.jalrifen.sddj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrifen.sddj.R;
import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick forwards id plus the name and rating shown on screen, so those carry real values only
 * after requestInfo has filled them.
 */
public class OrgInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView title, name, telnum, location, introduce;
	/**
	 * nums and items are parallel arrays of eight. Position i in both is the same service
	 * category, and that i also indexes Util.items and Util.itemsId in onClick and matches what
	 * Util.getServiceNum returns in analyzeServiceType.
	 */
	private TextView[] nums = new TextView[8];
	private TextView serviceTimes, tel, commentMore, noComment;
	private RelativeLayout[] items = new RelativeLayout[8];
	private TextView commentTimes;
	private TextView commentTime, commentContext;
	private LinearLayout commentLayout;
	private ImageView commentImg, img;
	private BitmapUtils utils;
	private RatingBar commentCode, progress;
	/**
	 * This is replaced by the intent's "id" extra, which becomes null if the extra is absent. It
	 * is sent as servicedepid and forwarded as id or orgid.
	 */
	private String id = "";
	private String typeid = "";
	private TextView niceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_orgainfo);
		// Views must be bound first, because initDatas changes the tiles and starts a request
		// whose callback writes into these views.
		initViews();
		initDatas();
	}

	private void initDatas() {
		utils = new BitmapUtils(getApplicationContext());
		id = getIntent().getStringExtra("id");
		typeid = getIntent().getStringExtra("typeid");
		// Every tile starts non-clickable and selected, which is its disabled look.
		// analyzeServiceType reverses both only for categories the server reports with at least
		// one person.
		for (int i = 0; i < items.length; i++) {
			items[i].setClickable(false);
			items[i].setSelected(true);
		}
		requestInfo();
	}

	private void initViews() {
		findViewById(R.id.cominfo_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.cominfo_title);
		name = (TextView) findViewById(R.id.cominfo_name);
		img = (ImageView) findViewById(R.id.cominfo_img);
		
		findViewById(R.id.cominfo_onlineorder).setOnClickListener(this);
		telnum = (TextView) findViewById(R.id.cominfo_telnum);
		// An empty hotline shows Util.TELNUMBER. A value containing a space shows the part after
		// the first space, so "A B" shows "B". Any other value drops its first four characters.
		if (config.gethottel().equals("")) {
			telnum.setText(Util.TELNUMBER + "(统一服务热线)");
		} else if(config.gethottel().split(" ").length>1){
			telnum.setText(config.gethottel().split(" ")[1]+"(统一服务热线)");
		}else {
			telnum.setText(config.gethottel().substring(4, config.gethottel().length()) + "(统一服务热线)");
		}
		telnum.setText(Util.TELNUMBER + "(统一服务热线)");
		location = (TextView) findViewById(R.id.cominfo_location);
		serviceTimes = (TextView) findViewById(R.id.cominfo_times);
		progress = (RatingBar) findViewById(R.id.cominfo_progress);
		items[0] = (RelativeLayout) findViewById(R.id.cominfo_nursing);
		items[1] = (RelativeLayout) findViewById(R.id.cominfo_nurseingforchild);
		items[2] = (RelativeLayout) findViewById(R.id.cominfo_nurseingforolder);
		items[3] = (RelativeLayout) findViewById(R.id.cominfo_hourly);
		items[4] = (RelativeLayout) findViewById(R.id.cominfo_cleaner);
		items[5] = (RelativeLayout) findViewById(R.id.cominfo_nurse);
		items[6] = (RelativeLayout) findViewById(R.id.cominfo_education);
		items[7] = (RelativeLayout) findViewById(R.id.cominfo_life);
		// setOnClickListener also makes each tile clickable, which is why initDatas must run after
		// this to switch them off again.
		for (int i = 0; i < items.length; i++) {
			items[i].setOnClickListener(this);
		}
		nums[0] = (TextView) findViewById(R.id.cominfo_num1);
		nums[1] = (TextView) findViewById(R.id.cominfo_num2);
		nums[2] = (TextView) findViewById(R.id.cominfo_num3);
		nums[3] = (TextView) findViewById(R.id.cominfo_num4);
		nums[4] = (TextView) findViewById(R.id.cominfo_num5);
		nums[5] = (TextView) findViewById(R.id.cominfo_num6);
		nums[6] = (TextView) findViewById(R.id.cominfo_num7);
		nums[7] = (TextView) findViewById(R.id.cominfo_num8);
		introduce = (TextView) findViewById(R.id.cominfo_introduce);
		commentLayout = (LinearLayout) findViewById(R.id.orginfo_commentlinea);
		commentTimes = (TextView) findViewById(R.id.orginfo_commentstimes);
		commentMore = (TextView) findViewById(R.id.orginfo_commentmore);
		commentMore.setOnClickListener(this);
		commentImg = (ImageView) findViewById(R.id.orginfo_commentimg);
		niceName = (TextView) findViewById(R.id.orginfo_nicename);
		commentCode = (RatingBar) findViewById(R.id.orginfo_code);
		commentTime = (TextView) findViewById(R.id.orginfo_time);
		commentContext = (TextView) findViewById(R.id.orginfo_comment);
		noComment = (TextView) findViewById(R.id.orgainfo_nocomment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cominfo_back:
			finishSelf();
			break;
		case R.id.cominfo_onlineorder:// 电话热线
			makingACall();
			break;
		// Each of the eight category cases builds the same intent and differs only in the index
		// into Util.items and Util.itemsId. That index matches the tile's position in items, and
		// "code" is the float from the rating bar.
		case R.id.cominfo_nursing:
			Intent intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[0]);
			intent.putExtra("typeid", Util.itemsId[0]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		case R.id.cominfo_nurseingforchild:
			 intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("typeid", Util.itemsId[1]);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[1]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		case R.id.cominfo_nurseingforolder:
			 intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("typeid", Util.itemsId[2]);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[2]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		case R.id.cominfo_hourly:
			 intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[3]);
			intent.putExtra("typeid", Util.itemsId[3]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		case R.id.cominfo_cleaner:// 清洁人员
			 intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[4]);
			intent.putExtra("typeid", Util.itemsId[4]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		case R.id.cominfo_nurse:// 男女陪护
			 intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[5]);
			intent.putExtra("typeid", Util.itemsId[5]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		case R.id.cominfo_education:// 早教
			 intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[6]);
			intent.putExtra("typeid", Util.itemsId[6]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		case R.id.cominfo_life:
			 intent = new Intent(OrgInfoActivity.this, PersonListActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", Util.items[7]);
			intent.putExtra("typeid", Util.itemsId[7]);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		// This opens the full comment list keyed by orgid. requestInfo makes the link unclickable
		// when the count is zero.
		case R.id.orginfo_commentmore:// 查找更多评论
			intent = new Intent(this, CommentActivity.class);
			intent.putExtra("orgid", id);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("code", progress.getRating());
			startNewActivity(intent);
			break;
		}
	}

	// 上报用户位置后拨打服务热线
	private void makingACall() {
		// The user's id, phone and coordinates come from config. Both callbacks call gotoTel, so
		// dialing happens whether the report succeeds or fails, but only after the request
		// finishes.
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		rp.addQueryStringParameter("userid", config.getUid());
		rp.addQueryStringParameter("mobile", config.gettel());
		rp.addQueryStringParameter("latitude", config.getLat());
		rp.addQueryStringParameter("longitude", config.getLong());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.submitOnlineUserCoordinates.do", rp, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				gotoTel();
			}

			@Override
			public void onSuccess(ResponseInfo<Object> arg0) {
				gotoTel();
			}
		});

	}

	private void gotoTel() {
		// An empty configured hotline falls back to Util.TELNUMBER. Otherwise the whole configured
		// string goes to tel, not the shortened form built in initViews.
		if (config.gethottel().equals("")) {
			tel(Util.TELNUMBER);
		} else {
			tel(config.gethottel());
		}
	}

	private boolean isLonging() {
		boolean status = true;
		if (config.getUid().equals("")) {
			Intent intent = new Intent(OrgInfoActivity.this, LoginActivity.class);
			startNewActivity(intent);
			status = false;
		}
		return status;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed. With no visible progress view v the activity finishes, and
		// while progress is showing the press only hides it. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (v == null || v.getVisibility() != View.VISIBLE) {
				finishSelf();
			} else {
				disMissProgress();
			}
			return true;
		}
		return false;
	}

	private void requestInfo() {
		// Without a network only a message appears and no request is sent, so the tiles stay
		// disabled and the fields keep their layout text.
		if (!getNetStatement()) {
			Util.showMsg(OrgInfoActivity.this, "请确保网络通畅");
			return;
		}
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		rp.addQueryStringParameter("userid", config.getUid());
		rp.addQueryStringParameter("servicedepid", id);
		showProgress();
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.oneServiceDep.do", rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				disMissProgress();
				Util.showFaildNETmsg(getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject obj;
				JSONObject dep;
				try {
					// Progress is hidden before parsing, so a JSONException, which is only
					// printed, does not leave it on screen.
					disMissProgress();
					System.out.println("===orginfo===="+arg0.result);
					obj = new JSONObject(arg0.result);
					// A resultcode of "1" means data is present, and any other value shows
					// Util.showNullMsg and fills nothing. Only the first element of servicedep is
					// read.
					if (obj.getString("resultcode").equals("1")) {
						dep = obj.getJSONArray("servicedep").getJSONObject(0);
						name.setText(dep.getString("dep_sname"));
						// dep_renqi is read as a double and turned into the float rating through
						// its string form, so 4.5 becomes 4.5f.
						progress.setRating(Float.parseFloat(dep.getDouble("dep_renqi") + ""));
						location.setText(dep.getString("dep_address"));
						String str = dep.getString("dep_smemophone");
						// A non-empty introduction that does not begin with a space gets three
						// tabs prepended as indentation. An empty one leaves the layout text in
						// place.
						if (!str.equals("")) {
							if (!str.startsWith(" "))
								str = "\t\t\t" + str;
							introduce.setText(str);
						}
						serviceTimes.setText(dep.getString("dep_fuwucishu") + "");
						// This local config shadows the activity's config field inside this block.
						// If the picture fails to load, the default organization drawable is
						// shown.
						BitmapDisplayConfig config = new BitmapDisplayConfig();
						config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.orgdefaultimg));
						utils.display(img, "http://203.0.113.10:9090/userfile/default/picture/" + dep.getString("dep_picturephone"), config);

						JSONArray arr = obj.getJSONArray("servicetype");
						analyzeServiceType(arr);
						// plamount arrives as a string. Zero hides the comment block, makes the
						// more-comments link unclickable and shows the no-comment label, while any
						// other count enables the link.
						int commentcount = Integer.parseInt(obj.getString("plamount"));
						if (commentcount == 0) {
							commentLayout.setVisibility(View.GONE);
							commentMore.setClickable(false);
							noComment.setVisibility(View.VISIBLE);
						} else {
							commentMore.setClickable(true);
							noComment.setVisibility(View.GONE);
						}
						// The count is wrapped in parentheses, so 12 shows as "(12)".
						commentTimes.setText("(" + commentcount + ")");
						arr = obj.getJSONArray("plcontent");
						analyzeComment(arr);
					} else {
						Util.showNullMsg(getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Only the first entry of plcontent is shown. An empty array returns at once and leaves the
	 * comment views as laid out.
	 */
	private void analyzeComment(JSONArray arr) throws JSONException {
		if (arr.length() == 0) {
			return;
		}
		JSONObject obj = arr.getJSONObject(0);
		String img = "http://203.0.113.10:9090/userfile/default/picture/" + obj.getString("evaluate_photophone");
		String name = obj.getString("evaluate_user");
		float code = (float) obj.getDouble("evaluate_scoring");
		// Only the text before the first space is kept, which drops a time of day after the date.
		String time = obj.getString("evaluate_adddate").split(" ")[0];
		String context = obj.getString("evaluate_content");
		String sex = obj.getString("evaluate_usersex");

		// With no photo file name the URL is just the prefix. In that case a bundled avatar is
		// picked by comparing evaluate_usersex with Util.sex[0], and nothing is downloaded.
		if (img.equals("") || img.equals("http://203.0.113.10:9090/userfile/default/picture/")) {
			if (sex.equals(Util.sex[0]))
				commentImg.setImageResource(R.drawable.memberpic1);
			else
				commentImg.setImageResource(R.drawable.memberpic2);
		} else {
			// When the download succeeds, the loaded bitmap is replaced by a rounded-corner copy
			// from Util.getRoundedCornerBitmap. When it fails, the image view is left unchanged.
			utils.display(commentImg, img, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

				}

				@Override
				public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					commentImg.setImageBitmap(Util.getRoundedCornerBitmap(arg2));
				}
			});

		}
		// An empty user name keeps the nickname view's existing text.
		if (!name.equals(""))
			niceName.setText(name);
		commentCode.setRating(code);
		commentTime.setText(time);
		commentContext.setText(context);
	}

	/**
	 * Each entry's ht_sname is mapped through Util.getServiceNum to a tile position, which must
	 * fall in 0..7 because it indexes items and nums directly. Its ht_total is shown with the 人
	 * suffix, so 3 gives "3人". Only a positive count enables the tile and clears its selected
	 * look, while zero still writes "0人" and leaves the tile inert.
	 */
	private void analyzeServiceType(JSONArray arr) throws JSONException {

		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			int index = Util.getServiceNum(obj.getString("ht_sname"));
			int num = obj.getInt("ht_total");
			if (num > 0) {
				items[index].setClickable(true);
				items[index].setSelected(false);
			}
			nums[index].setText(num + "人");
		}

	}

}
