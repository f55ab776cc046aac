/*
 * Sends text, links, images and videos to Android's system share chooser. share routes remote
 * image or video URLs through downloadThenShare, which caches the file in the app's files dir and
 * starts a DownUtil download handled by ShareDownloadCallback; other items go straight to
 * shareWithIntent. shareWithIntent builds an ACTION_SEND intent and turns local paths into content
 * URIs through getShareUri, using FNImagePicker for private files and MediaStore otherwise. init
 * must run first, because it stores the activity that launches the chooser and fills the support
 * list. On Xiaomi devices in landscape the screen is forced to portrait, and onActivityResult
 * restores landscape when the chooser returns.
 */
package com.lanvelor.fnsdk.core.share.sysShare;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.lanvelor.fnsdk.core.DownUtil;
import com.lanvelor.fnsdk.core.EnvConfigRes;
import com.lanvelor.fnsdk.core.FNImagePicker;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.core.share.ShareUtil;
import com.lanvelor.fnsdk.core.util.common.file.FNFilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FNSysShareImpl implements FNShareApi
{
	/**
	 * Platform key, and the only entry that init puts into the support list.
	 */
	public static final String				SYSTEM_SHARE	= "system_share";

	private List<String>	surportList	= new ArrayList<String>();
	private Activity activity;
	private Context context;
	/**
	 * Passed to startActivityForResult; onActivityResult acts only on results that carry this
	 * value.
	 */
	private final int requestCode=2310;
	/**
	 * Set when shareWithIntent forces portrait, and cleared once onActivityResult restores
	 * landscape.
	 */
	private boolean orientationChanged=false;

	@Override
	public boolean checkShare(String shareType)
	{
		// Accepts every type; shareWithIntent sorts items by shareType and sends any unknown type
		// as plain text.
		return true;
	}

	@Override
	public Bitmap getIcon(String platform)
	{
		return ShareUtil.getShareIcon(context, platform);
	}

	@Override
	public String getName(String platform)
	{
		return "其他分享";
	}

	@Override
	public List<String> getSurportList()
	{
		return surportList;
	}

	@Override
	public void init(Activity activity)
	{
		// Each init call adds one more entry, so two calls without release leave the key in the
		// list twice.
		surportList.add(SYSTEM_SHARE);

		// context is used by getIcon, and activity launches the chooser whatever activity is later
		// passed to share.
		this.context = activity;
		this.activity = activity;
	}

	@Override
	public boolean isSurport(String platform)
	{
		return surportList.contains(platform);
	}

	/**
	 * 获取私有路径的文件和MediaStore文件对应的uri
	 */
	private Uri getShareUri(Activity activity, FNShareItem shareItem, String localPath) {
		// A null or empty path gives null, which shareWithIntent reports through onFail.
		Uri resultUri = null;
		if(!TextUtils.isEmpty(localPath)){
			// Files under the app's private paths get their URI from FNImagePicker; any other path
			// is looked up in, or added to, MediaStore.
			if(FNFilePathUtils.isPrivatePath(activity, localPath)){
				//私有路径文件
				resultUri = FNImagePicker.getInstance().getFileUri(activity, localPath);
			}else{
				resultUri = queryMediaUri(activity, shareItem, localPath);
			}
		}
		return resultUri;
	}

	/**
	 * 查询MediaStore文件对应的uri
	 */
	private Uri queryMediaUri(Context context, FNShareItem shareItem, String localPath) {
		//根据分享类型构建不同的存储uri
		Uri storageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String contentUri = "";
		// image and imageWithText use the Images collection, video uses the Video collection, and
		// the content prefix matches the chosen collection.
		if("image".equalsIgnoreCase(shareItem.shareType) || "imageWithText".equalsIgnoreCase(shareItem.shareType)){
			storageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			contentUri = "content://media/external/images/media";
		}else if("video".equalsIgnoreCase(shareItem.shareType)){
			storageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			contentUri = "content://media/external/video/media";
		}

		//先从MediaStore找文件uri；没找到且文件存在时把文件添加到MediaStore；文件不存在返回null
		Uri resultUri = null;
		ContentResolver resolver = context.getContentResolver();
		// Selects the row whose DATA column equals the path exactly. _ID and DATA are shared
		// MediaStore column names, so the Video constants also work on the Images collection.
		Cursor cursor = resolver.query(storageUri, new String[] {MediaStore.Video.Media._ID},
				MediaStore.Video.Media.DATA + "=? ",
				new String[] {localPath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Video.Media._ID));
			Uri uri = Uri.parse(contentUri);
			resultUri = Uri.withAppendedPath(uri, "" + id);
		}else{
			//文件不在MediaStore中，先插入MediaStore
			File mediaFile = new File(localPath);
			// Only an existing regular file is inserted; a missing path leaves the result null.
			if(mediaFile.exists() && mediaFile.isFile()){
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, localPath);
				resultUri = resolver.insert(storageUri, values);
			}
		}
		// The cursor is closed on both the found and not-found paths before returning.
		if (cursor != null) {
			cursor.close();
		}

		return resultUri;
	}

	/**
	 * 使用系统Intent分享文本、链接、图片或视频
	 */
	final void shareWithIntent(Activity activity, String channel, FNShareItem shareItem, FNShareListener listener){
		Intent shareIntent = null;
		try {
			String showHintText = "";
			shareIntent = new Intent(Intent.ACTION_SEND);
			// The description is the default hint; each branch below replaces it with a fixed
			// fallback when it is empty.
			showHintText = shareItem.desc;
			if("text".equalsIgnoreCase(shareItem.shareType)){
				shareIntent.setType("text/plain");
				showHintText = shareItem.desc;
			}else if("link".equalsIgnoreCase(shareItem.shareType)){
				//改为文本分享
				if(TextUtils.isEmpty(shareItem.desc)){
					showHintText = "分享链接";
				}else{
					showHintText = shareItem.desc;
				}
				// Links are sent as plain text. Example: an empty desc with link L gives
				// "分享链接\n请复制链接在浏览器打开：L".
				showHintText += "\n请复制链接在浏览器打开：" + shareItem.link;
				shareIntent.setType("text/plain");
			}else if("image".equalsIgnoreCase(shareItem.shareType)){
				//图片分享
				if(TextUtils.isEmpty(shareItem.desc)){
					showHintText = "分享图片";
				}else{
					showHintText = shareItem.desc;
				}
				shareIntent.setType("image/*");

				// If no URI can be built, onFail is reported and the method returns before the
				// chooser opens, so onSucceed is not called.
				Uri shareUri = getShareUri(activity, shareItem, shareItem.imagePath);
				if(shareUri != null){
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				}else {
					if(listener != null) {
						listener.onFail(shareItem, "分享失败，构建uri错误");
					}
					return;
				}
			}else if("imageWithText".equalsIgnoreCase(shareItem.shareType)){
				//图片分享
				if(TextUtils.isEmpty(shareItem.desc)){
					showHintText = "分享图片";
				}else{
					showHintText = shareItem.desc;
				}
				shareIntent.setType("image/*");

				Uri shareUri = getShareUri(activity, shareItem, shareItem.imagePath);
				if(shareUri != null){
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				}else {
					if(listener != null) {
						listener.onFail(shareItem, "分享失败，构建uri错误");
					}
					return;
				}
			}else if("video".equalsIgnoreCase(shareItem.shareType)){
				//视频分享
				if(TextUtils.isEmpty(shareItem.desc)){
					showHintText = "分享视频";
				}else{
					showHintText = shareItem.desc;
				}
				shareIntent.setType("video/*");

				Uri shareUri = getShareUri(activity, shareItem, shareItem.videoPath);
				if(shareUri != null){
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				}else {
					if(listener != null) {
						listener.onFail(shareItem, "分享失败，构建uri错误");
					}
					return;
				}
			}else{
				//默认类型文本分享
				shareIntent.setType("text/plain");
			}
			// A null or empty title falls back to "分享".
			String chooserTitle = TextUtils.isEmpty(shareItem.title) ? "分享" : shareItem.title;

			shareIntent.putExtra(Intent.EXTRA_TEXT, showHintText);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Applies only when the manufacturer is "xiaomi", the API level is 28 or higher, and
			// EnvConfigRes.noFitXiaomiShare is false; a rotation of 90 or 270 counts as landscape.
			if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !EnvConfigRes.noFitXiaomiShare){ // 小米系统横屏时先转为竖屏再分享
				Context applicationContext = this.activity.getApplicationContext();
				WindowManager windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
				int rotation = windowManager.getDefaultDisplay().getRotation();
				if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					orientationChanged = true;
				}
			}

			// Uses the activity stored by init, not the parameter. If init never ran, the
			// resulting exception is caught below and reported through onFail.
			this.activity.startActivityForResult(Intent.createChooser(shareIntent, chooserTitle), requestCode);

			// Success means the chooser was launched, not that the user finished sharing.
			if(listener != null) {
				listener.onSucceed(shareItem);
			}
		} catch (Throwable ex) {
			if(listener != null) {
				listener.onFail(shareItem, "调用系统分享错误："+ex.getMessage());
			}
		}
	}

	/**
	 * 系统分享文件之前，需要把远程文件下载到本地
	 */
	private void downloadThenShare(final Activity activity, final String url,
								   final String channel,
								   final FNShareItem shareItem,
								   final FNShareListener listener){
		try {
			DownUtil.showProgress(activity, "准备分享...");
			// Downloads are cached in fn_share_down_cache inside the app's internal files
			// directory.
			String downLoadPath = activity.getFilesDir().getAbsolutePath() + File.separator + "fn_share_down_cache";
			File downLoadFolder = new File(downLoadPath);
			if (!downLoadFolder.exists()) {
				downLoadFolder.mkdirs();
			}

			//获取分享文件类型
			String fileType = "";
			// The default extension follows the share type (.jpg or .mp4); other types start with
			// none.
			if (shareItem.shareType.equalsIgnoreCase("image") ||
					shareItem.shareType.equalsIgnoreCase("imageWithText")) {
				fileType = ".jpg";
			} else if (shareItem.shareType.equalsIgnoreCase("video")) {
				fileType = ".mp4";
			}

			//获取url中的后缀，设置为下载文件的后缀
			String shareUrl = url;
			if(shareUrl.contains("?")){
				shareUrl = shareUrl.substring(0, url.indexOf("?"));
			}
			if(shareUrl.lastIndexOf(".") > shareUrl.lastIndexOf("/")){
				String extStr = shareUrl.substring(shareUrl.lastIndexOf("."));
				if(!TextUtils.isEmpty(extStr)){
					fileType = extStr;
				}
			}

			//本地文件路径
			String localFilePath = downLoadPath + File.separator + DownUtil.md5(url) + fileType;

			//删除超过48小时的缓存文件
			File[] oldFiles = downLoadFolder.listFiles();
			if(oldFiles != null){
				for(File file:oldFiles){
					LogUtil.i(System.currentTimeMillis() - file.lastModified() + "del fn_share_down_cache: " + file);
					long duration = Math.abs(System.currentTimeMillis() - file.lastModified());
					// 48*60*60*1000 is 172,800,000 ms. Older files are deleted, except the one
					// this download is about to write.
					if(duration > 48*60*60*1000 && !file.getAbsolutePath().equals(localFilePath)){
						LogUtil.i("del fn_share_down_cache: " + file);
						file.delete();
					}
				}
			}
			// The download runs through DownUtil; ShareDownloadCallback receives this instance and
			// all the share arguments to act on the result.
			DownUtil.download(url, localFilePath, new ShareDownloadCallback(this, shareItem, activity, channel, listener, url));
		} catch(Throwable t){
			t.printStackTrace();
			// Failures while preparing the folder or starting the download are reported through
			// onFail.
			if(listener != null) {
				listener.onFail(shareItem, "downLoadPath err："+t.getMessage());
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Acts only on results with this request code, and only after portrait was forced here; it
		// always restores generic landscape.
		if(requestCode == this.requestCode && orientationChanged){
			if (activity != null) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			orientationChanged = false;
		}
	}

	@Override
	public void release(Activity activity)
	{
		// After release, isSurport returns false for every key until init runs again.
		surportList.clear();
	}

	@Override
	public void share(Activity activity, String channel, FNShareItem shareItem, FNShareListener listener)
	{
		// 远程图片/视频先下载到本地再分享
		if (("image".equalsIgnoreCase(shareItem.shareType) || "imageWithText".equalsIgnoreCase(shareItem.shareType)) && DownUtil.isUrl(shareItem.imagePath)) {
			downloadThenShare(activity, shareItem.imagePath, channel, shareItem, listener);
		} else if ("video".equalsIgnoreCase(shareItem.shareType) && DownUtil.isUrl(shareItem.videoPath)) {
			downloadThenShare(activity, shareItem.videoPath, channel, shareItem, listener);
		}else{
			shareWithIntent(activity, channel, shareItem, listener);
		}
	}
}
