/*
 * Shows a paged list of fragment items for one category, picked from a drop-down panel under the
 * title. The cached list for the current type and mIsLike is shown at once;
 * GetFragmentListAsyncTask then fetches 20-row pages from YohoFragmentManager. Each result either
 * replaces or extends listInfo, is saved back to the local store, and is handed to the adapter,
 * while listHandler updates the "more" footer and the refresh header. Picking a category closes
 * the panel with an animation, and mhandle then reloads the cache and fetches again. Tapping an
 * item opens FragmentContentActivity, and a horizontal swipe to the right closes the screen.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.widget.AsyncImageView;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFragmentListActivity extends Activity implements OnClickListener {

    private ImageButton vBack;
    private LinearLayout vTitleArea;
    private TextView vTitle;
    private ImageButton vArrow;
    private YohoRefreshListView vListView;
    private LinearLayout vListLayout;
    private ListView vlist;
    private FragmentListAdpter mAdapter;
    private RelativeLayout vNoData;
    private RelativeLayout vLoading;
    /**
     * Zero-based page index, with 20 rows per request. It is reset to 0 on refresh and on a
     * category change, raised by the more button, and lowered again when a "more" load fails.
     */
    private int mCurrentPage = 0;
    /**
     * Category code used both in the server query and as the local cache key: "0" for the all and
     * liked views, otherwise the drop-down position plus 13.
     */
    private String type = "0";
    /**
     * "1" only after a logged-in user picks the liked entry; together with type "0" it switches
     * saving and loading to the per-user liked cache.
     */
    private String mIsLike = "0";
    private YohoFragmentManager mYohoFragmentManager;
    private List<FragmentBaseInfo> listInfo;
    private RelativeLayout vGuideLayout = null;
    /**
     * Set before a fetch started from init or pull-to-refresh so that the refresh header is closed
     * when the fetch ends; listHandler clears it.
     */
    private boolean mIsRefreshViewShow = false;
    private String[] items;
    private Map<String, String> map;
    private String titleStr;
    private View footerView = null;
    private LayoutInflater inflate = null;
    private Button listmore = null;
    /**
     * Main-thread handler created in setAddMore; fetch results signal it with message 0.
     */
    private Handler listHandler = null;
    private LinearLayout convergeLoadIn = null;
    private final int REQUEST_CONTENT = 0;
    private float mDownX = 0;
    private float mUpX = 0;
    private float mDownY = 0;
    private float mUpY = 0;
    private long mStartTime = 0;
    private int mTotaldx = 0;
    /**
     * Items dropped from the liked list since the last full fetch. It is subtracted from both ends
     * of the requested row range, so the next page starts where the shorter list now ends.
     */
    private int mNoLikeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zine_fragment);
        // Must come before init, because init may start a fetch whose onPostExecute sends to
        // listHandler; findViews must also come before init, which touches the views.
        setAddMore();
        findViews();
        init();
        setListeners();
        // Start time that finish() turns into the reading-duration log entry.
        SystemLogUtils.news_starttime = System.currentTimeMillis();
    }

    private void findViews() {
        vBack = (ImageButton) findViewById(R.id.backBtn);
        vTitleArea = (LinearLayout) findViewById(R.id.layout_title);
        vTitle = (TextView) findViewById(R.id.text_title);
        vArrow = (ImageButton) findViewById(R.id.image_arrow);
        vListView = (YohoRefreshListView) findViewById(R.id.fragment_list);
        vListLayout = (LinearLayout) findViewById(R.id.list_layout);
        vlist = (ListView) findViewById(R.id.typeList);
        vGuideLayout = (RelativeLayout) findViewById(R.id.guideLayout);
        vNoData = (RelativeLayout) findViewById(R.id.nodata);
        vLoading = (RelativeLayout) findViewById(R.id.loading);
        inflate = getLayoutInflater();
        // Footer inflated without a parent; it is added once here and later removed or re-added by
        // listHandler and onPostExecute.
        footerView = inflate.inflate(R.layout.convergefoot, null);
        listmore = (Button) footerView.findViewById(R.id.listmore);
        convergeLoadIn = (LinearLayout) footerView.findViewById(R.id.converge_load_id);
        // Added here, before init calls setAdapter, because older Android ListView versions only
        // accept footers before an adapter is set.
        vListView.addFooterView(footerView);
    }

    private void init() {
        mNoLikeCount = 0;
        // The guide overlay stays visible until the stored flag is 1; tapping or touching the
        // overlay writes that 1.
        int isShowed =
                StorageUtil.getIntDataFromSharedPreferences(getApplicationContext(),
                        ConfigManager.FIRST_SHOW_FILE, ConfigManager.SLIDER_RIGHT);
        if (isShowed == 1) {
            vGuideLayout.setVisibility(View.GONE);
        } else {
            vGuideLayout.setVisibility(View.VISIBLE);
        }
        // Indexes 0 to 7 are read directly, so the array must hold at least eight labels.
        items = getResources().getStringArray(R.array.info_girl);
        map = new HashMap<String, String>();
        map.put(items[0], "all");
        map.put(items[1], "gossip");
        map.put(items[2], "fashionDress");
        map.put(items[3], "sports");
        map.put(items[4], "cosmetology");
        map.put(items[5], "design");
        map.put(items[6], "home");
        map.put(items[7], "myLike");
        // titleStr is still null on a fresh create, so the first label becomes the default title.
        if (titleStr == null) {
            titleStr = items[0];
        }
        vTitle.setText(titleStr);
        mYohoFragmentManager = YohoFragmentManager.getInstance();
        listInfo = new ArrayList<FragmentBaseInfo>();
        // The constructor ignores its list argument; rows come only from setDataSource.
        mAdapter = new FragmentListAdpter(getApplicationContext(), null);
        // The cached list for the current type is shown at once so the screen is not blank during
        // the fetch. It replaces the ArrayList made just above and may be null.
        listInfo = mYohoFragmentManager.getFragmentListFromLocal(type);
        if (listInfo != null && listInfo.size() > 0) {
            mAdapter.setDataSource(listInfo);
        }
        vlist.setAdapter(new TypeAdapter(getApplicationContext(), items));
        vListView.setAdapter(mAdapter);
        // With a connection, the loading view appears and page 0 is fetched; without one, only a
        // toast is shown and the cached rows stay.
        if (yohoIsNetworkAvailable()) {
            mIsRefreshViewShow = true;
            setBlankLayout(vNoData, vLoading, 1);
            new GetFragmentListAsyncTask(false).execute();
        } else {
            yohoNoNetDialogShow();
        }

    }

    private void setListeners() {
        vBack.setOnClickListener(this);
        vTitleArea.setOnClickListener(this);
        listmore.setOnClickListener(this);
        vGuideLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vGuideLayout.setVisibility(View.GONE);
                StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(),
                        ConfigManager.FIRST_SHOW_FILE, ConfigManager.SLIDER_RIGHT, 1);

            }
        });
        // Returning false lets the overlay's own click handling run after the dismissal done here.
        vGuideLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    vGuideLayout.setVisibility(View.GONE);
                    StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(),
                            ConfigManager.FIRST_SHOW_FILE, ConfigManager.SLIDER_RIGHT, 1);
                }
                return false;
            }
        });
        // The list and the index travel through the application-wide mHashMap rather than the
        // intent; pos is the position minus one, so adapter position 1 maps to listInfo index 0.
        vListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewFragmentListActivity.this,
                        FragmentContentActivity.class);
                intent.putExtra("type", "fragment");
                intent.putExtra("mIsLike", mIsLike);
                YohoZineApplication.mHashMap.put("fragmentList", listInfo);
                YohoZineApplication.mHashMap.put("pos", position - 1);
                NewFragmentListActivity.this.startActivityForResult(intent, REQUEST_CONTENT);
            }
        });
        // Offline, the header is closed at once; online, the page resets and a replace-fetch
        // starts, whose constructor also clears mNoLikeCount.
        vListView.setonRefreshListener(new YohoRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!yohoIsNetworkAvailable()) {
                    vListView.setSelection(1);
                    vListView.onRefreshComplete();
                    yohoNoNetDialogShow();
                } else {
                    mIsRefreshViewShow = true;
                    mCurrentPage = 0;
                    new GetFragmentListAsyncTask(false).execute();
                }
            }
        });
        // Acts only while the panel is visible. Position 0 selects all, the entry at items.length
        // - 3 selects liked, and any other position p gives type p + 13, so position 2 gives "15".
        vlist.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (vListLayout.getVisibility() == View.VISIBLE) {
                    if (items[position] != null && !"".equals(items[position])) {
                        if (0 == position) {
                            type = "0";
                            mIsLike = "0";
                        } else if (position == items.length - 3) {
                            // A user who is not logged in is sent to LoginActivity; the return
                            // leaves type, title and panel unchanged.
                            if (ConfigManager.getLoginUser() == null) {
                                Intent intent = new Intent(getApplicationContext(),
                                        LoginActivity.class);
                                startActivity(intent);
                                return;
                            } else {
                                mIsLike = "1";
                                type = "0";
                            }
                        } else {
                            type = (position + 13) + "";
                            mIsLike = "0";
                        }
                        vTitle.setText(items[position]);
                        titleStr = items[position];
                        // No fetch starts here: when the close animation of dispAnimal ends, it
                        // posts message 0 to mhandle, which loads and fetches for the new type.
                        mCurrentPage = 0;
                        dispAnimal(vlist, vListLayout);
                        vArrow.setImageResource(R.drawable.listing_triangleicon);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.backBtn:
                finish();
                overridePendingTransition(R.anim.zine_left_in, R.anim.zine_right_out);
                break;
            case R.id.layout_title:
                if (vListLayout.getVisibility() != View.VISIBLE) {
                    vListLayout.setVisibility(View.VISIBLE);
                    showAnimal(vlist);
                    vArrow.setImageResource(R.drawable.listing_triangleicon_up);
                } else {
                    dispAnimal(vlist, vListLayout);
                    vArrow.setImageResource(R.drawable.listing_triangleicon);
                }

                break;
            case R.id.listmore:
                if (!yohoIsNetworkAvailable()) {
                    yohoNoNetDialogShow();
                } else {
                    vListView.setSelection(vListView.getLastVisiblePosition());
                    listmore.setVisibility(View.GONE);
                    convergeLoadIn.setVisibility(View.VISIBLE);
                    mCurrentPage++;
                    new GetFragmentListAsyncTask(true).execute();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONTENT:
                if (resultCode == RESULT_OK) {
                    if ("1".equals(mIsLike)) {
                        if (data.hasExtra("noLikeCount")) {
                            int noLikeCount = data.getIntExtra("noLikeCount", 0);
                            mNoLikeCount += noLikeCount;
                        }
                        String uid = ConfigManager.getUserID();
                        if (uid != null) {
                            listInfo = mYohoFragmentManager.getMyLikeFragmenssFromLocal(uid);
                            if (listInfo.size() <= 0) {
                                // An empty liked list brings up the no-data view.
                                setBlankLayout(vNoData, vLoading, 2);
                            }
                            mAdapter.setDataSource(listInfo);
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
     * Finds the first entry equal to pInfo. If its liked state differs, the liked view drops it
     * and saves the per-user list; other views put pInfo in its place and save under type. It
     * returns after the first match even when nothing changed.
     */
    private void changeOneInfo(FragmentBaseInfo pInfo) {
        if (pInfo != null) {
            if (listInfo == null || listInfo.size() == 0) {
                return;
            }
            // Counted before any match is searched, so an un-liked item in liked mode raises
            // mNoLikeCount even if it is not in listInfo.
            if (!pInfo.isLiked() && "1".equals(mIsLike)) {
                mNoLikeCount++;
            }
            for (int i = 0; i < listInfo.size(); i++) {
                FragmentBaseInfo curInfo = listInfo.get(i);
                if (curInfo == null || !curInfo.equals(pInfo)) {
                    continue;
                }
                if (curInfo.isLiked() != pInfo.isLiked()) {
                    listInfo.remove(i);
                    if ("0".equals(type) && "1".equals(mIsLike)) {
                        String uid = ConfigManager.getUserID();
                        mYohoFragmentManager.saveMyLikeFragments(uid, listInfo);
                        mAdapter.setDataSource(listInfo);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        listInfo.add(i, pInfo);
                        mYohoFragmentManager.saveFragmentBaseInfoes(type, listInfo);
                    }
                }
                return;
            }

        }
    }

    /**
     * Slides the view from one own-height above down to its laid-out place over 350 ms; clearing
     * the animation at the end leaves it drawn at that place.
     */
    public void showAnimal(final View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(350);
        translateAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(translateAnimation);
    }

    /**
     * Hides the view and animates it one own-height upward over 350 ms. At the end it hides the
     * parent panel and asks mhandle to reload for the current selection.
     */
    public void dispAnimal(final View view, final View parent) {
        view.setVisibility(View.GONE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(350);
        translateAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                parent.setVisibility(View.GONE);
                // mhandle belongs to the main thread's looper, so the message sent from this
                // worker thread is handled on the main thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mhandle.sendEmptyMessage(0);
                    }
                }).start();
            }
        });
        view.startAnimation(translateAnimation);
    }

    /**
     * Supplies the row layout and the view binding for EfficientAdapter; each row shows a
     * thumbnail and a title.
     */
    class FragmentListAdpter extends EfficientAdapter<FragmentBaseInfo> {
        public FragmentListAdpter(Context context, List<FragmentBaseInfo> dataList) {
            super(context);
        }

        class ViewHolder {
            AsyncImageView vImage;
            TextView vTitle;
        }

        @Override
        protected void initView(View v) {
            // A holder is created only for a freshly inflated row; recycled rows keep theirs in
            // the tag, which bindView relies on.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vImage = (AsyncImageView) v.findViewById(R.id.image_photo);
                holder.vTitle = (TextView) v.findViewById(R.id.fragment_title);
                v.setTag(holder);
            }

        }

        @Override
        protected void bindView(View v, FragmentBaseInfo item, int position) {
            ViewHolder holder = (ViewHolder) v.getTag();
            String img = item.getThumb();
            String title = item.getTitle();
            // The drawable is passed with the thumbnail source for the image view to use.
            holder.vImage.setSource(img, R.drawable.background_yoho_girl, false);
            holder.vTitle.setText(title);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.activity_zine_fragment_item;
        }
    }

    private class GetFragmentListAsyncTask extends
            AsyncTask<Void, Void, ResultInfo<FragmentBaseInfo>> {
        /**
         * True for an append ("more") load, which adds rows; false for a full load, which replaces
         * listInfo.
         */
        private boolean isFristMore = false;

        public GetFragmentListAsyncTask(boolean pFirstMore) {
            isFristMore = pFirstMore;
            if (!pFirstMore) {
                // Runs on the calling main thread when the task is built, so a full reload counts
                // un-liked items from zero again.
                mNoLikeCount = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultInfo<FragmentBaseInfo> doInBackground(Void... params) {
            // Requests an inclusive row range shifted back by mNoLikeCount. Page 0 with no
            // removals asks for "0" to "19"; page 2 after 3 un-likes asks for 37 to 56. type,
            // mIsLike and the page are read from the fields when the task runs.
            return mYohoFragmentManager.getFragmentListByType(type, mIsLike, (mCurrentPage * 20
                            - mNoLikeCount)
                            + "", (((mCurrentPage + 1) * 20) - 1 - mNoLikeCount) + "", "", "");
        }

        @Override
        protected void onPostExecute(ResultInfo<FragmentBaseInfo> result) {
            super.onPostExecute(result);
            if (result != null) {
                List<FragmentBaseInfo> list = result.getListInfo();
                if (isFristMore) {
                    for (int i = 0; i < list.size(); i++) {
                        // An append skips rows already present by equals, so overlapping ranges
                        // add no duplicates.
                        if (!listInfo.contains(list.get(i))) {
                            listInfo.add(listInfo.size(), list.get(i));
                        }
                    }
                } else {
                    listInfo = list;
                }
                if (listInfo.size() <= 0) {
                    setBlankLayout(vNoData, vLoading, 2);
                }
                // The whole list, not just the new page, is saved under the liked key or the type
                // key.
                if ("0".equals(type)&&"1".equals(mIsLike)) {
                    String uid = ConfigManager.getUserID();
                    mYohoFragmentManager.saveMyLikeFragments(uid, listInfo);
                } else {
                    mYohoFragmentManager.saveFragmentBaseInfoes(type, listInfo);
                }
                // A non-empty page hides the blank views and hands the rows to the adapter. An
                // empty page removes the footer, since there is nothing more to load.
                if (list.size() > 0) {
                    setBlankLayout(vNoData, vLoading, 0);
                    mAdapter.setDataSource(listInfo);
                    listHandler.sendEmptyMessage(0);
                    if (mCurrentPage == 0) {
                        // Only a full load scrolls back to the top; appends keep the scroll
                        // position.
                        vListView.setSelection(0);
                    }
                } else {
                    if (!yohoIsNetworkAvailable()) {
                        yohoNoNetDialogShow();
                    }
                    vListView.removeFooterView(footerView);
                }
                if (mIsRefreshViewShow) {
                    vListView.onRefreshComplete();
                }
            } else {
                // A failed fetch ends the loading views, and a failed "more" load asks for the same
                // page again.
                if (isFristMore) {
                    // Returns the page index to the last loaded page, so the next tap on more asks
                    // for the same page again.
                    mCurrentPage--;
                }
                // The no-data view appears only when there are no cached rows to show.
                setBlankLayout(vNoData, vLoading, listInfo != null && listInfo.size() > 0 ? 0 : 2);
                listHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * True only when an active network reports itself connected.
     */
    private boolean yohoIsNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void yohoNoNetDialogShow() {
        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Message 0 comes after the category panel closes. The fetch is started first, but its
     * onPostExecute is queued on this same thread, so the cached list set below is shown before
     * the fetched rows replace it.
     */
    Handler mhandle = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (yohoIsNetworkAvailable()) {
                        setBlankLayout(vNoData, vLoading, 1);
                        new GetFragmentListAsyncTask(false).execute();
                    }
                    if ("0".equals(type) && "1".equals(mIsLike)) {
                        String uid = ConfigManager.getUserID();
                        listInfo = mYohoFragmentManager.getMyLikeFragmenssFromLocal(uid);
                    } else {
                        listInfo = mYohoFragmentManager.getFragmentListFromLocal(type);
                    }
                    if (listInfo != null) {
                        mAdapter.setDataSource(listInfo);
                    } else {
                        // A missing cache becomes an empty list, so listInfo is not null when this
                        // case finishes.
                        listInfo = new ArrayList<FragmentBaseInfo>();
                        mAdapter.setDataSource(listInfo);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void finish() {
        if (SystemLogUtils.news_starttime != -1) {
            long finish_time = System.currentTimeMillis() - SystemLogUtils.news_starttime;
            SystemLogUtils.writeLog(this, "newsReading",
                    new String[] {
                        finish_time + ""
                    });
        }
        super.finish();
       
    }

    /**
     * Builds listHandler. Message 0 runs after each load: for page 0 it puts the footer back, then
     * closes a pending refresh header, drops the footer when the list looks complete, and puts the
     * more button back in place of the spinner. Message 1 shows the network toast.
     */
    public void setAddMore() {
        listHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0: {
                        if (mCurrentPage == 0) {
                            try {
                                // Removed first so the footer is not added twice; an exception
                                // when it is absent is only printed.
                                vListView.removeFooterView(footerView);
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }

                            vListView.addFooterView(footerView);
                        }

                        if (mIsRefreshViewShow) {
                            mIsRefreshViewShow = false;
                            vListView.onRefreshComplete();
                        }
                        int c = vListView.getCount();
                        // getCount also counts header and footer rows; on page 0 the footer stays
                        // only when the list view reports more than 10 rows, on page 1 more than
                        // 20.
                        if (c <= (mCurrentPage + 1) * 10) {
                            vListView.removeFooterView(footerView);
                        }
                        listmore.setVisibility(View.VISIBLE);
                        convergeLoadIn.setVisibility(View.GONE);
                        break;
                    }

                    case 1: {
                        yohoNoNetDialogShow();
                        break;
                    }
                    default:
                        break;
                }

            }
        };

    }

    /**
     * Mode 0 hides both views, 1 shows loading, 2 shows no data; any other mode leaves both views
     * unchanged.
     */
    private void setBlankLayout(RelativeLayout noData, RelativeLayout loding, int mode) {
        if (mode == 0) {
            noData.setVisibility(View.GONE);
            loding.setVisibility(View.GONE);
        } else if (mode == 1) {
            noData.setVisibility(View.GONE);
            loding.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            noData.setVisibility(View.VISIBLE);
            loding.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) {
        float x, y;
        int dx, dy;
        long timeInterval;
        int X_offset, Y_offset;
        switch (pEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 滑动事件记录初始值
                mDownX = pEvent.getX(0);
                mDownY = pEvent.getY(0);
                mStartTime = System.currentTimeMillis();
                return super.dispatchTouchEvent(pEvent);
            case MotionEvent.ACTION_MOVE:
                x = pEvent.getX(0);
                dx = (int) (x - mDownX);
                y = pEvent.getY(0);
                dy = (int) (y - mDownY);
                int absDx = Math.abs(dx);
                int absDy = Math.abs(dy);
                break;
            case MotionEvent.ACTION_UP:
                mUpX = pEvent.getX(0);
                mUpY = pEvent.getY(0);
                timeInterval = System.currentTimeMillis() - mStartTime;
                // A positive X_offset means a rightward swipe; leftward swipes give a negative
                // offset and speed, so they never close the screen.
                X_offset = (int) (mUpX - mDownX);
                Y_offset = (int) (mUpY - mDownY);
                if (Math.abs(X_offset) > Math.abs(Y_offset)) {
                    // a long or fast horizontal swipe to the right closes the page
                    float speed = 0;
                    if (timeInterval > 0) {
                        // Speed in pixels per millisecond: 300 px in 150 ms gives 2.0, which is
                        // then scaled by Const.SCALE. A zero interval keeps the speed at 0, so no
                        // division by zero happens.
                        speed = (float) X_offset / timeInterval;
                    }
                    int iSpeed = (int) (speed * Const.SCALE);
                    if (X_offset > Const.SLIDE_DIS || iSpeed > Const.SLIDE_SPEED) {
                        finish();
                        overridePendingTransition(0, R.anim.zine_right_out);
                        return super.dispatchTouchEvent(pEvent);
                    }
                }
                // Both branches end in super.dispatchTouchEvent; the empty branch falls through to
                // the default case.
                if (Math.abs(Y_offset) >= Const.OFFSET || Math.abs(X_offset) >= Const.OFFSET) {
                } else {
                    return super.dispatchTouchEvent(pEvent);
                }
            default:
                return super.dispatchTouchEvent(pEvent);
        }

        return super.dispatchTouchEvent(pEvent);
    }
}
