/*
 * Checks the server's map list for maps newer than the locally recorded versions and downloads
 * their files once the user confirms. Construction posts the request at once. The response, or a
 * cached copy from the APIResult table when the body is empty, is compared per map with versions
 * kept in shared preferences to build a download queue. Each queued map yields two tasks on a pool
 * of three threads, and a shared listener counts finished files to drive the progress dialog and
 * report completion.
 */
package com.allavik.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.allavik.db.MapDTO;
import com.allavik.db.StaticDB;
import com.allavik.fhc.R;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.views.UpdateProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

public class UpdateMap {
	public static final String TAG = "UpdateMap";
	public static final String SAVE_HTML_PATH = Environment.getExternalStorageDirectory().getPath() + "/FHC2016DownLoad";
	private Context mContext;
	private ExecutorService limmitTaskExecutor = Executors.newFixedThreadPool(3);
	private ArrayList<MapDTO> downloadMapList;
	private List<MapDTO> mapList;
	private Set<Integer> savedIds = new HashSet<Integer>(); // maps of which one of the two files is saved
	private UpdateProgressDialog updateDialog;
	/**
	 * Files finished so far, compared with length to detect the end.
	 */
	private int curIndex;
	/**
	 * Total files expected, two per queued map, and the divisor for progress. It is never zero
	 * while downloads run, since a zero total ends the check before any dialog.
	 */
	private int length;
	private SharedPreferences spf ;
	/**
	 * Progress already earned by finished files, 100/length each.
	 */
	private int mProgress;
	private Handler handler = new Handler();
	private onUpdateMapCompleteListener mOnUpdateMapCompleteListener;
	
	/**
	 * The request starts here, so the completion listener is only seen if it is set before the
	 * response is handled.
	 */
	public UpdateMap(Context context ,String lang,int type){
		downloadMapList = new ArrayList<MapDTO>();
		mContext = context ;
		spf = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		getMapInfo(lang, type);
	}
	
	public void setOnUpdateMapCompleteListener(
			onUpdateMapCompleteListener mOnUpdateMapCompleteListener) {
		this.mOnUpdateMapCompleteListener = mOnUpdateMapCompleteListener;
	}

	private void submit(ArrayList<MapDTO> downloadMapList) {
		// This local length counts maps and shadows the field that counts files.
		int length = downloadMapList == null?0:downloadMapList.size();
		// stop() nulls the pool, so a fresh one is made here.
		if (limmitTaskExecutor == null) {
			limmitTaskExecutor = Executors.newFixedThreadPool(3);
		}
		MapDTO mapDto;
		for(int j=0;j<length;j++){
			mapDto = downloadMapList.get(j);
			int i = mapList.indexOf(mapDto); // the map's place in the whole list, where getMapInfo reads its version
			// Both tasks get the 1-based position i+1, which names the saved files and later
			// selects the map back from mapList.
			limmitTaskExecutor.submit(new DownloadRunnable(mapDto.getHtml(), i+1));
			limmitTaskExecutor.submit(new DownloadRunnable(mapDto.getUrl(), i+1));
		}
	}
	public void stop(){
		if (limmitTaskExecutor != null) {
			// shutdownNow interrupts running downloads and drops queued ones.
			limmitTaskExecutor.shutdownNow();
			limmitTaskExecutor = null;
	    }
	}
	
	class DownloadRunnable implements Runnable{
		private String mDownloadUrl;
		private int id;

		private DownloadRunnable(String downloadUrl, int id) {
			super();
			mDownloadUrl = downloadUrl;
			this.id = id;
		}

