/*
 * Holds one row of UPAY_CSYS_ROUTE_INFO as a plain bean with a getter and setter per column.
 * BeanUtil.toBean fills it by turning each property name into upper case with underscores, so
 * lastUpdOprid reads LAST_UPD_OPRID and reqMqId reads REQ_MQ_ID. Renaming a property therefore
 * changes which column it is filled from.
 */
package com.melvavio.cmupay.memdb.module;

/**路由信息表 UPAY_CSYS_ROUTE_INFO 的一行
 */
public class UpayCsysRouteInfo {

	/**
	 * This field is a primitive long, so it reads 0 when SEQ_ID is absent or null, because
	 * BeanUtil skips null columns.
	 */
	private long seqId;
	private String orgId;
	private String routeInfo;
	private String protocol;
	private String reqIp;
	private String reqPort;
	private String reqMqId;
	private String resMqId;
	private String dateScale;
	/**
	 * BeanUtil fills this field from the column MOUTH_SCALE.
	 */
	private String mouthScale;
	private String status;
	/**
	 * This field is an Integer rather than an int, so a row without WEIGHT leaves it null instead
	 * of 0.
	 */
	private Integer weight;
	private String misc;
	private String lastUpdOprid;
	private String lastUpdTime;
	/**
	 * The getter is getIsHistory, so the bean property is isHistory and its column is IS_HISTORY.
	 */
	private String isHistory;
	/**
	 * BeanUtil leaves digits as they are, so this field reads RESERVED1, with no underscore before
	 * the 1.
	 */
	private String reserved1;
	private String reserved2;
	private String reserved3;

	public long getSeqId() {
		return seqId;
	}

	/**
	 * BeanUtilTest passes SEQ_ID as a BigDecimal, and the bean wrapper converts it to this long.
	 */
	public void setSeqId(long seqId) {
		this.seqId = seqId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(String routeInfo) {
		this.routeInfo = routeInfo;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getReqIp() {
		return reqIp;
	}

	public void setReqIp(String reqIp) {
		this.reqIp = reqIp;
	}

	public String getReqPort() {
		return reqPort;
	}

	public void setReqPort(String reqPort) {
		this.reqPort = reqPort;
	}

	public String getReqMqId() {
		return reqMqId;
	}

	public void setReqMqId(String reqMqId) {
		this.reqMqId = reqMqId;
	}

	public String getResMqId() {
		return resMqId;
	}

	public void setResMqId(String resMqId) {
		this.resMqId = resMqId;
	}

	public String getDateScale() {
		return dateScale;
	}

	public void setDateScale(String dateScale) {
		this.dateScale = dateScale;
	}

	public String getMouthScale() {
		return mouthScale;
	}

	public void setMouthScale(String mouthScale) {
		this.mouthScale = mouthScale;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public String getMisc() {
		return misc;
	}

	public void setMisc(String misc) {
		this.misc = misc;
	}

	public String getLastUpdOprid() {
		return lastUpdOprid;
	}

	public void setLastUpdOprid(String lastUpdOprid) {
		this.lastUpdOprid = lastUpdOprid;
	}

	public String getLastUpdTime() {
		return lastUpdTime;
	}

	public void setLastUpdTime(String lastUpdTime) {
		this.lastUpdTime = lastUpdTime;
	}

	public String getIsHistory() {
		return isHistory;
	}

	public void setIsHistory(String isHistory) {
		this.isHistory = isHistory;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}

	public String getReserved2() {
		return reserved2;
	}

	public void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}

	public String getReserved3() {
		return reserved3;
	}

	public void setReserved3(String reserved3) {
		this.reserved3 = reserved3;
	}
}
