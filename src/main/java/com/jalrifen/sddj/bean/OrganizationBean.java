/*
 * Holds an organization's listing fields and a Baidu map LatLng; pingjia starts at 0 and feeds
 * OrgListAdapter's RatingBar.
 */
package com.jalrifen.sddj.bean;

import com.baidu.mapapi.model.LatLng;

public class OrganizationBean {
	public float pingjia=0;
	public String times,id,name,imgUrl,location,content;
	public LatLng latLng;//组织机构的坐标
}
