/*
 * Deletes an address by posting its id to the server's delete endpoint and only logs the reply.
 * The request runs asynchronously, so the call returns before the server acts. Callers get no
 * result or error back.
 */
package com.prisatix.zyiyuanliaode.cyx;

import android.app.Activity;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.pub.ConstantsPub;

/**
 * 我的--地址列表. Only deleteAddr, which the edit screen calls, is part of this project.
 */
public class Center_FuncFiveActivity extends Activity {

	/**
	 * 删除地址. whereId tells who asks: "1" is the edit screen.
	 */
	public static void deleteAddr(String addressId,String whereId){
		// The body carries only Address_id; whereId is not sent.
		RequestParams params=new RequestParams();
		params.addBodyParameter("Address_id",addressId);
		HttpUtils http=new HttpUtils();
		// SERVERURL is read on each call, so a base URL set before the call, as tests do, is the
		// one used.
		String url=ConstantsPub.SERVERURL+"address/action/delete.ashx";
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The reply is logged at error level together with the URL; it is not parsed, so
				// nothing here tells a refused delete from a done one.
				Log.e("httpResult===删除地址", url+"\n"+arg0.result);
			}
		});
	}
}
