/*
 * Lets the user publish an item with a name, a description and up to three photos. On creation it
 * asks the server for previously published data, fills the text fields, downloads any listed
 * images on a background thread, saves each as a JPEG and posts to han so showImg redraws the
 * slots on the main thread. New photos come from the gallery or the camera, pass through a square
 * crop, and the returned bitmap is appended. imageList and pathList grow and shrink together, and
 * their size alone decides which of the three slots show a photo, the add icon or a placeholder.
 * Publishing sends the fields plus the saved file paths.
 */
package com.allavik.fhc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.trinea.android.common.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.allavik.base.BaseActivity;
import com.allavik.interfaces.onDataCompletedListener;
import com.allavik.util.DataUtil;
import com.allavik.util.Laura_toast;
import com.allavik.util.Tools;
import com.allavik.views.ActionSheetDialog;
import com.allavik.views.TopBarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途：发布
 */
public class FabuActivity extends BaseActivity implements View.OnClickListener, TopBarView.onTitleBarClickListener {

    private TopBarView TopbarView_fabu;
    private EditText edit_fabu_name;
    private EditText edit_fabu_miaoshu;
    private SharedPreferences sp;
    private ImageView image_one;
    private ImageView image_two;
    private ImageView image_three;
    private ImageView image_one_del;
    private ImageView image_two_del;
    private ImageView image_three_del;

    private static final String IMAGE_FILE_NAME = "PPKC2016_HeadImage";