		@Override
		public void run() {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !TextUtils.isEmpty(mDownloadUrl)){
				File destDir = new File(SAVE_HTML_PATH);
				File destFile=null;
				if(!destDir.exists()){
					// mkdir makes only the last directory level. If it fails, the exists check
					// below skips the download without notice.
					destDir.mkdir();
				}
				if(destDir.exists()){
					// the local file name depends on the kind of resource
					String path = destDir.getPath() + "/N" + id + ".html";
					// For example, id 3 gives N3.html and a url containing .png gives
					// PPKC2015-N3-Model.png. A url containing .jpg is saved as quanjing.jpg
					// whatever the id.
					if(mDownloadUrl.contains(".png")){
						path = destDir.getPath() + "/PPKC2015-N" + id + "-Model.png";
					}else if(mDownloadUrl.contains(".jpg")){
						path = destDir.getPath() + "/quanjing.jpg";
					}
					destFile = new File(path);
					try {
						DownloadUtils.download(mDownloadUrl,destFile,false,downloadListener);
						// the new version is recorded once both files of the map are saved: a failed or cancelled download is offered again
						synchronized (savedIds) {
							// add returns false only when the map's other file was already saved,
							// so the second task writes the version. The key uses id-1 to match
							// the index getMapInfo built it with.
							if(!savedIds.add(id)){
								MapDTO mapDto = mapList.get(id-1);
								spf.edit().putInt(mapDto.getMapname() + "map" + mapDto.getType() + (id-1) + "Version", mapDto.getVersion()).commit();
							}
						}
					} catch (Exception e) {
						Log.e("download Exception", e.toString());
						e.printStackTrace();
					}
				}
			}
		}
		
	}

	private DownloadUtils.DownloadListener downloadListener = new DownloadUtils.DownloadListener() {
		@Override
		public void downloading(int current) {
			// Integer division scales the current file into its share: with length 4, a current of
			// 50 adds 12 to the finished total.
			updateDialog.setProgress(mProgress+current/length);
		}
		@Override
		public synchronized void downloaded() {
			curIndex++;
			// With length 6, each file adds 16, so the bar ends at 96 rather than 100.
			mProgress += 100/length;
			if(curIndex == length){
				updateDialog.dismiss();
				// Completion is posted through the handler made with this object, and afterwards
				// the dialog and handler are cleared.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(mOnUpdateMapCompleteListener != null){
							mOnUpdateMapCompleteListener.onUpdateMapComplete();
						}
						updateDialog = null;
						handler = null;
					}
				});
			}
		}
	};
	
	
	
	private void showDialog(final ArrayList<MapDTO> downloadMapList) {
		new AlertDialog.Builder(mContext)
		.setNegativeButton(mContext.getString(R.string.gengxin), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateDialog = new UpdateProgressDialog(mContext).builder();
				updateDialog.setOnCancelListener(new UpdateProgressDialog.onCancelListener() {
					@Override
					public void onCancel() {
						stop();
						// The listener is taken and cleared before the call. A completion posted
						// later by downloaded then finds no listener, and the caller hears only
						// once.
						onUpdateMapCompleteListener listener = mOnUpdateMapCompleteListener;
						mOnUpdateMapCompleteListener = null;
						if(listener != null){
							listener.onUpdateMapComplete();
						}
					}
				});
				updateDialog.show();
				submit(downloadMapList);
			}
		}).setTitle(mContext.getString(R.string.tishi))
		.setMessage(mContext.getString(R.string.updatemap))
		.setCancelable(false)
		.setPositiveButton(mContext.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining still reports completion but stores no versions, so the same update is
				// offered again next time.
				if(mOnUpdateMapCompleteListener != null){
					mOnUpdateMapCompleteListener.onUpdateMapComplete();
				}
			}
		}).create().show();
	}
	
	private void getMapInfo(String lang, int type) {
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		// Credentials come from the same preferences, and a missing user id is sent as -1.
		parms.add(new BasicNameValuePair("userid", spf.getInt("userid", -1)+""));
		parms.add(new BasicNameValuePair("passwd", spf.getString("password", "")));
		parms.add(new BasicNameValuePair("lang", lang));
		parms.add(new BasicNameValuePair("mtype", String.valueOf(type)));
		String url = "http://api.example/map_mtypelist";
		DataUtil.loadPostData(new Handler(),parms, url, new onDataCompletedListener() {
					@Override
					public void onCompletedByte(byte[] responseBody) {
						
					}
					@Override
					public void onCompleted(String data) {
						Log.e(TAG, "地图子类返回=="+data);
						List<MapDTO> list = new ArrayList<MapDTO>();
						// An empty or null body falls back to cached responses for this url. With
						// several rows, the last one parsed wins.
						if(TextUtils.isEmpty(data)){
							Laura_toast.showShortToast(mContext.getString(R.string.network_not_connected), mContext);
							Cursor result = StaticDB.db.QueryDateTable("APIResult", null, "APIParams='http://api.example/map_mtypelist'",null, null, null, null);
							String APIResult;
							for(int i=0;i<result.getCount();i++){
								result.moveToPosition(i);
								APIResult = result.getString(result.getColumnIndex("APIResult"));
								list = JsonUtil.jsonMapHTML(APIResult, mContext);
							}
							result.close();
						}else{
							Cursor result = StaticDB.db.QueryDateTable("APIResult", null, "APIParams='http://api.example/map_mtypelist'",null, null, null, null);
							ContentValues values = new ContentValues();
							values.put("APIParams", "http://api.example/map_mtypelist");
							values.put("APIResult", data);
							// A non-empty body updates the cached row, or inserts one if none
							// exists, so a later offline check can reuse it.
							if (result.moveToNext()) {
								StaticDB.db.UpdateDateTable("APIResult",values, "APIParams='http://api.example/map_mtypelist'");
							}else{
								StaticDB.db.InsertDateTable("APIResult", values);
							}
							list = JsonUtil.jsonMapHTML(data, mContext);
							result.close();
						}
						mapList = list;
						for(int i=0;i<list.size();i++){
							MapDTO mapDto = list.get(i);
							// For example, map "A" of type "2" at index 1 uses key Amap21Version.
							// Unseen keys default to 1, and maps lacking html or url are never
							// queued.
							String key = mapDto.getMapname() + "map" + mapDto.getType() + i + "Version";
							int version = spf.getInt(key, 1);
							if(version < mapDto.getVersion() && !TextUtils.isEmpty(mapDto.getHtml()) && !TextUtils.isEmpty(mapDto.getUrl())){
								downloadMapList.add(mapDto);
							}
						}
						int downloadLen = downloadMapList == null ?0:downloadMapList.size();
						// length is added to, not set: with three queued maps it becomes 6.
						length += downloadLen*2;
						// With nothing to download, completion is reported at once and no dialog
						// is shown.
						if(length == 0){
							if(mOnUpdateMapCompleteListener != null){
								mOnUpdateMapCompleteListener.onUpdateMapComplete();
							}
						}else{
							showDialog(downloadMapList);
						}
					}
				});
	}
	
	public static interface onUpdateMapCompleteListener{
		void onUpdateMapComplete();
	}
}
