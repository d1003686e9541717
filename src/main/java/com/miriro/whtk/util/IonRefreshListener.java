/*
 * Callback pair for refresh requests in the up and down directions.
 */
package com.miriro.whtk.util;

public abstract interface IonRefreshListener {


	public void onRefreshUp();

	public void onRefeshDown();

}