    /**
     * 请求码
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart, so
     * the three values must stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Kept in a field because the camera writes to this file rather than returning it, so the
     * camera branch of onActivityResult crops from this saved URI instead of reading the result
     * intent.
     */
    private Uri photoUri; // 照相后的URL地址
    /**
     * Holds the path of the most recently cropped photo; only getImageToView writes it.
     */
    private String ParamsPath = "";
    /**
     * Parallel to pathList: entry i in each is the same photo, every add and remove touches both
     * at the same index, and the size (0 to 3) is what showImg and onClick read.
     */
    private List<Bitmap> imageList = new ArrayList<Bitmap>();
    private List<String> pathList = new ArrayList<String>();
    /**
     * Image strings from the server's list, blank entries excluded, read by the download thread in
     * getFabu.
     */
    private List<String> getImageList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu);
        // The publish callbacks show their toasts against Tools.myActivity, so it is pointed at
        // this screen first.
        Tools.myActivity = this;
        // Stored credentials: userid falls back to -1 and password to an empty string when absent,
        // and both go with every request.
        sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TopbarView_fabu = (TopBarView) findViewById(R.id.TopbarView_fabu);
        TopbarView_fabu.setOnTitleBarClickListener(this);
        edit_fabu_name = (EditText) findViewById(R.id.edit_fabu_name);
        edit_fabu_miaoshu = (EditText) findViewById(R.id.edit_fabu_miaoshu);
        image_one = (ImageView) findViewById(R.id.image_one);
        image_one.setOnClickListener(this);
        image_two = (ImageView) findViewById(R.id.image_two);
        image_two.setOnClickListener(this);
        image_three = (ImageView) findViewById(R.id.image_three);
        image_three.setOnClickListener(this);
        image_one_del = (ImageView) findViewById(R.id.image_one_del);
        image_one_del.setOnClickListener(this);
        image_two_del = (ImageView) findViewById(R.id.image_two_del);
        image_two_del.setOnClickListener(this);
        image_three_del = (ImageView) findViewById(R.id.image_three_del);
        image_three_del.setOnClickListener(this);

        // Runs after every view is found, since its callback writes into the edit fields and image
        // slots.
        getFabu();
    }

    /**
     * 获取商品
     */
    private void getFabu() {
        String url = "http://fhc.allavik.me/commerce_trade_goodslistdetail";
        List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
        parms.add(new BasicNameValuePair("userid", sp.getInt("userid", -1) + ""));
        parms.add(new BasicNameValuePair("passwd", sp.getString("password", "")));
        parms.add(new BasicNameValuePair("lang", getLanguage()));
        // The request uses a fixed goods_id of -1 together with the stored credentials and the
        // current language.
        parms.add(new BasicNameValuePair("goods_id", "-1"));
        DataUtil.loadPostData(new Handler(), parms, url, new onDataCompletedListener() {
            @Override
            public void onCompletedByte(byte[] result) {

            }

            @Override
            public void onCompleted(String response) {
                Tools.CloseProgress();
                Log.e("", "获取曾发布的返回===" + response);
                // A null or empty response is treated as no connection and only shows the network
                // toast.
                if (response != null && !response.equals("")) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // The server's msg is shown on every parsed response, success or not.
                        Laura_toast.showShortToast(json.getString("msg"), FabuActivity.this);
                        // A missing total throws JSONException, which also skips filling the name
                        // and description below.
                        int total = json.getInt("total");
                        if (total > 0) {
                            JSONArray arr = json.getJSONArray("list");
                            for (int i = 0; i < arr.length(); i++) {
                                // optString yields an empty string for null or missing entries, so
                                // those are skipped.
                                if (!arr.optString(i).equals("")) {
                                    getImageList.add(arr.optString(i));
                                }
                            }
                            // Images are fetched off the main thread; views are not touched here,
                            // and the redraw is handed to han instead.
                            new Thread() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < getImageList.size(); i++) {
                                        Bitmap bit = Tools.getbitmap(getImageList.get(i));
                                        if (bit != null) {
                                            imageList.add(bit);
                                            // The name is a MMddhhmmss stamp plus the loop index,
                                            // e.g. stamp 0312094501 and i = 1 give 03120945011, so
                                            // images saved in the same second still get different
                                            // files.
                                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                                    "MMddhhmmss");
                                            String date = sDateFormat.format(new Date());
                                            // Bitmap and path are appended together so their
                                            // indexes stay aligned.
                                            pathList.add(saveBitmap(bit, date + i));
                                        }
                                    }
                                    // Sent once after the loop, even if no image was fetched, so
                                    // the slots are redrawn a single time.
                                    han.sendEmptyMessage(0);
                                }

                            }.start();
                        }

                        // Name and description are only overwritten when the response carries
                        // them.
                        if (json.has("goods_name")) {
                            edit_fabu_name.setText(Tools.fromUTF8(json.getString("goods_name")));
                        }
                        if (json.has("goods_desc")) {
                            edit_fabu_miaoshu.setText(Tools.fromUTF8(json.getString("goods_desc")));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Laura_toast.showShortToast(getString(R.string.network_not_connected), FabuActivity.this);
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there; any message
     * just redraws the slots from imageList.
     */
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showImg();
        }
    };

    /**
     * Reads and space-strips the fields, checks that both are non-empty, then uploads them with
     * every saved photo path.
     */
    private void fabu() {
        Tools.OpenProgress(getString(R.string.mess), false, null);
        String url = "http://fhc.allavik.me/commerce_trade_release_goods";
        HashMap<String, String> parms = new HashMap<>();
        int id = sp.getInt("userid", -1);
        // replace removes every space, not just the ends: "red bike" is sent as "redbike".
        String name = edit_fabu_name.getText().toString().replace(" ", "");
        String info = edit_fabu_miaoshu.getText().toString().replace(" ", "");
        parms.put("userid", id + "");
        parms.put("passwd", sp.getString("password", ""));
        parms.put("goodsname", Tools.toUTF8(name));
        parms.put("goodsdesc", Tools.toUTF8(info));
        parms.put("lang", getLanguage());
        // Re-checks name and description, but not the photo count, which onRightClick has already
        // required.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(info)) {
            // pathList holds the files written by saveBitmap; they go under the field name
            // "faceimage".
            DataUtil.loadFabuImage(new Handler(), parms, url, pathList, "faceimage", new onDataCompletedListener() {
                @Override
                public void onCompletedByte(byte[] result) {

                }

                @Override
                public void onCompleted(String response) {
                    Tools.CloseProgress();
                    Log.e("", "发布返回==" + response);
                    if (response != null && !response.equals("")) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            // Code 200 closes the screen after the toast; any other code keeps the
                            // form open for another try.
                            if (json.getInt("code") == 200) {
                                Laura_toast.showShortToast(json.getString("msg"), Tools.myActivity);
                                finish();
                            } else {
                                Laura_toast.showShortToast(json.getString("msg"), Tools.myActivity);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Laura_toast.showShortToast(getString(R.string.network_not_connected), Tools.myActivity);
                    }
                }
            });
        } else {
            ToastUtils.show(this, getString(R.string.input_null));
        }
    }


    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        // Publishing needs a name and a description that are non-blank once spaces are removed,
        // and at least one saved photo.
        if (edit_fabu_name.getText().toString().replace(" ", "").equals("")
                || edit_fabu_miaoshu.getText().toString().replace(" ", "").equals("")
                || pathList.size() == 0) {
            Laura_toast.showShortToast(getString(R.string.input_null), Tools.myActivity);
        } else {
            fabu();
        }
    }


    /**
     * 选择照片
     */
    private void chooseImage() {
        // Offers two choices, gallery or camera; each starts an activity for a result that
        // onActivityResult routes to the crop step.
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).setTitle(getString(R.string.stp))
                .addSheetItem(getString(R.string.ftaget), ActionSheetDialog.SheetItemColor.Hong,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {

                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery,
                                IMAGE_REQUEST_CODE);
                    }
                }).addSheetItem(getString(R.string.takephotos), ActionSheetDialog.SheetItemColor.Lan,
                new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                photo();
            }
        }).show();
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 320x320 and returned inline as a
     * bitmap, which getImageToView reads from the "data" extra; a null uri does nothing, so no
     * slot is added.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, RESULT_REQUEST_CODE);
        }
    }

    /**
     * 获取返回的图片
     */
    private void getImageToView(Intent data) {
        // The cropped bitmap arrives in the extras because return-data was set to true in
        // startPhotoZoom.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            // The slot is picked by the count before adding: with 0 photos the crop goes to slot
            // one and slot two shows the add icon; with 2 it goes to slot three.
            switch (imageList.size()) {
                case 0:
                    image_one.setImageBitmap(photo);
                    image_one_del.setVisibility(View.VISIBLE);
                    image_two.setImageResource(R.drawable.image_add);
                    break;
                case 1:
                    image_two.setImageBitmap(photo);
                    image_two_del.setVisibility(View.VISIBLE);
                    image_three.setImageResource(R.drawable.image_add);
                    break;
                case 2:
                    image_three.setImageBitmap(photo);
                    image_three_del.setVisibility(View.VISIBLE);
                    break;
            }
            // Appending after the switch keeps the rule that the photo shown in slot n sits at
            // index n.
            imageList.add(photo);

            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "MMddhhmmss");
            String date = sDateFormat.format(new Date());
            ParamsPath = saveBitmap(photo, date);
            pathList.add(ParamsPath);
        }
    }

    private String saveBitmap(Bitmap mBitmap, String date) {
        // Files land directly in DCIM with a "ppkc" prefix, e.g. stamp 0312094501 gives
        // DCIM/ppkc0312094501.JPG; an existing file with that name is overwritten.
        File f = new File(Environment.getExternalStorageDirectory() + "/DCIM/ppkc" + date + ".JPG");
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(f);
            // Quality 100 is the maximum JPEG quality.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();
            // Returns the file's path string; on a file error the stack trace is logged and null
            // is returned.
            return f.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拍照
     */
    public void photo() {
        // The camera is launched only when external storage is mounted; otherwise file stays null
        // and nothing happens.
        try {
            //使用系统自带的相机捕获照片
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //判断存储卡是否可以用，可用进行存储
            String storageState = Environment.getExternalStorageState();
            File file = null;
            String storageDirectory = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
            // The DCIM directory is created if missing, and the target file is named by the
            // current time in milliseconds.
            if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                File storageDir = new File(storageDirectory);
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                //创建一个临时文件
                file = new File(storageDirectory + System.currentTimeMillis() + ".JPEG");
            }
            if (file != null) {
                photoUri = Uri.fromFile(file);
                // With EXTRA_OUTPUT the camera writes the full image to this file, which is why
                // the result is taken from photoUri.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for all three request codes.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera's output file is sent to the same crop step as a gallery pick.
                    startPhotoZoom(photoUri);
                    break;
                case RESULT_REQUEST_CODE:
                    // Only the crop result is null-checked before its extras are read.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass is called for every result, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A slot opens the chooser only when it is the next empty one: image_two reacts only when
        // exactly one photo exists, so taps on filled or later slots do nothing.
        if (v == image_one) {
            if (imageList.size() == 0) {
                chooseImage();
            }
        } else if (v == image_two) {
            if (imageList.size() == 1) {
                chooseImage();
            }
        } else if (v == image_three) {
            if (imageList.size() == 2) {
                chooseImage();
            }
        } else if (v == image_one_del) {
            // The same index is removed from both lists to keep them aligned; showImg then shifts
            // the rest left, so deleting slot one of three moves photo two into slot one.
            imageList.remove(0);
            pathList.remove(0);
            showImg();
        } else if (v == image_two_del) {
            imageList.remove(1);
            pathList.remove(1);
            showImg();
        } else if (v == image_three_del) {
            imageList.remove(2);
            pathList.remove(2);
            showImg();
        }

    }

    /**
     * 刷新显示的图片
     */
    private void showImg() {
        // Redraws all three slots from the count alone: filled slots show their bitmaps with
        // delete buttons, the next slot shows the add icon and the rest show the placeholder
        // image.
        switch (imageList.size()) {
            case 0:
                image_one.setImageResource(R.drawable.image_add);
                image_one_del.setVisibility(View.GONE);
                image_two.setImageResource(R.drawable.image_xuxian);
                image_two_del.setVisibility(View.GONE);
                image_three.setImageResource(R.drawable.image_xuxian);
                image_three_del.setVisibility(View.GONE);
                break;
            case 1:
                image_one.setImageBitmap(imageList.get(0));
                image_one_del.setVisibility(View.VISIBLE);
                image_two.setImageResource(R.drawable.image_add);
                image_two_del.setVisibility(View.GONE);
                image_three.setImageResource(R.drawable.image_xuxian);
                image_three_del.setVisibility(View.GONE);

                break;
            case 2:
                image_one.setImageBitmap(imageList.get(0));
                image_one_del.setVisibility(View.VISIBLE);
                image_two.setImageBitmap(imageList.get(1));
                image_two_del.setVisibility(View.VISIBLE);
                image_three.setImageResource(R.drawable.image_add);
                image_three_del.setVisibility(View.GONE);
                break;
            case 3:
                image_one.setImageBitmap(imageList.get(0));
                image_one_del.setVisibility(View.VISIBLE);
                image_two.setImageBitmap(imageList.get(1));
                image_two_del.setVisibility(View.VISIBLE);
                image_three.setImageBitmap(imageList.get(2));
                image_three_del.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Drops the list's references to the bitmaps when the screen is destroyed.
        imageList.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired with onPause, and the page name must match in both.
        MobclickAgent.onPageStart("发布");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发布");
        MobclickAgent.onPause(this);
    }
}
