/*
 * Holds app-wide constants and wraps one private SharedPreferences file behind a lazily created
 * singleton. getInstance must run first with a Context, because its constructor opens the file and
 * creates the single Editor that every setter reuses. Setters commit synchronously and return
 * whether the write succeeded. Typed getters return the stored value or the caller's default, and
 * the named accessors fix both the key and the default. The password is the one exception: it is
 * kept in an instance field and is never written to the file.
 */
package com.jalrifen.sddj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：保存配置信息
 */
public class ServiceConfig {
	/** SharedPreferences 主键名 */
	private static final String CONFIG_NAME = "com.jalrifen.sddj";
	/**
	 * Unlike the constants around them, RECEIVERTAG and URL are not final, so other code can
	 * reassign them at run time.
	 */
	public static String RECEIVERTAG = "com.jalrifen.sddj1";
	public static final String USERKEY = "YOUR_USER_KEY";
	public static final String IMAGEURL = "http://203.0.113.10:9090/userfile/default/picture/";
	public static String URL = "http://203.0.113.10:9090/sddjjk/";


	/**
	 * TAGID and TAGNAME are parallel arrays: the name at index i labels the id at the same index,
	 * so both must keep six entries in matching order.
	 */
	public static final String[] TAGID={"13889986946561355448820172793341","13889987075930196767206520635367","13956313291400614767562606360525","13956313182346531509460511111515","13889987395461732016805868325144","13889987621560616402478046682358"};
	public static final String[] TAGNAME={"已预约","已接单","已取消","已退回","服务中","已结单"};

	public static final String iconpath="/sddj.jpg";

	
	/**
	 * preference and edit are static but assigned only by the constructor, so they stay null until
	 * getInstance has run once.
	 */
	private static SharedPreferences preference = null;

	private static ServiceConfig obdConfig = null;
	private static SharedPreferences.Editor edit = null;
	/**
	 * Builds the instance only on the first call. Later calls ignore the context argument and
	 * return the same object.
	 */
	public static final ServiceConfig getInstance(Context context){
		if(obdConfig == null ){
			obdConfig = new ServiceConfig(context);
		}
		return obdConfig;
	}
	
	private  ServiceConfig(Context context) {
		preference = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		edit = preference.edit();
		init();
	}

	private static void init() {
		
	}

	/**
	 * Clears only the singleton reference. The next getInstance builds a new instance, which
	 * reopens the preferences and starts again with an empty in-memory password.
	 */
	public void destory(){
		obdConfig = null;
	}
	
	/**
	 * Each setter puts one value on the shared editor and commits it at once. The parameter named
	 * defaultValue is the value that gets stored.
	 */
	public boolean setBoolean(String name, boolean defaultValue) {
		edit.putBoolean(name, defaultValue);
		return edit.commit();
	}
	
	public boolean setFloat(String name, float defaultValue) {
		edit.putFloat(name, defaultValue);
		return edit.commit();
	}
	
	public boolean setInt(String name, int defaultValue) {
		edit.putInt(name, defaultValue);
		return edit.commit();
	}
	
	public boolean setLong(String name, long defaultValue) {
		edit.putLong(name, defaultValue);
		return edit.commit();
	}
	public boolean setString(String name, String defaultValue) {
		edit.putString(name, defaultValue);
		return edit.commit();
	}
	
	/**
	 * Getters return defaultValue when the key has never been stored.
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		return preference.getBoolean(name, defaultValue);
	}
	
	public float getFloat(String name, float defaultValue) {
		return preference.getFloat(name, defaultValue);
	}
	
	public int getInt(String name, int defaultValue) {
		return preference.getInt(name, defaultValue);
	}
	
	public long getLong(String name, long defaultValue) {
		return preference.getLong(name, defaultValue);
	}
	public String getString(String name, String defaultValue) {
		return preference.getString(name, defaultValue);
	}
	
	public void setAppFirst(boolean defaultValue) {
		setBoolean("AppFirst", defaultValue);
	}

	/**
	 * Defaults to true, so a fresh install reports a first launch until setAppFirst(false) is
	 * saved.
	 */
	public boolean isAppFirst() {
		return getBoolean("AppFirst", true);
	}


	public void setUid(String defaultValue) {
		setString("uid", defaultValue);
	}

	public String getUid() {
		// Returns an empty string when no uid was stored, like the other string accessors below.
		return getString("uid", "");
	}
	
	public void setLat(String lat){
		setString("lat", lat);
	}
	public String getLat(){
		return getString("lat","");
	}
	/**
	 * This one-argument overload stores a String under the key "long" and pairs with getLong().
	 * The two-argument setLong writes a typed long instead.
	 */
	public void setLong(String news){
		setString("long", news);
	}
	public String getLong(){
		return getString("long","");
	}
	public void setexperience(String experience){
		setString("experience", experience);
	}
	public String getexperience(){
		return getString("experience","");
	}
	public void seteducation(String education){
		setString("education", education);
	}
	public String geteducation(){
		return getString("education","");
	}
	public void setsalary(String salary){
		setString("salary", salary);
	}
	public String getsalary(){
		return getString("salary","");
	}
	public void setservicearea(String servicearea){
		setString("servicearea", servicearea);
	}
	public String getservicearea(){
		return getString("servicearea","");
	}
	public void setservicetype(String servicetype){
		setString("servicetype", servicetype);
	}
	public String getservicetype(){
		return getString("servicetype","");
	}
	public void setsex(String sex){
		setString("sex", sex);
	}
	public String getsex(){
		return getString("sex","");
	}
	public void setusername(String username){
		setString("username", username);
	}
	public String getusername(){
		return getString("username","");
	}
	/** 登录密码只留在内存中，不写入配置文件 */
	private String pwd = "";
	public void setpwd(String pwd){
		this.pwd = pwd;
	}
	public String getpwd(){
		return pwd;
	}
	public void settel(String tel){
		setString("tel", tel);
	}
	public String gettel(){
		return getString("tel","");
	}
	public void setimgurl(String imgurl){
		setString("imgurl", imgurl);
	}
	public String getimgurl(){
		return getString("imgurl","");
	}
	public void setaddress(String address){
		setString("address", address);
	}
	public String getaddress(){
		return getString("address","");
	}
	public void setnicename(String nicename){
		setString("nicename", nicename);
	}
	public String getnicename(){
		return getString("nicename","");
	}
	public void setHotTel(String hottel){
		setString("hottel", hottel);
	}
	public String gethottel(){
		return getString("hottel","");
	}
	public void setMessageNum(int num){
		setInt("messageNum",num);
	}
	/**
	 * Reads 0 until setMessageNum has stored a count.
	 */
	public int getMessageNum(){
		return getInt("messageNum",0);
	}
}
