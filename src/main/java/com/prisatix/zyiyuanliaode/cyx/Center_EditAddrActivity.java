/*
 * Shows a form for adding or editing one postal address and sends it to the server. At start it
 * fetches the account's address detail and fills the form, and it picks a province and then a city
 * through a dialog that reuses one list. Each network callback stores its result in a field
 * (addrInfo, proInfoList, cityInfoList, userMsg) and posts a code to handler, which updates the
 * views. On save, contentAddr checks and copies the fields, and then addAddr or reviseAddr posts
 * them.
 */
package com.prisatix.zyiyuanliaode.cyx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.adapter.Cen_ProCityAdapter;
import com.prisatix.eneity.AddrInfo;
import com.prisatix.eneity.ProCityInfo;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.ConstantsPub;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的--修改地址
 */
public class Center_EditAddrActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn,cityRel;
	private Button deleteBtn,sureBtn;
	private TextView cityTV,titleTV;
	private EditText nameET,phoneET,detailedAddrET;
	private CheckBox checkBox;
	/**
	 * Holds "1" while the checkbox is checked and "0" otherwise, and is sent as Is_default. Only
	 * the checkbox listener changes it, so the loaded address never sets it.
	 */
	String ifaddr="0";
	ProgressDialog progressDialog;
	Intent intent=null;
	ArrayList<ProCityInfo> proInfoList=new ArrayList<ProCityInfo>();
	/**
	 * Starts with no area id, so a save without a new pick falls back to the ids in addrInfo.
	 */
	ProCityInfo proInfo=new ProCityInfo();
	ArrayList<ProCityInfo> cityInfoList=new ArrayList<ProCityInfo>();
	ProCityInfo cityInfo=new ProCityInfo();
	ListView cityList;
	Dialog dialog;
	Cen_ProCityAdapter proAdapter,cityAdapter;
	/**
	 * 0 means the picker lists provinces and 1 means it lists the cities of proInfo. gainProCity,
	 * the list's item listener and handler message 1001 all read it to choose a level.
	 */
	int ifprocity=0;
	/**
	 * The trailing note refers to whereId: "0" is add mode and any other value is edit mode. The
	 * fields name through city are filled by contentAddr just before a save.
	 */
	String name,phone,addrs,city,whereId,typeId;  //0：添加地址   1：编辑地址
	AddrInfo addrInfo=new AddrInfo();
	String userMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_edit_addr);
		// Read before init(), because init() chooses the title and the delete button from it.
		whereId=getIntent().getStringExtra("whereId");
		init();
		// Runs in both add and edit mode, since the request does not depend on whereId.
		gainAddrInfo();
	}

	/**
	 * 初始化
	 */
	public void init() {
		returnBtn = findViewById(R.id.returnBtn);
		deleteBtn = findViewById(R.id.deleteBtn);
		sureBtn = findViewById(R.id.sureBtn);
		cityRel=findViewById(R.id.cityRel);
		returnBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		cityRel.setOnClickListener(this);
		checkBox=findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)ifaddr="1";
				else ifaddr="0";
			}
		});
		nameET=findViewById(R.id.nameET);
		phoneET=findViewById(R.id.phoneET);
		detailedAddrET=findViewById(R.id.detailedAddrET);
		cityTV=findViewById(R.id.cityTV);
		titleTV=findViewById(R.id.titleTV);
		// In add mode typeId is never read, so it stays null.
		if("0".equals(whereId)){
			deleteBtn.setVisibility(View.GONE);
			titleTV.setText("添加地址");
		}else{
			typeId=getIntent().getStringExtra("typeId");
			titleTV.setText("编辑地址");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.deleteBtn:
			//点击删除操作
			Center_FuncFiveActivity.deleteAddr(addrInfo.getAddress_id(),"1");
			finish();
			break;
		case R.id.cityRel:
			// Resets the level so each opening starts at provinces, even after an earlier city
			// pick.
			ifprocity=0;
			showDialog();
			break;
		case R.id.sureBtn:
			//点击保存操作
			if(contentAddr()){
				if("0".equals(whereId))addAddr();
				else reviseAddr();
			}
			break;
		}
	}
	
	/**
	 * Starts the list request first and then builds a new dialog. The list is filled later by
	 * message 1001 into whatever cityList points at by then.
	 */
	public void showDialog(){
		gainProCity();
		dialog=new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.center_addr_pc);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = getWindowManager();  
		lp.width = (int)(0.9 * wm.getDefaultDisplay().getWidth());   //宽度为屏幕宽度的九成 
		cityList=dialog.findViewById(R.id.cityList);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On the first tap the province is stored and the dialog reopens at city level,
				// which requests the children of proInfo. On the second tap the text becomes the
				// province name plus the city name with no separator.
				if(ifprocity==0){
					dialog.dismiss();
					proInfo=proInfoList.get(position);
					ifprocity=1;
					showDialog();
				}else{
					cityInfo=cityInfoList.get(position);
					cityTV.setText(proInfo.getName()+cityInfo.getName());
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Every message first cancels the progress dialog. 1001 loads the picker list, 1002 shows the
	 * text in userMsg, and 1004 fills the form. Other codes, such as 100 and 1003, do nothing more.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null)
				progressDialog.cancel();
			switch (msg.what) {
			case 1001:
				// The adapter is chosen by the level at the time the message is handled, not the
				// level at the time of the request.
				if(ifprocity==0){
					proAdapter=new Cen_ProCityAdapter(Center_EditAddrActivity.this, proInfoList);
					cityList.setAdapter(proAdapter);
					proAdapter.notifyDataSetChanged();
				}else{
					cityAdapter=new Cen_ProCityAdapter(Center_EditAddrActivity.this, cityInfoList);
					cityList.setAdapter(cityAdapter);
					cityAdapter.notifyDataSetChanged();
				}
				break;
			case 1002:
				Toast.makeText(Center_EditAddrActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				nameET.setText(addrInfo.getName());
				phoneET.setText(addrInfo.getPhone());
				detailedAddrET.setText(addrInfo.getDetail());
				// Joins the names the same way the picker does, so both sources give the same
				// text.
				cityTV.setText(addrInfo.getProvince()+addrInfo.getCity());
				break;
			}
		}
	};
	
	/**
	 * 获取省或市信息
	 */
	public void gainProCity(){
		RequestParams params=new RequestParams();
		// Area_fid "0" asks for the top-level list, and any other value asks for the children of
		// the chosen province.
		if(ifprocity==0)params.addBodyParameter("Area_fid","0");
		else params.addBodyParameter("Area_fid",proInfo.getArea_id());
		HttpUtils http=new HttpUtils();
		String url=ConstantsPub.SERVERURL+"area/action/areaselect.ashx";
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				userMsg="网络错误";
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("httpResult===获取省市", url+"\n"+arg0.result);
				try {
					// An empty body posts 100, which leaves the list unchanged.
					if("".equals(arg0.result)){
						handler.sendEmptyMessage(100);
						return;
					}
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					if(res==1){
						String elements;
						// The parsed array replaces either proInfoList or cityInfoList. The item
						// listener then indexes that list by the tapped position.
						if(ifprocity==0){
							elements = json.getString("Elements");
							JsonArray elementsArray =(JsonArray) ConstantsPub.parser.parse(elements);
							proInfoList = ConstantsPub.gson.fromJson(
							elementsArray,new TypeToken<ArrayList<ProCityInfo>>() {}.getType());
						}else{
							elements = json.getString("Elements");
							JsonArray elementsArray =(JsonArray) ConstantsPub.parser.parse(elements);
							cityInfoList = ConstantsPub.gson.fromJson(
							elementsArray,new TypeToken<ArrayList<ProCityInfo>>() {}.getType());
						}
						handler.sendEmptyMessage(1001);
					}else{
						userMsg=json.getString("msg");
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Checks the trimmed name, phone, city text and detail in that order, and only the first empty
	 * one shows a toast. For example, with both name and city empty, only the name prompt appears
	 * and the result is false. The copied fields feed addAddr and reviseAddr, so this must run
	 * before either of them.
	 */
	public boolean contentAddr(){
		boolean flag=false;
		name=nameET.getText().toString().trim();
		phone=phoneET.getText().toString().trim();
		addrs=detailedAddrET.getText().toString().trim();
		city=cityTV.getText().toString().trim();
		if("".equals(name)){
			Toast.makeText(Center_EditAddrActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
		}else if("".equals(phone)){
			Toast.makeText(Center_EditAddrActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
		}else if("".equals(city)){
			Toast.makeText(Center_EditAddrActivity.this, "请选择省市", Toast.LENGTH_SHORT).show();
		}else if("".equals(addrs)){
			Toast.makeText(Center_EditAddrActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		return flag;
	}
	
	public void addAddr(){
		RequestParams params=new RequestParams();
		// The account id is read from shared preferences under "memberId".
		params.addBodyParameter("Account_id",SharePreferenceUtil.getFromSP(Center_EditAddrActivity.this,"memberId"));
		params.addBodyParameter("Name",name);
		params.addBodyParameter("Phone",phone);
		// As in reviseAddr, the loaded ids are sent when none was picked.
		if(proInfo.getArea_id()!=null&&!"".equals(proInfo.getArea_id()))params.addBodyParameter("Province_id",proInfo.getArea_id());
		else params.addBodyParameter("Province_id",addrInfo.getProvince_id());
		if(cityInfo.getArea_id()!=null&&!"".equals(cityInfo.getArea_id()))params.addBodyParameter("City_id",cityInfo.getArea_id());
		else params.addBodyParameter("City_id",addrInfo.getCity_id());
		params.addBodyParameter("Detail",addrs);
		params.addBodyParameter("Is_default",ifaddr);
		HttpUtils http=new HttpUtils();
		String url=ConstantsPub.SERVERURL+"address/action/add.ashx";
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				userMsg="网络错误";
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("httpResult===添加地址", url+"\n"+arg0.result);
				try {
					if("".equals(arg0.result)){
						handler.sendEmptyMessage(100);
						return;
					}
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					if(res==1){
						// finish() only schedules the close, so the 1003 that follows is still
						// handled.
						finish();
						handler.sendEmptyMessage(1003);
					}else{
						userMsg=json.getString("msg");
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sends the same fields as addAddr, but to the edit endpoint, and then handles the response
	 * according to typeId.
	 */
	public void reviseAddr(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("Account_id",SharePreferenceUtil.getFromSP(Center_EditAddrActivity.this,"memberId"));
		params.addBodyParameter("Name",name);
		params.addBodyParameter("Phone",phone);
		if(proInfo.getArea_id()!=null&&!"".equals(proInfo.getArea_id()))params.addBodyParameter("Province_id",proInfo.getArea_id());
		else params.addBodyParameter("Province_id",addrInfo.getProvince_id());
		if(cityInfo.getArea_id()!=null&&!"".equals(cityInfo.getArea_id()))params.addBodyParameter("City_id",cityInfo.getArea_id());
		else params.addBodyParameter("City_id",addrInfo.getCity_id());
		params.addBodyParameter("Detail",addrs);
		params.addBodyParameter("Is_default",ifaddr);
		HttpUtils http=new HttpUtils();
		String url=ConstantsPub.SERVERURL+"address/action/edit.ashx";
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				userMsg="网络错误";
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("httpResult===修改地址", url+"\n"+arg0.result);
				try {
					if("".equals(arg0.result)){
						handler.sendEmptyMessage(100);
						return;
					}
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					if(res==1){
						// getString throws if Address_id is absent, and the catch below then
						// leaves the screen open. A typeId of "0" just closes, while any other
						// value returns addrId to the caller as RESULT_OK.
						String addrId=json.getString("Address_id");
						if("0".equals(typeId))finish();
						else{
							Intent intent=new Intent();
							intent.putExtra("addrId",addrId);
							setResult(RESULT_OK, intent);
							finish();
						}
						handler.sendEmptyMessage(1003);
					}else{
						userMsg=json.getString("msg");
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts only the account id, and message 1004 copies the reply into the form.
	 */
	public void gainAddrInfo(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("Account_id",SharePreferenceUtil.getFromSP(Center_EditAddrActivity.this,"memberId"));
		HttpUtils http=new HttpUtils();
		String url=ConstantsPub.SERVERURL+"address/info/detail.ashx";
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				userMsg="网络错误";
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("httpResult===修改地址", url+"\n"+arg0.result);
				try {
					if("".equals(arg0.result)){
						handler.sendEmptyMessage(100);
						return;
					}
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					if(res==1){
						// Deserializes the whole response into AddrInfo, so the address fields
						// must sit at the top level of the reply next to res.
						addrInfo=ConstantsPub.gson.fromJson(arg0.result,AddrInfo.class);
						handler.sendEmptyMessage(1004);
					}else{
						userMsg=json.getString("msg");
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
