/*
 * Shows the server's themes in a RecyclerView and searches again on every edit of the search
 * field, plus once with an empty query at start. mThemes holds the current results and backs the
 * adapter. mUnlocked is read on every bind and every tap to decide whether the lock icon shows.
 * Tapping a locked theme calls startWatch, and a rewarded answer stores the theme's id as unlocked
 * and redraws the list.
 */
package com.welrovan.smart.android.theme;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the themes whose names match the search field. A premium theme stays locked until a
 * rewarded ad is watched for it; unlocked themes are kept in the "_unlocked_themes" preferences.
 */
public class SearchThemeActivity extends Activity {
	private final List<JSONObject> mThemes = new ArrayList<>();
	private final RecyclerView.Adapter<ThemeHolder> mAdapter = new RecyclerView.Adapter<ThemeHolder>() {
		@Override
		public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_theme, parent, false));
		}

		@Override
		public void onBindViewHolder(ThemeHolder holder, int position) {
			final JSONObject theme = mThemes.get(position);
			holder.mName.setText(theme.optString("name"));
			holder.mLock.setVisibility(isLocked(theme) ? View.VISIBLE : View.GONE);
			holder.itemView.setOnClickListener(v -> {
				// Taps on free or already unlocked themes do nothing.
				if (!isLocked(theme)) return;
				startWatch(rewarded -> {
					if (!rewarded) return;
					// Once the id is stored as true, isLocked returns false for it on the redraw,
					// so its lock icon is hidden.
					mUnlocked.edit().putBoolean(theme.optString("id"), true).apply();
					notifyDataSetChanged();
				});
			});
		}

		@Override
		public int getItemCount() {
			return mThemes.size();
		}
	};
	private SharedPreferences mUnlocked;

	static class ThemeHolder extends RecyclerView.ViewHolder {
		final TextView mName;
		final View mLock;

		ThemeHolder(View itemView) {
			super(itemView);
			mName = itemView.findViewById(R.id.text_theme_name);
			mLock = itemView.findViewById(R.id.image_theme_lock);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_theme);
		// Must be set before setupRecyclerView and search, because binding calls isLocked, which
		// reads it.
		mUnlocked = getSharedPreferences("_unlocked_themes", MODE_PRIVATE);
		setupRecyclerView();
		((EditText) findViewById(R.id.edit_search_theme)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
		// An empty query shows every theme, because every name contains the empty string.
		search("");
	}

	protected void setupRecyclerView() {
		RecyclerView recyclerView = findViewById(R.id.recycler_themes);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(mAdapter);
	}

	private void search(String query) {
		// The results replace the list wholesale when the callback runs on the main thread.
		RequestServiceImpl.searchThemes(this, query, themes -> {
			mThemes.clear();
			mThemes.addAll(themes);
			mAdapter.notifyDataSetChanged();
		});
	}

	private boolean isLocked(JSONObject theme) {
		// A theme whose premium flag is false or missing is never locked. A premium theme stays
		// locked until its id is stored as true.
		return theme.optBoolean("premium") && !mUnlocked.getBoolean(theme.optString("id"), false);
	}

	/**
	 * Plays a rewarded ad for a locked theme. No ad is served here, so nothing is rewarded.
	 */
	protected void startWatch(ThemesCollectionActivity.RewardAdCallback callback) {
		callback.onComplete(false);
	}

	protected void cancelRewardCallback() {
	}

	@Override
	protected void onDestroy() {
		cancelRewardCallback();
		super.onDestroy();
	}
}
