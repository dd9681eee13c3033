package com.torreren.pojos;

/**
 * 意见反馈的返回
 */
public class CustomerFeedback {
	private Integer score;//积分
}
