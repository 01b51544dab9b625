/*
 * Shows a paged, pull-to-refresh list of collection articles, filtered either by a category chosen
 * from a slide-down menu or by the signed-in user's liked items. Every load goes through
 * GetCollectionAsyncTask, which first fills collectionList from the local cache, then fetches a
 * 20-item window in the background, replaces or appends the list, writes it back to the cache and
 * switches the loading and no-data panels. The fields currentPage, mNoLikeCount, totalNum and
 * isGetingData are shared by the scroll listener, the task and the result handler to compute
 * offsets and decide when another page is due. Closing the category menu reloads page 0 through
 * myHandler, and without a network the cached list is shown instead. A rightward horizontal swipe
 * or the back key closes the screen and logs how long it was open.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.YohoFragmentManager;
import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.widget.AsyncImageView;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionChannelActivity extends Activity {
	
	private YohoRefreshListView mListView;
	
	private LinearLayout mListViewLayout;
	private TextView title;
	
	private RelativeLayout vGuideLayout = null;
	private String[] items;
	private String type;
	/**
	 * "1" while the liked-items list is selected, "0" for any category; combined with type "0" it
	 * picks the liked cache and is sent to the server query.
	 */
	private String mIsLike = "0";
	
	private RelativeLayout vLoading;
	private RelativeLayout vNoData;
	
	private YohoFragmentManager mYohoFragmentManager;
	private MyAdapter mAdapter;
	/**
	 * Zero-based page index; each page covers 20 rows, so page n asks for offsets n*20 to n*20+19
	 * before any unlike correction.
	 */
	private int currentPage;
	private GetCollectionAsyncTask mGetCollectionAsyncTask;
	private List<FragmentBaseInfo> collectionList;
	private RelativeLayout addMoreLayout;
	/**
	 * Total row count reported by the last successful fetch; the scroll listener loads more only
	 * while the list holds fewer rows than this.
	 */
	private int totalNum;
	
	private ListView mTypeListView;
	private Map<String, String> map;
	private ImageButton vBanckBtn;
	private ImageButton titleBtn;
	private LinearLayout titleLayout;
    
	/**
	 * Set by the task constructor and cleared at the end of onPostExecute, so the scroll listener
	 * does not start a second load-more while one is running.
	 */
	private boolean isGetingData;
	/**
	 * Screen width in pixels, used by the adapter to size each row.
	 */
	private int itemWidth;
	
	private float mDownX = 0f;
    private float mUpX = 0f;
	private float mDownY = 0f;
    private float mUpY = 0f;
    
    private long mStartTime = 0;
    
    /**
     * Request code for the content screen; onActivityResult only reacts to results carrying it.
     */
    private final int REQUEST_CONTENT = 0;
    
    /**
     * Number of liked items removed since the last page-0 load; subtracted from later load-more
     * offsets because the server-side liked list has shrunk by that many rows.
     */
    private int mNoLikeCount = 0;
    
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_collection_channel);
		super.onCreate(savedInstanceState);
		findViews();
		init();
		setListeners();
		
		//为了计算阅读时间
		SystemLogUtils.feature_starttime =System.currentTimeMillis();
	}
 	
 	/**
 	 * Returns true only when an active network exists and it reports both isConnected and state
 	 * CONNECTED; a missing ConnectivityManager or no active network gives false.
 	 */
 	protected boolean yohoIsNetworkAvailable() {
 		boolean netWorkIsAvailable = false;
 		ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
 		if(connectivityManager != null) {
 			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
 			if(networkInfo != null) {
 				if(networkInfo.isConnected() && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
 					netWorkIsAvailable =  true;
 				}
 			}
 		}
 		return netWorkIsAvailable;
 	}
	
	/**
	 * 初始化UI控件
	 */
	protected void findViews() {
		mListView = (YohoRefreshListView)findViewById(R.id.collection_listview);
		vGuideLayout = (RelativeLayout)findViewById(R.id.guideLayout);
		
		title = (TextView)findViewById(R.id.title);
		titleLayout = (LinearLayout)findViewById(R.id.title_layout);
		titleBtn = (ImageButton)findViewById(R.id.titleBtn);
		
		mListViewLayout = (LinearLayout)findViewById(R.id.list_layout);
		mTypeListView = (ListView)findViewById(R.id.typeList);
		vBanckBtn = (ImageButton)findViewById(R.id.backBtn);
		
		vNoData = (RelativeLayout)findViewById(R.id.nodata);
		vLoading = (RelativeLayout)findViewById(R.id.loading);
	}

	protected void init() {
		currentPage = 0;
		mNoLikeCount = 0;
		// The swipe guide stays visible until this preference holds 1, which either guide listener
		// writes on the first tap.
		int isShowed = StorageUtil.getIntDataFromSharedPreferences(getApplicationContext(), ConfigManager.FIRST_SHOW_FILE, ConfigManager.SLIDER_RIGHT);
		if (isShowed != 1) {
			vGuideLayout.setVisibility(View.VISIBLE);
		} else {
			vGuideLayout.setVisibility(View.GONE);
		}
		
		// The category names fill the slide-down menu; indexes 0 to 5 are read below, so the array
		// needs at least six entries.
		items = getResources().getStringArray(R.array.subject_girl);
		map = new HashMap<String, String>();
		
		map.put(items[0], "all");
		map.put(items[1], "cosmetology");
		map.put(items[2], "fashionDress");
		map.put(items[3], "gossip");
		map.put(items[4], "interview");
		map.put(items[5], "myLike");
		
		// "0" means the all-categories query; other categories use their menu position plus 4 as
		// the type string.
		type = "0";
		
		mYohoFragmentManager = YohoFragmentManager.getInstance();
		mAdapter = new MyAdapter(this, collectionList);
		mListView.setAdapter(mAdapter);
		// Starts the first page-0 load, which shows the loading panel and also loads the cached
		// list synchronously in the task constructor.
		initData(true);
		
		mTypeListView.setAdapter(new TypeAdapter(getApplicationContext(), items));
		
		YohoEUtil.getScreenSize(this);
		itemWidth = YohoZineApplication.SCREEN_W;
		
 		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addMoreLayout = (RelativeLayout)inflater.inflate(R.layout.add_more_layout, null);
		// The "load more" footer is attached up front; onPostExecute removes it after each load
		// and the scroll listener re-adds it before fetching the next page.
		mListView.addFooterView(addMoreLayout);
		
		mListView.setonRefreshListener(new YohoRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				if (yohoIsNetworkAvailable()) {
					currentPage = 0;
					// Offsets restart from 0, so unlikes counted before the refresh no longer shift them.
					mNoLikeCount = 0;
					// Passing false skips the loading panel, since the pull-to-refresh header
					// already shows progress; onPostExecute closes that header.
					mGetCollectionAsyncTask = new GetCollectionAsyncTask(Integer.toString(currentPage*20), Integer.toString((currentPage+1)*20-1), type,false);
					mGetCollectionAsyncTask.execute();
				} else {
					mListView.onRefreshComplete();
					Toast.makeText(CollectionChannelActivity.this, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 从网络或本地获取杂志列表
	 */
	public void initData(boolean isAutoRefresh) {
		// isAutoRefresh true reloads page 0 with the loading panel; false advances to the next
		// page and appends.
		if (yohoIsNetworkAvailable()) {
			if (isAutoRefresh) {
				currentPage = 0;
				mGetCollectionAsyncTask = new GetCollectionAsyncTask(Integer.toString(currentPage*20), Integer.toString((currentPage+1)*20-1), type,true);
			} else {
				// Example: with currentPage now 2 and mNoLikeCount 3, the window becomes start
				// 40-3 = 37 and end 59-3 = 56, so no liked row is skipped after earlier unlikes.
				currentPage++;
				mGetCollectionAsyncTask = new GetCollectionAsyncTask(Integer.toString(currentPage*20 - mNoLikeCount),
				Integer.toString((currentPage+1)*20-1 - mNoLikeCount), type,false);
			}
			mGetCollectionAsyncTask.execute();
		} else {
			// Offline, only a first load falls back to the cached list for the current type or
			// liked view; a load-more leaves the list unchanged and only shows the toast.
			if (isAutoRefresh) {
				if ("0".equals(type) && "1".equals(mIsLike)) {
					String uid = ConfigManager.getUserID();
					collectionList = mYohoFragmentManager.getMyLikeCollectionsFromLocal(uid);
				} else {
					collectionList = mYohoFragmentManager.getCollectionListFromLocal(type);
				}
				if (collectionList == null) {
					collectionList = new ArrayList<FragmentBaseInfo>();
				}

				if (collectionList != null && collectionList.size() != 0) {
					mAdapter.setDataSource(collectionList);
				} else {
					setBlankLayout(vNoData, vLoading, 2);
				}
			}
			Toast.makeText(CollectionChannelActivity.this, R.string.network_error,
					Toast.LENGTH_LONG).show();
		}
	}
	
	protected void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					Intent intent = new Intent(CollectionChannelActivity.this,FragmentContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("type", "collection");
					intent.putExtra("mIsLike",mIsLike);
					// The content screen receives the list and start index through the
					// application-wide map rather than through intent extras.
					YohoZineApplication.mHashMap.put("fragmentList",collectionList);
					// The list position is shifted down by one before it is used as the index into
					// collectionList.
					YohoZineApplication.mHashMap.put("pos",position-1);
					startActivityForResult(intent, REQUEST_CONTENT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastItem = firstVisibleItem + visibleItemCount;
				
				// Pull-to-refresh is enabled only while the first row is at the top, so pulling
				// mid-list scrolls instead of refreshing.
				if (view.getFirstVisiblePosition() == 0) {
					mListView.setIsRefreshable(true);
				} else {
					mListView.setIsRefreshable(false);
				}
				
				// totalItemCount is the list's own count, so more pages are requested only while
				// it is below the server total; once reached, the footer is dropped.
				if (totalItemCount < totalNum) {
					View lastDataView = view.getChildAt(view.getChildCount() - 1);
					if (view != null && lastDataView != null 
							&& !isGetingData && lastItem==totalItemCount && totalItemCount!=0) {
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(addMoreLayout);
						}
						initData(false);
					}
				} else {
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(addMoreLayout);
					}
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		mTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// Menu taps count only while the menu overlay is open and the chosen name is
				// non-empty.
				if (mListViewLayout.getVisibility() == View.VISIBLE && items[postion] != null && !"".equals(items[postion])) {
					// The entry at items.length - 4 is the liked list; without a logged-in user
					// the login screen opens and the current selection is kept.
					if (postion == items.length - 4) {
						if (ConfigManager.getLoginUser() == null) {
							 Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				             startActivity(intent);
				             return;
						} else {
							type = "0";
							mIsLike = "1";
						}
					} else if (postion == 0){
						type = "0";
						mIsLike = "0";
					} else {
						mIsLike = "0";
						// Example: menu position 1 sets type "5", position 2 sets "6".
						type = (postion+4) + "";
					}
					title.setText(items[postion]);
					// Closing the menu through dispAnimal also triggers the page-0 reload for the
					// new type via myHandler.
					dispAnimal(mTypeListView, mListViewLayout);
					titleBtn.setImageResource(R.drawable.listing_triangleicon);
				}
			}
		});
		
		mListViewLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Tapping the dimmed overlay hides it directly, with no animation and no reload.
				mListViewLayout.setVisibility(View.GONE);
				titleBtn.setImageResource(R.drawable.listing_triangleicon);
			}
			
		});
		
		titleLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles the category menu: opening slides it in, closing slides it out and
				// reloads the list.
				if (mListViewLayout.getVisibility() != View.VISIBLE) {
					mListViewLayout.setVisibility(View.VISIBLE);
					showAnimal(mTypeListView, mListViewLayout);
					titleBtn.setImageResource(R.drawable.listing_triangleicon_up);
				} else {
					dispAnimal(mTypeListView, mListViewLayout);
					titleBtn.setImageResource(R.drawable.listing_triangleicon);
				}
			}
		});

		vBanckBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish so the viewing time is logged before closing.
				finish();				
				overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
			}
		});
		
		vGuideLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vGuideLayout.setVisibility(View.GONE);
				StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(), ConfigManager.FIRST_SHOW_FILE, ConfigManager.SLIDER_RIGHT, 1);
			}
		});
		
		// Any touch-down on the guide dismisses it and stores the flag, the same as a click.
		vGuideLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					vGuideLayout.setVisibility(View.GONE);
					StorageUtil.saveIntDataBySharedPreferences(CollectionChannelActivity.this.getApplicationContext(), ConfigManager.FIRST_SHOW_FILE, ConfigManager.SLIDER_RIGHT, 1);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener can still
				// run.
				return false;
			}
		});
	}
	
	/**
	 * Hides the menu list at once, then slides it up by its own height over 350 ms; when the
	 * animation ends the overlay is hidden and message 0 is sent to myHandler to reload page 0.
	 */
	public void dispAnimal(final View view, final View parent) {
		view.setVisibility(View.GONE);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);  
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(350);  
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mListViewLayout.postInvalidate();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				parent.setVisibility(View.GONE);
				// The message is sent from a short-lived thread; myHandler handles it on the
				// thread it was created on, here the one that built the activity.
				new Thread(new Runnable(){
					@Override
					public void run() {
						myHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
		view.startAnimation(translateAnimation);
	}
	
	/**
	 * Slides the menu list down from one own-height above its place over 350 ms, then makes the
	 * list and its overlay visible.
	 */
	public void showAnimal(final View view, final View parent) {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);  
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(350);  
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mListViewLayout.postInvalidate();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				parent.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
			}
		});
		view.startAnimation(translateAnimation);
	}	
	
	/**
	 * Handles message 0 only: reloads page 0 for the current type or liked view, or falls back to
	 * the matching cache when offline.
	 */
	Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
                switch (msg.what) {
                case 0:
                	currentPage = 0;
                	if (yohoIsNetworkAvailable()) {
    					currentPage = 0;
    					new GetCollectionAsyncTask(Integer.toString(currentPage*20), Integer.toString((currentPage+1)*20-1), type,true).execute();
    				} else {
    					if ("0".equals(type) && "1".equals(mIsLike)) {
    						String uid = ConfigManager.getUserID();
    						collectionList = mYohoFragmentManager.getMyLikeCollectionsFromLocal(uid);
    					} else {
    						collectionList = mYohoFragmentManager.getCollectionListFromLocal(type);
    					}
    					if (collectionList == null) {
    						collectionList = new ArrayList<FragmentBaseInfo>();
    					}

    					if (collectionList != null && collectionList.size() != 0) {
    						mAdapter.setDataSource(collectionList);
    					} else {
    						setBlankLayout(vNoData, vLoading, 2);
    					}
    					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
    				}
                	break;
                default:
                	break;
                }
        }
    };
    
	
    /**
     * Loads one window of collection rows for a type; both constructors mark a load as running,
     * and the four-argument one also loads the cached list into collectionList right away, on the
     * calling thread, so something is shown before the fetch returns.
     */
    class GetCollectionAsyncTask extends AsyncTask<Void, Void, Boolean> {
    	private String mStart;
    	private String mEnd;
    	/**
    	 * Captured at construction, so a later menu change does not alter this request's type;
    	 * mIsLike, however, is read from the activity when the task runs.
    	 */
    	private String type;
    	private List<FragmentBaseInfo> mCollections;
    	private boolean isAutoRefresh; 
		public GetCollectionAsyncTask(String start,String end,String type) {
			isGetingData = true;
			mStart = start;
			mEnd = end;
			this.type = type;
		}
		
		public GetCollectionAsyncTask(String start,String end,String type,boolean isAutoRefresh) {
			this(start, end, type);
			this.isAutoRefresh = isAutoRefresh;
			if (isAutoRefresh) {
				// A page-0 load restarts offsets from 0, so earlier unlike counts no longer apply.
				mNoLikeCount = 0;
			}
			
			if ("0".equals(type) && "1".equals(mIsLike)) {
				String uid = ConfigManager.getUserID();
				collectionList = mYohoFragmentManager.getMyLikeCollectionsFromLocal(uid);
			} else {
				collectionList = mYohoFragmentManager.getCollectionListFromLocal(type);
			}
		}

		@Override
		protected void onPreExecute() {
			// Only page-0 loads show the loading panel; refresh and load-more keep the list on
			// screen.
			if (isAutoRefresh) {
				setBlankLayout(vNoData, vLoading, 1);
			}
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean isSuccess = false;
			// A non-null result carries the row list at index 0 and the total count at index 1;
			// null counts as failure.
			Object[] objs = mYohoFragmentManager.getCollectionList(type, mIsLike, mStart, mEnd);
			if (objs != null) {
				mCollections = (List<FragmentBaseInfo>)objs[0];
				totalNum = ((Integer)objs[1]).intValue();
				isSuccess = true;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListView.onRefreshComplete();
			if (result) {
				// Page 0 replaces the list, later pages append to it, and the footer is removed
				// either way until scrolling needs it again.
				if (isAutoRefresh || currentPage==0) {
					collectionList = mCollections;
				} else {
					collectionList.addAll(mCollections);
				}
				mAdapter.setDataSource(collectionList);
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(addMoreLayout);
				}
				if (isAutoRefresh || currentPage==0) {
					mListView.setSelection(0);
				}
			} else {
				// On failure the page number is stepped back so the next load-more asks for the
				// same window again; the cached list is used only if nothing is loaded yet.
				currentPage -= 1;
				if (collectionList == null) {
					if ("0".equals(type) && "1".equals(mIsLike)) {
						String uid = ConfigManager.getUserID();
						collectionList = mYohoFragmentManager.getMyLikeCollectionsFromLocal(uid);
					} else {
						collectionList = mYohoFragmentManager.getCollectionListFromLocal(type);
					}
					if (collectionList == null) {
						collectionList = new ArrayList<FragmentBaseInfo>();
					}
					mAdapter.setDataSource(collectionList);
				}
			}
			// The list now shown is written back to the cache for its type or user, so the offline
			// paths show it next time.
			if ("0".equals(type) && "1".equals(mIsLike)) {
				String uid = ConfigManager.getUserID();
				mYohoFragmentManager.saveMyLikeCollections(uid, collectionList);
			} else {
				mYohoFragmentManager.saveCollectionList(type, collectionList);
			}
			// An empty result shows the no-data panel; otherwise both panels are hidden.
			if (collectionList != null && collectionList.size() != 0) {
				setBlankLayout(vNoData, vLoading, 0);
			} else {
				setBlankLayout(vNoData, vLoading, 2);
			}
			isGetingData = false;
		}
    }
    
    /**
     * 3种状态全隐藏，仅显示无数据时的提示，仅显示加载中
     * @param vNoData
     * @param vLoading
     * @param mode 0:全隐藏  1:仅显示加载中  2：仅显示无数据
     */
    private static void  setBlankLayout(RelativeLayout vNoData, RelativeLayout vLoading, int mode) {
    	// Any mode other than 0, 1 or 2 leaves both panels as they are.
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
    
    @Override
    public void finish() {
    	// -1 means no start time was recorded; otherwise the elapsed milliseconds are logged under
    	// "featureReading".
    	if(SystemLogUtils.feature_starttime != -1){
    		long time = System.currentTimeMillis() - SystemLogUtils.feature_starttime;
    		SystemLogUtils.writeLog(CollectionChannelActivity.this, "featureReading", new String[]{time+""});
    	}
    	super.finish();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so closing goes through finish and the slide-out
		// transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN falls through to the MOVE case with equal start and end points, so both
			// distances are 0 and the event passes on normally.
			mDownX = (int)ev.getX();
			mDownY = (int)ev.getY();
		case MotionEvent.ACTION_MOVE:
			mUpX = (int)ev.getX();
			mUpY = (int)ev.getY();

			float disX = Math.abs(mUpX - mDownX);
			float disY = Math.abs(mUpY - mDownY);

			// A move that is more horizontal than vertical is consumed here and never reaches the
			// list or other children.
			if (disX > disY) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mUpX = (int)ev.getX();
			mUpY = (int)ev.getY();

			disX = Math.abs(mUpX - mDownX);
			disY = Math.abs(mUpY - mDownY);
			
			// Example: down at (100,200), up at (200,220) gives disX 100 and disY 20; 100-20 = 80
			// exceeds 60 and the finger moved right, so the screen closes.
			if ((disX-disY) > 60 && mDownX < mUpX) {
				finish();
				overridePendingTransition(0, R.anim.zine_right_out);
				return true;
			}
			
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONTENT:
			if (resultCode == Activity.RESULT_OK) {
				// Only the liked view reacts: unlikes reported by the content screen are added to
				// the offset correction, and the list is reloaded from the liked cache for the
				// current user.
				if ("1".equals(mIsLike)) {
					if (data.hasExtra("noLikeCount")) {
						int noLikeCount = data.getIntExtra("noLikeCount", 0);
						mNoLikeCount = mNoLikeCount + noLikeCount;
					}
					String uid = ConfigManager.getUserID();
					if (uid != null) {
						collectionList = mYohoFragmentManager.getMyLikeCollectionsFromLocal(uid);
						mAdapter.setDataSource(collectionList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Applies a changed liked state to the matching row; returns early when the info is null or
	 * the list is empty.
	 */
	private void changeOneInfo(FragmentBaseInfo fragmentinfo){
		if (fragmentinfo == null) return;
		if (collectionList == null || collectionList.size() ==0) return;
		// Writes the liked flag back as "1" or "0"; an unlike in the liked view also lowers the
		// total by one and raises the offset correction by one.
		if (fragmentinfo.isLiked()) {
			fragmentinfo.setLiked("1");
		} else {
			fragmentinfo.setLiked("0");
			if ("1".equals(mIsLike)) {
				totalNum--;
				mNoLikeCount++;
			}
		}
		// Finds the first non-null row equal to the given info and acts only if its liked state
		// differs from the given one.
		for (int i = 0; i < collectionList.size(); i++) {
			FragmentBaseInfo curInfo = collectionList.get(i);
			if (curInfo == null || !curInfo.equals(fragmentinfo)) continue;
			if(curInfo.isLiked()!=fragmentinfo.isLiked()){
				collectionList.remove(i);
				// In the liked view the row is simply dropped and the shortened list is cached and
				// shown, with the no-data panel if it became empty.
				if ("0".equals(type) && "1".equals(mIsLike)) {
					String uid = ConfigManager.getUserID();
					mYohoFragmentManager.saveMyLikeCollections(uid, collectionList);
					mAdapter.setDataSource(collectionList);
					mAdapter.notifyDataSetChanged();
					if (collectionList != null && collectionList.size() != 0) {
					} else {
						setBlankLayout(vNoData, vLoading, 2);
					}
					return;
				}
				// In a category view the row is replaced in place by the given info and the
				// category cache is rewritten.
				collectionList.add(i,fragmentinfo);
				mYohoFragmentManager.saveCollectionList(type, collectionList);
			}
			return;
		}
	}
	
	class MyAdapter extends EfficientAdapter<FragmentBaseInfo>{
		
		public MyAdapter(Context context, List<FragmentBaseInfo> dataSource) {
			super(context, dataSource);
		}

		@Override
		protected void bindView(View view, FragmentBaseInfo item, final int position) {
			Object object = view.getTag();
			ViewHolder holder = null;
			if (object instanceof ViewHolder) {
				holder = (ViewHolder)object;
			}
			if (holder != null) {
				holder.mImageView.setSource(item.getThumb(), R.drawable.background_yoho_boy, false);
				holder.mTextView.setText(item.getTitle());
			}
		}

		@Override
		protected int getItemLayout() {
			return R.layout.collection_adapter;
		}

		@Override
		protected void initView(View view) {
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();  
			// Rows keep a 320:193 aspect ratio at full screen width; for a 720-pixel screen,
			// 720/320 = 2.25 and 2.25*193 = 434.25, truncated to 434.
			int h = (int)((itemWidth/320f)*193);
			if (lp.height != h) {
				lp.height = h;//item高
				lp.width = itemWidth;
				view.setLayoutParams(lp);
			}
			
			// The holder is stored as the view's tag, and bindView fills rows only when that tag
			// is a ViewHolder.
			ViewHolder holder = new ViewHolder();
			holder.mTextView = (TextView)view.findViewById(R.id.collection_title);
			holder.mImageView = (AsyncImageView)view.findViewById(R.id.image);
			view.setTag(holder);
		}
		
		private class ViewHolder {
			AsyncImageView mImageView;
			TextView mTextView;
		}
	}
	
}
