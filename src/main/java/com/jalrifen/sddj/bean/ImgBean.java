/*
 * Serializable holder pairing an imgUrl with a name, id and gotoUrl.
 */
package com.jalrifen.sddj.bean;

import java.io.Serializable;

public class ImgBean implements Serializable{
	public String name;
	public String id;
	public String imgUrl;
	public String gotoUrl;
}
