/*
 * Lets the user drag an image under a fixed crop frame, then cuts the framed area out of a window
 * capture and either returns it or saves it. onCreate sets the static frame size from the crop
 * type and screen width, loads the image, scales it to cover the frame, and centres it by
 * scrolling. onTouch moves the image matrix during a drag. On release it uses the four limit
 * fields to scroll the view back by any part of the drag that goes past an image edge. onClick
 * then builds the result from getBitmap, or passes it to saveOutput.
 */
package com.fenrara.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.customview.ClipView;
import com.fenrara.utils.ImageUtils;

public class CropActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener {

	private static final String TAG = "CropActivity ";

	public static final String CROP_TYPE_KEY = "crop_type_key";

	/**
	 * Status codes for showStorageToast; calculatePicturesRemaining returns CANNOT_STAT_ERROR when
	 * reading the storage stats throws.
	 */
	private static final int NO_STORAGE_ERROR = -1;
	private static final int CANNOT_STAT_ERROR = -2;

	private ImageView srcPic;
	private ClipView clipview;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	private Button btn_select;
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Set to DRAG on ACTION_DOWN; ACTION_UP and ACTION_MOVE only act on the image while it is
	 * DRAG.
	 */
	private int mode = NONE;

	/**
	 * Static, so the last onCreate's values are shared with the static zoomBitmapToFitScreen,
	 * which reads the frame size and so must run after onCreate assigns it.
	 */
	public static boolean cricle = false;
	public static float clipViewWidth = 0 ;//裁切框的宽
	public static float clipViewHeight = 0;//裁切框的高
	/**
	 * Read only in onClick, where they multiply the returned frame coordinates.
	 */
	private static float scaleX = 1.0f;
	private static float scaleY = 1.0f;// x y两轴的比例 裁剪成功后返回

	// Drag information
	private int dx;
	private int dy;

	// The boundary of the image scrolling
	private float limitLeftX;
	private float limitRightX;
	private float limitTopY;
	private float limitBottomY;
	
	private int statusBarHeight = 0;
	private int titleBarHeight = 0;

	/** The start position of the drag **/
	private PointF start = new PointF();
	private boolean fromCloudPhotos; //是否来自云相册 这种来源返回坐标位图变量
	
	private Bitmap mBitmap;
	private ContentResolver mContentResolver;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private String mSavePath;

	public enum CropType {
		SQUARE("SQUARE"), RECTANGLE("RECTANGLE"), CIRCLE("CIRCLE");
		private String value;

		CropType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
	
	private String cropType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A missing or unknown type falls through to the square frame below.
		cropType = extras.getString(CROP_TYPE_KEY);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(cropType!=null && cropType.equals(CropType.RECTANGLE.getValue())){
			clipViewWidth = dm.widthPixels;
			// Rectangle frames are 4:3 landscape; a 1080-pixel-wide screen gives an 810-pixel-high
			// frame.
			clipViewHeight = clipViewWidth*3/4 ;
			CropActivity.cricle = false;
		}else{
			clipViewWidth = dm.widthPixels;
			clipViewHeight = clipViewWidth ;
			// Circle crops use the same square frame and differ only by the cricle flag.
			if(cropType!=null && cropType.equals(CropType.CIRCLE.getValue())){
				CropActivity.cricle = true;
			}else{
				cricle = false;
			}
		}
		setContentView(R.layout.activity_crop);
		mContentResolver = getContentResolver();
		
		showStorageToast(this);
		if (extras != null) {
            // Only the image-path route loads a bitmap; with a "uri" extra mBitmap stays null and
            // the activity finishes below.
            if (!extras.containsKey("uri")) {
                String mImagePath = extras.getString("image-path");
                mSavePath = extras.getString("save-path");
                // The image is rotated upright by ImageUtils, then scaled so that it covers the
                // whole frame.
                mBitmap = zoomBitmapToFitScreen(ImageUtils.getRightDegreeBitmap(mImagePath), cropType);
            }
        } 
		
