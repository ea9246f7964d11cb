/*
 * Shows the detail page of one service worker, whose id, organisation name and type id arrive as
 * Intent extras. onCreate binds every widget in initViews before initDatas reads the extras and
 * starts getDatas, so all later callbacks can rely on the shared view fields. A successful reply
 * fills the profile, wraps the certificate list to the view width, loads a rounded avatar and
 * passes the comment array to analyzeComment, which shows only the first comment. Clicks go back,
 * start a phone booking (makingACall, then gotoTel), or open CommentActivity for this worker.
 */
package com.jalrifen.sddj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class PeopleInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView 			title,name,age,location,minzu,education,experience,comName,type,goodAt,
								workArea,pay,zhengShu,commentTimes,commentMore,niceName,commentTime,commentContext,noComment;
	private ImageView 			imgIcon,commentImg;
	private LinearLayout		commentLayout;
	private RatingBar 			progress,commentCode;
	/**
	 * Start as empty strings; initDatas overwrites them with the Intent extras, which are null
	 * when absent.
	 */
	private String 				id="",orgname="",typename="";
	private float orgCode=0f;
	/**
	 * Created in initDatas and used by analyzeComment for the commenter's picture; getDatas loads
	 * the avatar with its own instance instead.
	 */
	private BitmapUtils utils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initpb(this);
		setContentView(R.layout.activity_peopleinfo);
		initViews();
		initDatas();
	}
	private void initDatas() {
		utils=new BitmapUtils(this);
		Intent in=getIntent();
		id=in.getStringExtra("id");
		orgname=in.getStringExtra("orgname");
		// A missing "code" extra yields 0.
		orgCode=in.getFloatExtra("code", 0);
		// The type id extra is turned into a display label by Util.getServiceName before it is
		// shown.
		typename=Util.getServiceName(in.getStringExtra("typeid"));
		comName.setText(orgname);
		type.setText(typename);
		// Runs after comName and type are set, so those two fields appear even if the request
		// fails.
		getDatas();
	}
	private void initViews() {
		findViewById(R.id.peopleinfo_back).setOnClickListener(this);
		findViewById(R.id.peopleinfo_onlineorder).setOnClickListener(this);
		
		title=(TextView) findViewById(R.id.peopleinfo_title);
		imgIcon=(ImageView) findViewById(R.id.peopleinfo_img);
		name=(TextView) findViewById(R.id.peopleinfo_name);
		age=(TextView) findViewById(R.id.peopleinfo_age);
		progress=(RatingBar) findViewById(R.id.peopleinfo_progress);
		location=(TextView) findViewById(R.id.peopleinfo_location);
		minzu=(TextView) findViewById(R.id.peopleinfo_minzu);
		education=(TextView) findViewById(R.id.peopleinfo_education);
		experience=(TextView) findViewById(R.id.peopleinfo_jingyan);
		comName=(TextView) findViewById(R.id.peopleinfo_comname);
		type=(TextView) findViewById(R.id.peopleinfo_type);
		goodAt=(TextView) findViewById(R.id.peopleinfo_shanchang);
		workArea=(TextView) findViewById(R.id.peopleinfo_workarea);
		pay=(TextView) findViewById(R.id.peopleinfo_pay);
		zhengShu=(TextView) findViewById(R.id.peopleinfo_zhengshu);
		commentLayout=(LinearLayout) findViewById(R.id.peoinfo_commentlinear);
		commentTimes=(TextView) findViewById(R.id.peoinfo_commentstimes);
		commentMore=(TextView) findViewById(R.id.peoinfo_commentmore);
		// Only the "more" text is clickable among the comment views; onClick's commentmore case
		// depends on this registration.
		commentMore.setOnClickListener(this);
		commentImg=(ImageView) findViewById(R.id.peoinfo_commentimg);
		niceName=(TextView) findViewById(R.id.peoinfo_nicename);
		commentCode=(RatingBar) findViewById(R.id.peoinfo_code);
		commentTime=(TextView) findViewById(R.id.peoinfo_time);
		commentContext=(TextView) findViewById(R.id.peoinfo_comment);
		noComment = (TextView) findViewById(R.id.peoinfo_nocomment);
	}
	@Override
	public void onClick(View v) {
		Intent inn;
		switch (v.getId()) {
		case R.id.peopleinfo_back:
			finishSelf();
			break;
		case R.id.peopleinfo_onlineorder://在线预约
			
				makingACall();
			break;
			
		case R.id.peoinfo_commentmore://评论
			inn=new Intent(PeopleInfoActivity.this, CommentActivity.class);
			inn.putExtra("peoid", id);
			inn.putExtra("name", name.getText().toString());
			// Passes the rating shown on this page, which holds the server's satisfaction value
			// once getDatas has succeeded and the layout default before that.
			inn.putExtra("code", progress.getRating());
			startNewActivity(inn);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the user's id, phone and last known coordinates from config, then dials; the server
	 * reply is ignored.
	 */
	private void makingACall() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
		params.addQueryStringParameter("userid", config.getUid());
		params.addQueryStringParameter("mobile", config.gettel());
		params.addQueryStringParameter("latitude", config.getLat());
		params.addQueryStringParameter("longitude", config.getLong());
		httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.submitOnlineUserCoordinates.do", params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// Dials even when the upload fails, so the call never depends on the network.
				gotoTel();
			}
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				gotoTel();
			}
		});
	}
	private void gotoTel() {
		// An empty hot-line number in config falls back to the fixed Util.TELNUMBER.
		if (config.gethottel().equals("")) {
			tel(Util.TELNUMBER);
		}else{
			tel(config.gethottel());
		}
	}
	@SuppressWarnings("unused")
	private boolean isLonging() {
		if (config.getUid().equals("")) {
			Intent in=new Intent(PeopleInfoActivity.this, LoginActivity.class);
			startNewActivity(in);
			return false;
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key press is consumed; every other key returns false and is left to the
		// system.
		boolean isD = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// While v is visible, back only calls disMissProgress and leaves this screen open.
			if (v != null && v.getVisibility() == View.VISIBLE) {
				disMissProgress();
			} else {
				finishSelf();
			}
			isD = true;
		}
		return isD;
	}
	private void getDatas() {
		// With no network only a message is shown and no request is sent, so the fields keep their
		// layout defaults.
		if (!getNetStatement()) {
			Util.showMsg(PeopleInfoActivity.this, Util.NET_FAILMSG);
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userkey", "YOUR_USER_KEY");
			params.addQueryStringParameter("userid", config.getUid());
			params.addQueryStringParameter("serviceuserid", id);
			// The progress shown here is dismissed by both callbacks, so it is cleared whether the
			// request fails or succeeds.
			showProgress();
			httpUtils.send(HttpRequest.HttpMethod.POST, ServiceConfig.URL + "interface.oneServiceUser.do", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					disMissProgress();
					Util.showFaildNETmsg(getApplicationContext());
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println(getRequestUrl() + "=====" + responseInfo.result);
					try {
						// Dismissed before parsing, so a JSONException thrown later still leaves
						// the progress hidden.
						disMissProgress();
						JSONObject obj = new JSONObject(responseInfo.result);
						// Any resultcode other than "1" shows Util.showNullMsg and leaves the
						// profile unfilled.
						if (obj.getString("resultcode").equals("1")) {
							// Only the first worker in the array is used; an empty array throws
							// JSONException and reaches the catch below.
							JSONObject info = obj.getJSONArray("serviceuser").getJSONObject(0);
							name.setText(info.getString("serviceuser_sname"));
							age.setText(info.getString("serviceuser_age") + "岁 ");
							location.setText("籍贯：" + info.getString("serviceuser_provinceid"));
							minzu.setText(info.getString("serviceuser_nation"));
							education.setText(info.getString("serviceuser_studylevel"));
							experience.setText("从业经验：" + info.getString("serviceuser_experience"));
							// The server's satisfaction score is shown as a star rating, converted
							// from double to float.
							progress.setRating((float) info.getDouble("serviceuser_manyidu"));
							goodAt.setText(info.getString("serviceuser_serviceitem"));
							workArea.setText(info.getString("serviceuser_servicearea"));
							pay.setText(info.getString("serviceuser_salary2"));
							// Certificates arrive as one string separated by semicolons, so "A;B"
							// gives two entries.
							String[] certificates = info.getString("serviceuser_certificate").split(";");
							String zs = "";
							int tvLenth = zhengShu.getWidth();
							Paint paint = new Paint();
							paint.setTextSize(14);
							// break the certificate list onto a new line when it would exceed the view width
							for (int i = 0; i < certificates.length; i++) {
								// Each certificate is measured with the text already on the current
								// line, so one that would run past the view starts a new line.
								String test = zs.substring(zs.lastIndexOf('\n') + 1) + "\t\t" + certificates[i];
								if (paint.measureText(test) > tvLenth) {
									// Example: with "\t\tA\t\tB" on the line and "\t\tA\t\tB\t\tC"
									// measuring wider than the view, C starts a new line and the
									// next test measures only "\t\tC".
									zs = zs + "\t\t\n" + certificates[i];
								} else {
									zs = zs + "\t\t" + certificates[i];
								}
							}
							zhengShu.setText(zs);
							BitmapDisplayConfig conf = new BitmapDisplayConfig();
							// The same drawable is set by onLoadFailed below, so a failed avatar
							// load always shows memberpic2.
							conf.setLoadFailedDrawable(getResources().getDrawable(R.drawable.memberpic2));
							BitmapUtils utils = new BitmapUtils(getApplicationContext());
							utils.display(imgIcon,"http://203.0.113.10:9090/userfile/default/picture/"+ info.getString("serviceuser_photophone"), conf,
									new BitmapLoadCallBack<View>() {
										@Override
										public void onLoadCompleted(View view,String url, Bitmap bitmap,
												BitmapDisplayConfig displayConfig,BitmapLoadFrom from) {
											// A loaded avatar is replaced by a round copy from
											// Util.getRoundBitmap instead of the raw bitmap.
											imgIcon.setImageBitmap(Util .getRoundBitmap(bitmap));
										}
										@Override
										public void onLoadFailed(View view,String url, Drawable drawable) {
											imgIcon.setImageResource(R.drawable.memberpic2);
										}
							});
							// plamount is the total comment count; it only toggles visibility and
							// the "(n)" label, while plcontent supplies the comment shown.
							int j = Integer.parseInt(obj.getString("plamount"));
							// With zero comments the comment block is hidden, the "more" link
							// stops reacting and the empty-state text is shown instead.
							if (j == 0) {
								commentLayout.setVisibility(View.GONE);
								commentMore.setClickable(false);
								noComment.setVisibility(View.VISIBLE);// 无评论暂无数据
							}else{
								commentLayout.setVisibility(View.VISIBLE);
								commentMore.setClickable(true);
								noComment.setVisibility(View.GONE);
							}
							// Example: a count of 3 shows "(3)".
							commentTimes.setText("(" + j+ ")");
							analyzeComment(obj.getJSONArray("plcontent"));
						} else {
							Util.showNullMsg(getApplicationContext());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showMsg(getApplicationContext(), "获取数据失败");
					}
				}
			});
		}
	}
	/**
	 * Fills the single comment preview from the first array element; an empty array leaves the
	 * preview views unchanged.
	 */
	private void analyzeComment(JSONArray arr) throws JSONException {
		if (arr.length()!=0) {
			JSONObject obj = arr.getJSONObject(0);
			String imgUrl="http://203.0.113.10:9090/userfile/default/picture/"+obj.getString("evaluate_photophone");
			String name=obj.getString("evaluate_user");
			float code=(float) obj.getDouble("evaluate_scoring");
			// Keeps only the text before the first space of the stored timestamp, so a value "D T"
			// shows as "D".
			String time=obj.getString("evaluate_adddate").split(" ")[0];
			String context=obj.getString("evaluate_content");
			String sex=obj.getString("evaluate_usersex");
			// When the server sends no photo name the URL is just the folder prefix, so a default
			// picture is chosen by sex instead of loading.
			if (imgUrl.equals("") || imgUrl.equals("http://203.0.113.10:9090/userfile/default/picture/")) {
				// Util.sex[0] selects memberpic1; any other value, including an unexpected one,
				// selects memberpic2.
				if (sex.equals(Util.sex[0])) {
					commentImg.setImageResource(R.drawable.memberpic1);
				}else{
					commentImg.setImageResource(R.drawable.memberpic2);
				}
			}else{
				utils.display(commentImg, imgUrl, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, 
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// Loaded commenter pictures get rounded corners from
						// Util.getRoundedCornerBitmap, unlike the fully round avatar above.
						commentImg.setImageBitmap(Util.getRoundedCornerBitmap(bitmap));
					}
					@Override
					public void onLoadFailed(View container,String uri,Drawable drawable) {
					}
				});
			}
			// An empty user name leaves niceName with its previous or layout text rather than
			// blanking it.
			if (!name.equals("")) {
				niceName.setText(name);
			}
			commentCode.setRating(code);
			commentTime.setText(time);
			commentContext.setText(context);
		}
	}
}
