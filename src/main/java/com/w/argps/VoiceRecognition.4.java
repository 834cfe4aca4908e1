package com.w.argps;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import com.w.driving.DrivingDirectionsFactory;

/**
 * Address list screen that turns a chosen address into a destination and launches navigation for
 * it.
 */
public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener,
		DrivingDirections.IDirectionsListener {

	private ListView mList;
	private TextView mTex_Cur_Location;
	private String target_name;
	public GeoPoint endPoint;
	private GeoPoint startPoint;

	private DrivingDirections.Mode mode;

	private String countryCode = "";
	private String navMode = "DRIVING";
	private String leftDriveStr = "";
	private String cmdLanStr = "";
	private String voiceCmdLanStr = "";
	private String locLan;
	/**
	 * Set only by the country match in btnNavClick; false means navigation is not offered for
	 * countryCode.
	 */
	private boolean countryCodeOkFlag;
	private int countryCodeChkCnt = 0;
	private boolean lastKnownPos = false;
	private String screenMode = "GNAV";
	private String ntCountryCode = "";

	private FavAddrDatabaseHelper mDatabase = null;

	private SQLiteDatabase mDB = null; 
	
	private boolean samePointFlag = false;
	
	/**
	 * These flags tell btnNavClick where a destination's coordinates come from. When none is set,
	 * the favourites table is queried.
	 */
	private boolean fromMyloc = false;
	/**
	 * Microdegree integers, used only when fromMylocAddr is non-null and equals the chosen row's
	 * text.
	 */
	private int fromMylocLat = 0;
	private int fromMylocLon = 0;
	private String fromMylocAddr = null;
	
	private boolean fromADH = false;
	private boolean fromMyFav = false;

	/**
	 * Handles the navigate button on a list row. It checks for a GPS fix and maps the country code
	 * to driving side and command languages. It then resolves the destination's coordinates and
	 * starts either the AR screen or the service.
	 */
	public void btnNavClick(View v) {
		// The button's parent must be the row view itself for getPositionForView to return the row
		// index.
		int i = mList.getPositionForView((View) v.getParent());
		// 开始导航按钮被按下
		countryCodeChkCnt = 0;

		// 检查GPS是否连接正常
		if (mTex_Cur_Location.getText().equals(getString(R.string.gps_pos_prompt))) {
			// 定义自定义的Toast
			LayoutInflater inflater = getLayoutInflater();

			View layout = inflater.inflate(R.layout.customtoast, null);

			TextView text = (TextView) layout.findViewById(R.id.toasttext);

			Toast toast = new Toast(VoiceRecognition.this);

			text.setText(getString(R.string.no_gps_prompt));
			toast.setView(text);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
			// 显示Toast
			toast.show();
		} else {
			// ntCountryCode is used only when countryCode is empty. The copy persists, so later
			// presses keep this value.
			if (countryCode.equals("")) {
				countryCode = ntCountryCode;
			}

			// 检查相应区域有没有开放导航服务
			countryCodeOkFlag = false;
			// Codes match exactly and case-sensitively, so "tw" or "TWN" matches no branch, leaves
			// countryCodeOkFlag false and shows the unsupported-area toast. Every matched branch
			// sets leftDriveStr, cmdLanStr and voiceCmdLanStr, so no value carries over from an
			// earlier press.
			if (countryCode.equals("TW")) {
				// 台湾
				countryCodeOkFlag = true;
				// cmdLanStr is set to "ch" first and switched to "en" only when the locale lacks
				// "zh", so keep this order if the branch is restructured.
				leftDriveStr = "True";
				cmdLanStr = "ch";
				// indexOf is a substring test on locLan, so "zh_TW" or "zh-Hant" both count as
				// Chinese. locLan must be non-null before any country that tests it is reached.
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("CN")) {
				// 中国大陆
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("zh") != -1) {
					cmdLanStr = "ch";
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("PH")) {
				// 菲律宾
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("MM")) {
				// 缅甸
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("VN")) {
				// 越南
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("KR")) {
				// 韩国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SA")) {
				// 沙特阿拉伯
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("AE")) {
				// 阿拉伯联合酋长国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("OM")) {
				// 阿曼
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("QA")) {
				// 卡塔尔
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("KW")) {
				// 科威特
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("IR")) {
				// 伊朗
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IL")) {
				// 以色列
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("TR")) {
				// 土耳其
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("US")) {
				// 美国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("BR")) {
				// 巴西
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("VE")) {
				// 委内瑞拉
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("MX")) {
				// 墨西哥
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CO")) {
				// 哥伦比亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("AR")) {
				// 阿根廷
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CL")) {
				// 智利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CA")) {
				// 加拿大
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("PE")) {
				// 秘鲁
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NI")) {
				// 尼加拉瓜
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CM")) {
				// 喀麦隆
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NG")) {
				// 尼日利亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("EG")) {
				// 埃及
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("DZ")) {
				// 阿尔及利亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("RU")) {
				// 俄罗斯
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("DE")) {
				// 德国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("FR")) {
				// 法国
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IT")) {
				// 意大利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("UA")) {
				// 乌克兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("RS")) {
				// 塞尔维亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("ES")) {
				// 西班牙
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("PL")) {
				// 波兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("RO")) {
				// 罗马尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NL")) {
				// 荷兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("GR")) {
				// 希腊
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("BE")) {
				// 比利时
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CZ")) {
				// 捷克
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("PT")) {
				// 葡萄牙
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("HU")) {
				// 匈牙利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SE")) {
				// 瑞典
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("AT")) {
				// 奥地利
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("BG")) {
				// 保加利亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("CH")) {
				// 瑞士
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("DK")) {
				// 丹麦
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("FI")) {
				// 芬兰
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("NO")) {
				// 挪威
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("LT")) {
				// 立陶宛
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IS")) {
				// 冰岛
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("EE")) {
				// 爱沙尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("LV")) {
				// 拉脱维亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("LU")) {
				// 卢森堡
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SK")) {
				// 斯洛伐克
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("SI")) {
				// 斯洛文尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("IN")) {
				// 印度
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("ID")) {
				// 印度尼西亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("PK")) {
				// 巴基斯坦
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("TH")) {
				// 泰国
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("NP")) {
				// 尼泊尔
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "en";
			} else if (countryCode.equals("MY")) {
				// 马来西亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("SG")) {
				// 新加坡
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("HK")) {
				// 中国香港
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "ch";
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("MO")) {
				// 中国澳门
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "ch";
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("BN")) {
				// 文莱
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("BD")) {
				// 孟加拉
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("GB")) {
				// 英国
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("IE")) {
				// 爱尔兰
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("CY")) {
				// 塞浦路斯
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("MT")) {
				// 马耳他
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			} else if (countryCode.equals("ZA")) {
				// 南非
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("KE")) {
				// 肯尼亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("AU")) {
				// 澳大利亚
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("NZ")) {
				// 新西兰
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				if (locLan.indexOf("en") != -1) {
					cmdLanStr = "en";
					voiceCmdLanStr = "en";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			} else if (countryCode.equals("JP")) {
				// 日本
				countryCodeOkFlag = true;
				leftDriveStr = "False";
				cmdLanStr = "en";
				voiceCmdLanStr = "ens";
			}

			// endPoint is cleared so that each press resolves the destination afresh and never
			// reuses the previous target.
			if (countryCodeOkFlag) {
				endPoint = null;
				// The adapter must hold addrListItem rows; any other item type makes this cast
				// throw.
				addrListItem temp = (addrListItem) mList.getItemAtPosition(i);
				target_name = temp.addr;

				mode = DrivingDirections.Mode.DRIVING;

				DrivingDirectionsFactory.createDrivingDirections();

				// 检查目标是否来自历史搜索或者收藏夹
				// 是的话那么就启用已保存的经纬度
				if (fromMyloc) {
					// Saved coordinates are used only when the row text equals the saved address
					// exactly. Otherwise endPoint stays null and geocoding runs.
					if (fromMylocAddr != null && temp.addr.equals(fromMylocAddr)) {
						endPoint = new GeoPoint(fromMylocLat, fromMylocLon);
					}
				} else if (fromADH) {
					if (temp.lat != null && temp.lon != null) {
						// lat and lon must be integer strings in microdegrees, as the int GeoPoint
						// constructor takes. A non-numeric value throws NumberFormatException.
						endPoint = new GeoPoint(Integer.valueOf(temp.lat).intValue(), Integer.valueOf(temp.lon).intValue());
					}
				} else {
					mDatabase = new FavAddrDatabaseHelper(VoiceRecognition.this);
					mDB = mDatabase.getWritableDatabase();
					// The lookup only reads. The transaction is never marked successful, so
					// endTransaction rolls back, which leaves nothing changed.
					mDB.beginTransaction();
					try {
						/*
						 * 规定值塞到endPoint中，用于导航的启动
						 */
						String query = "select addr_name,latitude,longitude from table_fav_addr4 where addr_name=? or addr_name=? ";
						// The name is matched as typed and with one trailing space, so a stored
						// name that carries a trailing space is still found.
						Cursor cr = mDB.rawQuery(query, new String[] { target_name, target_name + " " });
						int nData = cr.getCount();

						int pGeoPos[][] = new int[1][2];
						// With several matching rows the first one wins, and the query sets no
						// order for them.
						if (nData >= 1) {
							cr.moveToFirst();
							pGeoPos[0][0] = cr.getInt(cr.getColumnIndex("latitude"));
							pGeoPos[0][1] = cr.getInt(cr.getColumnIndex("longitude"));
							cr.getString(cr.getColumnIndex("addr_name"));

							endPoint = new GeoPoint(pGeoPos[0][0], pGeoPos[0][1]);

						} else {
							endPoint = null;
						}

					} finally {

						mDB.endTransaction();
					}
				}

				// 第一次尝试通过地址进行一定次数的经纬度获取
				if (endPoint == null) {
					// Up to five lookup attempts, stopping at the first non-null result.
					for (int j = 0; j < 5; j++) {
						endPoint = getGeoPointByJason(target_name);
						if (endPoint != null) {
							break;
						}
					}
				}

				// 最后尝试通过地址再获取经纬度
				if (endPoint == null) {
					// A single fallback attempt by another lookup, made only when all five
					// attempts above returned null.
					for (int j = 0; j < 1; j++) {
						endPoint = getGeoPointByAddress(target_name);
						if (endPoint != null) {
							break;
						}
					}
				}

				// Reset on every press so that a same-point result from an earlier press does not
				// block this one.
				samePointFlag = false;
				
				if (endPoint != null){
					// startPoint must be set before a press reaches this point. The compare is
					// exact on E6 integers, so points one microdegree apart count as different.
					if (startPoint.getLatitudeE6() == endPoint.getLatitudeE6() && startPoint.getLongitudeE6() == endPoint.getLongitudeE6()) {

						samePointFlag = true;
					}
				}

				if (endPoint != null && !samePointFlag) {
					// 更新历史搜索表
					addrAdd(target_name, endPoint);
					addrQry();
					// After a successful lookup only fromADH is set, so the next press reads
					// coordinates from the list item's lat/lon. It no longer uses the favourites
					// table or geocoding.
					fromMyloc = false;
					fromADH = true;
					fromMyFav = false;
					// When the start is only the last known position, dialog 2 is shown instead of
					// starting navigation.
					if (lastKnownPos) {
						// 当前使用的是上次已知位置
						showDialog(2);
					} else {
						// 检查是否使用AR
						if (!screenMode.equals("GNAV")) {
							// 使用AROMS2做为AR画面
							Intent intent = new Intent().setClass(VoiceRecognition.this, AROMS2.class);
							intent.putExtra("target_name", target_name);
							intent.putExtra("navMode", navMode);
							intent.putExtra("cmdLan", cmdLanStr);
							intent.putExtra("voiceCmdLan", voiceCmdLanStr);
							intent.putExtra("leftDrive", leftDriveStr);
							intent.putExtra("screenMode", screenMode);
							intent.putExtra("locLan", locLan);
							intent.putExtra("countryCode", countryCode);
							intent.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
							intent.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
							// Coordinates travel as decimal strings of E6 integers; for example
							// 25.033000° becomes "25033000". The request code 8888 is what a
							// result from this activity returns with.
							startActivityForResult(intent, 8888);
						} else {
							// In "GNAV" screen mode no AR activity is started.
							openTopService();
						}

					}
				} else {
					// endPoint is non-null here only when start and end coincide, so the two
					// toasts cover the not-found and same-point cases.
					if (endPoint == null){
					// 出错，找不到终点
					// 定义自定义的Toast
					LayoutInflater inflater = getLayoutInflater();

					View layout = inflater.inflate(R.layout.customtoast, null);

					TextView text = (TextView) layout.findViewById(R.id.toasttext);

					Toast toast = new Toast(VoiceRecognition.this);

					text.setText(getString(R.string.no_target_pos_prompt));
					toast.setView(text);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
					// 显示Toast
					toast.show();
					}else{
						// 起点与终点相同
						LayoutInflater inflater = getLayoutInflater();

						View layout = inflater.inflate(R.layout.customtoast, null);

						TextView text = (TextView) layout.findViewById(R.id.toasttext);

						Toast toast = new Toast(VoiceRecognition.this);

						text.setText(getString(R.string.same_point_prompt));
						toast.setView(text);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
						// 显示Toast
						toast.show();
						
					}
				}

			} else {
				// 此国家或地区未开放导航功能
				// 定义自定义的Toast
				LayoutInflater inflater = getLayoutInflater();

				View layout = inflater.inflate(R.layout.customtoast, null);

				TextView text = (TextView) layout.findViewById(R.id.toasttext);

				Toast toast = new Toast(VoiceRecognition.this);

				// An empty code means neither countryCode nor ntCountryCode supplied one. Any
				// other unmatched code is a region without navigation.
				if (countryCode.equals("")) {
					text.setText(getString(R.string.no_area_code_prompt));
				} else {
					text.setText(getString(R.string.navigation_area_prompt));
				}
				toast.setView(text);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0); // 设置显示位置
				// 显示Toast
				toast.show();
			}

		}
	}
	
}
