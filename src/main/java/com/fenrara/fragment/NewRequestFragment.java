/*
 * Shows the signed-in user's pending friend requests in a pull-to-refresh list that is loaded page
 * by page from RequestLogic, and lets the user accept or reject each one. The pull-down refresh,
 * the load-more footer and the scroll listener share the paging fields page, loadingPage and
 * isRefreshFoot. They all reach getData, and every page answer comes back to the single onListener
 * callback. Accept and reject go through FriendLogic; when three or more type "5" rows are stored
 * locally, accepting first asks which one to give up, deletes that friend and only then accepts.
 * The fields currentEntity and willGiveupEntity carry the chosen rows from the click handlers into
 * the later callbacks and worker threads.
 */
package com.fenrara.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.activity.OtherProfileActivity;
import com.fenrara.adapter.NewRequestAdapter;
import com.fenrara.dao.DbHelper;
import com.fenrara.entity.From;
import com.fenrara.entity.NotifMark;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.listener.OnListener;
import com.fenrara.listener.OnListenerHavePage;
import com.fenrara.logic.FriendLogic;
import com.fenrara.logic.RequestLogic;
import com.fenrara.pull.lib.PullToRefreshBase;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.MsgCountUtils;
import com.fenrara.utils.NotificationUtils;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.T;

import java.util.ArrayList;
import java.util.List;

public class NewRequestFragment extends Fragment
{
	private PullToRefreshListView pullListView;

	private NewRequestAdapter mAdapter;

	/**
	 * The next page to request, counted from 1. It is reset to 1 on refresh and advanced in
	 * onListener only after a non-empty page arrives.
	 */
	private int page = 1;

	private TextView tv_no_data;

	private RequestLogic requestLogic;

	private ListView xlistview;

	/**
	 * Set by onScroll whenever the last row is visible; onScrollStateChanged loads more only while
	 * it is true.
	 */
	private boolean isRefreshFoot = false;

	/** The page whose request is pending, 0 when none, so the footer and the scroll do not ask for it twice. */
	private int loadingPage = 0;

	private LinearLayout ll_loading;

	private FriendLogic friendLogic;

	private String myID;

	/**
	 * The request that the current accept, reject or attention call acts on. It is taken from the
	 * clicked button's tag and read again by the later callbacks, rather than being passed to
	 * them.
	 */
	private RequestEntity currentEntity;

	/**
	 * The row chosen in the replace dialog to give up. It is set before deleteFriend and nulled by
	 * the worker thread in handleDeleteFridendDB.
	 */
	private RequestEntity willGiveupEntity;

