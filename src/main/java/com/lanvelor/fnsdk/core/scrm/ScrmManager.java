/*
 * Opens an in-app web page for customer-service chat with a link built from the caller's options.
 * openScrmKefu copies "ext_"-prefixed parameters with the prefix removed and, unless told not to,
 * adds common log parameters. It picks the link in this order: the caller's kefuUrl, then the
 * policy manager's link, then a fixed default. It attaches an oauth_token only when no domain
 * allow-list is configured or isDomainAllowed accepts the link. The token comes first from
 * setLoginExt, which must run before opening, and otherwise from the caller's ext_oauth_token; the
 * finished link and display flags go to FNPolicyManager for display.
 */
package com.lanvelor.fnsdk.core.scrm;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvelor.common.fn.web.policy.WebViewConfig;
import com.lanvelor.fnsdk.core.EnvConfig;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.commonweb.policy.FNPolicyManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNParameters;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScrmManager
{
	/**
	 * Null until setLoginExt finds an access_token on platform "1" or "274"; volatile so a value
	 * written by setLoginExt is seen by a later openScrmKefu on another thread.
	 */
	private volatile String accessToken = null;

	private ScrmManager() {
	}

	static boolean isDomainAllowed(String kefuUrl, String allowDomainConfig) {
		if (TextUtils.isEmpty(kefuUrl) || TextUtils.isEmpty(allowDomainConfig))
			return false;
		try {
			JSONObject domainObj = new JSONObject(allowDomainConfig);
			// This test comes before the URL is parsed, so an empty object accepts even non-https
			// links.
			if (domainObj.length() == 0)
				return true;// 允许所有地址
			URI uri = new URI(kefuUrl);
			String domain = uri.getHost();
			if (!"https".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(domain) || uri.getRawUserInfo() != null)
				return false;// 必须使用https协议，且不能带用户信息
			JSONArray jsonArray = domainObj.optJSONArray("wv_scrm_kefu");
			if (jsonArray == null)
				return false;
			for (int i = 0; i < jsonArray.length(); i++) {
				Object domainItem = jsonArray.opt(i);
				if (domainItem instanceof String && domain.equalsIgnoreCase(((String) domainItem).trim()))
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static ScrmManager getInstance() {
		return SingletonHolder.INSTANCE.getInstance();
	}

	/**
	 * The JVM builds INSTANCE once, on first use of the enum, so getInstance needs no locking.
	 */
	private static enum SingletonHolder
	{
		INSTANCE;

		private ScrmManager	instance;

		SingletonHolder() {
			instance = new ScrmManager();
		}
		public ScrmManager getInstance() {
			return instance;
		}
	}

	/**
	 * 
	 * <p>
	 * activity 带UI的需要依赖activity
	 * </p>
	 */
	public void openScrmKefu(final Activity activity, final SsjjFNParams params, final SsjjFNListener listener) {
		if (activity == null) {
			if (listener != null)
				listener.onCallback(1, "activity is null", new SsjjFNParams());
			return;
		}
		if (params == null) {
			LogUtil.e("FNParams can not be null!");
			if (listener != null)
				listener.onCallback(1, "FNParams can not be null!", null);
			return;
		}
		boolean isDialogMode = params.get("isDialogMode", false);// 是否对话框方式打开客服
		boolean followApp = params.get("isFollowAppScreenOrientation", false);
		boolean showNavigationBar = params.get("isShowNavigationBar", false);

		// 装载sdk参数
		SsjjFNParameters parameters = new SsjjFNParameters();

		// 装载游戏传入的客服参数（ext_前缀的参数去掉前缀）
		Map<String, String> kefuParams = new HashMap<String, String>();
		// Example: ext_uid=7 is sent as uid=7. A bare "ext_" leaves an empty key and is dropped,
		// and keys without the prefix are not sent at all.
		for (Entry<String, String> entry : params.map().entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (key.startsWith("ext_")) {
				key = key.substring(4);
				if (!TextUtils.isEmpty(key)) {
					kefuParams.put(key, value);
				}
			}
		}
		parameters.add(kefuParams);

		// 除非设置了isExcludeCommonParams，否则附加公共日志参数
		if (!params.get("isExcludeCommonParams", false)) {
			parameters.add(SsjjFNLogManager.getInstance().fillCommonAll());
		}

		// 先取合规接口配置的客服链接
		String kefuUrl = FNPolicyManager.getInstance().getKefuUrl();
		if (TextUtils.isEmpty(kefuUrl)) {
			LogUtil.i("合规接口没配客服链接");
			kefuUrl = "https://chat.example";//默认链接
		}

		// 研发通过接口传入的kefuUrl优先
		if (!TextUtils.isEmpty(params.get("kefuUrl", ""))) {
			kefuUrl = params.get("kefuUrl", "");
			LogUtil.i("研发传入客服链接：" + kefuUrl);// 优先使用游戏填充的参数
		}else{
			LogUtil.i("SDK客服链接："+kefuUrl);//打印一下，SDK使用的链接
		}

		// 如果存在access_token，则传递给客服（配置了sy_sdk_params_allow_domain时，要求https协议且域名在白名单中）
		parameters.remove("oauth_token");

		String trueAccessToken = accessToken; // 优先使用登录传回的access_token
		if (TextUtils.isEmpty(trueAccessToken)) {
			trueAccessToken = params.get("ext_oauth_token", ""); // 次选使用客服参数里面传入的access_token
		}

		String allowDomainConfig = EnvConfig.getConfig("sy_sdk_params_allow_domain");
		LogUtil.i("allowDomainConfig: " + allowDomainConfig);
		if (!TextUtils.isEmpty(trueAccessToken)) {
			// An empty allow-domain config means no restriction, so the token is attached to any
			// link.
			if (TextUtils.isEmpty(allowDomainConfig) || isDomainAllowed(kefuUrl, allowDomainConfig)) {
				parameters.add("oauth_token", trueAccessToken);
				LogUtil.i("附加oauth_token到客服链接");
			}
		}

		WebViewConfig policy = new WebViewConfig();

		// 参数拼接在#之前，#及之后的部分原样保留
		int findpos = kefuUrl.indexOf('#');
		String hashStr = "";
		if (findpos >= 0) {
			hashStr = kefuUrl.substring(findpos);
			kefuUrl = kefuUrl.substring(0, findpos);
		}
		kefuUrl = SsjjFNUtility.toUrl(kefuUrl, parameters) + hashStr;
		policy.url = kefuUrl;
		policy.notDialogMode = !isDialogMode;
		policy.followAppScreenOrientation = followApp;
		policy.showNavigationBar = showNavigationBar;
		policy.needBackPressedClose = params.get("needBackPressedClose", false);
		policy.needBackPressedBack = params.get("needBackPressedBack", false);

		// Masks the token value up to the next & or # so that it never appears in the log.
		LogUtil.i("打开完整客服链接：" + kefuUrl.replaceAll("oauth_token=[^&#]*", "oauth_token=***"));

		FNPolicyManager.getInstance().showWebViewByUrl(activity, policy);
	}

	public void setLoginExt(String loginExt) {
		try {
			// Only platform ids "1" and "274" read the token. On other platforms, and for
			// malformed JSON, the earlier token is kept unchanged.
			if (!TextUtils.isEmpty(loginExt) && (SsjjFNLogManager.fnPlatId.equalsIgnoreCase("1") || SsjjFNLogManager.fnPlatId.equalsIgnoreCase("274"))) { // 指定平台时，从登录扩展字段中提取access_token
				JSONObject jo = new JSONObject(loginExt);
				if (jo.has("access_token")) {
					accessToken = jo.getString("access_token");
				}
			}
		} catch (Exception e) {
		}
	}
}
