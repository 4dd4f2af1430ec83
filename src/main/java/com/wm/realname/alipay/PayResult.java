/*
 * Parses the semicolon-separated key={value} string returned by the payment SDK into status,
 * result and memo. toString rebuilds the same shape, printing null for any field that was not
 * found.
 */
package com.wm.realname.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：解析 SDK 返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	/**
	 * The lazy value plus the lookahead means a closing brace ends a value only when ";" or the
	 * end of input follows it. For example, "memo={a}b};result={x}" gives memo "a}b". DOTALL lets
	 * a value span line breaks.
	 */
	private static final Pattern PAIR = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * A null input leaves all three fields null. Unknown keys are skipped, and a repeated key
	 * keeps its last value.
	 */
	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = PAIR.matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			} else if (m.group(1).equals("memo")) {
				memo = m.group(2);
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
