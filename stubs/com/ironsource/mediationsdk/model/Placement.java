// Stand-in for the IronSource SDK (an ad service, not rebuilt here).
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String mName;

	public Placement(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
