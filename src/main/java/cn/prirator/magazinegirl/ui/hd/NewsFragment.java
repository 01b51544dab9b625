/*
 * Shows a paged list of items of one type, or the user's liked items when mIsLike is "1", in a
 * pull-to-refresh list with a load-more footer. The view first shows whatever YohoFragmentManager
 * has stored locally, then GetFragmentListAsyncTask fetches pages of 40 from the network on
 * create, on refresh (page 0) and on the footer button (next page). Each result is merged or
 * swapped into listInfo, saved back to local storage and handed to the adapter, and listHandler
 * then fixes the footer and ends the refresh. Tapping a row passes the shared list and index to
 * FragmentContentActivity, whose result can shrink the liked list and shift later page offsets.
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
import cn.prirator.magazinegirl.model.ResultInfo;
import cn.prirator.magazinegirl.ui.FragmentContentActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.widget.AsyncImageView;
import cn.prirator.magazinegirl.widget.YohoRefreshListView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements View.OnClickListener {

	private YohoRefreshListView vNewsList;

    private int hight;
    private int width;

    
    private RelativeLayout vNoData;
    private RelativeLayout vLoading;
    private RelativeLayout vNoLikeData;
    private FragmentListAdpter mAdapter;
    private List<FragmentBaseInfo> listInfo;
    private boolean mIsRefreshViewShow = false;
    private YohoFragmentManager mYohoFragmentManager;
    private String type = "0";
    private String mIsLike = "0";
	private View footerView = null;
	private LayoutInflater inflate = null;
	private Button listmore = null;
	private Handler listHandler = null;
	private LinearLayout convergeLoadIn = null;
	private int mCurrentPage = 0;
    private final int REQUEST_CONTENT = 0;
	/**
	 * Count of liked items taken out since the last fresh load; it is subtracted from both ends of
	 * the requested range, and the constructor of a non-load-more task resets it to 0.
	 */
	private int mNoLikeCount = 0; 
	
	private RelativeLayout vGuideLayout = null;
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only the content screen's result is handled, and only in liked mode: its count of
    	// unliked items is added to the offset, and the liked list is read again from local
    	// storage rather than the network, showing the empty view when nothing is left.
    	switch(requestCode){
    		case REQUEST_CONTENT:
    			if(resultCode == Activity.RESULT_OK && "1".equals(mIsLike)){
    				if(data.hasExtra("noLikeCount")){
        				int noLikeCount = data.getIntExtra("noLikeCount", 0);
        				mNoLikeCount += noLikeCount;
        			}
    				String uid = ConfigManager.getUserID();
    				if(uid != null){
    					listInfo = mYohoFragmentManager.getMyLikeFragmenssFromLocal(uid);
	    				mAdapter.setDataSource(listInfo);
	    				mAdapter.notifyDataSetChanged();
	    				if(listInfo.size() == 0){
	    					setBlankLayout(vNoData,vLoading,2);
	    				}
    				}
    			}
    			break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mYohoFragmentManager = YohoFragmentManager.getInstance();
    	
    	Bundle bundle = getArguments();
    	width = bundle.getInt("width");
    	hight = bundle.getInt("hight");
    	mIsLike = bundle.getString("mIsLike");
    	// These arguments are read here because onCreateView and the background task use them; a
    	// missing Bundle would fail at the first getInt.
    	type = bundle.getString("type");
    	
    	listInfo = new ArrayList<FragmentBaseInfo>();
    	mAdapter = new FragmentListAdpter(getActivity().getApplicationContext(), null);
    	// The first fetch is started here, before the view exists; when the network state is
    	// already NETWORK_NULL, only a toast is shown and the list keeps its stored data.
    	if(ConfigManager.NetState != ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL){
    		mIsRefreshViewShow = true;
        	new GetFragmentListAsyncTask(false).execute();
    	}else{
    		Toast.makeText(this.getActivity().getApplication(), R.string.network_error, Toast.LENGTH_SHORT).show();
    	}
    	
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_news_list,container, false);
    	setAddMore();
    	vNewsList = (YohoRefreshListView)view.findViewById(R.id.news_list);
    	
    	vNoData = (RelativeLayout)view.findViewById(R.id.nodata);
    	vNoLikeData = (RelativeLayout)view.findViewById(R.id.nolikedata);
    	vLoading = (RelativeLayout)view.findViewById(R.id.loading);
    	vGuideLayout = (RelativeLayout)view.findViewById(R.id.guideLayout);
		
    	// 去掉list自带的分割线
    	vNewsList.setDivider(null);
    	
    	mNoLikeCount = 0;
    	
		// The loading view stays up until onPostExecute sets mode 0, or mode 2 when the fetched
		// list is empty.
		if(ConfigManager.NetState != ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL){
			setBlankLayout(vNoData,vLoading,1);
		}
    	// Liked items live in a per-user store only for type "0"; every other combination reads
    	// the stored list for the type.
    	listInfo = "0".equals(type) && "1".equals(mIsLike) ? mYohoFragmentManager.getMyLikeFragmenssFromLocal(ConfigManager.getUserID())
    			: mYohoFragmentManager.getFragmentListFromLocal(type);
    	if(listInfo != null && listInfo.size() > 0){
    		mAdapter.setDataSource(listInfo);
    	}
    	vNewsList.setAdapter(mAdapter);
    	
		inflate = getLayoutInflater(savedInstanceState);
		// The footer holds both the load-more button and the loading spinner, and onClick and
		// listHandler swap their visibility.
		footerView = inflate.inflate(R.layout.convergefoot, null);
		listmore = (Button) footerView.findViewById(R.id.listmore);
		convergeLoadIn = (LinearLayout) footerView.findViewById(R.id.converge_load_id);
		vNewsList.addFooterView(footerView);
    	
		setListeners();
		
		return view;
    }
    
	private void setListeners(){
		listmore.setOnClickListener(this);
    	vNewsList.setonRefreshListener(new YohoRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
                // The shared ConfigManager.NetState is refreshed from a live check before it is
                // read, so other screens see the same result.
                boolean isConnect = YohoEUtil.yohoIsNetworkAvailable(getActivity().getApplicationContext());
                if(!isConnect){
                	ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL;
                }else{
                	ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_ENABLE;
                }
				if(ConfigManager.NetState == ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL){
					vNewsList.setSelection(1);
					vNewsList.onRefreshComplete();
					Toast.makeText(NewsFragment.this.getActivity().getApplication(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}else{
					mIsRefreshViewShow = true;
	            	// A refresh always restarts at page 0, and the task built with false resets
	            	// mNoLikeCount and replaces listInfo instead of appending.
	            	mCurrentPage = 0;
	            	new GetFragmentListAsyncTask(false).execute();
				}
			}
		});
    	
    	vNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(listInfo.size() != 0){
					Intent intent = new Intent(getActivity(), FragmentContentActivity.class);
					intent.putExtra("type", "fragment");
					intent.putExtra("mIsLike", mIsLike);
					// The live list object is put in the application map, not a copy, and the list
					// position is shifted down by one before being used as the index into it.
					YohoZineApplication.mHashMap.put("fragmentList", listInfo);
					YohoZineApplication.mHashMap.put("pos", position - 1);
					startActivityForResult(intent, REQUEST_CONTENT);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.listmore:
			boolean isConnect = YohoEUtil.yohoIsNetworkAvailable(getActivity().getApplicationContext());
            if(!isConnect){
            	ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL;
            }else{
            	ConfigManager.NetState = ConnectionChangeReceiver.NETWORK_STATE.NETWORK_ENABLE;
            }
			if(ConfigManager.NetState == ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL){
				Toast.makeText(getActivity().getApplication(), R.string.network_error, Toast.LENGTH_SHORT).show(); 
			}else{
				// The page number is raised before the task runs, so doInBackground requests the
				// next range; a failed load lowers it again.
				vNewsList.setSelection(vNewsList.getLastVisiblePosition());
				listmore.setVisibility(View.GONE);
				convergeLoadIn.setVisibility(View.VISIBLE);
				mCurrentPage += 1;
	    		new GetFragmentListAsyncTask(true).execute();
			}
			break;
		default:
			break;
		}	
	}
    public void setAddMore() {
    	listHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			case 0:
    				// On page 0 the footer is removed and then added again, so a footer taken away
    				// after an earlier short page comes back without a second copy; a failed
    				// removal is printed and ignored.
    				if(mCurrentPage == 0){
    					try{
    					vNewsList.removeFooterView(footerView);
    					}catch(Exception ex){
    						System.out.println(ex.toString());
    					}
    					vNewsList.addFooterView(footerView);
    				}
    				
    				if (mIsRefreshViewShow) {
    					mIsRefreshViewShow = false;
                    	vNewsList.onRefreshComplete(); 
    				}
                	// For example, on page 0 a count of 40 or fewer rows means no further page is
                	// expected, so the footer goes; on page 1 the limit is 80.
                	int c = vNewsList.getCount();
                	// 40 items per page
                	if (c <= (mCurrentPage + 1) * 40) {
						vNewsList.removeFooterView(footerView);
					}
                	// The button and spinner are reset even when the footer was just removed, so
                	// they are ready if the footer is added back.
                	listmore.setVisibility(View.VISIBLE);
					convergeLoadIn.setVisibility(View.GONE);
    				break;
    			case 1:
    				Toast.makeText(NewsFragment.this.getActivity().getApplication(), R.string.network_error, Toast.LENGTH_SHORT).show(); 
    				
    				break;
    			default:
    				break;
    			}
    		}
    	};
    }
    
	// mode: 0 hides all, 1 shows loading, 2 shows the no-data view
	private void setBlankLayout(RelativeLayout vNoData,RelativeLayout vLoading,int mode) {
		if(mode == 0){
			vNoData.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
			vNoLikeData.setVisibility(View.GONE);
		}else if(mode == 1){
			vNoData.setVisibility(View.GONE);
			vLoading.setVisibility(View.VISIBLE);
			vNoLikeData.setVisibility(View.GONE);
		}else if(mode == 2){
			if("1".equals(mIsLike)){
				vNoLikeData.setVisibility(View.VISIBLE);
				vNoData.setVisibility(View.GONE);
				vLoading.setVisibility(View.GONE);
			}else{
				vNoData.setVisibility(View.VISIBLE);
				vLoading.setVisibility(View.GONE);
				vNoLikeData.setVisibility(View.GONE);
			}
		}
	}
    
	/**
	 * Rows are built once in initView, tagged with a holder, and reused by bindView for each item.
	 */
	class FragmentListAdpter extends EfficientAdapter<FragmentBaseInfo> {

		public FragmentListAdpter(Context context, List<FragmentBaseInfo> dataList) {
			super(context);
		}

		@Override
		protected void initView(View v) {
			// A null tag marks a fresh row; its image is sized to the width and hight arguments,
			// so every row's picture takes the same space.
			if (v.getTag() == null) { 
				ViewHolder holder = new ViewHolder();
				
				holder.vImage = (AsyncImageView) v.findViewById(R.id.image_photo);
				android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) holder.vImage
						.getLayoutParams();
				lp.width = width;
				lp.height = hight;
				holder.vImage.setLayoutParams(lp);
				holder.vTitle = (TextView) v.findViewById(R.id.fragment_title);
				holder.vContent = (TextView) v.findViewById(R.id.fragment_content);
				holder.vTime = (TextView) v.findViewById(R.id.fragment_time);
				holder.vType = (TextView) v.findViewById(R.id.fragment_type);
				v.setTag(holder);
			}
			
		}

		@Override
		protected void bindView(View v, FragmentBaseInfo item, int position) {
        	ViewHolder holder = (ViewHolder) v.getTag();
        	String img = item.getThumbforpad();	
        	String title = item.getTitle();
        	String content = item.getContent();
        	// The publish time is a string of seconds, multiplied by 1000 to give milliseconds
        	// before formatting; a non-numeric value makes Long.parseLong throw.
        	String time = YohoEUtil.getFeatureDisplayTime(SystemUtil.getFormatTime(Long.parseLong(item.getPublishTime()) * 1000, null),"news");
        	String type = "/"+item.getTypeName();

    		// The image URL is built with the same width and hight as the view, and the drawable
    		// is shown until the image arrives.
    		holder.vImage.setSource(YohoEUtil.formImageUrl(img, width, hight, "5"),R.drawable.pad_news_background_yoho_boy,false);
    		
    		holder.vTitle.setText(title);
    		// Because rows are reused, content is made visible again whenever it is not empty,
    		// after a previous item may have hidden it.
    		if("".equals(content)){
    			holder.vContent.setVisibility(View.GONE);
    		}else{
    			holder.vContent.setText(content);
    			holder.vContent.setVisibility(View.VISIBLE);
    		}
    		holder.vTime.setText(time);
    		holder.vType.setText(type);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.activity_pad_news_item;
		}
		
		class ViewHolder{
			AsyncImageView vImage;
			TextView vTitle;
			TextView vContent;
			TextView vTime;
			TextView vType;
		}
		
	}

	private class GetFragmentListAsyncTask extends AsyncTask<Void,Void , ResultInfo<FragmentBaseInfo>>{

		/**
		 * True for a load-more request, which appends to listInfo; false for a first load or
		 * refresh, which replaces it.
		 */
		private boolean isFristMore = false;
		public GetFragmentListAsyncTask(boolean isFristMore){
			this.isFristMore = isFristMore;
			if(!isFristMore){
				mNoLikeCount = 0;
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultInfo<FragmentBaseInfo> doInBackground(Void... params) {
			// The range ends are passed as strings: page 0 with no unliked items asks for "0" to
			// "39", and page 1 after 3 unliked items asks for "37" to "76".
			return mYohoFragmentManager.getFragmentListByType(type,mIsLike,(mCurrentPage * 40) - mNoLikeCount+"",((mCurrentPage+1) * 40) - 1 - mNoLikeCount+"","","");
		}

		@Override
		protected void onPostExecute(ResultInfo<FragmentBaseInfo> result) {
			super.onPostExecute(result);
			if (result != null) {

				List<FragmentBaseInfo> list = result.getListInfo();
				// Load-more appends only items not already present, using equals. A refresh, or a
				// load-more with no list yet, replaces the whole list.
				if (isFristMore && listInfo != null) {
					for (int i = 0; i < list.size(); i++) {
						if (!listInfo.contains(list.get(i))) {
							listInfo.add(listInfo.size(), list.get(i));
						}
					}
				}else{
					listInfo = list;
				}
				if(listInfo.size() <= 0){
					setBlankLayout(vNoData,vLoading,2);
				}
				// The merged list is saved to the same store that onCreateView reads, so the next
				// launch starts from it.
				if("0".equals(type) && "1".equals(mIsLike)){
					String uid = ConfigManager.getUserID();
					mYohoFragmentManager.saveMyLikeFragments(uid, listInfo);
				}else{
					mYohoFragmentManager.saveFragmentBaseInfoes(type, listInfo);
				}

				// This test uses the page just fetched, not the merged list, so a load-more that
				// returns nothing removes the footer even while older rows stay shown.
				if (list.size() > 0) {
					setBlankLayout(vNoData,vLoading,0);
					mAdapter.setDataSource(listInfo);
					listHandler.sendEmptyMessage(0);
					// Only a first-page result scrolls back to the top; load-more keeps the
					// current position.
					if(mCurrentPage == 0){
						vNewsList.setSelection(0);
					}
				}else{
					
					if(ConfigManager.NetState == ConnectionChangeReceiver.NETWORK_STATE.NETWORK_NULL){
						Toast.makeText(NewsFragment.this.getActivity().getApplication(), R.string.network_error, Toast.LENGTH_SHORT).show(); 
					}
					vNewsList.removeFooterView(footerView);
				}
				if(mIsRefreshViewShow)
					vNewsList.onRefreshComplete();
			}else{
				// A failed load ends the loading view, the refresh and the footer's spinner, and
				// gives its page back, so the next load-more asks for that page again.
				mCurrentPage--;
				setBlankLayout(vNoData,vLoading,0);
				listmore.setVisibility(View.VISIBLE);
				convergeLoadIn.setVisibility(View.GONE);
				if(mIsRefreshViewShow){
					mIsRefreshViewShow = false;
					vNewsList.onRefreshComplete();
				}
			}
	}

	}
	

		
	/**
	 * In liked mode, drops the matching entry from listInfo and counts it in mNoLikeCount when the
	 * item is no longer liked; for type "0" the shortened liked list is saved and shown, while for
	 * other types the new item takes the old one's place and the type's list is saved.
	 */
	private void changeOneInfo(FragmentBaseInfo info){
		
		if(info != null && listInfo != null && listInfo.size() != 0 && "1".equals(mIsLike)){
			if(info.isLiked() == false){
				mNoLikeCount++;
			}
			for(int i = 0;i<listInfo.size();i++){
				FragmentBaseInfo curInfo = listInfo.get(i);
				if(curInfo != null && curInfo.equals(info)){
					listInfo.remove(i);
					if("0".equals(type)){
						String uid = ConfigManager.getUserID();
						mYohoFragmentManager.saveMyLikeFragments(uid, listInfo);
						mAdapter.setDataSource(listInfo);
						mAdapter.notifyDataSetChanged();
						if(listInfo.size() == 0){
							setBlankLayout(vNoData,vLoading,2);
						}
					}else{
						// Re-inserting at the same index swaps the old entry for the new info,
						// keeping the list length and order.
						listInfo.add(i, info);
						mYohoFragmentManager.saveFragmentBaseInfoes(type, listInfo);
					}
					break;
				}
			}
		}
	
	}
}
