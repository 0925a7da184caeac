/*
 * Acts on a decoded barcode or QR scan for the hosting activity. When isOpenScan is false the text
 * is handed back through OpenScan and the activity closes. Otherwise the format and text prefix
 * pick one route: a web page for linear barcodes, an encrypted friend card, a Weex page, an
 * encrypted login request, or a special handler or general router for anything else. Most routes
 * finish the activity. The Weex route, a started login and a failed general route leave it open.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.weex.WeexSDK;

import org.json.JSONObject;

public class ScanResultHandler extends BaseScanHandler{

	public ScanResultHandler(Activity activity) {
		super(activity);
	}

	/**
	 * Strips the URL_H5 prefix, decrypts the rest with ParamCipher, and expects exactly two
	 * comma-separated parts, mobile then name. A known contact opens a chat and an unknown one
	 * opens AddFriendActivity with both values. Any other shape does nothing and the activity
	 * stays open.
	 */
	private void handleFriendQrCode(ProcessResult result) {
		String str = ParamCipher.decrypt(
				result.getText().substring(ConfigConstants.URL_H5
						.length(), result.getText().length()),
				ConfigConstants.ENCRYPT_KEY);
		if(str.contains(",")){
			String[] strings = str.split(",");
			if(2==strings.length){
				String mobile = strings[0];
				if(ContactManager.exists(mobile,false)){
					PersonBaseInfoData personInfoData = new PersonInfoData();
					personInfoData.mobile = StringUtil2.normalizeMobile(mobile);
					personInfoData.name = strings[1];
					ChatLauncher.startChat(activity, personInfoData.mobile);
					activity.finish();
				}else{
					Intent intent;
					intent = new Intent(activity,AddFriendActivity.class);
					intent.putExtra("qrcode_mobile", StringUtil2.normalizeMobile(mobile));
					intent.putExtra("qrcode_name", strings[1]);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
	}


	public void handleScanResult(ProcessResult result) {
		// The shorter overloads fill in isOpenScan false, appid "", isReturn false and
		// ScanMode.Scan, so this one only returns the result to OpenScan.
		handleScanResult(result, false, "");
	}

	public void handleScanResult(ProcessResult result, boolean isOpenScan , String appid) {
		handleScanResult(result, isOpenScan, appid, false);
	}

	public void handleScanResult(ProcessResult result, boolean isOpenScan , String appid, boolean isReturn) {
		handleScanResult(result, isOpenScan, appid, isReturn, ConfigConstants.ScanMode.Scan);

	}

	//appid用于html链接拼接
	public void handleScanResult(ProcessResult result, boolean isOpenScan , String appid, boolean isReturn, ConfigConstants.ScanMode scanMode) {
		if (isOpenScan) {
			if (isReturn) {//回传扫码结果
				// When isReturn is set, the result is sent back first ("1" for two-dimensional
				// codes, "2" for linear ones), and handling then carries on down the routes below.
				OpenScan.getInstance(activity, null).returnOpenScan(!isLinearBarcode(result.getFormat()) ? "1" : "2", result.getText());
			}
			if (isLinearBarcode(result.getFormat())) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				// The scanned text is URL-encoded before being appended, and appid goes in as the
				// app_id query value.
				intent.putExtra("url", ApiConfig.WEB_URL + Uri.encode(result.getText()) + "&app_id=" + appid);
				activity.startActivity(intent);
			activity.finish();
			} else if (result.getText().startsWith(ConfigConstants.URL_H5)) {
			handleFriendQrCode(result);
			} else if (result.getText().startsWith(ConfigConstants.URL_WEEX) || result.getText().startsWith(ConfigConstants.URL_WEEX_ALT)) {
				WeexSDK.getInstance().openWeexActivity( result.getText().substring(2));
				// Setting readOnResume keeps the capture screen ready to scan again when the user
				// comes back from the Weex page.
				if (activity instanceof CaptureActivity) {
					((CaptureActivity) activity).readOnResume = true;
				}
			} else if (result.getText().startsWith(ConfigConstants.URL_LOGIN)){
				try {
					// The text after the fixed prefix is Base64-decoded, then AES-decrypted with a
					// key from resources, and must parse as JSON.
					String script = new String(AesUtil.decrypt(Base64Util.decode(result.getText().substring(16)),
							activity.getString(R.string.qrcode_login_key)));
					JSONObject content = new JSONObject(script);
					// Only bizType "userlogin" starts a LoginTask with the qrcodeID; the activity
					// stays open while the loading indicator shows. Any other type just closes the
					// activity.
					if(content.getString("bizType").equals("userlogin")){
						//开启登录loading
						showLoading();
						LoginTask loginTask = new LoginTask();
						loginTask.qrcodeId = content.getString("qrcodeID");
						loginTask.start();
					}else{
						activity.finish();
					}
				} catch (Exception e) {
					Log.error(e);
					// Any failure in decoding, decrypting or parsing is logged and closes the
					// activity.
					activity.finish();
				}
			} else {
				// Only CaptureActivity can recognise and handle special scan results.
				boolean isSoSpecial = activity instanceof CaptureActivity;
				if (TextUtils.isEmpty(result.getText())) {
					showToast("no scan content");
				} else {
					// 来源于二维码扫描
					if (isSoSpecial && ((CaptureActivity) activity).isSpecialScanResult(result.getText())) {
						if (!result.getText().toLowerCase().startsWith("http://")
								&& !result.getText().toLowerCase().startsWith("https://")) {
							// Non-web text is also shown to the user as "FORMAT:text", e.g.
							// "QR_CODE:hello".
							showToast(result.getFormat() + ":" + result.getText());
						}
						((CaptureActivity) activity).handleSpecialScanResult(result.getText());
					} else {
						if (!result.getText().toLowerCase().startsWith("http://")
								&& !result.getText().toLowerCase().startsWith("https://")) {
							showToast(result.getFormat() + ":" + result.getText());
						}
						try {
							ScanRouter.route(result.getText(), "", false);
							// The activity closes only after routing succeeds; if routing throws,
							// an error toast shows and it stays open.
							activity.finish();
						} catch (Throwable e) {
							Log.error(e);
							showToast(R.string.read_2dbarcode_error);
						}
					}
				}
			}
		} else {	//返回扫码结果
			// The result goes back with the chosen scanMode, and the activity always finishes
			// afterwards.
			OpenScan.getInstance(activity, null).returnOpenScan(!isLinearBarcode(result.getFormat()) ? "1" : "2", result.getText(), scanMode);
			if (MyApplication.getInstance().getPackageName().equals("com.ralreno.zjsm")) {
				// Applies only when the running application has one specific package name.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
			}
			activity.finish();
		}
	}

	private boolean isLinearBarcode(BarcodeFormat format) {
		// True only for the one-dimensional formats listed in the second group. Two-dimensional
		// and stacked formats and null give false, e.g. QR_CODE gives false and EAN_13 gives true.
		return  format != BarcodeFormat.AZTEC &&
				format != BarcodeFormat.DATA_MATRIX &&
				format != BarcodeFormat.MAXICODE &&
				format != BarcodeFormat.PDF_417 &&
				format != BarcodeFormat.QR_CODE &&
				format != BarcodeFormat.RSS_14 &&
				format != BarcodeFormat.RSS_EXPANDED &&
				(format == BarcodeFormat.CODABAR ||
						format == BarcodeFormat.CODE_128 ||
						format == BarcodeFormat.CODE_39 ||
						format == BarcodeFormat.CODE_93 ||
						format == BarcodeFormat.EAN_13 ||
						format == BarcodeFormat.EAN_8 ||
						format == BarcodeFormat.ITF ||
						format == BarcodeFormat.UPC_A ||
						format == BarcodeFormat.UPC_E ||
						format == BarcodeFormat.UPC_EAN_EXTENSION);
	}

	private void showToast(String msg) {
		// Shows nothing when the activity is neither a BaseActivity nor a FragmentBaseActivity.
		if(activity instanceof BaseActivity){
			((BaseActivity) activity).toastToMessage(msg);
		}else if(activity instanceof FragmentBaseActivity){
			((FragmentBaseActivity) activity).toastToMessage(msg);
		}
	}

	private void showToast(int msgId) {
		// Same rule as the text version, but takes a string resource id.
		if(activity instanceof BaseActivity){
			((BaseActivity) activity).toastToMessage(msgId);
		}else if(activity instanceof FragmentBaseActivity){
			((FragmentBaseActivity) activity).toastToMessage(msgId);
		}
	}
}
