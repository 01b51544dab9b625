// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base: a row is inflated from getItemLayout() and set up once by initView, then filled by bindView.
 */
public abstract class EfficientAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mDataList;

	public EfficientAdapter(Context context) {
		this(context, null);
	}

	public EfficientAdapter(Context context, List<T> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	public void setDataSource(List<T> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
			initView(v);
		}
		bindView(v, getItem(position), position);
		return v;
	}

	protected abstract int getItemLayout();

	protected abstract void initView(View v);

	protected abstract void bindView(View v, T data, int position);
}
