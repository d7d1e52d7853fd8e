/*
 * Status pair; AgentGetThread treats respCode "0000" as success.
 */
package com.velteren.common.domain;

/**
 * 返回结果：状态码与信息
 */
public class Ro {
	public String respCode;
	public String respMesg;
}
