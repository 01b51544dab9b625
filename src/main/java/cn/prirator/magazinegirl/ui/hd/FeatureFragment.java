/*
 * Shows a paged list of collection entries, 40 rows per request, fetched through
 * YohoFragmentManager and cached locally so cached rows can appear before the network answers.
 * onCreate reads the arguments and starts the first GetCollectionAsyncTask. Pull-to-refresh
 * restarts at page 0, and the footer button asks for the next page. Each task merges or replaces
 * mCollections, saves it to the cache, feeds the adapter and posts message 0 to
 * FeatureListHandler, which decides whether the footer stays. In liked mode ("1"), rows unliked
 * since the last full load are counted in mNoLikeCount, which shifts later request ranges back by
 * the same amount.
 */
package cn.prirator.magazinegirl.ui.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.ConnectionChangeReceiver;
import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.controller.YohoFragmentManager;
import cn.prirator.magazinegirl.model.FragmentBaseInfo;
import cn.prirator.magazinegirl.ui.FragmentContentActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.widget.AsyncImageView;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.SystemUtil;

import java.util.List;

public class FeatureFragment extends Fragment implements View.OnClickListener {
    /**
     * Pull-to-refresh list; its row 0 is taken before the data rows, so item positions are offset
     * by one and setSelection(1) scrolls past it.
     */
    private YohoRefreshListView vFeatureList;
    private FeatureAdapter mAdapter;
    /**
     * Footer with the load-more button and spinner; it is removed and re-added as pages show
     * whether more rows exist.
     */
    private View FeatureFooterView = null; //feature的footview
    private LayoutInflater FeatureInflate = null; //用于加载footview
    private Button FeatureListmore = null; //加载更多键
    private LinearLayout FeatureConvergeLoadIn = null;//正在加载
    /**
     * Created in setFeatureAddMore before any task can post to it; message 0 settles the footer
     * after a successful page.
     */
    private Handler FeatureListHandler = null; //处理消息
    /**
     * Set whenever a full load starts, so the finished task or handler knows to end the
     * pull-to-refresh state.
     */
    private boolean mIsRefreshViewShow = false; //是否显示刷新状态
    /**
     * Pixel width and height of each row's image, taken from the arguments and used both for the
     * view size and the image URL.
     */
    private int NWidth = 0, NHight = 0;
    private List<FragmentBaseInfo> mCollections;
    private YohoFragmentManager mYohoFragmentManager;
    private RelativeLayout vNoData, vNoFeatureData, vLoading;
    /**
     * Zero-based index of the last requested page; a failed request gives its page back.
     */
    private int mFeatureCurrentPage = 0;
    /**
     * Total reported by the server with each page; changeOneInfo lowers it by one per unliked row.
     */
    private int totalNum;
    /**
     * "0" together with mIsLike "1" selects the per-user liked cache instead of the per-type
     * cache.
     */
    private String type = "0";
    private String mIsLike = "0";
    private RelativeLayout vGuideLayout = null;
    /**
     * Request code matched in onActivityResult when the content screen returns.
     */
    private final int REQUEST_CONTENT = 0;
    /**
     * Rows unliked since the last full load; subtracted from both ends of the next request range
     * so rows that moved up are not skipped.
     */
    private int mNoLikeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_features_list, container, false);
        setFeatureAddMore();
        vFeatureList = (YohoRefreshListView) view.findViewById(R.id.feature_list);
        vNoData = (RelativeLayout) view.findViewById(R.id.nodata);
        vNoFeatureData = (RelativeLayout) view.findViewById(R.id.nolikedata);
        vLoading = (RelativeLayout) view.findViewById(R.id.loading);
        vGuideLayout = (RelativeLayout) view.findViewById(R.id.guideLayout);
        vFeatureList.setDivider(null);
        mNoLikeCount = 0;
        // The loading view shows only when a network load was started; offline, it stays in the
        // layout's default state.
        if (ConfigManager.NetState != ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL) {
            setBlankLayout(vNoData, vLoading, 1);
        }
        // mYohoFragmentManager and mAdapter come from onCreate, which runs before this method.
        // Cached rows show until the network load replaces them.
        mCollections = "0".equals(type) && "1".equals(mIsLike) ? mYohoFragmentManager.getMyLikeCollectionsFromLocal(ConfigManager.getUserID())
                : mYohoFragmentManager.getCollectionListFromLocal(type);
        if (mCollections != null && mCollections.size() > 0) {
            mAdapter.setDataSource(mCollections);
        }
        vFeatureList.setAdapter(mAdapter);
        // Footer views are created here, once per view creation, and kept in fields so the handler
        // and click code can toggle them.
        FeatureInflate = getLayoutInflater(savedInstanceState);
        FeatureFooterView = FeatureInflate.inflate(R.layout.converge_featurefoot, null);
        FeatureListmore = (Button) FeatureFooterView.findViewById(R.id.feature_listmore);
        FeatureConvergeLoadIn = (LinearLayout) FeatureFooterView.findViewById(R.id.converge_load_id);
        vFeatureList.addFooterView(FeatureFooterView);
        setListeners();
        // Marks when the list screen began showing, for SystemLogUtils.
        SystemLogUtils.feature_starttime=System.currentTimeMillis();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must hold NWidth, NHight, mIsLike and type; getArguments returning null would
        // fail at the first read.
        super.onCreate(savedInstanceState);
        mYohoFragmentManager = YohoFragmentManager.getInstance();
        Bundle bundle = getArguments();
        NWidth = bundle.getInt("NWidth");
        NHight = bundle.getInt("NHight");
        mIsLike = bundle.getString("mIsLike");
        type = bundle.getString("type");
        // The adapter starts with no data; onCreateView or the first finished task fills it.
        mAdapter = new FeatureAdapter(getActivity().getApplicationContext(), null);
        if (ConfigManager.NetState != ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL) {
            mIsRefreshViewShow = true;
            // Not a load-more task, so its constructor also resets mNoLikeCount to 0.
            new GetCollectionAsyncTask(false).execute();
        } else {
            Toast.makeText(getActivity().getApplication(), R.string.network_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setListeners() {
        FeatureListmore.setOnClickListener(this);
        vNoFeatureData.setOnClickListener(this);
        vFeatureList.setonRefreshListener(new YohoRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Connectivity is checked again here and written to the shared
                // ConfigManager.NetState, since the stored state may be out of date.
                boolean isConnect = YohoEUtil
                        .yohoIsNetworkAvailable(getActivity().getApplicationContext());
                if (!isConnect) {
                    ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL;
                } else {
                    ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_ENABLE;
                }

                if (ConfigManager.NetState == ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL) {
                    // Offline: scroll past the refresh row and end the refresh at once, leaving
                    // the current rows unchanged.
                    vFeatureList.setSelection(1);
                    vFeatureList.onRefreshComplete();
                    Toast.makeText(getActivity().getApplication(), R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    mIsRefreshViewShow = true;
                    // A refresh always restarts at the first page and replaces the whole list when
                    // it succeeds.
                    mFeatureCurrentPage = 0;
                    new GetCollectionAsyncTask(false).execute();
                }
            }
        });

        vFeatureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {
                        Intent intent = new Intent(getActivity(), FragmentContentActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("type", "collection");
                        intent.putExtra("mIsLike", mIsLike);
                        // The list and position travel through the application's static map, not
                        // the intent; the opened screen reads them from there.
                        YohoZineApplication.mHashMap.put("fragmentList", mCollections);
                        // List position 1 is the first data row, so subtracting one gives its
                        // index in mCollections.
                        YohoZineApplication.mHashMap.put("pos", position - 1);
                        startActivityForResult(intent, REQUEST_CONTENT);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        });

    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        switch (vId) {
            case R.id.feature_listmore:
                boolean isConnect = YohoEUtil.yohoIsNetworkAvailable(getActivity()
                        .getApplicationContext());
                if (!isConnect) {
                    ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL;
                } else {
                    ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_ENABLE;
                }

                if (ConfigManager.NetState == ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL) {
                    Toast.makeText(getActivity().getApplication(), R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Keeps the list at its current end while the footer changes from button to
                    // spinner.
                    vFeatureList.setSelection(vFeatureList.getLastVisiblePosition());
                    FeatureListmore.setVisibility(View.GONE);
                    FeatureConvergeLoadIn.setVisibility(View.VISIBLE);
                    // Page number rises before the task reads it; a failed task lowers it again.
                    mFeatureCurrentPage = mFeatureCurrentPage + 1;
                    new GetCollectionAsyncTask(true).execute();

                }
                break;

        }
    }

    /**
     * Binds FragmentBaseInfo rows to the item layout, sizing and filling each row's image, time
     * and type text.
     */
    class FeatureAdapter extends EfficientAdapter<FragmentBaseInfo> {
        public FeatureAdapter(Context context, List<FragmentBaseInfo> data) {
            super(context, data);
        }

        @Override
        protected void bindView(View v, FragmentBaseInfo collection, int position) {
            // The holder set in initView is read from the view's tag; a view without one is left
            // unbound.
            Object obj = v.getTag();
            ViewHolder mHolder = null;
            if (obj instanceof ViewHolder) {
                mHolder = (ViewHolder) obj;
            }
            if (mHolder != null) {
                // Image URL is built for the row's exact pixel size, with the layout drawable
                // shown until it loads.
                mHolder.mImageView.setSource(YohoEUtil.formImageUrl(collection.getThumbforpad(), NWidth,
                        NHight, "5"), R.drawable.pad_feature_background_yoho_boy,
                        false);

                if (collection.getPublishTime() != null) {
                    // Publish time is stored in seconds; multiplying by 1000 gives milliseconds
                    // for formatting, and a non-numeric value would make parseLong throw.
                    String time = YohoEUtil
                            .getFeatureDisplayTime(
                                    SystemUtil
                                            .getFormatTime(
                                                    Long.parseLong(collection.getPublishTime()) * 1000, null),
                                    "feature");
                    mHolder.vTime.setText(time);
                }
                // Type name is shown after a slash; a null name would show as "/null".
                mHolder.vType.setText("/" + collection.getTypeName());
            }

        }

        @Override
        protected int getItemLayout() {
            return R.layout.activity_pad_feature_item;
        }

        @Override
        protected void initView(View v) {
            ViewHolder mHolder = new ViewHolder();
            mHolder.vTime = (TextView) v.findViewById(R.id.time);
            mHolder.vType = (TextView) v.findViewById(R.id.type);
            mHolder.mImageView = (AsyncImageView) v.findViewById(R.id.image);
            // Cast assumes the image sits inside a RelativeLayout in the item layout; the size is
            // fixed once per created row.
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mHolder.mImageView
                    .getLayoutParams();
            lp2.width = NWidth;
            lp2.height = NHight;
            mHolder.mImageView.setLayoutParams(lp2);
            v.setTag(mHolder);
        }

        private class ViewHolder {
            TextView vTime;
            TextView vType;
            AsyncImageView mImageView;
        }

    }

    public void setFeatureAddMore() {
        // Handler is created on the thread that calls this method, so messages are handled on that
        // thread's looper.
        FeatureListHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        // On the first page, the footer is removed and added again so it is
                        // present after a refresh took it away; removal errors are only printed.
                        if (mFeatureCurrentPage == 0) {
                            try {
                                vFeatureList.removeFooterView(FeatureFooterView);
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                            vFeatureList.addFooterView(FeatureFooterView);
                        }
                        if (mIsRefreshViewShow) {
                            mIsRefreshViewShow = false;
                            vFeatureList.onRefreshComplete();
                        }
                        // Count of list rows, including any header or footer views the list holds.
                        int c = vFeatureList.getCount();
                        // If the list holds no more than the rows of all pages asked for so far,
                        // no further page is assumed: e.g. page 0 with a count of 27 is at most
                        // 40, so the footer goes; a count of 42 keeps it.
                        if (c <= (mFeatureCurrentPage + 1) * 40) {
                            vFeatureList.removeFooterView(FeatureFooterView);
                        }
                        // Footer goes back to showing the button, ready for the next load-more.
                        FeatureListmore.setVisibility(View.VISIBLE);
                        FeatureConvergeLoadIn.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        // Message 1 only shows the network error toast.
                        Toast.makeText(getActivity().getApplication(), R.string.network_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Mode 0 hides all placeholder views, mode 1 shows only loading, and mode 2 shows the empty
     * view: the liked-list one when mIsLike is "1", else the general one. Any other mode changes
     * nothing.
     */
    private void setBlankLayout(RelativeLayout vNoData, RelativeLayout vLoading, int mode) {
        if (mode == 0) {
            vNoData.setVisibility(View.GONE);
            vNoFeatureData.setVisibility(View.GONE);
            vLoading.setVisibility(View.GONE);
        } else if (mode == 1) {
            vNoData.setVisibility(View.GONE);
            vNoFeatureData.setVisibility(View.GONE);
            vLoading.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            if ("1".equals(mIsLike)) {
                vNoFeatureData.setVisibility(View.VISIBLE);
                vNoData.setVisibility(View.GONE);
                vLoading.setVisibility(View.GONE);
            } else {
                vNoFeatureData.setVisibility(View.GONE);
                vNoData.setVisibility(View.VISIBLE);
                vLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads one 40-row page in the background and applies it on the main thread; true in the
     * constructor marks a load-more that appends, false a full load that replaces.
     */
    class GetCollectionAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private boolean isFristMore = false;
        private List<FragmentBaseInfo> list;

        public GetCollectionAsyncTask(boolean isFristMore) {
            this.isFristMore = isFristMore;
            // A full load starts from the true first row, so unliked-row shifts collected earlier
            // no longer apply.
            if (!isFristMore) {
                mNoLikeCount = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b = false;
            // Requests rows as inclusive start and end indexes in string form: page 1 with
            // mNoLikeCount 3 asks for "37" to "76", 40 rows starting three earlier than without
            // unlikes.
            Object[] objs = mYohoFragmentManager.getCollectionList(type, mIsLike,
                    (mFeatureCurrentPage * 40 - mNoLikeCount) + "",
                    ((mFeatureCurrentPage + 1) * 40 - 1 - mNoLikeCount) + "");
            // A null result marks failure; otherwise index 0 must hold the row list and index 1 an
            // Integer total.
            if (objs != null) {
                list = (List<FragmentBaseInfo>) objs[0];
                totalNum = (Integer) objs[1];
                b = true;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Load-more appends only rows not already present (by equals), so a page that
                // overlaps earlier rows adds no duplicates. A first load or refresh, or a load-more
                // with no list yet, replaces the whole list.
                if (isFristMore && mCollections != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (!mCollections.contains(list.get(i))) {
                            mCollections.add(mCollections.size(), list.get(i));
                        }
                    }
                } else {
                    mCollections = list;
                }
                // An empty result on a full load shows the empty placeholder.
                if (mCollections.size() <= 0) {
                    setBlankLayout(vNoData, vLoading, 2);
                }
                // The merged list is saved to the same cache that onCreateView and
                // onActivityResult read from.
                if ("0".equals(type) && "1".equals(mIsLike)) {
                    String uid = ConfigManager.getUserID();
                    mYohoFragmentManager.saveMyLikeCollections(uid, mCollections);
                } else {
                    mYohoFragmentManager.saveCollectionList(type, mCollections);
                }

                // Only a page with rows updates the adapter and footer; an empty page removes the
                // footer, ending load-more.
                if (list.size() > 0) {
                    setBlankLayout(vNoData, vLoading, 0);
                    mAdapter.setDataSource(mCollections);
                    FeatureListHandler.sendEmptyMessage(0);
                    // After a full load, the list scrolls back to its top.
                    if (mFeatureCurrentPage == 0) {
                        vFeatureList.setSelection(0);
                    }
                } else {
                    if (ConfigManager.NetState == ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL) {
                        Toast.makeText(getActivity().getApplication(), R.string.network_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    vFeatureList.removeFooterView(FeatureFooterView);
                }

                // Ends the refresh display but leaves mIsRefreshViewShow set, so the handler's
                // message 0 calls onRefreshComplete again and clears it.
                if (mIsRefreshViewShow) {
                    vFeatureList.onRefreshComplete();
                }
            } else {
                // A failed load ends the loading view, the refresh and the footer's spinner, and
                // gives its page back, so the next load-more asks for that page again.
                mFeatureCurrentPage--;
                setBlankLayout(vNoData, vLoading, 0);
                FeatureListmore.setVisibility(View.VISIBLE);
                FeatureConvergeLoadIn.setVisibility(View.GONE);
                if (mIsRefreshViewShow) {
                    mIsRefreshViewShow = false;
                    vFeatureList.onRefreshComplete();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONTENT:
                // Only an OK result from the content screen in liked mode changes this list; other
                // results just reach the superclass.
                if (resultCode == Activity.RESULT_OK) {
                    if ("1".equals(mIsLike)) {
                        if (data.hasExtra("noLikeCount")) {
                            int noLikeCount = data.getIntExtra("noLikeCount", 0);
                            // Unlikes made on the content screen shift the next page's range back
                            // by their count.
                            mNoLikeCount += noLikeCount;
                        }
                        String uid = ConfigManager.getUserID();
                        if (uid != null) {
                            // The liked list is reloaded from the local cache, replacing the
                            // in-memory list and the adapter's data.
                            mCollections=mYohoFragmentManager
                                    .getMyLikeCollectionsFromLocal(uid);
                            mAdapter.setDataSource(mCollections);
                            mAdapter.notifyDataSetChanged();
                            if (mCollections == null || mCollections.size() == 0) {
                                setBlankLayout(vNoData, vLoading, 2);
                            }
                        }
                    }
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Updates one entry after its liked state changed, but only in liked mode and only when a
     * matching entry (by equals) is in mCollections.
     */
    private void changeOneInfo(FragmentBaseInfo fragmentinfo) {
        if (fragmentinfo == null) {
            return;
        }
        if (mCollections == null || mCollections.size() == 0) {
            return;
        }

        if ("1".equals(mIsLike)) {
            // The entry's liked flag is written as "1" or "0" from isLiked; an unliked entry also
            // lowers totalNum and shifts later page ranges by one.
            if (fragmentinfo.isLiked()) {
                fragmentinfo.setLiked("1");
            } else // 如果没有喜欢
            {
                fragmentinfo.setLiked("0");
                totalNum--;
                mNoLikeCount++;
            }
            // Only the first equal entry is handled; the method returns right after it.
            for (int i = 0; i < mCollections.size(); i++) {
                FragmentBaseInfo curInfo = mCollections.get(i);
                if (curInfo != null && curInfo.equals(fragmentinfo)) {
                    mCollections.remove(i);
                    // In the liked list of type "0", the entry is removed for good, the cache and
                    // adapter are updated, and an emptied list shows the empty view.
                    if ("0".equals(type)) {
                        String uid = ConfigManager.getUserID();
                        mYohoFragmentManager.saveMyLikeCollections(uid, mCollections);
                        mAdapter.setDataSource(mCollections);
                        mAdapter.notifyDataSetChanged();
                        if (mCollections == null || mCollections.size() == 0) {
                            setBlankLayout(vNoData, vLoading, 2);
                        }
                        return;
                    } else {
                        // For other types, the passed object is put back at the same index, so the
                        // entry is replaced rather than removed before saving.
                        mCollections.add(i, fragmentinfo);
                        mYohoFragmentManager.saveCollectionList(type, mCollections);
                        return;

                    }
                }
            }
        }
    }
}
