/*
 * Serializable holder for one comment: its id, time, float code, sex, imgUrl, nicename and text.
 */
package com.jalrifen.sddj.bean;

import java.io.Serializable;

public class CommentBean implements Serializable{
	public String id;
	public String time;
	public float code;
	public String sex;
	public String imgUrl;
	public String nicename;
	public String comment;
}
