/*
 * Lays out wallpaper thumbnails in a two-column grid of square cells and opens the full-picture
 * screen when one is tapped. setSource replaces all children with one AsyncImageView per image and
 * requests a new layout. onLayout then places them row by row, using gaps derived from the screen
 * width. The gaps are static, so every instance shares the values from the latest construction.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.WallPaper;
import cn.prirator.magazinegirl.model.WallPaperImage;
import cn.prirator.magazinegirl.ui.hd.ShowWallPaperPicture;

import java.util.List;

public class WallPaperView extends ViewGroup {
    
	private WallPaper mWallPaper;
    private Context mContext;
	/**
	 * space is the gap between columns and between rows; space2 is extra width kept free at the
	 * right edge.
	 */
	private static int space,space2;
	private List<WallPaperImage> mImages;
	
	/**
	 * 构造方法,填充控件
	 * @param context
	 * @param attrs
	 */
	public WallPaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getSpace();
	}
	
	public List<WallPaperImage> getImages() {
		return mImages;
	}

	public void setImages(List<WallPaperImage> images) {
		this.mImages = images;
	}
	
	/**
	 * 获取间距
	 */
	public void getSpace(){
		// Scales from a 1280 px reference: at a width of 720, space = 720*42/1280 = 23 and space2
		// = 720*50/1280 = 28 after integer division.
		int w = YohoZineApplication.SCREEN_W;
		space = w*42/1280;
		space2 = w*50/1280;
	}

	public void setSource(WallPaper wallPaper) {
		// Old thumbnails are cleared first so that repeated calls do not stack children.
		removeAllViews();
		this.mWallPaper = wallPaper;
		mImages = wallPaper.getWallPaperImages();
		int size = mImages.size();
		for (int i = 0; i < size; i++) {
			String url = mImages.get(i).getThumbImages();
			// 封装图片
			AsyncImageView asyncImageView = new AsyncImageView(mContext);
			asyncImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(asyncImageView, -1);
			// Copied to a final local so each click listener keeps its own index.
			final int index = i;
			asyncImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List<WallPaperImage> WallPaperImages = mWallPaper.getWallPaperImages();
					WallPaperImage wallPaperImage = WallPaperImages.get(index);
					
					Intent intent = new Intent(mContext,ShowWallPaperPicture.class);
	                // NEW_TASK lets startActivity work when mContext is not an Activity.
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.putExtra("wallPaperImage", wallPaperImage);
	                mContext.startActivity(intent);
				}
			});
			asyncImageView.setSource(url, R.drawable.background_yoho_boy, false);
		}
		requestLayout();
		invalidate();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
        	View chile = getChildAt(i);
			// measure(0, 0) passes UNSPECIFIED with size 0; the real cell size is applied in
			// onLayout, and this group's own size comes from the superclass measurement of the
			// given specs.
			chile.measure(0, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		if (childCount > 0) {
			// Example: with r - l = 1280 and gaps of 42 and 50, each cell is (1280 - 42 - 50) / 2
			// = 594 px square.
			int childWidth = (r - l - space - space2) / 2;
			int childHeight = childWidth;

			int left = 0, top = 0;

			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (null != child) {
					// An odd index takes the right column of the row set by the even child before
					// it: left = 0 + 594 + 42 = 636 in the example.
					if (i % 2 == 1) {
						left = left + childWidth + space;
					}
					else {
						left = 0;
						// Row i/2 starts at row * (cell + space); in the example child 4 sits at
						// top = 2 * 594 + 2 * 42 = 1272.
						top = i / 2 * childHeight + space * (i / 2);
						child.layout(left, top, left + childWidth, top
								+ childHeight);
						continue;
					}
					child.layout(left, top, left + childWidth, top + childHeight);
				}
			}
		}
	}

}
