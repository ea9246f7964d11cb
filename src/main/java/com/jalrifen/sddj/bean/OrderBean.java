/*
 * Holds one order's service, company, person and user fields, plus flags for finished, comment,
 * cancel and complain state.
 */
package com.jalrifen.sddj.bean;

public class OrderBean {
	public String serviceName,serviceId ,time,id,companyName,companyId;
	public String  name;
	public boolean isFinished = false;//是否完成
	public boolean canComment;
	public String peoId;
	public boolean canCancel = false;//是否能取消订单;
	public float code;
	public boolean canComplain;
	public String username;
	public String tag;
	public String tagId;
	/**
	 * toString stops at code, so canCancel, canComplain, username, tag and tagId never appear in
	 * its output.
	 */
	@Override
	public String toString() {
		return "OrderBean [serviceName=" + serviceName + ", serviceId="
				+ serviceId + ", time=" + time + ", id=" + id
				+ ", companyName=" + companyName + ", companyId=" + companyId
				+ ", name=" + name + ", isFinished=" + isFinished
				+ ", canComment=" + canComment + ", peoId=" + peoId
				+ ", code=" + code + "]";
	}
}
