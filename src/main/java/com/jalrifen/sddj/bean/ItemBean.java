/*
 * Serializable entry whose name and num PopAdapter displays; isSelected starts false.
 */
package com.jalrifen.sddj.bean;

import java.io.Serializable;

public class ItemBean implements Serializable{
	public String  id;
	public String name;
	public String num;
	public boolean  isSelected = false;
}