		if (mBitmap == null) {
            finish();
        } else {
        	srcPic = (ImageView) findViewById(R.id.view__activity_cropimage__image);
    		
            srcPic.setOnTouchListener(this);
    		srcPic.setImageBitmap(mBitmap);

    		// Limits come from the scaled bitmap, so half of the overflow past the frame is
    		// allowed on each side.
    		limitTopY = (mBitmap.getHeight() - clipViewHeight) / 2;
    		limitBottomY = -limitTopY;
    		limitLeftX = (mBitmap.getWidth() - clipViewWidth) / 2;
    		limitRightX = -limitLeftX;

    		// Scrolls by half the size difference between bitmap and display, which lines up their
    		// centres.
    		dx = (mBitmap.getWidth() - dm.widthPixels) / 2;
    		dy = (mBitmap.getHeight() - dm.heightPixels) / 2;
    		srcPic.scrollBy(dx, dy);

    		btn_select = (Button) findViewById(R.id.btn_select);
    		btn_select.setVisibility(View.VISIBLE);
    		btn_select.setOnClickListener(this);
    		
    		findViewById(R.id.btn_cancle).setOnClickListener(this);

    		clipview = (ClipView) findViewById(R.id.view__activity_cropimage__clipview);
    		
    		// 按钮栏的高度与裁切框下方的区域一致
            clipview.setOnDrawListener(new ClipView.OnDrawListener() {  
                @Override
                public void draw() {  
                	View ll_btn_father = findViewById(R.id.ll_btn_father);
                	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_btn_father.getLayoutParams();
                	// Reapplied on every ClipView draw callback, so the bar follows the frame's
                	// current bottom area.
                	layoutParams.height=(int)clipview.getBottomHeight();
                	findViewById(R.id.ll_btn_father).setLayoutParams(layoutParams);
                }  
            });
        }	
	}
	
	/**
	 * Returns null for a null input. It recycles the input only when a new bitmap was created, so
	 * callers must use the returned bitmap.
	 */
	private static Bitmap zoomBitmapToFitScreen(Bitmap bitmap, String cropType){
    	
    	Bitmap newbmp = null;
    	if(bitmap == null)
    		return newbmp;
    	
    	float scaleWidth  = clipViewWidth/bitmap.getWidth();
		float scaleHeight = clipViewHeight/bitmap.getHeight();
    	int w = bitmap.getWidth();
    	int h = bitmap.getHeight();
    	if(cropType != null && cropType.equals(CropType.RECTANGLE.getValue())){
    		
    	}else if(cropType != null && cropType.equals(CropType.CIRCLE.getValue())){
    		
    	}
    	// 等比缩放，使图片铺满裁切框
    	float sh=scaleHeight;
    	float sw=scaleWidth;
    	// Both branches end with one uniform scale equal to the larger ratio, since hh reduces to
    	// clipViewHeight/h. For example, a 1080x1080 frame and a 2000x1500 bitmap give sw 0.54 and
    	// sh 0.72, so the scale is 0.72 and the result is 1440x1080, which covers the frame.
    	if(sh>=sw){// 按高度缩放
			float hh=((clipViewHeight*w)/h)/w;
			scaleWidth=hh;
			scaleHeight = (clipViewHeight/bitmap.getHeight());
    		}else if (sh<sw) {
    			// ww reduces to clipViewWidth/w, so both axes use the width ratio.
    			float ww=((clipViewWidth*h)/w)/h;
    			scaleWidth=(clipViewWidth/bitmap.getWidth());
    			scaleHeight =ww;
			}
		// 取得想要缩放的matrix参数
		final Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
		newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    	// createBitmap may return the same instance when no scaling is needed, and recycling it
    	// then would destroy the result.
    	if(newbmp != null && newbmp != bitmap) {
            bitmap.recycle();
        }
    	return newbmp;
    }
	/**
     * Shows a toast when the external storage is missing or has too little
     * free space.
     */
    public static void showStorageToast(Activity mActivity) {
        showStorageToast(mActivity, calculatePicturesRemaining());
    }

