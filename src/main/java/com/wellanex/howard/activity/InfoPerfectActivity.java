/*
 * Collects a user's real name, ID number and three ID photos, then sends them to the server as one
 * multipart upload. Each upload area opens a popup offering gallery or camera, and the request
 * code (101–106) records which slot the result belongs to. onActivityResult sends results through
 * doPhoto or doGallery, which rotate portrait bitmaps, show them, set imagePath1–3 and write a
 * JPEG under Constant.IDCARD_PATH with saveBitmap. checkData validates the text fields before
 * requestServer checks that all three paths are set, compresses each file and posts the files with
 * the user id, name and ID number. A success sends a local broadcast and closes the activity, and
 * onDestroy clears the previews and deletes the files in the photo directory.
 */
package com.wellanex.howard.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.bitmap.BitmapParam;
import com.wellanex.howard.utils.BitmapCompressUtil;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.DialogUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class InfoPerfectActivity extends BaseActivity{
	
	private ImageView image_back;
	private TextView center_title_tv;
	private EditText et_name,et_idcard;
	private LinearLayout up_layout1,up_layout2,up_layout3;
	/**
	 * Each holds the path of the saved JPEG for its slot (1 front, 2 back, 3 hand-held, matching
	 * the upload prompts). An empty string means no photo yet, and requestServer treats that as
	 * missing.
	 */
	public String imagePath1="",imagePath2="",imagePath3="";
	private ImageView image_upload1,image_upload2,image_upload3;
	private RelativeLayout perfect_layout;
	/**
	 * Set from the trimmed inputs in checkData and read later by requestServer when it builds the
	 * form parameters.
	 */
	private String realName,idCardNumber;
	/**
	 * A new window is created on every getImage call, and the option listeners dismiss whichever
	 * window is current.
	 */
	private PopupWindow mPopupWindow;
	private PersonalInfo perInfo;
	
	/**
	 * These request codes encode both source and slot: 101–103 are camera for slots 1–3 and
	 * 104–106 are gallery for slots 1–3, so onActivityResult and setShowImage can tell where a
	 * result goes.
	 */
	private final static int CAMERA1=101;
	private final static int CAMERA2=102;
	private final static int CAMERA3=103;
	private final static int GALLERY_IMAGE1=104;
	private final static int GALLERY_IMAGE2=105;
	private final static int GALLERY_IMAGE3=106;
	
	private Map<String,File> fileMap=new HashMap<String,File>();
	private LoginInfo loginInfo;
	private PreferenceUtils preferenceUtils;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.info_perfect_activity);	
	}

	@Override
	public void initData() {
		preferenceUtils=new PreferenceUtils(this);
		// Both objects are read from preferences. loginInfo supplies the userId for the upload,
		// and perInfo, when present, pre-fills the form.
		loginInfo=(LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		perInfo=(PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}
	
	@Override
	public String getPageTitle() {
		return center_title_tv.getText().toString();
	}
	
	private void initView() {
		image_back=(ImageView) findViewById(R.id.image_back);
		center_title_tv=(TextView) findViewById(R.id.center_title_tv);
		et_name=(EditText) findViewById(R.id.et_name);
		et_idcard=(EditText) findViewById(R.id.et_idcard);
		up_layout1=(LinearLayout) findViewById(R.id.up_layout1);
		up_layout2=(LinearLayout) findViewById(R.id.up_layout2);
		up_layout3=(LinearLayout) findViewById(R.id.up_layout3);
		image_upload1=(ImageView) findViewById(R.id.image_upload1);
		image_upload2=(ImageView) findViewById(R.id.image_upload2);
		image_upload3=(ImageView) findViewById(R.id.image_upload3);
		perfect_layout=(RelativeLayout) findViewById(R.id.perfect_layout);
		
		image_back.setOnClickListener(this);
		up_layout1.setOnClickListener(this);
		up_layout2.setOnClickListener(this);
		up_layout3.setOnClickListener(this);
		perfect_layout.setOnClickListener(this);
		
		center_title_tv.setText("完善资料");
		
		// Only the first entry of the stored info's list is used for the defaults. Both fields
		// stay empty when nothing was stored.
		if(perInfo!=null){
			et_name.setText(perInfo.getReturnInfo().get(0).getCompellation());
			et_idcard.setText(perInfo.getReturnInfo().get(0).getIdNumber());
			
			et_name.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.perfect_layout:
			checkData();//检查输入的数据
			break;
		case R.id.up_layout1:
			getImage(1);
			break;
		case R.id.up_layout2:
			getImage(2);
			break;
		case R.id.up_layout3:
			getImage(3);
			break;
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure, showing one toast. requestServer runs
	 * only when the name and ID number both pass, and it then checks the photos.
	 */
	private void checkData() {
		realName=et_name.getText().toString().trim();
		idCardNumber=et_idcard.getText().toString().trim();
		
		if(TextUtils.isEmpty(realName)){
			ToastUtil.showToast(this, "请输入姓名");
		}else if(TextUtils.isEmpty(idCardNumber)){
			ToastUtil.showToast(this, "请输入身份证号");
		}else if(!idCardNumber.matches("^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")){
			ToastUtil.showToast(this, "请输入有效的身份证号");
		}else{
			requestServer();
		}
		
	}
	
	/**
	 * flag 1–3 selects the slot, and the popup's two options turn it into the matching gallery or
	 * camera request code.
	 */
	private void getImage(final int flag) {
		View popView=LayoutInflater.from(this).inflate(R.layout.upload_idcard_window, null);
		mPopupWindow=new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
		LinearLayout photo_llyout = (LinearLayout) popView.findViewById(R.id.photo_llyout);
		LinearLayout shot_llyout = (LinearLayout) popView.findViewById(R.id.shot_llyout);
		// The dialog box is four fifths of the screen width with a 5:3 aspect. For example, a
		// screen 1080 pixels wide gives 864 by 518 (518.4 truncated).
		int width = DensityUtils.getDisplayMetrics(this).widthPixels;
		int lywidth = (int) (width * 4/5.0f);
		int lyheight = (int) (lywidth * 3/5.0f);
		mainLy.getLayoutParams().width = lywidth;
		mainLy.getLayoutParams().height = lyheight;
		RelativeLayout root_layout = (RelativeLayout) popView.findViewById(R.id.root_layout);
		
		// Tapping the full-screen backdrop closes the popup without starting any picker.
		root_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		photo_llyout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag==1)
					selectPhoto(GALLERY_IMAGE1);
				else if(flag==2)
					selectPhoto(GALLERY_IMAGE2);
				else if(flag==3)
					selectPhoto(GALLERY_IMAGE3);
				mPopupWindow.dismiss();
			}
		});
		
		shot_llyout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(flag==1)
					takePhoto(CAMERA1);
				else if(flag==2)
					takePhoto(CAMERA2);
				else if(flag==3)
					takePhoto(CAMERA3);
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
	}
	
	//拍照获取图片
	private void takePhoto(int requestCode) {
		// No output Uri is supplied, so the camera returns its image only as a bitmap in the
		// result extras, which doPhoto reads under the "data" key.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent,requestCode);
	} 
	
	//从相册中读取图片
	private void selectPhoto(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);//采用ForResult打开
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are ignored. On success, each branch checks the slot's path afterwards
		// and shows a toast if it is still empty.
		switch(resultCode){
		case RESULT_OK:
			switch(requestCode){
			case CAMERA1:
				doPhoto(data,requestCode);
				if(TextUtils.isEmpty(imagePath1))
					ToastUtil.showToast(this, "获取图片失败");
				break;
			case CAMERA2:
				doPhoto(data,requestCode);
				if(TextUtils.isEmpty(imagePath2))
					ToastUtil.showToast(this, "获取图片失败");
				break;
			case CAMERA3:
				doPhoto(data,requestCode);
				if(TextUtils.isEmpty(imagePath3))
					ToastUtil.showToast(this, "获取图片失败");
				break;
			case GALLERY_IMAGE1:
				doGallery(data,requestCode);
				if(TextUtils.isEmpty(imagePath1))
					ToastUtil.showToast(this, "获取图片失败");
				break;
			case GALLERY_IMAGE2:
				doGallery(data,requestCode);
				if(TextUtils.isEmpty(imagePath2))
					ToastUtil.showToast(this, "获取图片失败");
				break;
			case GALLERY_IMAGE3:
				doGallery(data,requestCode);
				if(TextUtils.isEmpty(imagePath3))
					ToastUtil.showToast(this, "获取图片失败");
				break;
			}
		}
	}
	
	//处理拍照得到的图片，或是直接从图库中挑选的图片
	private void doPhoto(Intent data,int requestCode) {
		// A camera result that carries a content Uri is handled like a gallery pick. Otherwise the
		// bitmap comes from the extras.
		Uri uri = data.getData();
		if(uri != null){//比如从图库中选择一张图
			//根据这个Uri获取对应的图片path
			doGallery(data, requestCode);
		}else{//如果是拍照，直接获取相机返回的数据
			Bundle bundle = data.getExtras();
			if(bundle == null){
				ToastUtil.showToast(this, "获取照片失败");
			}else{
				// The same millisecond timestamp names the stored path and the file that
				// saveBitmap writes, so the two match.
				String picName=String.valueOf(System.currentTimeMillis());
				Bitmap mBitmap = (Bitmap) bundle.get("data");	
				//宽小于高时强制旋转90度
				if(mBitmap != null && mBitmap.getWidth()<mBitmap.getHeight()){
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					mBitmap=Bitmap.createBitmap(mBitmap, 0, 0,  
							mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
				}
				if(mBitmap!=null){
					if(requestCode==CAMERA1){
						imagePath1=Constant.IDCARD_PATH+picName+".jpg";
						image_upload1.setImageBitmap(mBitmap);
					}else if(requestCode==CAMERA2){
						imagePath2=Constant.IDCARD_PATH+picName+".jpg";
						image_upload2.setImageBitmap(mBitmap);
					}else if(requestCode==CAMERA3){
						imagePath3=Constant.IDCARD_PATH+picName+".jpg";
						image_upload3.setImageBitmap(mBitmap);
					}
					saveBitmap(mBitmap,picName,this);
				}
			}
		}
	}
	
	 //待一键拍摄获取到照片后进行处理；或是直接从相册中选择的照片进行处理
    public void doGallery(Intent data,int requestCode){
    	String path=null;
    	Uri uri = data.getData();
    	 ContentResolver resolver = getContentResolver();    
         //照片的原始资源地址    
         Cursor cursor = resolver.query(uri, null, null, null, null);    
         if(cursor != null && cursor.moveToFirst()){    
             //获取图片路径    
             path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
             cursor.close();    
         }    
    	if(!TextUtils.isEmpty(path)){
    		setShowImage(path,requestCode);
    	}else{
    		ToastUtil.showToast(this, "获取图片失败");
    	}
    }
	
    public void setShowImage(String path,int requestCode){
    	// Loads the picked file through BitmapManager with a 720 by 1080 parameter. The result is
    	// rotated if needed, shown, and saved again as a new timestamped JPEG, so the upload uses
    	// that copy and not the gallery original.
    	Bitmap bitmap=BitmapManager.getSampleBitmap(this, path, new BitmapParam(720, 1080));
    	//宽小于高时强制旋转90度
		if(bitmap != null && bitmap.getWidth()<bitmap.getHeight()){
			Matrix matrix = new Matrix();
			matrix.setRotate(90);
			bitmap=Bitmap.createBitmap(bitmap, 0, 0,  
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		if(bitmap!=null){
			String picName=String.valueOf(System.currentTimeMillis());
			// Both the camera and gallery codes for a slot are accepted here, because doPhoto
			// forwards camera results that carry a Uri to doGallery.
			if(requestCode==GALLERY_IMAGE1||requestCode==CAMERA1){
				imagePath1=Constant.IDCARD_PATH+picName+".jpg";
				image_upload1.setImageBitmap(bitmap);
			}else if(requestCode==GALLERY_IMAGE2||requestCode==CAMERA2){
				imagePath2=Constant.IDCARD_PATH+picName+".jpg";
				image_upload2.setImageBitmap(bitmap);
			}else if(requestCode==GALLERY_IMAGE3||requestCode==CAMERA3){
				imagePath3=Constant.IDCARD_PATH+picName+".jpg";
				image_upload3.setImageBitmap(bitmap);
			}
			saveBitmap(bitmap,picName,this);
		}
    }
    
    /**   * 保存Bitmap为图片到指定目录   */
    public static void saveBitmap(Bitmap bm,String picName,Context context) {    
        // Writes bm as a quality-100 JPEG named picName.jpg in Constant.IDCARD_PATH and replaces
        // any file of that name. The media-scanner broadcast then asks the system to index the
        // file. IO exceptions are only printed, so the caller is not told of a failed write.
        try {    
        	File   appDir   =   new   File(Constant.IDCARD_PATH);    
            if   (!appDir.exists())   {    
                appDir.mkdir();    
            }   
      
            String   fileName   =  picName+".jpg";    
            //将图片文件写入指定目录  
            File   file   =   new   File(Constant.IDCARD_PATH,   fileName);  
            
            File parentFile=file.getParentFile();
    		//此处创建父级目录，免得导致生成的文件无法创建  
    		if(!parentFile.exists())
    			parentFile.mkdirs();
    		if(file.exists()){
    			file.delete();
    		}
             FileOutputStream   out   =   new   FileOutputStream(file);    
            bm.compress(Bitmap.CompressFormat.JPEG,100,out);    
            out.flush();
            out.close();
            //发送广播通知系统扫描该文件
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Constant.IDCARD_PATH + fileName))));
        } catch (FileNotFoundException e) {    
            e.printStackTrace();    
        }catch (IOException  e){    
            e.printStackTrace(); 
        }
    }
    
    public void requestServer() {
    	// Nothing happens, not even a toast, when isNetwork reports no connection.
    	if(isNetwork(this)){
	    	List<String> imagePaths=new ArrayList<String>();
	    	Map<String,File> fileMap=new HashMap<String, File>();
	    	String url="https://www.upload-server.example/app/appStateless/uploadUserInfo";
	    	// Photos are checked in slot order, front, back, then hand-held. The first missing one
	    	// stops the upload with its own prompt.
	    	if(TextUtils.isEmpty(imagePath1)){
	    		ToastUtil.showToast(this, "请上传身份证正面照片");
	    	}else if(TextUtils.isEmpty(imagePath2)){
	    		ToastUtil.showToast(this, "请上传身份证反面照片");
	    	}else  if(TextUtils.isEmpty(imagePath3)){
	    		ToastUtil.showToast(this, "请上传手持身份证照片");
	    	}else{
	    		showProgressDialog("正在上传图片...");
		    	imagePaths.add(imagePath1);
				imagePaths.add(imagePath2);
				imagePaths.add(imagePath3);
				// Each saved JPEG goes through BitmapCompressUtil.pressFile, and the returned path
				// is the one uploaded. An exception or OutOfMemoryError on any photo closes the
				// dialog and abandons the whole upload, including files already added.
				for (int i = 0; i < imagePaths.size(); i++) {
					String preFilePath = "";
					try {
						// 压缩文件
						preFilePath = BitmapCompressUtil.pressFile(imagePaths.get(i));
					} catch (Exception | OutOfMemoryError e) {
						cancelProgressDialog();
						ToastUtil.showToast(this, "上传图片失败");
						return;
					}
					File file=new File(preFilePath);
					// Files are keyed by name, so two compressed files with the same name would
					// leave only one entry in the map.
					fileMap.put(file.getName(),file);
					OLog.e(getClass().getSimpleName(), "file大小:"+file.length());
				}
				Map<String,String> params=new HashMap<String,String>();
				params.put("userId", loginInfo.getUserId());
				params.put("compellation", realName);
				params.put("idNumber", idCardNumber);
				// All files are sent under the form field "File", with userId, compellation and
				// idNumber as text parts. The dialog is closed in both onError and onResponse.
				OkHttpUtils.post().files("File", fileMap).params(params).url(url).build().execute(new StringCallback() {

				            @Override
				            public void onBefore(Request request, int id) {
				                OLog.d(InfoPerfectActivity.class.getSimpleName(), "正在加载");
				            }

				            @Override
				            public void onAfter(int id) {
				                OLog.d(InfoPerfectActivity.class.getSimpleName(), "加载完成");  
				            }

				            @Override
				            public void onError(Call call, Exception e, int id) {
				                Log.d("TAG", "onError:" + e.getMessage());
				                cancelProgressDialog();
				                ToastUtil.showToast(InfoPerfectActivity.this, "加载数据失败");
				            }

				            @Override
				            public void onResponse(String response, int id) {
				                Log.d("TAG", "onResponse:" + response);
				                cancelProgressDialog();
				                
				                try {
									JSONObject jsonObject=new JSONObject(response);
									String responseCode=jsonObject.optString("code");
									String msg=jsonObject.optString("msg");
									// Success is code 100, and any other number shows the server's
									// msg. A missing or non-numeric code makes parseInt throw, as
									// invalid JSON does, so either ends in the parse-failure
									// toast.
									if(Integer.parseInt(responseCode)==100){
										updataData();
									}else{
										ToastUtil.showToast(InfoPerfectActivity.this, msg);
									}
								} catch (Exception e) {
									ToastUtil.showToast(InfoPerfectActivity.this, "解析数据失败");
								}
				            }

				            @Override  
				            public void inProgress(float progress, long total,int id) {
				                OLog.d(InfoPerfectActivity.class.getSimpleName(), "progress:" + progress);
				                // progress is treated as a fraction, so a value of 0.42 appears as
				                // 42% in the loading dialog.
				                DialogUtils.CustomProgressDialog.updateMessage(mLoadingDialog, "晒单上传中:" + (int)(progress * 100) + "%");
				            }
				        });
				
	    	}
    	}
	}
    
    /**
     * Sends the local broadcast before finishing, so receivers registered in this process can
     * refresh before the form closes.
     */
    private void updataData() {
    	Intent intent=new Intent();
		intent.setAction("com.wellanex.flow.headupdate");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    	ToastUtil.showToast(this, "您已完善资料成功！");
    	this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The previews are released before deleteCache removes the files they came from.
		if(image_upload1!=null)image_upload1.setImageBitmap(null);
		if(image_upload2!=null)image_upload2.setImageBitmap(null);
		if(image_upload3!=null)image_upload3.setImageBitmap(null);
		//销毁周期时清除缓存的图片
		deleteCache();
	};
	
	/**
	 * Deletes every plain file directly inside Constant.IDCARD_PATH, including photos from this
	 * session and any earlier ones. Subdirectories are left alone, and each result is only logged.
	 */
	public void deleteCache(){
		File dir=new File(Constant.IDCARD_PATH);
		if(dir.isDirectory()&&dir.exists()){
			File[] fileList=dir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) {
                    boolean isSuccess = fileList[i].delete();
                    OLog.d("TAG", fileList[i].getName()+"删除状态："+isSuccess);
                }
            }
		}
	}
	
}
