/*
 * Builds an order request from PayParams and values held by the MZSDK singleton, encrypts it and
 * posts it over HTTP, then turns the reply into an Order. The JSON is serialized to UTF-8, copied
 * by AESAlgorithm.Encrypt into a buffer whose length is rounded up to a multiple of 16, and sent
 * with MZHttpUtils.httpPost. parseOrder maps the reply to an Order only when its code is 0. A
 * negative price, an Encrypt result of -1, a failed reply or any exception makes createOrder
 * return null.
 */
package com.evletix.mzsdk.a;

import android.text.TextUtils;
import android.util.Log;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.data.MZSDKData;
import com.evletix.mzsdk.utils.AESAlgorithm;
import com.evletix.mzsdk.utils.MD5Util;
import com.evletix.mzsdk.utils.MZHttpUtils;
import com.evletix.mzsdk.utils.PhoneUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单生成器
 */
public final class OrderCreator {

	/**
	 * 生成订单，价格为负或请求失败时返回 null
	 */
	public static Order createOrder(PayParams params) {
		// Only negative prices are rejected, so a price of 0 still produces a request.
		if(params.getPrice() < 0)
			return null;
		try {
			JSONObject json = new JSONObject();
			PhoneUtils phoneUtils = MZSDK.getInstance().getPhoneUtils();
			// A failed put is only logged, so a partly filled json is still encrypted and sent
			// below.
			try {
				String extraData = params.getExtension();							//透传参数  
				json.put("appid", String.valueOf(MZSDK.getInstance().getAppID()));  //游戏ID
				json.put("subchannel", MZSDK.getInstance().getSubchannel());		//手游渠道号
				json.put("prover", "1"); 											//协议版本
				json.put("device", MZSDKData.makeDeviceInfo());						//手机设备信息
				json.put("channel", String.valueOf(MZSDK.getInstance().getSDKChannel())); //sdk渠道
                String spUid = MZSDK.getInstance().getSpUid();
				// The stored spUid is used when present; a null or empty one falls back to a
				// freshly made uid.
				json.put("uid", (TextUtils.isEmpty(spUid)?phoneUtils.makeZmUid():spUid));
				json.put("fee", String.valueOf(params.getPrice()));					//金额（分）
				json.put("feeid", params.getProductId());							//商品ID
				json.put("feename", params.getProductName());						//商品名
				json.put("extradata", extraData);									//透传参数
				json.put("sdkindx", String.valueOf(MZSDK.getInstance().getSDKChannel()));
				json.put("channlesdkver", MZSDK.getInstance().getSDKVersionCode());
				json.put("includezmsdk", "1");
				// 购买数量和商品描述放入第三方SDK数据中提交
				MZSDK.getInstance().getSdkOrderParam()
						.put("buynum", String.valueOf(params.getBuyNum()));
				// Both puts reach the request only if getSdkOrderParam returns the same object on
				// each call; they also stay in that object after this method returns.
				MZSDK.getInstance().getSdkOrderParam()
						.put("feedesc", params.getProductDesc());
				json.put("sdkparam", MZSDK.getInstance().getSdkOrderParam()); // 第三方SDK数据
				json.put("sign",MD5Util.encrypt(MZSDK.getInstance().getAppKey()));// app_key的MD5
				Log.d("MZSDK", "json =" + json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String res = "";
			String sendurl = "http://orders.example:1202/ordercreate/getorderid";
			String jsonstr = json.toString();
			Log.i("MZSDK", "getorderid post :" + jsonstr);
			try {
				byte[] originbs = jsonstr.getBytes("UTF-8");
				int originlen = originbs.length;
				int bslen = 0;
				// Worked example: 100 bytes gives (100 / 16 + 1) << 4 = 7 * 16 = 112, while 64
				// bytes stays 64.
				if ((originlen % 16) == 0)
					bslen = originlen;
				else {
					bslen = ((originlen / 16) + 1) << 4; // 16的整数倍
				}
				final byte[] encrypted = new byte[bslen];
				int encret = AESAlgorithm.Encrypt(originbs, encrypted,
						originlen);
				Log.d("mzsdk", "Encrypt result:" + encret);
				// A result of -1 skips the post and falls through to return null.
				if (encret != -1) {
					res = MZHttpUtils.httpPost(sendurl, encrypted);
					Log.d("MZSDK", "The order result is " + res);
					return parseOrder(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * optInt returns 0 when "code" is absent, so a reply without a code counts as success. A null
	 * or unparsable reply is caught here and gives null. Missing fields give an empty orderid or
	 * url, a null reserved object and a paytype of 0.
	 */
	private static Order parseOrder(String orderJson) {
		Order order = null;
		try {
			JSONObject json = new JSONObject(orderJson);
			int  code= json.optInt("code");
			if (code != 0) {
				Log.d("MZSDK","get order failed. the state is " + code);
			} else {
				order = new Order(json.optString("orderid"), 
						json.optJSONObject("reserved"),
						json.optString("url"),
						json.optInt("paytype"));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	
}
