/*
 * Drives picking a photo for upload: a bottom dialog offers camera or gallery, toCamera and
 * toPhoto start the system apps, and toCropImage sends the chosen image to CropActivity. The three
 * request codes let the calling activity's onActivityResult tell gallery, camera and crop results
 * apart. Camera and crop output go to two temp file paths fixed in the cache directory.
 */
package com.fenrara.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.CropActivity;
import com.fenrara.customview.MyDialog;
import com.fenrara.entity.AppInfo;

import java.io.File;
import java.io.IOException;

/**
 * 上传图片工具类
 */
public class UploadPhotoUtils {
	public static final int TAKE_FROM_PHOTO=1;
	public static final int TAKE_FROM_CAMERA=2;
	public static final int RETURN_FROM_CROP=3;
	
	/**
	 * Each path is computed once when the class loads, so every call in one process reuses the
	 * same file name; the timestamp differs only between processes.
	 */
	public final static String CAMERA_JPG_NAME=FenraRaApplication.getRootCacheDir()+"/temp_camera_"+System.currentTimeMillis()+".jpg";
	public final static String CROP_JPG_NAME=FenraRaApplication.getRootCacheDir()+"/temp_crop_"+System.currentTimeMillis()+".jpg";
	
	public static String  getCropPath(){
		try{
			 File file=new File(CROP_JPG_NAME);
			 // Missing parent directories and an empty file are created; on IOException the path
			 // is still returned.
			 if(!file.exists()){
				 file.getParentFile().mkdirs();
				 file.createNewFile();
			 }
		}catch(IOException e){
			e.printStackTrace();
		}
		 return CROP_JPG_NAME;
	}
	
	public static String  getCameraPath(){
		try{
			 File file=new File(CAMERA_JPG_NAME);
			 if(!file.exists()){
				 file.getParentFile().mkdirs();
				 file.createNewFile();
			 }
		}catch(IOException e){
			e.printStackTrace();
		}
		 return CAMERA_JPG_NAME;
	}
	

	
	public static void showChoicePhotoDialog(final Activity activity,final View.OnClickListener cameraListener,final View.OnClickListener LocalListener){
		View popupWindowView = LayoutInflater.from(activity).inflate( R.layout.other_choice_photo, null);
		final MyDialog dialog = new MyDialog(activity, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,popupWindowView, R.style.loading_dialog);
		Window window=dialog.getWindow();
		dialog.setContentView(popupWindowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        window.setWindowAnimations(R.style.dialog_style);
        // The window is stretched to the full screen width from AppInfo and pinned to the bottom
        // of the screen.
        window.setLayout(AppInfo.getInstace().getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        window.setGravity(Gravity.BOTTOM);
        popupWindowView.findViewById(R.id.tv_from_camera).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's action runs first, then the dialog closes; the cancel button only
				// closes it.
				cameraListener.onClick(v);
				dialog.dismiss();
			}
		});
        popupWindowView.findViewById(R.id.tv_from_local).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalListener.onClick(v);
				dialog.dismiss();
			}
		});
        popupWindowView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        	}
        });
        
	}
	
	/**
	 * 从相册中选择图片
	 * @param activity
	 */
	public static void toPhoto(Activity activity){
		Intent intent=new Intent(Intent.ACTION_PICK,null);
        // The picked result arrives with request code TAKE_FROM_PHOTO.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        activity.startActivityForResult(intent, TAKE_FROM_PHOTO);
	}
	
	/**
	 * 从相机拍摄
	 * @param activity
	 * @param cameraFilepath 系统相机拍完回调会将图片存入的路径
	 */
	public static void toCamera(Activity activity,String cameraFilepath){
		// An empty path starts nothing, so no result comes back.
		if(!TextUtils.isEmpty(cameraFilepath)){
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        
	        File cameraFile = new File(cameraFilepath);
	        if(!cameraFile.exists()){
	        	try {
					// Unlike getCameraPath, parent directories are not created here; an
					// IOException is printed and the camera is still launched.
					cameraFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        // EXTRA_OUTPUT makes the camera write the image to this file, so the caller reads the
	        // picture from this path after TAKE_FROM_CAMERA.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
	        intent.putExtra("return-data", false);
	        activity.startActivityForResult(intent, TAKE_FROM_CAMERA);
		}
	}
	
	/**
	 * 剪切图片
	 * @param activity
	 */
	public final static void toCropImage(final Activity activity,String path , final CropActivity.CropType cropType) {
		final Intent intent = new Intent(activity,CropActivity.class);
		intent.putExtra("image-path",path);
		intent.putExtra("crop_type_key", cropType.getValue());
		// Every crop in one process is given the same save path from getCropPath.
		intent.putExtra("save-path", getCropPath());			// 剪切图片存放路径
		activity.startActivityForResult(intent,RETURN_FROM_CROP);
	}
}