    /**
     * Calculates and returns the approximate number of pictures that can be
     * taken given the remaining free space on the external (preferred) storage.
     * 
     * @return The number of pictures that can be taken.
     */
    public static int calculatePicturesRemaining() {
        try {
            String storageDirectory = Environment
                    .getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            // Free bytes over 400000 estimate the picture count; floats keep blocks times block
            // size from overflowing an int. 2,000,000,000 free bytes gives 5000.
            float remaining = ((float) stat.getAvailableBlocks() * (float) stat
                    .getBlockSize()) / 400000;
            return (int) remaining;
        } catch (Exception ex) {
            // Since -2 is below 1, showStorageToast reports "Not enough space" for a failed stat.
            return CANNOT_STAT_ERROR;
        }
    }

    /**
     * Shows a toast when the external storage is missing or has too little
     * free space.
     * 
     * @param remaining The number of remaining pictures available.
     */
    public static void showStorageToast(Activity mActivity, int remaining) {
        String noStorageText = null;

        if (remaining == NO_STORAGE_ERROR) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_CHECKING.equals(state)) {
                noStorageText = "Preparing card";
            } else {
                noStorageText = "No storage card";
            }
        } else if (remaining < 1) {
            noStorageText = "Not enough space";
        }

        // No text means enough space, so nothing is shown.
        if (noStorageText != null) {
            Toast.makeText(mActivity, noStorageText, 5000).show();
        }
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {

		ImageView view = (ImageView) v;
		// Masking strips the pointer index so multi-touch actions still match the plain action
		// codes.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Set the current matrix and record the start point;
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			// The first point drag
			mode = DRAG;
			break;

		case MotionEvent.ACTION_UP:
			float yScroll = event.getY() - start.y;
			float xScroll = event.getX() - start.x;
			if (mode == DRAG) {
				float dyf = 0;
				float dxf = 0;

				// Downward drag: the part past limitTopY becomes dyf, and the limits shift by what
				// was used. With 160/-160, a drag of 200 gives dyf 40, limitTopY 0 and
				// limitBottomY -320. A drag of 100 gives 60 and -260.
				if (yScroll > 0) {
					if (yScroll > limitTopY) {
						dyf = yScroll - limitTopY;
						limitBottomY -= limitTopY;
						limitTopY = 0;
					} else {
						limitTopY -= yScroll;
						limitBottomY -= yScroll;
					}
				}

				// Upward drag mirrors the case above, using limitBottomY.
				if (yScroll < 0) {
					if (yScroll < limitBottomY) {
						dyf = yScroll - limitBottomY;
						limitTopY -= limitBottomY;
						limitBottomY = 0;
					} else {
						limitTopY -= yScroll;
						limitBottomY -= yScroll;
					}
				}

				// Horizontal drags follow the same rules, using limitLeftX and limitRightX.
				if (xScroll > 0) {
					if (xScroll > limitLeftX) {
						dxf = xScroll - limitLeftX;
						limitRightX -= limitLeftX;
						limitLeftX = 0;
					} else {
						limitRightX -= xScroll;
						limitLeftX -= xScroll;
					}
				}

				if (xScroll < 0) {
					if (xScroll < limitRightX) {
						dxf = xScroll - limitRightX;
						limitLeftX -= limitRightX;
						limitRightX = 0;
					} else {
						limitRightX -= xScroll;
						limitLeftX -= xScroll;
					}
				}

				// Scrolling by the excess offsets the part of the translation past the edge; the
				// cast truncates fractions.
				srcPic.scrollBy((int) dxf, (int) dyf);
			}
			// falls through to apply the final translation
		case MotionEvent.ACTION_MOVE:
			// The matrix is rebuilt from savedMatrix each time, so the translation always equals
			// the distance from the start point.
			if (mode == DRAG) {
				// Move the image
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
			}
			break;
		default:
			break;
		}
		// Perform the transformation
		view.setImageMatrix(matrix);
		// Returning true keeps the rest of the gesture's events coming to this listener.
		return true; // indicate event was handled
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select:
			// The crop is taken from a capture of the window, so it matches what is on screen, not
			// the source pixels.
			Bitmap fianBitmap=getBitmap();
			// Without a save path the result goes back in the intent: either the frame rectangle
			// as coordinates, or the bitmap under "data" with the "inline-data" action.
			if (mSavePath == null) {
				 
				if(fromCloudPhotos){
					Bundle extras = new Bundle();
					extras.putInt("photox", (int) (limitLeftX * scaleX));
			        extras.putInt("photoy", (int) (limitTopY * scaleY));
			        extras.putInt("photowidth", (int) (clipViewWidth * scaleX));
			        extras.putInt("photoheight", (int) (clipViewHeight * scaleY));
			        setResult(RESULT_OK, new Intent().putExtras(extras));
			    }else{
			    	 Bundle extras = new Bundle();
					 extras.putParcelable("data", fianBitmap);
					 setResult(RESULT_OK,
		                        new Intent().setAction("inline-data").putExtras(extras));
			    }
				finish();
            }else{
            	// saveOutput writes the file, recycles the bitmap and finishes.
            	saveOutput(fianBitmap);
            }
			
			break;
		case R.id.btn_cancle:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // release
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

    }

    private void saveOutput(Bitmap croppedImage) {
        if (mSavePath != null) {
        	// Saved at quality 100; the result carries no data, since the caller knows the path.
        	ImageUtils.saveBitmap(mSavePath, croppedImage, 100);
            setResult(RESULT_OK);
        }
        // Recycled after saving, so the cropped bitmap must not be used afterwards.
        croppedImage.recycle();
        finish();
    }
	
	/**
	 * 获得裁剪后的图片
	 */
	private Bitmap getBitmap() {
		// Refreshes the bar heights, because the capture includes them and the vertical crop
		// offset depends on them.
		getBarHeight();
		Bitmap screenShoot = takeScreenShot();
		int width = clipview.getWidth();
		int height = clipview.getHeight();
		// x centres the frame in the clip view, and y adds the bars above it. For a 1080x1600
		// view, an 810-high frame, a 63 status bar and no title bar: x 0, y 395+63 = 458.
		Bitmap newBitmap = Bitmap.createBitmap(screenShoot,
				(int) ((width - clipViewWidth) / 2), 
				(int) (titleBarHeight + (height - clipViewHeight) / 2 + statusBarHeight),
				(int) clipViewWidth, (int) clipViewHeight);
		if (newBitmap != null && newBitmap != screenShoot) {
			boolean isRecycled = screenShoot.isRecycled();
			if (!isRecycled) {
				screenShoot.recycle();
			}
			screenShoot = newBitmap;
		}
		// Crops wider than the frame are scaled down to exactly the frame size.
		if(screenShoot.getWidth()>clipViewWidth){
			Bitmap old = Bitmap.createScaledBitmap(screenShoot,
					(int)clipViewWidth, (int)clipViewHeight, true);
			if(old != null && old != screenShoot) {
				boolean isRecycled = screenShoot.isRecycled();
                if(!isRecycled) {
                   screenShoot.recycle();
                }
                screenShoot = old;
            }
		}
	 
		return screenShoot;
	}

	private void getBarHeight() {
		// 获取状态栏高度
		Rect frame = new Rect();
		this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height; the content view's top minus it
		// leaves the title bar height.
		statusBarHeight = frame.top;
		int contenttop = this.getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// statusBarHeight是上面所求的状态栏的高度
		titleBarHeight = contenttop - statusBarHeight;
		 
		Log.v(TAG, "statusBarHeight = " + statusBarHeight
				+ ", titleBarHeight = " + titleBarHeight);
	}

	// 获取Activity的截屏
	private Bitmap takeScreenShot() {
		// View是你需要截图的View
		View view = this.getWindow().getDecorView();
		// The decor view's drawing cache holds the whole window, bars included, which getBitmap's
		// offsets account for.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

}
