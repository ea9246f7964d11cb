/*
 * Holds the fields PeopleListAdapter binds to a row; pingjia defaults to 0 as a float field.
 */
package com.jalrifen.sddj.bean;

public class PeopleBean {
	public String servicetimes;
	public String id;
	public String name,imgUrl,compayName;
	public float pingjia;
	
}
