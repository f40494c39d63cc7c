/*
 * Shows the device's notifications inside the lock screen as a swipeable list, backed by one
 * static instance whose views are wired by init and detached by unregister. The static entry
 * points onAddNewNotification, onRemoved and update change the adapter under the shared mLock, and
 * each does nothing unless init attached the list. A tap stores the notification's PendingIntent
 * on the ScreenLock and then either goes through the passcode handler or stops the lock, while
 * swipes and the clear-all button ask the INotificationService to clear entries. InfoListAdapter
 * holds NTBean entries, newest first, and ViewHolder draws each row either from its RemoteViews or
 * from its plain fields.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.LockSetting;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NotificationViewController {
	/**
	 * Created in the static initializer, so getInstance never returns null; its view fields stay
	 * null until init runs.
	 */
	private static final NotificationViewController instance;
	private InfoListAdapter mAdapter;
	/**
	 * Gate for the static entry points: true only after init wired the list, false after
	 * unregister or when listener access or the setting is off.
	 */
	private boolean isAttached = false;
	private ListView listView;
	private View clearNotification;
	private View container;

	private NotificationViewController() {
	}

	/**
	 * Returns the colour only for a ColorDrawable background; no background or any other drawable
	 * gives 0, which bindRemote reads as no colour of its own.
	 */
	public static int getBgColor(View v) {
		Drawable bg = v.getBackground();
		if (bg instanceof ColorDrawable) {
			return ((ColorDrawable) bg).getColor();
		} else {
			return 0;
		}
	}


	/**
	 * Below API 18 it returns before touching any view, leaving isAttached false; with listener
	 * access or the notification setting off, the container is hidden and the list stays detached.
	 */
	public void init(final Context context, View content, final ScreenLock screenLock) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return;
		}
		container = content.findViewById(R.id.notifiation_container);
		container.setVisibility(View.INVISIBLE);
		if (!isEnabled(context) || !LockSetting.get().isNotificationEnabled()) {
			isAttached = false;
			container.setVisibility(View.INVISIBLE);
			return;
		}
		isAttached = true;
		listView = content.findViewById(R.id.list_noti);

		clearNotification = content.findViewById(R.id.im_clear_all_notification);
		// Asks the service to clear everything, then drops the cancelable entries locally and
		// refreshes the container and button visibility.
		clearNotification.setOnClickListener(v -> {
			if (screenLock.getService() != null) screenLock.getService().onClearAll();
			onClearAll();
		});

		listView.setVisibility(View.VISIBLE);
		mAdapter = new InfoListAdapter(context);
		listView.setAdapter(mAdapter);
		if (screenLock.getService() != null) screenLock.getService().onUpdateAll();
		initTouch(listView, screenLock, content.findViewById(R.id.pager_lock));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			NotificationViewController.NTBean ntBean = mAdapter.getItem(position);
			if (ntBean == null) return;
			// The intent is only stored here; ScreenLockImpl.onStop sends it when the lock is
			// removed.
			if (ntBean.pIntent != null) {
				screenLock.setPendingIntent(ntBean.pIntent);
			}

			// With a secure lock the tap is routed through a synthetic click on the passcode
			// handler instead of unlocking directly; without one, onStop(true) removes the lock
			// and sends the stored intent.
			if (LockSetting.get().isSecLockEnabled()) {
				content.findViewById(R.id.passcode_handler_open).performClick();
			} else screenLock.onStop(true);
		});
	}

	private void initTouch(final ListView listView, ScreenLock screenLock, ViewPager viewPager) {
		SwipeDismissListViewTouchListener swipeTouchListener = new SwipeDismissListViewTouchListener(listView,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {

					@Override
					public boolean canDismiss(int position) {
						// Only cancelable entries can be swiped away; a position with no entry
						// makes getItem return null, the field access throws, and the catch
						// answers true.
						try {
							return mAdapter.getItem(position).cancelable;
						} catch (Exception e) {
							return true;
						}
					}

					@Override
					public void onDismiss(ListView listView, int[] reverseSortedPositions) {
						// Positions arrive highest first; each entry is only reported to the
						// service, and the adapter is not changed here, since only onRemoved and
						// clearAll remove entries.
						for (int position : reverseSortedPositions) {
							NTBean ntBean = mAdapter.getItem(position);
							if (ntBean == null) continue;
							if (screenLock.getService() != null)
								screenLock.getService().onClear(ntBean.mId, ntBean.mKey, ntBean.packageName);
						}
					}
				});
		swipeTouchListener.setViewPager(viewPager);
		listView.setOnTouchListener(swipeTouchListener);
	}

	private void onClearAll() {
		try {
			if (!isAttached) return;
			// Holds the same mLock as the static callbacks so they cannot change the list
			// mid-clear.
			synchronized (mLock) {
				mAdapter.clearAll();
				mAdapter.notifyDataSetChanged();
				invalidateItems();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Removes at most one matching entry, as InfoListAdapter.remove matches, then re-evaluates the
	 * container and clear button.
	 */
	public static void onRemoved(int id, String key, String packageName) {
		if (instance == null || instance.mAdapter == null || !instance.isAttached) return;
		synchronized (mLock) {
			instance.mAdapter.remove(id, packageName, key);
			instance.invalidateItems();
		}
	}

	/**
	 * Inserting goes to the front of the list; this method does not refresh the ListView, so the
	 * entry appears on the next notifyDataSetChanged, such as the one update() makes.
	 */
	public static void onAddNewNotification(final String key, NTBean ntBean) {
		try {
			if (ntBean == null) return;
			if (instance == null || instance.mAdapter == null || !instance.isAttached) return;
			synchronized (mLock) {
				instance.mAdapter.add(ntBean);
			}
		} catch (Exception e) {
		}
	}

	public static void update() {
		if (instance == null || instance.mAdapter == null || !instance.isAttached) return;
		synchronized (mLock) {
			instance.mAdapter.notifyDataSetChanged();
			instance.invalidateItems();
		}
	}

	/**
	 * The container shows only while there is a row, the clear button only if some entry is
	 * cancelable: with three ongoing entries and none cancelable, the list shows but the button is
	 * hidden.
	 */
	private void invalidateItems() {
		if (!isAttached || mAdapter == null) return;
		int count = mAdapter.getCount();
		if (count > 0) {
			container.setVisibility(View.VISIBLE);
			if (mAdapter.isAnyCancelable())
				clearNotification.setVisibility(View.VISIBLE);
			else clearNotification.setVisibility(View.INVISIBLE);
		} else {
			container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Detaches without clearing entries: isAttached goes false so later callbacks are ignored, and
	 * the list loses its adapter.
	 */
	public static void unregister() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return;
		}
		if (instance == null || instance.mAdapter == null) return;
		instance.isAttached = false;
		if (instance.listView != null)
			instance.listView.setAdapter(null);
	}

	/**
	 * Weighs the channels 0.299, 0.587 and 0.114 and calls the colour dark at 186 or below: white
	 * scores 255 and is not dark, pure red (255, 0, 0) scores about 76 and is dark.
	 */
	static boolean isDark(int c) {
		int red = Color.red(c);
		int green = Color.green(c);
		int blue = Color.blue(c);

		return 0.299 * red + 0.587 * green + 0.114 * blue <= 186;
	}

	/**
	 * Depth-first search that returns true as soon as any leaf text view has dark text or the
	 * android text1 or title id, or any image view has the android icon id.
	 */
	static boolean isSystemView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View v = viewGroup.getChildAt(i);
				if (isSystemView(v)) {
					return true;
				}
			}
		} else if (view instanceof TextView) {
			if (isDark(((TextView) view).getCurrentTextColor())
					|| view.getId() == android.R.id.text1
					|| view.getId() == android.R.id.title) {
				return true;
			}
		} else if (view instanceof ImageView) {
			if (view.getId() == android.R.id.icon) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recolours every leaf of an applied remote view: all text turns black, image buttons and
	 * non-icon images get a fixed background colour, and on API 29 to 31 a text showing the app
	 * name is hidden.
	 */
	private static void traceView(View view, NTBean ntBean) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View v = viewGroup.getChildAt(i);
				traceView(v, ntBean);
			}
		} else if (view instanceof ImageButton) {
			view.setBackgroundColor(0x80898989);

		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S
					&& isAppName(textView.getText().toString(), ntBean))
				textView.setVisibility(View.INVISIBLE);
			textView.setTextColor(Color.BLACK);
		} else if (view instanceof ImageView) {
			if (view.getId() != android.R.id.icon) {
				view.setBackgroundColor(0x80898989);
			}
		}
	}

	/**
	 * True only when the text equals the app name and the title differs from it; when app name and
	 * title are equal the text is kept, because it then also matches the title.
	 */
	public static boolean isAppName(String name,NTBean bean) {
		if (name.equals(bean.appName)) {
			return !bean.appName.equals(bean.title);
		} else return false;
	}

	/**
	 * Reads the secure setting that lists enabled notification listeners as colon-separated
	 * flattened component names and returns true if any belongs to this app's package; a missing
	 * setting or any exception gives false.
	 */
	public static boolean isEnabled(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return false;
		}

		try {
			final String packageName = context.getPackageName();
			final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
			if (!TextUtils.isEmpty(flat)) {
				final String[] names = flat.split(":");
				for (String name : names) {
					ComponentName componentName = ComponentName.unflattenFromString(name);
					if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
						return true;
					}
				}
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	public static NotificationViewController getInstance() {
		return instance;
	}

	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	/**
	 * Static so instance methods and static callbacks lock the same monitor for every adapter
	 * change made through this class.
	 */
	private static final Object mLock = new Object();

	static {
		instance = new NotificationViewController();
	}

	/**
	 * Plain data for one notification row; title and content default to empty strings, and time 0
	 * means no timestamp is shown.
	 */
	public static class NTBean {
		public RemoteViews viewSmall;
		public String title = "";
		public String content = "";
		public long time = 0;
		public PendingIntent pIntent;
		public Drawable largeIcon;
		public Drawable appIcon;
		public String appName;
		public String packageName;
		public String mKey;
		public int mId;
		public boolean hasLarge;
		/**
		 * Decides swipe-to-dismiss, the clear-all button's visibility and whether clearAll removes
		 * the entry.
		 */
		public boolean cancelable;
		/**
		 * Together with a non-null viewSmall, selects the RemoteViews rendering in getView.
		 */
		public boolean isCustom = false;

		@Override
		public String toString() {
			return "{mId=" + mId + ",packageName=" + packageName
					+ ",mKey=" + mKey + ",cancelable=" + cancelable + "}";
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) return false;
			try {
				if (obj instanceof NTBean) {
					NTBean o = (NTBean) obj;
					// The other key must end with this key, not equal it; a null key or package
					// throws and falls through to identity comparison.
					return o.mId == this.mId && o.mKey.endsWith(this.mKey) && o.packageName.equals(this.packageName);
				}
			} catch (Exception ignored) {
			}
			return super.equals(obj);
		}

	}

	/**
	 * Backs the list with a plain ArrayList, newest at index 0; changes made through the
	 * controller run under mLock.
	 */
	private static class InfoListAdapter extends BaseAdapter {
		private final List<NTBean> nInfoList;
		private final Context nContext;
		private final LayoutInflater nInflater;
		/**
		 * Pixel height bindRemote clamps tall custom views to.
		 */
		private final int maxHeight;

		public InfoListAdapter(Context cxt) {
			this.nContext = cxt;
			this.nInfoList = new ArrayList<>();
			this.nInflater = LayoutInflater.from(cxt);
			this.maxHeight = cxt.getResources().getDimensionPixelSize(R.dimen.max_notification_height);
		}

		public void add(NTBean ntBean) {
			nInfoList.add(0, ntBean);

		}

		public boolean isAnyCancelable() {
			for (NTBean ntBean : nInfoList) {
				if (ntBean.cancelable) return true;
			}
			return false;
		}

		public void removeAt(int position) {
			nInfoList.remove(position);
			notifyDataSetChanged();
		}

		/**
		 * Matches on id or key, always with the same package, and removes only the first match;
		 * the break also stops the for-each before it iterates the changed list, which would throw
		 * ConcurrentModificationException.
		 */
		public void remove(int mId, String packageName, String mKey) {
			for (NTBean ntBean : nInfoList) {
				if ((ntBean.mId == mId || mKey.equals(ntBean.mKey)) && ntBean.packageName.equals(packageName)) {
					nInfoList.remove(ntBean);
					break;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Walks backwards so removing index i does not shift entries not yet checked; it does not
		 * notify, onClearAll does.
		 */
		public void clearAll() {
			// Ongoing notifications stay, as the system keeps them too.
			for (int i = nInfoList.size() - 1; i >= 0; i--) if (nInfoList.get(i).cancelable) nInfoList.remove(i);
		}

		@Override
		public int getCount() {
			// Caps the rows at 50: with 60 entries only the 50 newest show, since new entries go
			// to index 0.
			return Math.min(nInfoList.size(), 50);
		}

		@Override
		public NTBean getItem(int position) {
			// Out-of-range positions give null instead of throwing, and the callers here check for
			// null or catch.
			try {
				return nInfoList.get(position);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			NTBean ntBean = getItem(position);
			if (ntBean == null) return position;
			// Uses the notification id when positive, else the key's hash, and the position when
			// no entry exists.
			return ntBean.mId > 0 ? ntBean.mId : ntBean.mKey.hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new view gets its ViewHolder as tag, a reused one hands it
			// back.
			if (convertView == null) {
				convertView = nInflater.inflate(R.layout.layout_notification_item, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (position < nInfoList.size()) {
				// Any failure while binding is swallowed, leaving the row with whatever the
				// recycled view last showed.
				try {
					NTBean ntBean = nInfoList.get(position);
					if (ntBean.viewSmall != null && ntBean.isCustom) {
						viewHolder.bindRemote(nContext, maxHeight, ntBean);
					} else {
						viewHolder.bind(ntBean);
					}
				} catch (Throwable ignored) {
				}
			}

			return convertView;
		}
	}

	/**
	 * Each row has two areas: contentView hosts applied RemoteViews and content holds the plain
	 * title, text, time and icons; each bind method shows one area and hides the other.
	 */
	public static class ViewHolder {
		private final TextView titleTextView;
		private final TextView contentTextView;
		private final TextView timeView;
		private final TextView textAppName;
		private final ImageView largeIcon;
		private final ImageView appIcon;
		private final ViewGroup contentView;
		private final ViewGroup content;

		ViewHolder(View view) {
			contentView = view.findViewById(R.id.noti_content_view);
			content = view.findViewById(R.id.noti_content);
			this.titleTextView = view.findViewById(R.id.noti_title);
			this.contentTextView = view.findViewById(R.id.noti_subtitle);
			this.timeView = view.findViewById(R.id.noti_time);
			this.textAppName = view.findViewById(R.id.noti_appname);
			this.largeIcon = view.findViewById(R.id.noti_large_icon);
			this.appIcon = view.findViewById(R.id.noti_icon);
		}

		@SuppressLint("SetTextI18n")
		void bindRemote(final Context context, final int maxHeight, NTBean ntBean) {
			// Clears the previous remote view first, since a recycled row would otherwise stack
			// several.
			contentView.removeAllViews();
			contentView.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			final View small = ntBean.viewSmall.apply(context, contentView);
			contentView.addView(small);
			final ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			// Height is checked after layout through post: with maxHeight 100 px, a 250 px view
			// exceeds 200 and is cut to 100, while a 180 px view keeps its size.
			small.post(() -> {
				if (contentView.getHeight() > maxHeight * 2) {
					lp.height = maxHeight;
					contentView.setLayoutParams(lp);
				}
			});
			final int bgColor = NotificationViewController.getBgColor(small);
			// Views that look like standard notification layouts, or have no colour background of
			// their own, are recoloured by traceView.
			if(isSystemView(small) || bgColor == 0) {
				traceView(small,ntBean);
			}
		}

		@SuppressLint("SetTextI18n")
		void bind(NTBean ntBean) {
			contentView.removeAllViews();
			contentView.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			textAppName.setText(ntBean.appName);
			titleTextView.setText(ntBean.title);
			contentTextView.setText(ntBean.content);
			// DateUtils formats relative to now, such as "5 minutes ago" in English; 0 clears the
			// text so a recycled row keeps no old time.
			if (ntBean.time > 0) {
				CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(ntBean.time);
				timeView.setText(relativeTime);
			} else timeView.setText("");
			// Visibility is set on both paths because recycled rows may carry the previous row's
			// state.
			if (ntBean.largeIcon != null) {
				largeIcon.setVisibility(View.VISIBLE);
				largeIcon.setImageDrawable(ntBean.largeIcon);
			} else largeIcon.setVisibility(View.GONE);
			appIcon.setImageDrawable(ntBean.appIcon);
		}
	}
}
