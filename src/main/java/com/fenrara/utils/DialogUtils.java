/*
 * Builds and shows the app's pickers, confirm dialogs, bottom sheets and popup menus, each from
 * one static call that inflates a layout, sizes the window from the screen width, wires click
 * handlers and shows it. Most button handlers dismiss the window and then forward the click to an
 * optional caller listener, so the caller acts after the UI is closed. The report and talk-menu
 * methods instead call listeners they never null-check, and some do so before dismissing. The
 * region picker chains two lists: it loads cities for the chosen province through RegionDBLogic
 * and hands back both selections at once. A private helper downloads a package into the root cache
 * directory and starts its install when the download succeeds.
 */
package com.fenrara.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.ChoiceProfessionActivity;
import com.fenrara.activity.MyProfileActivity;
import com.fenrara.adapter.RegionArrayAdapter;
import com.fenrara.adapter.SingleListAdapter;
import com.fenrara.customview.MultiListDialog;
import com.fenrara.customview.MyDialog;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.ContryAndCityEntity;
import com.fenrara.listener.OnDownloadListener;
import com.fenrara.listener.RegionListClick;
import com.fenrara.listener.SingleListClick;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

/**
 * Stateless holder of static helpers; every dialog or popup it creates is local to one call and is
 * kept alive only by the listeners that close over it.
 */
public class DialogUtils {

	/**
	 * Evaluated once when the class is first loaded, so it holds the cache directory as it was
	 * then. It ends with the platform separator, so a file name can be appended directly.
	 */
	public final static String DOWNLOAD_FOLDER_NAME = FenraRaApplication.getRootCacheDir() + File.separator;

	public final static String DOWNLOAD_FILE_NAME = "fenrara.apk";

