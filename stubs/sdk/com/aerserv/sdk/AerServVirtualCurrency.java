// Stand-in for the AerServ SDK's virtual currency reward (an ad service this build cannot reach).
package com.aerserv.sdk;

import java.math.BigDecimal;

public class AerServVirtualCurrency {

	private final String mName;
	private final BigDecimal mAmount;

	public AerServVirtualCurrency(String name, BigDecimal amount) {
		mName = name;
		mAmount = amount;
	}

	public String getName() {
		return mName;
	}

	public BigDecimal getAmount() {
		return mAmount;
	}
}
