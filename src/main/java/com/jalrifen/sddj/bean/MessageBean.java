/*
 * Holds the info text and time that MessageAdapter shows; isReading starts false.
 */
package com.jalrifen.sddj.bean;

public class MessageBean {
	public String info;
	public String time;
	public boolean isReading = false;
}
