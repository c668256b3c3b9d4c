/*
 * Pairs an answer number with its detail text, both held as Strings. It is Serializable, so it can
 * be written with Java object serialization.
 */
package com.fenvirex.datamodle;

import java.io.Serializable;

public class InterestAnswerVo implements Serializable{
	private String InterestAnswerNo;

	private String InterestAnswerDetail;

	public String getInterestAnswerNo() {
		return InterestAnswerNo;
	}

	public void setInterestAnswerNo(String interestAnswerNo) {
		InterestAnswerNo = interestAnswerNo;
	}

	public String getInterestAnswerDetail() {
		return InterestAnswerDetail;
	}

	public void setInterestAnswerDetail(String interestAnswerDetail) {
		InterestAnswerDetail = interestAnswerDetail;
	}

	/**
	 * Assigns both fields; the no-arg constructor leaves both of them null.
	 */
	public InterestAnswerVo(String interestAnswerNo,
			String interestAnswerDetail) {
		super();
		InterestAnswerNo = interestAnswerNo;
		InterestAnswerDetail = interestAnswerDetail;
	}

	public InterestAnswerVo() {
		super();
	}

	@Override
	public String toString() {
		// Prints both fields and shows null for any field that is unset.
		return "InterestAnswerVo [InterestAnswerNo=" + InterestAnswerNo
				+ ", InterestAnswerDetail=" + InterestAnswerDetail + "]";
	}
}
