/*
 * Displays and edits the customer profile returned by a "Customer_view" request. The fragment
 * inflates its layout only once, then loads the profile 200 ms later and fills the fields,
 * provinceId and realCityId; later onCreateView calls reuse that root view. A header text acts as
 * a toggle between "修改" and "提交". In edit mode the text fields become focusable, and birth, sex
 * and address open wheel-picker dialogs that write into the fields and into birthYear,
 * birthMounth, provinceId, cityId and realCityId. Submitting checks name, mobile and email in that
 * order, then sends "Customer_update" with those shared values.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torreren.adapter.ListWheelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.ArrayWheelAdapter;
import com.torreren.views.NumericWheelAdapter;
import com.torreren.views.OnWheelChangedListener;
import com.torreren.views.WheelView;
import com.pelredex.dyst.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 个人资料的查看与修改页面
 */
public class UpdatePersonalMsg extends BaseFragment {
	
	/**
	 * Set in onAttach by a cast, so the host activity must be a BaseActivity or attaching throws
	 * ClassCastException.
	 */
	private BaseActivity mActivity;
	/**
	 * Kept across onCreateView calls so the inflated layout and the data already loaded into it
	 * survive view recreation.
	 */
	private ViewGroup root;
	private EditText person_nameEditText;
	private TextView  person_birthEditText;
	private TextView person_sexEditText;
	private TextView person_addrEditText;
	private TextView headRightText;
	private EditText person_mobileEditText;
	private EditText person_mailEditText;
	private EditText person_detailsAddress;
	private static final String TAG = "updatePersonalMsg";
	/**
	 * Holds a province wheel index as a string, and the same value serves as the province filter
	 * for cities and as the submitted provinceId. It stays empty until the profile loads or an
	 * address is confirmed.
	 */
	private String provinceId ="";   
	private String cityId ="";                //城市滚轮的当前序号，确定选择时保存到配置中
	private String realCityId ="";            //真正的城市编号，在选择城市或加载资料时得到
	/**
	 * Searched by city name when an address is confirmed to find realCityId; if several entries
	 * match, the last match wins.
	 */
	private List<Customer> realCityList = new ArrayList<Customer>();
	/**
	 * Created only on the first onCreateView pass, so it exists before any address picker can
	 * open.
	 */
	private SqliteBufferUtil<Customer> sqliteUtil;            //声明一个数据库的操作工具对象
	private List<String> cityList;           //根据对应选中的省份，在此列表数据指向数据库
	private List<String> provinceList;          //省份名称列表
	WheelView provinceView;
	WheelView cityView;
	/**
	 * Shared by the three pickers: each picker replaces it with a new Dialog, and its buttons
	 * dismiss whichever dialog is current.
	 */
	private Dialog dialog;
	/**
	 * Inclusive bounds of the year wheel, so it holds 54 items and item 0 is 1960.
	 */
	private static int START_YEAR = 1960, END_YEAR = 2013;
	/**
	 * Set by the date picker or by the loaded profile and sent unchanged on submit; both stay 0 if
	 * neither has happened.
	 */
	private int birthYear, birthMounth;
	@Override
	public void onAttach(Activity activity) {
		// Assigned before super.onAttach, so mActivity is ready before onCreateView runs.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //呼出键盘的时候显示在最后面 
		PrintLog.printError(TAG, "执行onCreateView方法");
		mActivity.showMenu(true);
		mActivity.setTittle("个人资料");
		// root is null only on the first call. Otherwise it is detached from its old parent,
		// because a view can belong to just one parent before being returned again.
		if(root == null){
			root = (ViewGroup) inflater.inflate(R.layout.personal_msg, container, false);
			sqliteUtil = new SqliteBufferUtil<Customer>(mActivity);
			mActivity.showLoadingDialog(true);
			// The profile request is posted on the current thread's looper, so it starts 200 ms
			// after this method has returned the view.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					doNormalLoadData();
				}
			}, 200);
		}else{
			((ViewGroup)root.getParent()).removeAllViews();
		}
		Log.i(TAG, "初始化布局");
		// Runs on every call, including when root is reused, so the field references and the
		// header click handler are set again each time.
		initUI();
		return root;
	}
	
	private void initUI(){
		headRightText = (TextView) root.findViewById(R.id.person_submit);
		mActivity.getHeadRightText().setVisibility(View.GONE);
		mActivity.getSortTypeLayout().setVisibility(View.GONE);
		person_nameEditText = (EditText) root.findViewById(R.id.person_name_content);
		person_birthEditText = (TextView) root.findViewById(R.id.person_birth_content);
		person_sexEditText = (TextView) root.findViewById(R.id.person_sex_content);
		person_addrEditText = (TextView) root.findViewById(R.id.person_address_content);
		person_mobileEditText = (EditText) root.findViewById(R.id.person_phone_content);
		person_mailEditText = (EditText) root.findViewById(R.id.person_mail_content);
		person_detailsAddress=(EditText) root.findViewById(R.id.person_details_content);
		mActivity.setHideLogo(true);
		mActivity.setHideRecentView(true);
		mActivity.setHideSearch(true);
		// The header label is the mode state. In "提交" mode the label resets to "修改" and the fields
		// lock right after submitMessage returns, before any request result arrives; the success
		// callback repeats both steps.
		headRightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("提交".equals(headRightText.getText().toString())){
					submitMessage();
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(headRightText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					headRightText.setText("修改");
					setEnabledStatus(false);
				}else if("修改".equals(headRightText.getText().toString())){
					headRightText.setText("提交");
					setEnabledStatus(true);
				}
			}
		});
	}
	
	/**
	 * Each check must pass before the next one runs, and only when all pass is the update request
	 * sent; any failure shows one toast and sends nothing.
	 */
	private void submitMessage(){
		try{
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("cls", "Customer_update");
			// The birth text is logged as shown; the values sent come from birthYear and birthMounth.
			PrintLog.printError(TAG, person_nameEditText.getText().toString()+"  "+person_birthEditText.getText().toString() +" ,"+person_sexEditText.getText().toString());
			if(person_nameEditText.getText() != null && !"".equals(person_nameEditText.getText().toString())){  //判断是否填写完整，包括姓名
				map.put("customerName", person_nameEditText.getText().toString());
				map.put("birthdayYear",birthYear);				
				map.put("birthdayMonth",birthMounth);
				// Sex is encoded as "1" for 男 and "0" for anything else, the inverse of the
				// decoding done when the profile loads.
				map.put("sex", person_sexEditText.getText().toString().equals("男")?"1":"0");
				map.put("address",person_detailsAddress.getText().toString());
				  // 正则-->判断手机号，不限定运营商
				Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher m = p.matcher(person_mobileEditText.getText().toString());
				if(m.matches()){
					map.put("mobile", person_mobileEditText.getText().toString());
					String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			        Pattern regex = Pattern.compile(check);
			        Matcher matcher = regex.matcher(person_mailEditText.getText().toString());
			        if(matcher.matches()){
			        	map.put("email", person_mailEditText.getText().toString());
			        	map.put("provinceId", provinceId);
			        	// realCityId is set when a city is confirmed in the address picker, or from
			        	// the loaded profile.
			        	map.put("cityId", realCityId);                         //将真正得到的cityId传递进去，还是使用数据库内的id
			        	PrintLog.printError(TAG, "provinceId: " + provinceId + " ,cityId :" + cityId + " realCityId :" +realCityId);
			        	// Only a result code of 100 counts as success; other codes leave the
			        	// screen as it is, with no toast.
			        	DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class, new String[]{"customerName"}, new OnDataLoadedSuccessListener<Customer>() {
							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
								PrintLog.printError(TAG, "执行返回结果："+result.getResult());
								if(result.getResult() == 100){  //表示更改成功
									headRightText.setText("修改");
									setEnabledStatus(false);
									ToaskShow.showToast(mActivity, getResources().getString(R.string.update_msg_suc), 1);
								}
							}
			        	});
			        	// Runs asynchronously, so the success toast and relabelling happen later
			        	// in the callback, not here.
			        	task.execute();
			        }else{
			        	ToaskShow.showToast(mActivity, getResources().getString(R.string.feedback_wrong_mail_tip), 1);
			        }
				}else{
					ToaskShow.showToast(mActivity, getResources().getString(R.string.feedback_wrong_phone_tip), 1);
				}
			}else{
				ToaskShow.showToast(mActivity, getResources().getString(R.string.update_nicheng_insert_tip), 1);
			}
		}catch(Exception e){
			PrintLog.printError(TAG, "保存个人信息失败");
			e.printStackTrace();
		}
	}
	/**
	 * EditTexts are locked by focusability and TextViews by enabled state, because the TextViews
	 * open pickers on click rather than taking typed input. Enabling also focuses the name field,
	 * shows the keyboard and attaches the picker listeners.
	 */
	private void setEnabledStatus(boolean isEnabled){
		person_nameEditText.setFocusable(isEnabled);
		person_nameEditText.setFocusableInTouchMode(isEnabled);
		person_birthEditText.setEnabled(isEnabled);
		person_sexEditText.setEnabled(isEnabled);
		person_addrEditText.setEnabled(isEnabled);
		person_mobileEditText.setFocusable(isEnabled);
		person_mobileEditText.setFocusableInTouchMode(isEnabled);
		person_mailEditText.setFocusable(isEnabled);
		person_mailEditText.setFocusableInTouchMode(isEnabled);
		person_detailsAddress.setFocusable(isEnabled);
		person_detailsAddress.setFocusableInTouchMode(isEnabled);
		if(isEnabled){
			person_nameEditText.requestFocus();                        //获取焦点
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(person_nameEditText, 0);
			bindListener();
		}
	}

	/**
	 * A listener is attached only while its view is enabled. Repeated calls replace the previous
	 * listener rather than adding to it, and a disabled view does not deliver the clicks.
	 */
	private void bindListener(){
		if(person_birthEditText.isEnabled()){
			person_birthEditText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showDateTimePicker();    //生日选择对话框加载
				}
			});
		}
		if(person_sexEditText.isEnabled()){
			// Looks up the same view that person_sexEditText already refers to.
			root.findViewById(R.id.person_sex_content).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showSexPicker();
				}
			});
		}
		if(person_addrEditText.isEnabled()){
			person_addrEditText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showAddressPicker();
				}
			});
		}
	}
	private void showSexPicker(){
		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择性别");
		View view = LayoutInflater.from(mActivity).inflate(R.layout.sex_layout, null);
		final WheelView sexWheel = (WheelView) view.findViewById(R.id.sex);
		// The wheel index maps to these values, 0 → 女 and 1 → 男, and any label other than 男 starts
		// the wheel at 0.
		final String[] sexs ={"女", "男"};
		sexWheel.setAdapter(new ArrayWheelAdapter<String>(sexs));
		if("男".equals(person_sexEditText.getText().toString())){
			sexWheel.setCurrentItem(1);
		}else{
			sexWheel.setCurrentItem(0);
		}
		view.findViewById(R.id.btn_sex_sure).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				person_sexEditText.setText(sexs[sexWheel.getCurrentItem()]);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_sex_cancel).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * Picks only a year and a month; no day is chosen or stored.
	 */
	private void showDateTimePicker() {   //采用自定义的滚轮视图来实现日期的选择
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);

		int month = c.get(Calendar.MONTH);
		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择出生日期");
		View view = LayoutInflater.from(mActivity)
				.inflate(R.layout.date_layout,
						null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		// The wheel index is the year minus START_YEAR; for example, 2000 maps to item 40.
		wv_year.setCurrentItem(year - START_YEAR);

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Calendar.MONTH is 0-based, which matches the wheel, where item 0 shows month 1.
		wv_month.setCurrentItem(month);
		wv_month.TEXT_SIZE = wv_year.TEXT_SIZE = 24;
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String parten = "00";
				// The "00" pattern pads the month to two digits, for example 3 → "03", giving
				// "1985年03月".
				DecimalFormat decimal = new DecimalFormat(parten);
				PrintLog.printError("testActivity", wv_year.getCurrentItem() + START_YEAR +"-" + decimal.format(wv_month.getCurrentItem() + 1));
				person_birthEditText.setText(wv_year.getCurrentItem() + START_YEAR + "年" + decimal.format(wv_month.getCurrentItem() + 1) + "月");
				// Item 25 on the year wheel and item 2 on the month wheel give birthYear 1985 and
				// birthMounth 3.
				birthYear=wv_year.getCurrentItem() + START_YEAR;
				birthMounth=wv_month.getCurrentItem() + 1;
				dialog.dismiss();
			}
		});
		//取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	private void showAddressPicker(){
		PrintLog.printError(TAG, "显示省市对话框");
		dialog = new Dialog(mActivity);
		dialog.setTitle("请选择地址");
		View view = LayoutInflater.from(mActivity)
				.inflate(R.layout.places_layout,
						null);
		cityView = (WheelView) view.findViewById(R.id.place_city);
		provinceView = (WheelView) view.findViewById(R.id.place_province);
		
		// Like the cities, the province names come from the local table that the province list
		// is cached in, in row order.
		provinceList = new ArrayList<String>();
		// Reads the name column from offset 0, up to 1000 rows; the row order decides which index
		// each province gets.
		for (Customer province : sqliteUtil.getCitiesByProvince("provinceTable", new String[]{"name"}, null, null, 0, 1000, Customer.class)) {
			provinceList.add(province.getName());
		}
		provinceView.setAdapter(new ListWheelAdapter(provinceList));
		PrintLog.printError(TAG, "provinceId :" + provinceId);
		if(!"".equals(provinceId) && provinceId != null){
			// provinceId is used directly as the wheel index, so it must parse as an integer.
			provinceView.setCurrentItem(Integer.parseInt(provinceId));
		}
		// The city index saved under "cityId" at the last confirm is restored here as the starting
		// city position.
		cityId = SharedPreUtils.getPreStringInfo(mActivity, "cityId");
		if(!"".equals(cityId) && cityId != null){     
			initPickCity(provinceId, cityId);
		}else{
			initPickCity(provinceId, "0");
		}
		// After this, turning the province wheel rebuilds the city list through ProListener and
		// resets it to the middle city.
		provinceView.addChangingListener(new ProListener());
		cityView.TEXT_SIZE = provinceView.TEXT_SIZE = 22;
		Button btn_sure = (Button) view.findViewById(R.id.btn_place_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_place_cancel);
		
		/**
		 * 确定
		 */
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PrintLog.printError("testActivity", "省 ：" + provinceView.getCurrentItem() + " 市 ：" + cityView.getCurrentItem());
				// The label is built from both lists at the current indices, for example "省名 市名"
				// separated by one space.
				person_addrEditText.setText(provinceList.get(provinceView.getCurrentItem()) + " " + cityList.get(cityView.getCurrentItem()));
				// The province index, not a looked-up id, becomes provinceId for both the city
				// query and the submit.
				provinceId = String.valueOf(provinceView.getCurrentItem());                  //省份序号从0开始
				cityId = String.valueOf(cityView.getCurrentItem());
				// Persists the city index so the next picker opens on the same city position.
				SharedPreUtils.setStringToPre(mActivity, "cityId", cityId);
				// realCityId changes only when a name match is found; otherwise the previous value
				// is kept and submitted.
				for (Customer tempCity : realCityList) {             //将真正得当前得到的城市id，传递给后台系统
					if(cityList.get(cityView.getCurrentItem()).equals(tempCity.getCityName())){
						realCityId = tempCity.getCityId();
					}
				}
				dialog.dismiss();
			}
		});
		/**
		 * 取消
		 */
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * 改变省份后，需要改变城市的列表,所以将城市列表改为动态的
	 * <br>数据源为本地数据库
	 * @param proId
	 */
	public void initPickCity(String proId, String cId) {
		// Rebuilds cityList and the city wheel for one province. Any exception, such as a
		// non-numeric cId, is caught and ignored, which leaves the wheel unchanged or only partly
		// updated.
		try{
			// Selects cityName rows whose provinceId equals proId, from offset 0 and up to 1000
			// rows.
			List<Customer> tempList = sqliteUtil.getCitiesByProvince("cityTable", new String[]{"cityName"}, new String[]{"provinceId"}, new String[]{proId}, 0, 1000, Customer.class);
			int size = tempList.size();
			cityList = new ArrayList<String>();
			for(int i = 0; i < size; i++){
				cityList.add(tempList.get(i).getCityName());
			}
			cityView.setAdapter(new ListWheelAdapter(cityList));
			// A null cId, as passed by ProListener, selects the middle city; for example, 11
			// cities give index 5. Otherwise cId is the saved wheel index.
			if(cId == null){
				cityView.setCurrentItem(cityList.size() / 2);
			}else{
				cityView.setCurrentItem(Integer.parseInt(cId));
			}
		}catch(Exception ex){
			
		}
	}
	/**
	 * 在省份listener中，进行城市值得改变，
	 * 
	 */
	private class ProListener implements OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The new province index is passed as the province id, which matches how provinceId is
			// stored on confirm.
			initPickCity(String.valueOf(newValue), null);         //省份序号从0开始，直接作为省份id
		}
	}
	/**
	 * @describe 个人资料加载
	 */
	private void doNormalLoadData(){
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer_view");
			// Names the Customer attributes to read from the response; each one used below must
			// appear in this list.
			String[] attrStrings = new String[]{"customerName","birthdayYear","birthdayMonth","sex","mobile","email","provinceName", "cityName", "provinceId" , "cityId", "address"};
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class, attrStrings,new OnDataLoadedSuccessListener<Customer>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
					// Only code 100 with at least one row fills the form, and only the first row
					// is used.
					if(result.getResult() == 100 && result.getResultSet().size() > 0){
						Customer customer = result.getResultSet().get(0);
						person_nameEditText.setText(customer.getCustomerName());
						if(customer.getBirthdayYear() !=null && !"".equals(customer.getBirthdayYear()) && customer.getBirthdayMonth() !=null && !"".equals(customer.getBirthdayMonth())){
							birthYear=customer.getBirthdayYear();
							birthMounth=customer.getBirthdayMonth();
							// Loaded months are not padded, so the profile shows "1985年3月" while
							// the picker writes "1985年03月".
							person_birthEditText.setText(customer.getBirthdayYear()+"年"+customer.getBirthdayMonth()+"月");
						}
						// Anything other than "1", including null, is shown as 女.
						person_sexEditText.setText("1".equals(customer.getSex())? "男":"女");
						if(customer.getProvinceName() != null && !"".equals(customer.getProvinceName())
								&& customer.getCityName() != null && !"".equals(customer.getCityName())){
							person_addrEditText.setText(customer.getProvinceName() + " " + customer.getCityName());
						}
						if(customer.getMobile() != null && !"".equals(customer.getMobile())){
							person_mobileEditText.setText(customer.getMobile());
						}
						if(customer.getEmail() != null && !"".equals(customer.getEmail())){
							person_mailEditText.setText(customer.getEmail());
						}
						if(customer.getAddress() != null && !"".equals(customer.getAddress())){
							person_detailsAddress.setText(customer.getAddress());
						}
						/*
						 * 没有省份id时使用默认值
						 */
						if(customer.getProvinceId() != null && !"".equals(customer.getProvinceId())){
							provinceId = customer.getProvinceId();
						}else{
							// When the profile has no province id, the wheel index and the city
							// filter fall back to "12".
							provinceId = "12";
						}
						if(customer.getCityId() != null && !"".equals(customer.getCityId())){
							realCityId = customer.getCityId();
						}
						// Editing is enabled and the picker listeners are bound only after the
						// data has arrived and filled the fields.
						setEnabledStatus(true);        //在数据加载成功之后再设置状态
					}
				}
			});
			task.execute();
			// The loading dialog is hidden right after the task starts, without waiting for the
			// response.
			mActivity.showLoadingDialog(false);
		}catch(Exception e){
			PrintLog.printError(TAG, "请求用户信息失败");
			e.printStackTrace();
		}
	}
}
