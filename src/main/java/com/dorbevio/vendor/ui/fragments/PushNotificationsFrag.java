/*
 * Lists the stored notifications in a RecyclerView, grouped under one header per creation day with
 * the newest day first, and lets the user open, mark read, swipe away or clear them. Both
 * onCreateView and onResume call refreshOnEvent, which starts a RefreshDataToGroupedHashmap task
 * on the UI thread. That task reads the list in the background and posts updateUI to switch
 * between the list and the empty text. It then builds a flat list of date headers and notification
 * rows, and onPostExecute wraps it in a new adapter each time. Shared state is the last list read,
 * the static showMenu flag set by updateUI and read by hideActionItem, and the menu captured in
 * onPrepareOptionsMenu.
 */
package com.dorbevio.vendor.ui.fragments;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.NotificationModel;
import com.dorbevio.vendor.model.newapis.NotificationsGroupDataGeneralItem;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.action.NotificationAction;
import com.dorbevio.vendor.ui.custom.adapters.PushNotificationsAdapter;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;
import com.dorbevio.vendor.ui.screens.FragmentLifecycle;
import com.dorbevio.vendor.ui.screens.PushNotificationsActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestReportsActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.RecyclerviewClickListeners;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PushNotificationsFrag extends Fragment implements FragmentLifecycle
{

	private RecyclerView notificationsRv;
	private AppCompatTextView listEmptyTv;
	private View v;
	private PushNotificationsAdapter mAdapter;
	private static final String TAG = PushNotificationsFrag.class.getName();
	/**
	 * Static, so every instance of this fragment shares it; updateUI sets it and hideActionItem
	 * uses it to show or hide the clear-all item.
	 */
	private static boolean showMenu;
	private MenuItem clearAllMenuItem;
	private Menu menuThis;
	/**
	 * Last list read without an exception; a failed read leaves it as it was.
	 */
	private List<NotificationModel> notificationModels;

	@Override
	public void onResume()
	{
		super.onResume();
		LOG.d(TAG, "Say Hello");
		// Reloads on every resume as well as from onCreateView, so returning from another screen
		// shows changes made there.
		refreshOnEvent();
	}

	@Override
	public void onPauseFragment()
	{

	}

	@Override
	public void onResumeFragment()
	{
	}

	/**
	 * Rereads the list and updates the empty view and menu flag on the caller's thread, then
	 * sleeps briefly on a new thread and posts refreshItemView for the row back to the UI thread.
	 * The activity check drops the refresh if the fragment has been detached in the meantime;
	 * mAdapter is read only when the posted runnable runs.
	 */
	public void notifyNotification(int itemPosition)
	{
		updateUI(getPushNotificationsList());
		final int position = itemPosition;
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(28);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							mAdapter.refreshItemView(position);

						}
					});
			}
		}).start();
	}

	public void refreshOnEvent()
	{
		// Does nothing while detached; an AsyncTask must be executed from the UI thread, hence
		// runOnUiThread.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					new RefreshDataToGroupedHashmap().execute();
				}
			});
		}
	}

	/**
	 * On DorbevioException the previous notificationModels value is returned unchanged, which is
	 * null if no read has ever worked.
	 */
	public List<NotificationModel> getPushNotificationsList()
	{
		try
		{
			notificationModels = new NotificationAction(null).getNotifications();
		} catch (DorbevioException e)
		{
			e.printStackTrace();
		}
		return notificationModels;
	}

	class RefreshDataToGroupedHashmap extends
			AsyncTask<Void, Void, List<GroupDataListItem>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected List<GroupDataListItem> doInBackground(
				Void... params)
		{
			// The read runs off the UI thread, but updateUI touches views, so it is posted to the
			// UI thread instead of being called here.
			final List<NotificationModel> notificationsListTemp = getPushNotificationsList();

			if (getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						updateUI(notificationsListTemp);
					}
				});
			}

			if (null != notificationsListTemp && notificationsListTemp.size() > 0)
			{

				// Keys are day strings; the comparator parses them back with the same pattern, and
				// reverseOrder puts the newest day first. For two notifications from one day and
				// one from the day before, the result is [newer header, item, item, older header,
				// item].
				Map<String, List<NotificationModel>> groupedHashMap = new TreeMap<String, List<NotificationModel>>(
						Collections.reverseOrder(new DateUtil.StringDateComparator("EEE, d MMM yyyy")));

				for (NotificationModel model : notificationsListTemp)
				{
					// Notifications without a created date are left out of the groups, although
					// updateUI still counts them when choosing between the list and the empty
					// text.
					if (model.getNotificationCreatedDate() != null)
					{
						String hashMapKey = DateUtil.convertDateToDateStr(new Date(model.getNotificationCreatedDate()), "EEE, d MMM yyyy");

						if (groupedHashMap.containsKey(hashMapKey))
						{
							// The key is already in the HashMap; add the
							// pojo object
							// against the existing key.
							List<NotificationModel> tempList = groupedHashMap.get(hashMapKey);
							tempList.add(model);
							groupedHashMap.put(hashMapKey, tempList);
						}
						else
						{
							// The key is not there in the HashMap; create a
							// new key-value pair
							List<NotificationModel> list = new ArrayList<NotificationModel>();
							list.add(model);
							groupedHashMap.put(hashMapKey, list);
						}
					}
				}
				// Empty when no notification had a created date; the method then falls through and
				// returns null.
				if (groupedHashMap.size() > 0)
				{
					// We have the hashMap ready, now let's map
					// it with GroupDataListItem data structure
					// Pass this consolidatedList to the
					// recyclerview adapter
					List<GroupDataListItem> consolidatedList = new ArrayList<GroupDataListItem>();
					for (String date : groupedHashMap.keySet())
					{
						DateItem dateItem = new DateItem();
						// The header label drops the year and comes from the first notification in
						// the group; rows inside a group keep the order of the list that was read.
						dateItem.setDate(DateUtil.convertDateToDateStr(new Date(groupedHashMap.get(date).get(0).getNotificationCreatedDate()), "EEE, d MMM"));
						consolidatedList.add(dateItem);

						for (NotificationModel Notif : groupedHashMap.get(date))
						{
							NotificationsGroupDataGeneralItem generalItem = new NotificationsGroupDataGeneralItem();
							generalItem.setNotifications(Notif);
							consolidatedList.add(generalItem);
						}
					}
					return consolidatedList;
				}
			}

			// Null means nothing to group; onPostExecute then leaves the current adapter in place.
			return null;
		}

		@Override
		protected void onPostExecute(final List<GroupDataListItem> consolidatedList)
		{

			// A null or empty result keeps the old adapter, while updateUI has already switched to
			// the empty text. Otherwise the adapter is replaced on each refresh, which also resets
			// its pending removals.
			if (null != consolidatedList && consolidatedList.size() > 0 && notificationsRv != null)
			{
				mAdapter = new PushNotificationsAdapter(
						getActivity(), notificationsRv, consolidatedList, PushNotificationsFrag.this);

				notificationsRv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				((PushNotificationsAdapter) notificationsRv.getAdapter())
						.setUndoOn(true);
				mAdapter.setOnItemClickListener(new PushNotificationsAdapter.OnItemClickListener()
				{

					@Override
					public void onItemClick(View view, final int position)
					{

						// The cast requires the clicked position to hold a notification row, not a
						// date header, in the list captured by this listener.
						final NotificationsGroupDataGeneralItem data = (NotificationsGroupDataGeneralItem) consolidatedList
								.get(position);

						// update the status
						if (!Util.isNetworkAvailable(getActivity())) {
							try {
								new NotificationAction(null).updateNotificationReadStatus(data.getNotifications().getGuid(), com.dorbevio.vendor.model.newapis.enums.Status.READ.getCode());
							} catch (DorbevioException e) {
								e.printStackTrace();
							}
							((PushNotificationsActivity) getActivity()).updatePushNotificationBadge();
							notifyNotification(position);
						} else {
							((PushNotificationsActivity) getActivity()).updateNotificationReadStatus(data.getNotifications().getGuid(), com.dorbevio.vendor.model.newapis.enums.Status.READ.getCode(), 0, position);

							// open the service request the notification refers to
							if (data.getNotifications().getAction().equalsIgnoreCase("NOTIFY_SR_UPDATE")) {
								String sr_id = data.getNotifications().getPK_SRN();
								Intent intent = new Intent(DorbevioApplication.mContext,
										ServiceRequestReportsActivity.class);
								intent.putExtra("started_from_notification_click", true);
								intent.putExtra("service_request_to_open", sr_id);
								startActivity(intent);
								getActivity().finish();
							}
						}
					}
				});
				// The updateUI runnable was posted before doInBackground returned, so it has
				// already run and showMenu matches this read.
				hideActionItem();
			}
		}
	}

	/**
	 * A null list makes it read again and copy the result into a new list. It needs initViews to
	 * have run, because both views are used without a null check.
	 */
	public void updateUI(List<NotificationModel> list)
	{
		List<NotificationModel> notificationsList = list;
		if (null == notificationsList)
		{
			List<NotificationModel> notificationsListTemp = getPushNotificationsList();
			notificationsList = new ArrayList<>();
			if (null != notificationsListTemp && notificationsListTemp.size() > 0)
			{
				for (NotificationModel d : notificationsListTemp)
				{
					notificationsList.add(d);
				}
			}
		}

		if (null != notificationsList && notificationsList.size() > 0)
		{
			showMenu = true;
			if (listEmptyTv.isShown())
			{
				listEmptyTv.setVisibility(View.GONE);
			}
			if (!notificationsRv.isShown())
			{
				notificationsRv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			showMenu = false;
			// INVISIBLE rather than GONE keeps the list's space in the layout while the empty text
			// is shown.
			notificationsRv.setVisibility(View.INVISIBLE);
			listEmptyTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void hideActionItem()
	{
		// menuThis stays null until the first onPrepareOptionsMenu, so an earlier call changes
		// nothing.
		if (null != menuThis)
		{
			menuThis.findItem(R.id.action_clear_all).setVisible(
					showMenu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// The menu is kept so that hideActionItem can apply showMenu after later refreshes; the
		// listener is set again on every prepare.
		menuThis = menu;
		hideActionItem();

		clearAllMenuItem = menuThis.findItem(R.id.action_clear_all);

		clearAllMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						OnClickListener listener = new OnClickListener()
						{

							@Override
							public void onClick(DialogPlus dialog, View view)
							{
								switch (view.getId())
								{
									// On confirm, collects the guid of each notification from
									// fresh reads and asks the host activity to delete them all.
									case R.id.positive_btn:
										dialog.dismiss();
										ArrayList<String> notifIds = new ArrayList<>();
										for (int i=0; i<getPushNotificationsList().size(); i++)
										{
											notifIds.add(getPushNotificationsList().get(i).getGuid());
										}
										((PushNotificationsActivity) getActivity()).deleteNotification(notifIds, false, 0, false);
										break;
									case R.id.negative_btn:
										dialog.dismiss();
										break;
								}
							}
						};
						AlertUtil.showAlert(getActivity(), getResources().getString(R.string.notification), "Are you sure you want to clear all notifications?", getResources().getString(R.string.ok),
								getResources().getString(R.string.cancel),
								listener,
								DialogIconCodes.DIALOG_DELETE.getIconCode());
						return true;
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call the framework would not call onPrepareOptionsMenu, and the clear-all
		// item would never be set up.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.fragment_push_notifications,
				container, false);
		// Order matters: the views must exist before the swipe helper and the decoration attach to
		// notificationsRv, and before refreshOnEvent leads to updateUI.
		initViews();
		setUpItemTouchHelper();
		setUpAnimationDecoratorHelper();
		refreshOnEvent();
		return v;
	}

	private void initViews()
	{
		listEmptyTv = (AppCompatTextView) v.findViewById(R.id.list_empty_tv);
		// Hidden until updateUI decides whether the list is empty.
		listEmptyTv.setVisibility(View.GONE);

		notificationsRv = (RecyclerView) v.findViewById(R.id.notifications_rv);

		// use a linear layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity().getApplicationContext(),
				LinearLayoutManager.VERTICAL, false);

		notificationsRv.setLayoutManager(mLayoutManager);
		notificationsRv.setHasFixedSize(true);

		SlideInUpAnimator animator = new SlideInUpAnimator();
		notificationsRv.setItemAnimator(animator);

		// Adds fixed vertical spacing between rows; the animation decoration from
		// setUpAnimationDecoratorHelper is added after it.
		notificationsRv
				.addItemDecoration(new RecyclerviewClickListeners.VerticalSpaceItemDecoration(
						10));
	}

	private void clearAllNotifications()
	{

		if (null != notificationModels && notificationModels.size() > 0)
		{
			try {
				if (new NotificationAction(null).removeAllPushNotificationFromDB() && mAdapter != null) {
					refreshOnEvent();
					mAdapter.notifyDataSetChanged();

					OnClickListener listener = new OnClickListener() {
						@Override
						public void onClick(DialogPlus dialog, View view) {
							switch (view.getId()) {
								case R.id.positive_btn:
									dialog.dismiss();
									break;

							}
						}
					};

					AlertUtil.showAlert(getActivity(), getResources().getString(R.string.notification), "Deleted all notifications", getResources()
							.getString(R.string.ok), listener, DialogIconCodes.DIALOG_DELETE.getIconCode(), true);
				}
			} catch (DorbevioException e) {
				e.printStackTrace();
			}
		}
	}


	private void setUpItemTouchHelper()
	{

		// Drag flags 0 and onMove returning false disable reordering; only left and right swipes
		// are handled.
		ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
				ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
		{

			Drawable background;

			boolean initiated;

			private void init()
			{
				background = new ColorDrawable(Color.TRANSPARENT);
				initiated = true;
			}

			// Here it is ensured that while swipe to delete animation any of
			// the swiped element doesn't gets selected
			@Override
			public int getSwipeDirs(RecyclerView recyclerView,
									RecyclerView.ViewHolder viewHolder)
			{
				// ViewHolder which are in pending state cant be
				// swiped(until we call paerformDismiss)
				int position = viewHolder.getAdapterPosition();
				PushNotificationsAdapter adapter = (PushNotificationsAdapter) recyclerView
						.getAdapter();
				// A row already pending removal cannot be swiped again while its undo is still
				// possible.
				if (adapter.isUndoOn() && adapter
						.isPendingRemoval(position))
				{
					return 0;
				}
				return super.getSwipeDirs(recyclerView, viewHolder);
			}


			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder,
								 int swipeDir)
			{
				int swipedPosition = viewHolder.getAdapterPosition();
				PushNotificationsAdapter adapter = (PushNotificationsAdapter) notificationsRv
						.getAdapter();
				boolean undoOn = adapter.isUndoOn();
				// Undo is switched on in onPostExecute, so normally rows are only marked pending
				// here; remove runs only when undo is off.
				if (undoOn)
				{
					adapter.pendingRemoval(swipedPosition);
				}
				else
				{
					adapter.remove(swipedPosition);
				}
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView,
									RecyclerView.ViewHolder viewHolder, float dX, float dY,
									int actionState, boolean isCurrentlyActive)
			{

				View itemView = viewHolder.itemView;

				// when you swipe down the element and if you swipe up any of
				// the remaining elements the
				// position returned will be -1
				int itemPosition = viewHolder.getAdapterPosition();
				// NO_POSITION occurs for a view whose item has already left the adapter, so there
				// is nothing to draw.
				if (itemPosition == RecyclerView.NO_POSITION)
				{
					return;
				}

				if (!initiated)
				{
					init();
				}

				// draw background
				background.setBounds(itemView.getRight() + (int) dX,
						itemView.getTop(), itemView.getRight(),
						itemView.getBottom());

				background.draw(c);

				super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
						actionState, isCurrentlyActive);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView,
					RecyclerView.ViewHolder viewHolder,
					RecyclerView.ViewHolder target) {
				return false;
			}

		};

		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(
				simpleItemTouchCallback);
		mItemTouchHelper.attachToRecyclerView(notificationsRv);
	}

	private void setUpAnimationDecoratorHelper()
	{
		notificationsRv
				.addItemDecoration(new RecyclerView.ItemDecoration()
				{

					Drawable background;

					boolean initiated;

					private void init()
					{
						background = new ColorDrawable(Color.TRANSPARENT);
						initiated = true;
					}

					@Override
					public void onDraw(Canvas c,
									   RecyclerView parent,
									   RecyclerView.State state)
					{

						if (!initiated)
						{
							init();
						}

						// only if animation is in progress
						if (parent.getItemAnimator().isRunning())
						{

							// some items might be animating down and some items
							// might be animating up to close the gap left by
							// the removed item
							// this is not exclusive, both movement can be
							// happening at the same time

							// find first child with translationY > 0
							// and last one with translationY < 0
							// we're after a rect that is not covered in recycler-view views
							// at this time in the animation
							// if they are both null, we are animating mAdapter to
							// delete all elements
							View lastViewComingDown = null;
							View firstViewComingUp = null;
							// this is fixed
							int left = 0;
							int right = parent.getWidth();
							// this we need to find out
							int top = 0;
							int bottom = 0;

							int childCount = parent.getLayoutManager()
									.getChildCount();
							// A negative translationY marks a view moving down; the last one found
							// wins. A positive translationY marks a view moving up; the first one
							// found is kept.
							for (int i = 0; i < childCount; i++)
							{
								View child = parent.getLayoutManager()
										.getChildAt(i);
								if (child.getTranslationY() < 0)
								{
									// this is the last view coming down
									lastViewComingDown = child;
								}
								else if (child.getTranslationY() > 0)
								{
									// this is first view coming up
									if (firstViewComingUp == null)
									{
										firstViewComingUp = child;
									}
								}
							}

							// Fills the gap between the two views. Example: the view moving down
							// has bottom 500 and translationY -100, so top is 400; the view moving
							// up has top 700 and translationY 150, so bottom is 850.
							if (lastViewComingDown != null
									&& firstViewComingUp != null)
							{
								// views are coming down AND going up to fill
								// the void
								top = lastViewComingDown.getBottom()
										+ (int) lastViewComingDown
										.getTranslationY();
								bottom = firstViewComingUp.getTop() + (int) firstViewComingUp
										.getTranslationY();
							}
							else if (lastViewComingDown != null)
							{
								// views are going down to fill the void
								top = lastViewComingDown.getBottom()
										+ (int) lastViewComingDown
										.getTranslationY();
								bottom = lastViewComingDown.getBottom();
							}
							else if (firstViewComingUp != null)
							{
								// views are coming up to fill the void
								top = firstViewComingUp.getTop();
								bottom = firstViewComingUp.getTop() + (int) firstViewComingUp
										.getTranslationY();
							}

							// If no view is moving, top and bottom stay 0 and the bounds are
							// empty.
							background.setBounds(left, top, right, bottom);
							background.draw(c);

						}
						super.onDraw(c, parent, state);
					}

				});
	}

}