	/**
	 * Single-choice list dialog fed by the string-array resource resid. It preselects the entry
	 * equal to src and, on a tap, reports the adapter's selected value and position to
	 * onClickListener.
	 */
	public static void showSingleListDialog(final Activity activity, final SingleListClick onClickListener, int resid,
			String title, String src) {
		final MultiListDialog multiListDialog = new MultiListDialog(activity, R.layout.other_single_list);

		multiListDialog.show();
		ListView lv_left = (ListView) multiListDialog.findViewById(R.id.lv_left);
		TextView tv_title = (TextView) multiListDialog.findViewById(R.id.tv_title);
		tv_title.setText(title);
		// This copy of the array is used only to find src. The adapter gets its own array from a
		// second resource lookup.
		String[] array = activity.getResources().getStringArray(resid);
		final SingleListAdapter adapter = new SingleListAdapter(activity, activity.getResources().getStringArray(resid));
		lv_left.setAdapter(adapter);

		// preselect the entry matching src
		int pos = 0;
		// If src is null, empty or not found, pos stays 0 and the first entry is marked. For
		// example, with {"A","B","C"} and src "B", the loop stops at pos 1.
		if (!TextUtils.isEmpty(src)) {
			for (int i = 0; i < array.length; i++) {
				if (src.equals(array[i])) {
					pos = i;
					break;
				}
			}
		}

		lv_left.setSelection(pos);
		adapter.mark(pos);
		lv_left.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback reads its value and position back from the adapter, so
				// mark(position) must run before onClick, or the previous selection would be
				// reported.
				multiListDialog.dismiss();
				adapter.mark(position);
				if (onClickListener != null)
					onClickListener.onClick(adapter.getSelectedValue(), adapter.getPosition());
			}
		});

		// refresh width and height
		WindowManager.LayoutParams params = multiListDialog.getWindow().getAttributes();
		// Integer arithmetic on the screen width sets the width to four fifths of it and the
		// height to the full width. On a 1080-pixel-wide screen the dialog is 864 by 1080.
		params.width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		params.height = activity.getResources().getDisplayMetrics().widthPixels;
		multiListDialog.getWindow().setAttributes(params);

	}

	/**
	 * Two-column province/city picker. srcs may carry {provinceName, cityName} to preselect, and
	 * click receives {province, city} once a city is tapped. Both lists are filled from the
	 * database while the dialog is already visible.
	 */
	public static void showRegionList(final Activity activity, String title, final RegionListClick click, String[] srcs) {
		final MultiListDialog multiListDialog = new MultiListDialog(activity, R.layout.layout_multi_list);
		multiListDialog.show();
		ListView lv_left = (ListView) multiListDialog.findViewById(R.id.lv_left);
		TextView tv_title = (TextView) multiListDialog.findViewById(R.id.tv_title);
		final ListView lv_right = (ListView) multiListDialog.findViewById(R.id.lv_right);
		RegionDBLogic regionDBLogic = new RegionDBLogic(activity);
		// Any exception from the database reads or list setup is only printed. The dialog stays
		// open with whatever was built before the failure, and the height below is still applied.
		try {
			tv_title.setText(title);
			final List<ContryAndCityEntity> chinaProvinces = regionDBLogic.getChinaProvinces();
			final RegionArrayAdapter leftAdapter = new RegionArrayAdapter(activity, chinaProvinces);
			lv_left.setAdapter(leftAdapter);
			// choosing a province reloads the city list on the right
			lv_left.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
					try {
						// The left adapter was built from chinaProvinces itself, so a list
						// position indexes that list directly.
						leftAdapter.mark(position);
						List<ContryAndCityEntity> cityList = regionDBLogic
								.getCityListByProvincesCode(chinaProvinces.get(position).getCode());
						final RegionArrayAdapter rightAdapter = new RegionArrayAdapter(activity, cityList);
						// Each province tap replaces the right adapter and its click listener, so
						// a later city tap always sees the cities of the province marked last.
						lv_right.setAdapter(rightAdapter);
						// The city mark is reset to index 0 for every newly chosen province,
						// instead of keeping the index from the previous province.
						rightAdapter.changePos(0);
						lv_right.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								rightAdapter.changePos(position);
								multiListDialog.dismiss();
								if (click != null) {
									// Values are read through getAdapter() rather than the
									// captured adapters, so the result always comes from the
									// adapters attached at tap time.
									click.onClick(new ContryAndCityEntity[] {
											((RegionArrayAdapter) lv_left.getAdapter()).getSelectedValue(),
											((RegionArrayAdapter) lv_right.getAdapter()).getSelectedValue() });
								}

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Without srcs, or with no name match, the first province is preselected. Matching
			// uses getName().equals, so each province must have a non-null name.
			int srcLeft = 0;
			// get current listposition
			if (srcs != null && srcs.length > 0) {
				for (int i = 0; i < chinaProvinces.size(); i++) {
					ContryAndCityEntity chinaProvince = chinaProvinces.get(i);
					if (chinaProvince.getName().equals(srcs[0])) {
						srcLeft = i;
						break;
					}
				}
			}
			lv_left.setSelection(srcLeft);
			leftAdapter.mark(srcLeft);
			// The initial city list follows the preselected province. If chinaProvinces is empty,
			// get(0) throws and the outer catch leaves both lists unfinished.
			List<ContryAndCityEntity> cityList = regionDBLogic.getCityListByProvincesCode(chinaProvinces
					.get(srcLeft).getCode());
			final RegionArrayAdapter rightAdapter = new RegionArrayAdapter(activity, cityList);
			lv_right.setAdapter(rightAdapter);
			// The city name is matched only when srcs has a second element. For example, srcs
			// {"P"} marks province P and its first city.
			int srcRight = 0;
			if (srcs != null && srcs.length > 1) {
				for (int i = 0; i < cityList.size(); i++) {
					ContryAndCityEntity city = cityList.get(i);
					if (city.getName().equals(srcs[1])) {
						srcRight = i;
						break;
					}
				}
			}
			lv_right.setSelection(srcRight);
			rightAdapter.changePos(srcRight);
			// Serves only until the first province tap, because each province tap installs a new
			// right listener bound to the new adapter.
			lv_right.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					rightAdapter.changePos(position);
					multiListDialog.dismiss();
					if (click != null)
						click.onClick(new ContryAndCityEntity[] {
								((RegionArrayAdapter) lv_left.getAdapter()).getSelectedValue(),
								((RegionArrayAdapter) lv_right.getAdapter()).getSelectedValue() });

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the height is changed, set to the screen width in pixels; the window keeps its
		// default width.
		WindowManager.LayoutParams params = multiListDialog.getWindow().getAttributes();
		params.height = activity.getResources().getDisplayMetrics().widthPixels;
		multiListDialog.getWindow().setAttributes(params);
	}

	/**
	 * Opens the profession choice screen.
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public static void showChoiceActivity(Activity activity, int requestCode) {

		// The chosen result comes back to the activity's onActivityResult under requestCode.
		Intent intent = new Intent(activity, ChoiceProfessionActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows the share dialog at the bottom of the screen.
	 * 
	 * @param context
	 * @param firstClick
	 *            WeChat friend
	 * @param secondClick
	 *            WeChat moments
	 * @param thirdClick
	 *            Sina Weibo
	 * @param fourthClick
	 *            Qzone
	 * @param fifthClick
	 *            QQ
	 * @param sixthClick
	 *            message
	 * @param dismiss
	 */
	public static void showSharePopwindowFromBottom(Context context, final OnClickListener firstClick,
			final OnClickListener secondClick, final OnClickListener thirdClick, final OnClickListener fourthClick,
			final OnClickListener fifthClick, final OnClickListener sixthClick, OnDismissListener dismiss) {
		// The view is inflated without a parent; its layout parameters come from the
		// setContentView call below.
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.common_pop_window_share, null);
		final MyDialog myDialog = new MyDialog(context, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				popupWindowView, R.style.loading_dialog);
		Window window = myDialog.getWindow();

		myDialog.setContentView(popupWindowView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		window.setWindowAnimations(R.style.dialog_style);
		// The window takes the full width that AppInfo reports and wraps its content vertically,
		// so it spans the screen edge to edge.
		window.setLayout(AppInfo.getInstace().getScreenWidth(), LayoutParams.WRAP_CONTENT);
		myDialog.show();
		// Gravity is applied after show(), which anchors the already visible sheet to the bottom
		// edge.
		window.setGravity(Gravity.BOTTOM);

		// Each of the six targets is bound to the listener in the same position in the parameter
		// list. A tap dismisses the sheet first and then forwards the view, if that listener is
		// not null.
		LinearLayout btnFirst = (LinearLayout) popupWindowView.findViewById(R.id.ll_wechat_friend);
		LinearLayout btnSecond = (LinearLayout) popupWindowView.findViewById(R.id.ll_wechat_circle);
		LinearLayout btnThird = (LinearLayout) popupWindowView.findViewById(R.id.ll_sina_weibo);
		LinearLayout btnFourth = (LinearLayout) popupWindowView.findViewById(R.id.ll_qzone);
		LinearLayout btnFifth = (LinearLayout) popupWindowView.findViewById(R.id.ll_qq);
		LinearLayout btnSixth = (LinearLayout) popupWindowView.findViewById(R.id.ll_message);
		Button btn_cancel = (Button) popupWindowView.findViewById(R.id.btn_cancel);

		btnFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (firstClick != null) {
					firstClick.onClick(v);
				}
			}
		});

		btnSecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (secondClick != null) {
					secondClick.onClick(v);
				}
			}
		});

		btnThird.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (thirdClick != null) {
					thirdClick.onClick(v);
				}
			}
		});

		btnFourth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (fourthClick != null) {
					fourthClick.onClick(v);
				}
			}
		});

		btnFifth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (fifthClick != null) {
					fifthClick.onClick(v);
				}
			}
		});

		btnSixth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (sixthClick != null) {
					sixthClick.onClick(v);
				}
			}
		});

		// Cancel only closes the sheet and notifies no caller listener.
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}

	/**
	 * Shows a confirm dialog with two buttons.
	 * 
	 * @param activity
	 * @param leftListener
	 * @param rightListener
	 */
	public static void showOkOrCancelDialog(final Activity activity, String title, String msg,
			final View.OnClickListener leftListener, final View.OnClickListener rightListener) {

		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);

		// The platform requires window features to be requested before content is set, so this
		// call must stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.common_ok_cancel_dialog);

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is five sixths of the display width plus 50 pixels. For example, 720 becomes
		// 600 + 50 = 650.
		lp.width = display.getWidth() * 5 / 6 + 50;
		dialog.getWindow().setAttributes(lp);

		TextView common_dialog_title = (TextView) dialog.findViewById(R.id.common_dialog_title);

		common_dialog_title.setText(title);
		TextView common_dialog_msg = (TextView) dialog.findViewById(R.id.common_dialog_msg);
		common_dialog_msg.setText(msg);

		// Both buttons close the dialog before invoking their optional listener. A null listener
		// makes the button a plain close button.
		dialog.findViewById(R.id.common_dialog_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (leftListener != null) {
					leftListener.onClick(v);
				}
			}
		});

		dialog.findViewById(R.id.common_dialog_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (rightListener != null) {
					rightListener.onClick(v);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Same dialog as the overload above, but the caller also supplies the two button labels.
	 */
	public static void showOkOrCancelDialog(final Activity activity, String title, String msg, String leftButtonText,
			String rightButtonText, final View.OnClickListener leftListener, final View.OnClickListener rightListener) {

		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.common_ok_cancel_dialog);

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth() * 5 / 6 + 50;
		dialog.getWindow().setAttributes(lp);

		TextView common_dialog_title = (TextView) dialog.findViewById(R.id.common_dialog_title);

		common_dialog_title.setText(title);
		TextView common_dialog_msg = (TextView) dialog.findViewById(R.id.common_dialog_msg);
		Button leftButton = (Button) dialog.findViewById(R.id.common_dialog_left);
		Button rightButton = (Button) dialog.findViewById(R.id.common_dialog_right);
		// Labels are set on the same two buttons that receive the click handlers below, so text
		// and action stay paired.
		leftButton.setText(leftButtonText);
		rightButton.setText(rightButtonText);

		common_dialog_msg.setText(msg);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (leftListener != null) {
					leftListener.onClick(v);
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (rightListener != null) {
					rightListener.onClick(v);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Shows the update dialog; the left button opens the download url.
	 * 
	 * @param activity
	 * @param leftListener
	 * @param rightListener
	 */
	public static void showUpdateDialog(final Activity activity, String title, final String url,
			String msg, final View.OnClickListener leftListener,
			final View.OnClickListener rightListener) {

		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.common_update_dialog);

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth() * 5 / 6 + 50;
		dialog.getWindow().setAttributes(lp);

		TextView common_dialog_title = (TextView) dialog.findViewById(R.id.common_dialog_title);

		common_dialog_title.setText(title);
		TextView common_dialog_msg = (TextView) dialog.findViewById(R.id.common_dialog_msg);
		common_dialog_msg.setText(msg);

		// The left button closes the dialog, runs the optional listener, then sends an ACTION_VIEW
		// intent for url so the system chooses the app that opens it. If no activity can handle
		// it, startActivity throws ActivityNotFoundException, which is not caught here.
		dialog.findViewById(R.id.common_dialog_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (leftListener != null) {
					leftListener.onClick(v);
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				activity.startActivity(intent);
			}
		});

		// After its optional listener, the right button also calls CommonMethod.saveTodayDate().
		dialog.findViewById(R.id.common_dialog_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (rightListener != null) {
					rightListener.onClick(v);
				}
				CommonMethod.saveTodayDate();
			}
		});
		// Touches outside do not close the dialog. It still closes from the two buttons, and from
		// the back key because it stays cancelable by default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	
	/**
	 * Downloads url into the root cache directory and opens the package installer when the
	 * download succeeds. On failure or cancel the partial file is deleted.
	 */
	private static void downLoadApp(final Context context, final String url) {
		String fileName = URLEncoder.encode(url) + ".apk";
		String dirPath = FenraRaApplication.getRootCacheDir() + File.separator;
		final File mFile = new File(dirPath, fileName);
		final DownloadHaveProgress downloadHaveProgress = new DownloadHaveProgress(context, null);
		downloadHaveProgress.setOnDownloadListener(new OnDownloadListener() {

			@Override
			public void success(Object object) {
				// install the downloaded package
				if (mFile.exists() && fileName.endsWith(".apk")) {
					Intent install = new Intent();
					// NEW_TASK is needed because context may not be an Activity, and starting an
					// activity from a non-activity context requires this flag.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setAction(android.content.Intent.ACTION_VIEW);
					// This MIME type routes the intent to the system package installer.
					install.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
					context.startActivity(install);
				}
			}

			@Override
			public void failed() {
				// Failure and cancel handle cleanup the same way: stop the task, then remove any
				// half-written file so it is not taken for a finished download later.
				downloadHaveProgress.cancle(true);
				if (mFile.exists())
					mFile.delete();
			}

			@Override
			public void cancelled() {
				downloadHaveProgress.cancle(true);
				if (mFile.exists())
					mFile.delete();
			}
		});
		// With no network the task is cancelled and any leftover file is deleted. With an empty
		// url nothing starts, so none of the listener callbacks fire.
		if (CommonMethod.isNet(context)) {
			if (!TextUtils.isEmpty(url))
				downloadHaveProgress.download(url, dirPath, fileName);
		} else {
			// no network: drop any partial file
			downloadHaveProgress.cancle(true);
			if (mFile.exists())
				mFile.delete();
		}
	}
	
	/**
	 * Null-safe wrapper around cancle(true) for a download task.
	 */
	private static void backWorkProcess(final DownloadHaveProgress downloadHaveProgress ){
		if(downloadHaveProgress!=null)
			downloadHaveProgress.cancle(true);
	}

	/**
	 * Shows a popup menu with one action at the bottom of the screen.
	 * 
	 * @param context
	 * @param firstClick
	 * @param dismiss
	 * @param text
	 */
	public static void showTalkMenuPopwindowFromBottom(Context context, final OnClickListener firstClick,
			OnDismissListener dismiss, String text) {
		// The popup is sized to fill the whole screen, and its layout supplies the visible menu
		// area.
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.talk_menu_pop_window, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		Button btnFirst = (Button) popupWindowView.findViewById(R.id.btn_confirm);
		btnFirst.setText(text);
		Button btn_cancel = (Button) popupWindowView.findViewById(R.id.btn_cancel);

		// Any dismissal, from the confirm or the cancel button, reaches the caller's optional
		// dismiss listener.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (dismiss != null)
					dismiss.onDismiss();

			}
		});
		// The confirm button closes the popup before forwarding the click to the optional
		// firstClick.
		btnFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (firstClick != null) {
					firstClick.onClick(v);
				}
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// A non-null background drawable lets a focusable PopupWindow close on the back key on
		// older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
		mPopupWindow.showAsDropDown(popupWindowView);
	}

	public static void showReportDialog(final Activity activity, final OnClickListener oneListener,
			final OnClickListener twoListener, final OnClickListener threeListener,
			final OnClickListener leftListener, final OnClickListener rightListener, int reportType) {
		// Report dialog with three type buttons and two action buttons. None of the five listeners
		// is null-checked, so passing null makes the matching tap throw NullPointerException.
		final Dialog dialog = new Dialog(activity, R.style.MyTheme_Dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View reportView = LayoutInflater.from(activity).inflate(R.layout.report_dialog, null);
		dialog.setContentView(reportView);

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth() * 5 / 6 + 50;

		dialog.getWindow().setAttributes(lp);

		final Button ll_report_type_one = (Button) reportView.findViewById(R.id.ll_report_type_one);
		final Button ll_report_type_two = (Button) reportView.findViewById(R.id.ll_report_type_two);
		final Button ll_report_type_three = (Button) reportView.findViewById(R.id.ll_report_type_three);
		// These two colors turn the three type buttons into a visual single choice.
		final int pressedColor = activity.getResources().getColor(R.color.menu_bg_pressed_color);
		final int normalColor = activity.getResources().getColor(R.color.menu_bg_normal_color);
		// Each type button calls its listener, then paints itself pressedColor and the other two
		// normalColor. The dialog stays open, so the user can change the type before confirming.
		ll_report_type_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				oneListener.onClick(v);
				ll_report_type_one.setBackgroundColor(pressedColor);
				ll_report_type_two.setBackgroundColor(normalColor);
				ll_report_type_three.setBackgroundColor(normalColor);
			}
		});
		ll_report_type_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				twoListener.onClick(v);
				ll_report_type_one.setBackgroundColor(normalColor);
				ll_report_type_two.setBackgroundColor(pressedColor);
				ll_report_type_three.setBackgroundColor(normalColor);
			}
		});
		ll_report_type_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				threeListener.onClick(v);
				ll_report_type_one.setBackgroundColor(normalColor);
				ll_report_type_two.setBackgroundColor(normalColor);
				ll_report_type_three.setBackgroundColor(pressedColor);

			}
		});
		// Unlike the other dialogs here, the action buttons call their listener before dismissing,
		// so the listener runs while the dialog is still showing.
		reportView.findViewById(R.id.common_dialog_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftListener.onClick(v);
				dialog.dismiss();
			}
		});

		reportView.findViewById(R.id.common_dialog_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightListener.onClick(v);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Bottom sheet with one labelled action and a cancel entry, using the same full-width window
	 * setup as the share sheet. Listener must be non-null.
	 */
	public static void talkMenuDialog(final Activity activity, String buttonText, final OnClickListener Listener) {
		View popupWindowView = LayoutInflater.from(activity).inflate(R.layout.other_talk_menu, null);
		final MyDialog dialog = new MyDialog(activity, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				popupWindowView, R.style.loading_dialog);
		Window window = dialog.getWindow();
		dialog.setContentView(popupWindowView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		window.setWindowAnimations(R.style.dialog_style);
		window.setLayout(AppInfo.getInstace().getScreenWidth(), LayoutParams.WRAP_CONTENT);
		dialog.show();
		window.setGravity(Gravity.BOTTOM);
		TextView tv_menu = (TextView) popupWindowView.findViewById(R.id.tv_menu);
		tv_menu.setText(buttonText);
		// The action runs Listener first and dismisses afterwards.
		tv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Listener.onClick(v);
				dialog.dismiss();
			}
		});
		popupWindowView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Bottom menu for a talk detail: like, share and one custom action.
	 * 
	 * @param activity
	 * @param oneListener
	 * @param twoListener
	 * @param threeListener
	 */
	public static void talkDetailMenuDialog(final Activity activity, String menuText,
			final OnClickListener oneListener, final OnClickListener twoListener, final OnClickListener threeListener) {
		// Bottom sheet with like, share and one custom-labelled entry. None of the three listeners
		// is null-checked.
		View popupWindowView = LayoutInflater.from(activity).inflate(R.layout.other_talk_detail_menu, null);
		final MyDialog dialog = new MyDialog(activity, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				popupWindowView, R.style.loading_dialog);
		Window window = dialog.getWindow();
		dialog.setContentView(popupWindowView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		window.setWindowAnimations(R.style.dialog_style);
		window.setLayout(AppInfo.getInstace().getScreenWidth(), LayoutParams.WRAP_CONTENT);
		dialog.show();
		window.setGravity(Gravity.BOTTOM);
		TextView tv_like = (TextView) popupWindowView.findViewById(R.id.tv_like);
		TextView tv_share = (TextView) popupWindowView.findViewById(R.id.tv_share);
		TextView tv_menu = (TextView) popupWindowView.findViewById(R.id.tv_menu);
		tv_menu.setText(menuText);
		// Like and share dismiss the sheet before their listener runs, while the custom entry
		// below calls its listener first.
		tv_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				oneListener.onClick(v);
			}
		});
		tv_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				twoListener.onClick(v);
			}
		});
		tv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				threeListener.onClick(v);
				dialog.dismiss();
			}
		});

		popupWindowView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the user to edit the profile when its status or avatar status
	 * needs it.
	 * 
	 * @param activity
	 * @return true if no dialog was shown
	 */
	public static boolean modifyInfoDialog(final Activity activity) {
		// Stays false only when the prompt is shown. With none of the three conditions met it
		// becomes true and no dialog appears.
		boolean flag = false;
		// getUserInfo() is called up to three times and must not return null. The status and
		// avatar status are compared as strings, so a null field just fails that test.
		if ("2".equals(FenraRaApplication.getUserInfo().getStatus())
				|| "3".equals(FenraRaApplication.getUserInfo().getStatus())
				|| "3".equals(FenraRaApplication.getUserInfo().getAvatar_status())) {

			final View view = LayoutInflater.from(activity).inflate(R.layout.modify_info_dialog_view, null);
			final MyDialog mDialog = new MyDialog(activity, 0, 0, view, R.style.loading_dialog);
			mDialog.setCancelable(true);
			// The back key closes the dialog, but touches outside it do not.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mDialog.show();
			view.findViewById(R.id.tv_modify_info).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is closed before MyProfileActivity starts, so it does not stay
					// open under the profile screen.
					mDialog.dismiss();
					Intent intent = new Intent(activity, MyProfileActivity.class);
					activity.startActivity(intent);
				}
			});
			view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		} else {
			flag = true;
		}
		// Returns immediately. It does not wait for the user's choice, so the result only tells
		// whether the prompt was shown.
		return flag;
	}

}