	/**
	 * Locally stored requests of type "5", loaded once in initData. Their count decides whether
	 * accepting needs the replace dialog first.
	 */
	private List<RequestEntity> doingList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.layout_one_xlistview, container, false);
	}

	/**
	 * Looks up views in the inflated layout, so it can run only once getView() is non-null, as it
	 * is in onActivityCreated.
	 */
	private void initView()
	{
		ll_loading = (LinearLayout) getView().findViewById(R.id.ll_loading);
		pullListView = (PullToRefreshListView) getView().findViewById(R.id.xlistview);
		xlistview = this.pullListView.getRefreshableView();
		tv_no_data = ((TextView) getView().findViewById(R.id.tv_no_data));
		tv_no_data.setVisibility(View.GONE);
		xlistview.setDivider(null);//去掉Item之间的分割线
	}

	/**
	 * Publishes the adapter's row count as the stored new-request count. It does nothing before
	 * initData has created the adapter.
	 */
	private void updateNewRequestCount()
	{
		if (mAdapter != null)
		{
			MsgCountUtils.setCount("count_new_request", mAdapter.getCount());
		}
	}

	/**
	 * 设置无数据时显示
	 */
	private void setNoDataView()
	{
		// noData touches views, so a call from a worker thread is posted to the UI thread, while a
		// call on the main looper runs at once.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					noData();
				}
			});
		}
		else
		{
			noData();
		}
	}

	private void noData()
	{
		// Shows the empty label only when the adapter holds no rows, so calling this after every
		// load or removal keeps the label in step with the list.
		if (mAdapter.mList.size() <= 0)
		{
			tv_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText("暂时无新请求记录");
		}
		else
		{
			tv_no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Starts from the first page each time the hosting activity is created.
		page = 1;
		MsgCountUtils.remove("count_new_request");//去掉新请求总数
		NotifMark notifMark = FenraRaApplication.getNotifMark();
		if (notifMark != null)
		{
			String notificationType = notifMark.getType();
			if ("1".equals(notificationType))
			{//有此类通知时清掉全部通知
				NotificationUtils.cancelAll(getActivity());
			}
		}

		// initView must come first, because init attaches the adapter and listeners to the views
		// it finds.
		initView();
		init();
		if (CommonMethod.isNet(getActivity()))
		{
			// The first page is requested directly rather than through getData; onListener hides
			// ll_loading when the answer comes.
			requestLogic.getNewRequest(page, onListener);
		}
		else
		{
			// With no network no callback will run, so the empty label and loading view are
			// settled here.
			setNoDataView();
			ll_loading.setVisibility(View.GONE);
		}

	}

	private void init()
	{
		initData();
		xlistview.setAdapter(mAdapter);
		requestLogic = new RequestLogic(getActivity());
		pullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				if (CommonMethod.isNet(getActivity()))
				{
					// A pull-down restarts from page 1, so onListener clears the adapter before
					// adding rows instead of appending them.
					page = 1;
					getData();
				}
				else
				{
					T.s(R.string.common_net_error);
				}
			}

		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intentToProfile = new Intent(getActivity(), OtherProfileActivity.class);
				OtherProfileObj otherProfileObj = new OtherProfileObj(From.NewRequest);
				RequestEntity entity = (RequestEntity) mAdapter.getItem(position);
				// Opens the other party's profile: if the signed-in user is the invitee, the
				// inviter's id is used; otherwise the invitee's id is used.
				otherProfileObj.setUser_id(entity.getInvitee().equals(FenraRaApplication.getUserInfo().getUser_id()) ? entity.getInviter() : entity.getInvitee());
				intentToProfile.putExtra("otherprofile_obj", ParcelableUtils.marshall(otherProfileObj));
				startActivity(intentToProfile);
			}
		});
		pullListView.setOnLoadMoreListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				getData();
			}
		});
		xlistview.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Loads the next page when scrolling stops with the last row visible and the
				// footer shown. When offline, the footer is switched to its network error state
				// instead.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot && pullListView.haveFooter())
				{
					if (CommonMethod.isNet(getActivity()))
					{
						getData();
					}
					else
					{
						pullListView.netError();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

				// Example: rows 10 to 19 visible out of 20 gives 10 + 10 == 20, so the bottom
				// counts as reached.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount)
				{
					isRefreshFoot = true;
				}
				else
				{
					isRefreshFoot = false;
				}
			}
		});
		mAdapter.setOnAcceptClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				if (!CommonMethod.isNet(getActivity()))
				{
					T.s(R.string.common_net_error);
				}
				else
				{
					if (doingList != null && doingList.size() >= 3)//进行中的好友已满，需先选择一个替换
					{
						// The user must pick one row of doingList to drop; setCancelable(false)
						// keeps back presses and outside touches from closing the dialog.
						ReplaceFriendDialogFragment dialogFragment = new ReplaceFriendDialogFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) doingList);
						dialogFragment.setArguments(bundle);
						dialogFragment.setCancelable(false);
						dialogFragment.setClickListener(new ReplaceFriendDialogFragment.ClickListener()
						{

							@Override
							public void onClick(int which)
							{
								currentEntity = (RequestEntity) v.getTag();
								// which is an index into doingList, the same list passed to the
								// dialog under "data".
								willGiveupEntity = doingList.get(which);
								((BaseActivity) getActivity()).showLoading();
								// The friend to delete is whichever side of the chosen row is not
								// the signed-in user.
								String otherId=willGiveupEntity.getInviter().equals(myID)?willGiveupEntity.getInvitee():willGiveupEntity.getInviter();
								friendLogic.deleteFriend(otherId, new OnListener<String>()
								{

									@Override
									public void OnSuccess(final String result)
									{
										getActivity().runOnUiThread(new Runnable()
										{

											@Override
											public void run()
											{
												((BaseActivity) getActivity()).dismissLoading();
												ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
												// Only status 1 removes the row from doingList and
												// goes on to accept; any other status just hides the
												// loading view.
												if (resultStatus.getStatus() == 1)
												{
													T.s("删除成功");
													doingList.remove(willGiveupEntity);
													handleDeleteFridendDB();
												}
											}
										});
									}

									@Override
									public void OnFailure(Object err)
									{
										getActivity().runOnUiThread(new Runnable()
										{

											@Override
											public void run()
											{
												((BaseActivity) getActivity()).dismissLoading();
												T.s("删除失败");
											}
										});
									}
								});
							}
						});
						dialogFragment.setNegativeListner(null);
						dialogFragment.show(getActivity().getSupportFragmentManager(), "ReplaceFriendDialogFragment");
					}
					else
					{
						// With fewer than three rows in doingList the request is accepted
						// directly, and acceptListener reports the outcome.
						currentEntity = (RequestEntity) v.getTag();
						((BaseActivity) getActivity()).showLoading();
						String otherId=myID.equals(currentEntity.getInviter())?currentEntity.getInvitee():currentEntity.getInviter();
						friendLogic.acceptFriend(otherId, acceptListener);
					}
				}
			}

		});
		mAdapter.setOnRejectClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				if (!CommonMethod.isNet(getActivity()))
				{
					T.s(R.string.common_net_error);
				}
				else
				{
					showRejectDialog(v);
				}
			}
		});
	}

	private void showRejectDialog(final View v)
	{
		// Asks for confirmation before rejecting; the negative button only closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("注意").setMessage("您真的要拒绝TA吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				currentEntity = (RequestEntity) v.getTag();
				((BaseActivity) getActivity()).showLoading();
				String otherId = myID.equals(currentEntity.getInviter()) ? currentEntity.getInvitee() : currentEntity.getInviter();
				friendLogic.rejectFriend(otherId, rejectListener);
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		}).create().show();
	}

	private void getData()
	{
		// Drops a call for a page that is already in flight, so if both the footer and the scroll
		// fire for page 2, only one request is sent. onListener resets loadingPage to 0 on both
		// success and failure.
		if (loadingPage == page)
		{
			return;
		}
		loadingPage = page;
		// 当前数据为0时才显示loading
		if (mAdapter.mList.size() <= 0)
		{
			ll_loading.setVisibility(View.VISIBLE);
		}
		requestLogic.getNewRequest(page, onListener);
	}

	private void initData()
	{
		friendLogic = new FriendLogic(getActivity());
		mAdapter = new NewRequestAdapter(getActivity());
		myID = FenraRaApplication.getUserInfo().getUser_id();
		DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(), RequestEntity.class);
		// Read from the local database, not the server; the only later change to this list is the
		// in-memory removal after a successful delete.
		doingList = dbHelper.queryForEq("type", "5");
	}

	private OnListenerHavePage<List<RequestEntity>> onListener = new OnListenerHavePage<List<RequestEntity>>()
	{

		@Override
		public void OnSuccess(int dataPage, List<RequestEntity> t)
		{
			loadingPage = 0;
			ll_loading.setVisibility(View.GONE);
			// Clears the adapter when the answer is for page 1, either because a refresh reset
			// page or because the callback reports page 1, so a refresh replaces the rows rather
			// than appending to them.
			if (page == 1 || dataPage == 1)
			{
				mAdapter.clear();
			}
			if (t != null && t.size() > 0)
			{
				mAdapter.addData(t);
				setNoDataView();
				// Example: a full page of PAGE_SIZE rows on page 1 moves page to 2 and keeps the
				// footer active, while a shorter page marks that no more data is left.
				page++;
				if (t.size() < RequestLogic.PAGE_SIZE)
				{
					pullListView.noMoreData();
				}
				else
				{
					pullListView.haveMoreData();
				}
			}
			else
			{
				// An empty first page shows the empty label; an empty later page only ends paging.
				if (page == 1)
				{
					setNoDataView();
				}
				else
				{
					pullListView.noMoreData();
				}
			}
			pullListView.onRefreshComplete();
			updateNewRequestCount();
		}

		@Override
		public void OnFailure(Object err)
		{
			loadingPage = 0;
			ll_loading.setVisibility(View.GONE);
			pullListView.onRefreshComplete();
			// A failure on the first page shows the empty state; on later pages the footer shows
			// its network error state instead.
			if (page == 1)
			{
				setNoDataView();
			}
			else
			{
				pullListView.netError();
			}
			updateNewRequestCount();
		}
	};

	private OnListener<String> rejectListener = new OnListener<String>()
	{

		@Override
		public void OnSuccess(String result)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					((BaseActivity) getActivity()).dismissLoading();
					// Lowers the stored count by one and drops the rejected row from the list.
					MsgCountUtils.subtract("count_new_request");
					T.s("拒绝成功");
					mAdapter.removeData(currentEntity);
					currentEntity=null;
				}
			});
		}

		@Override
		public void OnFailure(Object err)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					((BaseActivity) getActivity()).dismissLoading();
					T.s("拒绝失败");
					currentEntity=null;
				}
			});
		}
	};

	private OnListener<String> acceptListener = new OnListener<String>()
	{

		@Override
		public void OnSuccess(final String result)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					((BaseActivity) getActivity()).dismissLoading();
					ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
					// Only status 1 counts as accepted; any other status hides the loading view
					// without a message.
					if (resultStatus.getStatus() == 1)
					{
						MsgCountUtils.subtract("count_new_request");
						T.s("同意成功");
						handleChatAcceptDB();
					}
				}
			});
		}

		@Override
		public void OnFailure(final Object err)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					((BaseActivity) getActivity()).dismissLoading();
					if (BaseResult.class.isInstance(err))
					{
						BaseResult baseResult = (BaseResult) err;
						// For code 10312 a dialog offers to add the user to the collection
						// instead. Its first click listener is empty, and the second calls
						// attentionFriend for currentEntity.
						if ("10312".equals(baseResult.getCode()))
						{
							DialogUtils.showOkOrCancelDialog(getActivity(), "提示", "没能同意成功，赶快将该好友添加到你收藏列表吧！", new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{

								}
							}, new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									((BaseActivity) getActivity()).showLoading();
									String otherId=myID.equals(currentEntity.getInviter())?currentEntity.getInvitee():currentEntity.getInviter();
									friendLogic.attentionFriend(otherId, new OnListener<String>()
									{

										@Override
										public void OnSuccess(String t)
										{
											((BaseActivity) getActivity()).dismissLoading();
											addAttentionSuccess();
										}

										@Override
										public void OnFailure(Object err)
										{
											((BaseActivity) getActivity()).dismissLoading();
											if (BaseResult.class.isInstance(err))
											{
												BaseResult baseResult = (BaseResult) err;
												// Code 10302 is handled the same way as success, so
												// the request row is removed.
												if ("10302".equals(baseResult.getCode()))
												{
													addAttentionSuccess();
												}
												else
												{
													T.s("收藏失败");
												}
											}
											else
											{
												T.s("收藏失败");
											}
										}
									});
								}
							});
						}
						else
						{
							T.s("同意失败");
						}
					}
					else
					{
						T.s("同意失败");
					}
				}
			});
		}
	};

	private void handleChatAcceptDB()
	{
		// Asks the home activity to refresh a group, then, on a worker thread, saves currentEntity
		// as type "5" through saveRequest and finishes the hosting activity.
		FenraRaApplication.getHomeActivity().setRefreshThreeGroup();
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(), RequestEntity.class);
				currentEntity.setType("5");
				RequestLogic.saveRequest(currentEntity);
				getActivity().finish();
			}
		}).start();
	}

	private void handleDeleteFridendDB()
	{
		((BaseActivity) getActivity()).showLoading();
		// Accepting is sent through acceptListener, so its success path runs handleChatAcceptDB
		// for currentEntity, while the thread below updates the given-up row.
		String otherId=myID.equals(currentEntity.getInviter())?currentEntity.getInvitee():currentEntity.getInviter();
		friendLogic.acceptFriend(otherId, acceptListener);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(), RequestEntity.class);
				// Example: a row with inviter B and invitee A, where A is the signed-in user,
				// becomes inviter A and invitee B before the counts are cleared and the row is
				// saved.
				if (!willGiveupEntity.getInviter().equals(FenraRaApplication.getUserInfo().getUser_id()))
				{//互换，保证自己是inviter
					willGiveupEntity.setInvitee(willGiveupEntity.getInviter());
					willGiveupEntity.setInviter(FenraRaApplication.getUserInfo().getUser_id());
				}
				MsgCountUtils.remove(willGiveupEntity.getInviter(), willGiveupEntity.getInvitee());
				// Type "4" takes the row out of the type "5" set that initData loads into
				// doingList.
				willGiveupEntity.setType("4");
				dbHelper.update(willGiveupEntity);
				willGiveupEntity=null;
			}
		}).start();
	}
	
	/**
	 * Reports success, deletes currentEntity from the database on a worker thread, and only then
	 * removes it from the adapter on the UI thread, refreshing the count and the empty label.
	 */
	private void addAttentionSuccess()
	{
		T.s("收藏成功");
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(), RequestEntity.class);
				dbHelper.delete(currentEntity);
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						mAdapter.removeData(currentEntity);
						updateNewRequestCount();
						setNoDataView();
						currentEntity=null;
					}
				});
			}
		}).start();
	}
}
