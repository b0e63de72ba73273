/* STAND-IN for the Downjoy SDK's result callback (see Downjoy.java). */
package com.downjoy;

public interface ResultListener {
	void onResult(Object result);
}
