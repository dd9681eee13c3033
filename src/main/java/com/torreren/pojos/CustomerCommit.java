/*
 * Holds one comment or share with its author, grade, time, text, sex and type; programType and
 * programId are only written, to tie it to a programme.
 */
package com.torreren.pojos;

/**
 * 评论
 */
public class CustomerCommit {
	private Integer customerCommitId;//评论id
	private String customerName;//评论人
	private String gradeName;//等级名称
	private String createTime;
	private String content;//评论内容
	private String sex;//1:男
	private String customerId;
	private String type;//share或comment
	private String programType;//节目种类
	/**
	 * A primitive int, so it reads 0 until setProgramId is called.
	 */
	private int programId;//节目id

	public Integer getCustomerCommitId() {
		return customerCommitId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getSex() {
		return sex;
	}

	public String getType() {
		return type;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}
}
