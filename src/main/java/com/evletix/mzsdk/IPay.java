package com.evletix.mzsdk;

/** A channel's pay plugin: MZPay hands it the order once the order server has made one. */
public interface IPay {
	void pay(PayParams params);
}
