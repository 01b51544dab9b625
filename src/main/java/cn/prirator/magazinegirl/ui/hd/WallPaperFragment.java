/*
 * Shows the wallpaper list, first from a cached copy on disk and then refreshed from
 * WallPaperManager on a background task. init reads the serialized list from the datas file under
 * Const.WALLPAPER_DOWNLOAD and binds it to WpAdapter, so cached rows appear at once. When the
 * network is up, AsySetDatas fetches fresh data, rewrites the cache and swaps the adapter's data.
 * setBlankLayout toggles the loading and no-data overlays between these steps. Row sizes come from
 * screen-width ratios set in init, so init must run before any row is bound.
 */
package cn.prirator.magazinegirl.ui.hd;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.WallPaperManager;
import cn.prirator.magazinegirl.model.WallPaper;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.widget.WallPaperView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WallPaperFragment extends Fragment {

	private Activity mActivity;

	private ListView mListView;

	private MySerializableList mWallPapers;

	/**
	 * Overlays over the list: vLoading while fetching, vNoData when there is nothing to show.
	 */
	private RelativeLayout vNoData, vLoading;

	private File fileContent;

	private View parentView;

	private WpAdapter mAdapter;

	/**
	 * Image width and gap in pixels, scaled from the screen width and used to size each row in
	 * bindView.
	 */
	private int width;
	private int space;

	private boolean isPad;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;

		// Computed once at attach; decides whether rows show the year and a 月 suffix on the month.
		isPad = YohoEUtil.isAPadDevice(mActivity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.frament_wallpapers, container,
				false);

		findViews();

		init();

		setListeners();

		return parentView;
	}

	protected void findViews() {
		mListView = (ListView) parentView.findViewById(R.id.wallpaperlistview);
		vNoData = (RelativeLayout) parentView.findViewById(R.id.nodata);
		vLoading = (RelativeLayout) parentView.findViewById(R.id.loading);
	}

	protected void init() {
		// At SCREEN_W 1280 these give space 42 and width 367; at 1920 they give 63 and 550.
		space = YohoZineApplication.SCREEN_W * 42 / 1280;
		width = YohoZineApplication.SCREEN_W * 367 / 1280;

		mWallPapers = new MySerializableList();

		String pathContent = Const.WALLPAPER_DOWNLOAD + "datas";
		fileContent = new File(pathContent);
		if (fileContent.exists()) {
			// Any other object, including a null one from an unreadable file, leaves the empty
			// list in place.
			Object o = StorageUtil.FileToObject(fileContent);
			if (o instanceof MySerializableList) {
				mWallPapers = (MySerializableList) o;
			}
		}

		mAdapter = new WpAdapter(mActivity.getApplicationContext(), mWallPapers);
		mListView.setAdapter(mAdapter);

		if (!YohoEUtil.yohoIsNetworkAvailable(mActivity
				.getApplicationContext())) {

			// Offline with a non-empty cache, both overlays keep their inflated state and the
			// cached rows are shown.
			if (mWallPapers == null || mWallPapers.size() == 0) {
				setBlankLayout(vNoData, vLoading, 2);
			}

		} else {
			new AsySetDatas().execute();
		}
	}

	protected void setListeners() {
	}

	class AsySetDatas extends AsyncTask<Void, Void, MySerializableList> {

		private WallPaperManager wp;

		@Override
		protected MySerializableList doInBackground(Void... params) {

			wp = WallPaperManager.getInstance();
			MySerializableList wallPapers = new MySerializableList();
			List<WallPaper> papers = wp.getWallPaper();
			if (papers != null && papers.size() > 0) {
				wallPapers.addAll(papers);
			}

			// 缓存数据
			if (wallPapers != null && wallPapers.size() > 0) {

				// The old file is replaced only when the fetch returned items, so an empty fetch
				// keeps the previous cache on disk.
				if (fileContent.exists()) {
					fileContent.delete();
				}

				fileContent.getParentFile().mkdirs();
				try {
					fileContent.createNewFile();
					StorageUtil.SerializeToFile(wallPapers,
							fileContent.getPath());
				} catch (IOException e) {
					// A write failure is only logged; the fetched list is still returned and
					// displayed.
					e.printStackTrace();
				}
			}

			return wallPapers;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setBlankLayout(vNoData, vLoading, 1);
		}

		@Override
		protected void onPostExecute(MySerializableList wallPapers) {
			super.onPostExecute(wallPapers);
			if (wallPapers != null && wallPapers.size() > 0) {
				mAdapter.setDataSource(wallPapers);
				mAdapter.notifyDataSetChanged();

				setBlankLayout(vNoData, vLoading, 0);
			} else {
				// wp is assigned in doInBackground, so an empty fetch shows the no-data overlay
				// once the manager instance was obtained.
				if (wp != null) {
					setBlankLayout(vNoData, vLoading, 2);
				}
			}
		}

	}

	/**
	 * Mode 0 hides both overlays, 1 shows loading only and 2 shows no-data only; any other value
	 * changes nothing.
	 */
	private static void setBlankLayout(RelativeLayout vNoData,
			RelativeLayout vLoading, int mode) {
		if (mode == 0) {
			vNoData.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
		} else if (mode == 1) {
			vNoData.setVisibility(View.GONE);
			vLoading.setVisibility(View.VISIBLE);
		} else if (mode == 2) {
			vNoData.setVisibility(View.VISIBLE);
			vLoading.setVisibility(View.GONE);
		}
	}

	class WpAdapter extends EfficientAdapter<WallPaper> {

		public WpAdapter(Context context, MySerializableList dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_wallpaper;
		}

		@Override
		protected void initView(View v) {
			// The holder is built once per row view and stored in its tag, so later bindings of a
			// recycled view skip the lookups.
			HolderView mHolderView = (HolderView) v.getTag();
			if (mHolderView == null) {
				mHolderView = new HolderView();
				mHolderView.numTextView = (TextView) v.findViewById(R.id.num);
				mHolderView.monthTextView = (TextView) v
						.findViewById(R.id.month);
				mHolderView.yearTextView = (TextView) v.findViewById(R.id.year);

				if (!isPad) {
					mHolderView.yearTextView.setVisibility(View.GONE);
				} else {
					mHolderView.yearTextView.setVisibility(View.VISIBLE);
				}

				mHolderView.mPaperView = (WallPaperView) v
						.findViewById(R.id.wallpaperview);

				mHolderView.titleLayout = (RelativeLayout) v
						.findViewById(R.id.wp_title);
				// Top and right padding scale from a 1536-wide reference: at 1536 they are 13 and
				// 45 pixels.
				mHolderView.titleLayout.setPadding(0,
						YohoZineApplication.SCREEN_W * 13 / 1536, YohoZineApplication.SCREEN_W * 45 / 1536, 0);

				v.setTag(mHolderView);
			}
		}

		@Override
		protected void bindView(View v, WallPaper wallPaper, int position) {
			HolderView mHolderView = (HolderView) v.getTag();
			if (mHolderView != null) {
				mHolderView.numTextView.setText(wallPaper.getJournal());
				if (isPad) {
					mHolderView.monthTextView.setText(wallPaper.getMonth()
							+ "月");
				} else {
					mHolderView.monthTextView.setText(wallPaper.getMonth());
				}
				mHolderView.yearTextView.setText(wallPaper.getYear());
				LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) mHolderView.titleLayout.getLayoutParams();
				// Scales SCREEN_W by 291*204/455680; at 1536 this is 200 pixels after truncation.
				// Layout params are reset only when the value differs.
				final int title_h = YohoZineApplication.SCREEN_W * 291 * 204 / 455680;
				if (title_h != titleLp.height) {
					titleLp.height = title_h;
					mHolderView.titleLayout.setLayoutParams(titleLp);
				}
				mHolderView.mPaperView.setSource(wallPaper);

				int count = wallPaper.getWallPaperImages().size();
				// Images sit two per row: rows = (count+1)/2 and height = rows*width +
				// (rows-1)*space. With width 367, space 42 and 3 images this gives 2 rows and
				// 367*2 + 42 = 776.
				int heigth = width * ((count + 1) / 2) + space
						* ((count + 1) / 2 - 1);

				ViewGroup.LayoutParams lp = v.getLayoutParams();
				v.setPadding(0, space, 0, 0);

				if (lp.height != heigth) {
					lp.height = heigth;
					v.setLayoutParams(lp);
				}
			}

		}

		class HolderView {
			public WallPaperView mPaperView;
			public TextView numTextView, monthTextView, yearTextView;
			public RelativeLayout titleLayout;
		}

	}

}
