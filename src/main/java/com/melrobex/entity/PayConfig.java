/*
 * Read-only holder for one recharge item. Its field names match the keys of the JSON product
 * string, for example {"configId":9,"configType":3,"needGold":60,"needRMB":6,...}, and it has no
 * setters.
 */
package com.melrobex.entity;

/**
 * 充值配置，由Lua传来的JSON读出
 */
public class PayConfig {
	private int configId;
	private int configType;	//1 月卡, 2 至尊卡, 3 钻石
	private int needGold;
	/**
	 * A JSON number such as 6 is held as 6.0.
	 */
	private float needRMB;
	private String describe;

	public int getConfigId() {
		return configId;
	}

	public int getConfigType() {
		return configType;
	}

	public int getNeedGold() {
		return needGold;
	}

	public float getNeedRMB() {
		return needRMB;
	}

	public String getDescribe() {
		return describe;
	}
}
