/* STAND-IN for the Downjoy SDK's dialog callback (see Downjoy.java). */
package com.downjoy;

public interface CallbackListener<T> {
	void callback(int status, T data);
}
