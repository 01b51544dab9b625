/*
 * A FrameLayout tile shows a magazine cover with overlays for each stage of a download. The
 * constructor inflates one layout holding the cover, a shade overlay, status text, title, delete
 * button, progress bar, percentage text and paused icon. The status methods (startConneting,
 * startDownload, pauseDownload, finishDownload, finishUnCompress, initStatus) switch several of
 * these views together, so callers move between stages by calling one method. Covers come either
 * as a Bitmap or as a URL loaded through the Universal Image Loader singleton, which the
 * constructor configures. Taps on the cover area or the delete button are passed to one optional
 * IClickCallback.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.util.MetricsUtil;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class ZineView extends FrameLayout implements View.OnClickListener{

	private ImageView vImageShade;
	private AsyncImageView vImageZine;
	private RelativeLayout vLayout;
	private TextView vText;
	private TextView vTextTitle;
	private ImageButton vZineDel;
	private MyProgressBar vMyProgressBar;
	private TextView vProgressText;
	private ImageView vImagePaused;
	private ImageLoader imageLoader;

	public ZineView(Context context) {
		this(context, null);
	}

	public ZineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters here: the views must be found before setImageHeight(false) resizes vLayout,
	 * and initUILImageLoader must run before any setImageZine(String) call because it builds the
	 * options that call passes.
	 */
	public ZineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.zine_view, this);
		// Called before setImageHeight, whose size calculation reads MetricsUtil values.
		MetricsUtil.getCurrentWindowMetrics(context);
		vLayout = (RelativeLayout) view.findViewById(R.id.layout_zine);
		vImageZine = (AsyncImageView) view.findViewById(R.id.image_zine);
		vImageShade = (ImageView) view.findViewById(R.id.image_shade);
		vText = (TextView) view.findViewById(R.id.text);
		vTextTitle = (TextView) view.findViewById(R.id.text_title);
		vZineDel = (ImageButton) view.findViewById(R.id.ib_del);

		vLayout.setOnClickListener(this);
		vZineDel.setOnClickListener(this);

        vMyProgressBar = (MyProgressBar) view
                .findViewById(R.id.progressbar);
        vProgressText = (TextView) view.findViewById(R.id.progress_text);
        vImagePaused = (ImageView) view.findViewById(R.id.image_paused);
        setImageHeight(false);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        initUILImageLoader(context);
	}

    /**
     * Both branches use the same width dimension and differ only in the height dimension; the
     * pixel values from getDimension are then rescaled by setLayoutParams.
     */
    public void setImageHeight(boolean isH5) {
        if(isH5)
        setLayoutParams(vLayout, (int)getResources().getDimension(R.dimen.zine_item_view_width),
                (int) getResources().getDimension(R.dimen.zine_item_view_h5_height));
        else
        setLayoutParams(vLayout, (int)getResources().getDimension(R.dimen.zine_item_view_width),
                (int)getResources().getDimension(R.dimen.zine_item_view_height));
    }
    /**
     * Only the exact value 1 selects the taller height; 0, 2 or any negative value gives the
     * default height.
     */
    public void setImageHeight(int isH5) {
        if(isH5 == 1) {
           setImageHeight(true);
        } else {
            setImageHeight(false);
        }
    }
    
	/**
	 * vLayout was inflated into this view, so it already has layout params to change. Each side
	 * goes through MetricsUtil and then density/160; for example, a size of 200 at a density of
	 * 320 gives 200 * 320 / 160 = 400 px, with any fraction truncated by the int cast.
	 */
	private void setLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = (int) (MetricsUtil.getCurrentWidthSize(width)
				* MetricsUtil.CURRENT_DENSITY / 160.0);
		layoutParams.height = (int) (MetricsUtil.getCurrentHeightSize(height)
				* MetricsUtil.CURRENT_DENSITY / 160.0);
		view.setLayoutParams(layoutParams);
	}
    /**
     * Stays null until initUILImageLoader runs in the constructor.
     */
    DisplayImageOptions options;

    /**
     * The default cover is shown while loading, for an empty URI and on failure, so the tile is
     * never blank. RGB_565 uses 2 bytes per pixel instead of 4. LIFO order loads the most recently
     * requested covers first, and files are stored under MD5 names in the app cache directory with
     * no size limit.
     */
    private void initUILImageLoader(Context context) {
        File cacheDir = context.getCacheDir().getAbsoluteFile();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_cover)
                .showImageForEmptyUri(R.drawable.default_cover)
                .showImageOnFail(R.drawable.default_cover)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context)).build();
        ImageLoader.getInstance().init(config);
    }
	public void setImageZine(Bitmap image) {
		vImageZine.setImageBitmap(image);
	}
	
    /**
     * Loads asynchronously; the default cover stays visible until the image arrives.
     */
    public void setImageZine(String imageUrl) {
        imageLoader.displayImage(imageUrl, vImageZine,options);
    }
	
	/**
	 * INVISIBLE keeps the button's space in the layout, whereas the title and progress views use
	 * GONE and free theirs.
	 */
	public void showDelete (boolean visibility){
		if(visibility){
			vZineDel.setVisibility(View.VISIBLE);
		}else{
			vZineDel.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showTransparentAndShade(boolean visibility) {
		if (visibility) {
			vImageShade.setVisibility(View.VISIBLE);
		} else {
			vImageShade.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * setShade and setTransparent swap the drawable in the same overlay ImageView and both make it
	 * visible; only finishUnCompress hides it.
	 */
	public void setShade() {
		vImageShade.setImageResource(R.drawable.magazine_shade);
		showTransparentAndShade(true);
	}
	
	public void setTransparent() {
		vImageShade.setImageResource(R.drawable.zine_transparent);
		showTransparentAndShade(true);
	}
	
	public void showText(boolean visibility) {
		if (visibility) {
			vText.setVisibility(View.VISIBLE);
		} else {
			vText.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Makes the text visible first, because several states hide it.
	 */
	public void setText(CharSequence text) {
		showText(true);
		vText.setText(text);
	}
	
	public void setText(int res) {
		showText(true);
		vText.setText(res);
	}
	
	public void showTitle(boolean visibility) {
		if (visibility) {
			vTextTitle.setVisibility(View.VISIBLE);
		} else {
			vTextTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does not change visibility; the title appears only after showTitle(true), which
	 * finishUnCompress and initStatus call.
	 */
	public void setMagazineTitle(CharSequence text) {
		vTextTitle.setText(text);
	}
	
	public void setMagazineTitle(int resId) {
		vTextTitle.setText(resId);
	}
	
    private void showProgressBar(boolean visibility) {
        if (visibility) {
            vMyProgressBar.setVisibility(View.VISIBLE);
        } else {
        	vMyProgressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBarValue(boolean visibility) {
        if (visibility) {
        	vProgressText.setVisibility(View.VISIBLE);
        } else {
        	vProgressText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the percentage text, e.g. 42 becomes "42%".
     */
    private void setProgressValue(int value) {
    	showProgressBarValue(true);
    	vProgressText.setText(value + "%");
    }

    private void showProgressPaused(boolean visibility) {
        if (visibility) {
        	vImagePaused.setVisibility(View.VISIBLE);
        } else {
        	vImagePaused.setVisibility(View.GONE);
        }
    }

	/**
	 * Does not change the shade overlay, so the caller's earlier state call decides what sits
	 * behind the bar.
	 */
	public void updateBarValue(int value) {
		showProgressBar(true);
		setProgress(value);
		setProgressValue(value);
		showProgressPaused(false);
		showText(false);
		showTitle(false);
	}
	
    public void setProgress(int value) {
    	vMyProgressBar.setProgress(value);
    }

    public void startConneting() {
    	setShade();
		showProgressBar(false);
		showProgressBarValue(false);
		showProgressPaused(false);
		setText(R.string.connecting);
		showTitle(false);
    }

    public void startDownload() {
    	setShade();
		showProgressBar(true);
		showProgressBarValue(true);
		showProgressPaused(false);
		showText(false);
		showTitle(false);
    }

    /**
     * The bar stays visible at its last value while the percentage is hidden and replaced by the
     * paused icon.
     */
    public void pauseDownload() {
    	setShade();
		showProgressBar(true);
		showProgressBarValue(false);
		showProgressPaused(true);
		showText(false);
		showTitle(false);
    }

    /**
     * updateBarValue(100) hides the status text, so setText must come after it for the installing
     * message to show.
     */
    public void finishDownload() {
    	setShade();
    	updateBarValue(100);
    	setText(R.string.installing);
    	showTitle(false);
    }

    /**
     * The final state hides the overlay completely and shows only the cover and title.
     */
    public void finishUnCompress() {
    	showTransparentAndShade(false);
		showProgressBar(false);
		showProgressBarValue(false);
		showProgressPaused(false);
		showText(false);
		showTitle(true);
    }

    /**
     * The progress is reset to 0 even though it stays hidden, because startDownload shows the bar
     * and percentage without setting a value, so these zeros are what appear until the first
     * updateBarValue.
     */
    public void initStatus() {
        setTransparent();
        setProgressValue(0);
        setProgress(0);
        showProgressBar(false);
        showProgressBarValue(false);
        showProgressPaused(false);
        showDelete(false);
        showText(false);
        showTitle(true);
    }
	
	private IClickCallback callback;
	
    /**
     * Dispatches on the clicked view's id; when no callback is set, clicks are ignored.
     */
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	switch (id) {
		case R.id.layout_zine:
		    if(callback != null){
		        callback.onZineClick();
		    }
			break;
		case R.id.ib_del:
			if(callback != null){
				callback.onDeleteClick();
			}
			break;
		default:
			break;
		}
    }
    public void setIclickCallback (IClickCallback listener) {
    	this.callback = listener;
    }

    public interface IClickCallback {
        public void onZineClick();
        public void onDeleteClick();
    }
}
