/*
 * Shows an opened magazine package as a full-screen reader. A ViewPager moves through sections
 * horizontally, and each SectionView inside it moves through that section's pages vertically by
 * rebuilding its only child. Each page is a FrameLayout holding a background and one widget per
 * region, placed by page coordinates times the scale factor set in buildPage. Taps on regions run
 * their tap actions, which show, hide, move or play sibling regions found by their RegionShowInfo
 * tag, or open links. Every change of section or page is copied into shared static state, and a
 * bookmark is saved when the activity finishes.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.model.ActionInfo;
import cn.prirator.magazinegirl.model.ConstEnum.ActionType;
import cn.prirator.magazinegirl.model.ConstEnum.ActivityType;
import cn.prirator.magazinegirl.model.ConstEnum.GalleryPlayType;
import cn.prirator.magazinegirl.model.ConstEnum.OperateType;
import cn.prirator.magazinegirl.model.ConstEnum.ResourceType;
import cn.prirator.magazinegirl.model.OperateActionList;
import cn.prirator.magazinegirl.model.PageInfo;
import cn.prirator.magazinegirl.model.RegionShowInfo;
import cn.prirator.magazinegirl.model.SectionInfo;
import cn.prirator.magazinegirl.util.ActionUtil;
import cn.prirator.magazinegirl.util.AudioUtil;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.IDFParse;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.ZineStaticVariable;
import cn.prirator.magazinegirl.widget.ZineEllipticorbitView;
import cn.prirator.magazinegirl.widget.ZineErasableFramelayout;
import cn.prirator.magazinegirl.widget.ZineFlagView;
import cn.prirator.magazinegirl.widget.ZineGSFView;
import cn.prirator.magazinegirl.widget.ZineViewPagerV4;
import cn.prirator.magazinegirl.widget.ZineWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * idf杂志原生阅读器：横向翻section，纵向翻section内的page，按PageInfo绘制背景和各区域。
 */
public class ZineActivity extends Activity {
	/** 当前section内的page下标 */
	public static int mCurPagePos = 0;
	/**
	 * Parser for the package at ZineStaticVariable.mIDFFilePath. It stays null only when onCreate
	 * finished early, which is why onDestroy checks it before touching anything else.
	 */
	private IDFParse mParse;
	private ViewPager mPager;
	private AudioUtil mAudioUtil;
	/**
	 * Screen width in pixels, the width every page is scaled to.
	 */
	private int mScreenWidth;
	/**
	 * A movement shorter than this counts as a tap on a region; a longer vertical drag can be
	 * taken over by SectionView.
	 */
	private int mTouchSlop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without a package path there is nothing to open, so the activity closes before any field
		// is set.
		if (ZineStaticVariable.mIDFFilePath == null) {
			finish();
			return;
		}
		mParse = new IDFParse(ZineStaticVariable.mIDFFilePath);
		mAudioUtil = new AudioUtil();
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		// A stale or out-of-range section index left in static state falls back to the first
		// section.
		if (ZineStaticVariable.mCurSectionIndex < 0
				|| ZineStaticVariable.mCurSectionIndex >= mParse.getSectionCount()) {
			ZineStaticVariable.mCurSectionIndex = 0;
		}
		mCurPagePos = 0;
		// Records the opening position as reading progress, as pageChanged does for every later
		// move.
		ZineStaticVariable.setMaxSectionIndex(ZineStaticVariable.mCurSectionIndex);
		ZineStaticVariable.setMaxPageInSection(ZineStaticVariable.mCurSectionIndex, 0);

		FrameLayout root = new FrameLayout(this);
		mPager = new ViewPager(this);
		mPager.setAdapter(new SectionAdapter());
		// Jumps straight to the saved section with no scroll animation. A new SectionView always
		// starts on page 0, which matches mCurPagePos.
		mPager.setCurrentItem(ZineStaticVariable.mCurSectionIndex, false);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// SectionAdapter tags each SectionView with its boxed position, so this finds the
				// section the pager kept and reports the page it was left on rather than 0.
				SectionView view = (SectionView) mPager.findViewWithTag(position);
				pageChanged(position, view == null ? 0 : view.mPage);
			}
		});
		root.addView(mPager);
		ImageButton share = new ImageButton(this);
		share.setBackgroundResource(R.drawable.selector_magazine_share_ico);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZineActivity.this, ShareActivity.class);
				intent.putExtra("share", ZineStaticVariable.mShareString);
				// The thumbnail is written to disk now so the share screen receives a file path;
				// this is null when no image could be read.
				intent.putExtra("thumbPath", saveShareThumb());
				startActivity(intent);
			}
		});
		root.addView(share, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mParse == null) {
			return;
		}
		// Releases the media and widgets of every section the pager still holds, not only the
		// visible one.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			((SectionView) mPager.getChildAt(i)).destroyPage();
		}
		mAudioUtil.stopPlay();
		// Only a real exit saves the bookmark and clears the shared reading state; a destroy
		// caused by a configuration change keeps both.
		if (isFinishing()) {
			// 先存书签，clearCurInfo会重置mCurSectionIndex
			PublicFunction.saveIntDataBySharedPreferences(this, ZineStaticVariable.MAGAZINE_MRAK,
					ZineStaticVariable.mMagazineID, ZineStaticVariable.mCurSectionIndex);
			ZineStaticVariable.clearCurInfo(this, mCurPagePos);
		}
	}

	/** 翻页(section或page)后记录 */
	private void pageChanged(int section, int page) {
		// Logs the old position, which is still in the static fields, together with the new one,
		// so this must run before those fields are overwritten.
		SystemLogUtils.writeLog(this, "pageChanged", new String[] { ZineStaticVariable.mMagazineID,
				ZineStaticVariable.mCurSectionIndex + "", mCurPagePos + "", section + "", page + "" });
		ZineStaticVariable.mCurSectionIndex = section;
		mCurPagePos = page;
		ZineStaticVariable.setMaxSectionIndex(section);
		ZineStaticVariable.setMaxPageInSection(section, page);
		// Any audio started on the previous page stops whenever the section or page changes.
		mAudioUtil.stopPlay();
	}

	/** 把当前section的缩略图(没有时用封面)写成文件，供分享 */
	private String saveShareThumb() {
		SectionInfo section = mParse.getSectionInfo(ZineStaticVariable.mCurSectionIndex);
		// Uses the current section's thumbnail and falls back to the magazine cover. Both
		// references go through readEntry, which accepts either an md5 or a logical path.
		String ref = section != null && section.getThumbnailFile() != null ? section.getThumbnailFile()
				: ZineStaticVariable.mZineInfo == null ? null : ZineStaticVariable.mZineInfo.getCoverPath();
		byte[] data = IDFParse.readEntry(ref);
		// At least four bytes are needed before data[1] and data[2] can be read.
		if (data == null || data.length < 4) {
			return null;
		}
		// The PNG signature has 'P' and 'N' at bytes 1 and 2; any other data is saved as .jpg. The
		// same file name is overwritten on each share.
		File file = new File(ZineStaticVariable.mCurZineResFolder, "share"
				+ (data[1] == 'P' && data[2] == 'N' ? ".png" : ".jpg"));
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Converts page units to screen pixels using the factor last set in buildPage. For a 768-wide
	 * page on a 1080-pixel screen the factor is 1.40625, so 100 becomes 140.
	 */
	private int scale(int size) {
		return (int) (size * PublicFunction.mScaling);
	}

	/** 一页：背景和各区域 */
	private View buildPage(PageInfo page) {
		// A missing page still gets an empty layout, so SectionView always has a child to add.
		FrameLayout layout = new FrameLayout(this);
		if (page == null) {
			return layout;
		}
		// The factor is set here, before any region is built, because buildRegion and doAction
		// read it through scale. A page with no width keeps the previous page's factor.
		if (page.getPageWidth() > 0) {
			PublicFunction.mScaling = mScreenWidth / (float) page.getPageWidth();
		}
		layout.setBackgroundColor(page.getBgColor());
		// The background image comes from the thumbnail field, where IDFParse stores the page's
		// bgImg. It is stretched to the screen width and the scaled page height.
		Bitmap bg = PublicFunction.getBitMapFromFile(this, page.getThumbnailFile());
		if (bg != null) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageBitmap(bg);
			layout.addView(image, new FrameLayout.LayoutParams(mScreenWidth, scale(page.getPageHeight())));
		}
		if (page.getRegionsToShow() == null) {
			return layout;
		}
		for (RegionShowInfo region : page.getRegionsToShow()) {
			View v = buildRegion(region);
			// The tag lets doAction find this view by region ID among its siblings.
			v.setTag(region);
			v.setAlpha(region.getAlpha());
			// A region with isDiaplay 0 starts hidden; a show action can reveal it later.
			v.setVisibility(region.getIsDiaplay() == 0 ? View.GONE : View.VISIBLE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(scale(region.getWidth()),
					scale(region.getHeight()));
			// Regions are positioned by margins inside the FrameLayout, so x and y are scaled the
			// same way as the size.
			lp.leftMargin = scale(region.getX());
			lp.topMargin = scale(region.getY());
			layout.addView(v, lp);
		}
		return layout;
	}

	/** 按资源类型建区域控件 */
	private View buildRegion(final RegionShowInfo region) {
		List<String> res = region.getResList();
		// The first image reference, or null when the region lists none.
		String first = res.isEmpty() ? null : res.get(0);
		ResourceType type = region.getResType();
		// The wipe activity is checked before the resource type, so any region marked wipe becomes
		// an erasable layer whatever its type.
		if (region.getActivityType() == ActivityType.ACTIVITYTYPE_WIPE) {
			// 擦除：imgs第一张为前景，src(或第二张)为背景
			String back = region.getContent() != null ? region.getContent() : res.size() > 1 ? res.get(1) : null;
			return new ZineErasableFramelayout(this, PublicFunction.getBitMapFromFile(this, first),
					PublicFunction.getBitMapFromFile(this, back), scale(region.getWidth()), scale(region.getHeight()));
		}
		View v;
		// The GSF, gallery, ISR and HTML5 cases return at once and so get no tap listener; the
		// other cases reach the listener below.
		switch (type) {
		case RESOURCETYPE_GSF:
			return new ZineGSFView(this, region, region.getWidth(), region.getHeight());
		// Only the 3DWallInOut play type falls through to the ISR case; every other gallery
		// becomes a paged gallery.
		case RESOURCETYPE_GALLERY:
			if (region.getGalleryPlayType() != GalleryPlayType.GALLERYTYPE_3DWallInOut) {
				return new ZineViewPagerV4(this, region);
			}
			// 3DWallInOut与ISR一样用椭圆轨道
		case RESOURCETYPE_ISR:
			return new ZineEllipticorbitView(this, region);
		case RESOURCETYPE_HTML5:
			return new ZineWebView(this, region.getContent());
		case RESOURCETYPE_TEXT:
			TextView text = new TextView(this);
			text.setTextColor(Color.BLACK);
			text.setText(region.getContent());
			v = text;
			break;
		case RESOURCETYPE_VIDEO:
			VideoView video = new VideoView(this);
			video.setVideoPath(IDFParse.getFileFullPath(region.getContent(), IDFParse.VIDEO_SUFFIX));
			// Autoplay is the string "1". Any other value leaves the video stopped until a tap or
			// a play action starts it.
			if ("1".equals(region.getAutoPlay())) {
				video.start();
			}
			v = video;
			break;
		// An audio region shows its first image as the visible flag; the sound itself starts when
		// play runs on a tap.
		case RESOURCETYPE_AUDIO:
			v = new ZineFlagView(this, region, first, region.getResWidth(), region.getResHeight(), null, null, null);
			break;
		// All other types, image included, draw from content when it is present and otherwise from
		// the first image.
		default:
			v = new ZineFlagView(this, region, region.getContent() != null ? region.getContent() : first,
					region.getResWidth(), region.getResHeight(), null, null, null);
			break;
		}
		// Consumes the whole gesture. A release within mTouchSlop of the press on both axes counts
		// as a tap, while a longer vertical drag is taken over by SectionView's intercept.
		v.setOnTouchListener(new View.OnTouchListener() {
			private float mX, mY;

			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					mX = ev.getX();
					mY = ev.getY();
				} else if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - mX) < mTouchSlop
						&& Math.abs(ev.getY() - mY) < mTouchSlop) {
					onTap(view, region);
				}
				return true;
			}
		});
		return v;
	}

	private void onTap(View v, RegionShowInfo region) {
		// A media region toggles its own playback on a tap before any configured actions run.
		if (region.getResType() == ResourceType.RESOURCETYPE_AUDIO
				|| region.getResType() == ResourceType.RESOURCETYPE_VIDEO) {
			play(v, region);
		}
		// Only action lists registered for a tap run here. Lists for other gestures are stored on
		// the region but not handled in this class.
		for (OperateActionList ops : region.getOpActions()) {
			if (ops.getOpType() != OperateType.OPEVENTTYPE_TAP || ops.getActionInfoes() == null) {
				continue;
			}
			for (ActionInfo action : ops.getActionInfoes()) {
				// The parent is the page FrameLayout, so actions can only reach regions on the
				// same page.
				doAction((ViewGroup) v.getParent(), action);
			}
		}
	}

	private void doAction(ViewGroup page, ActionInfo action) {
		// A link needs no target region, so it is handled before the ID search.
		if (action.getActionType() == ActionType.ACTIONTYPE_LINK) {
			doLink(action);
			return;
		}
		// A null ID list makes the loop do nothing. Otherwise every sibling whose region ID is in
		// the list receives the action.
		for (int i = 0; i < page.getChildCount() && action.getIDs() != null; i++) {
			View v = page.getChildAt(i);
			if (!(v.getTag() instanceof RegionShowInfo)
					|| !action.getIDs().contains(((RegionShowInfo) v.getTag()).getRegionID())) {
				continue;
			}
			if (action.getActionType() == ActionType.ACTIONTYPE_SHOW) {
				v.setVisibility(View.VISIBLE);
			} else if (action.getActionType() == ActionType.ACTIONTYPE_HIDE) {
				v.setVisibility(View.GONE);
			} else if (action.getActionType() == ActionType.ACTIONTYPE_PLAY) {
				play(v, (RegionShowInfo) v.getTag());
			} else if (action.getActionType() == ActionType.ACTIONTYPE_MOVE) {
				// Moves the region to absolute page coordinates, scaled like the layout margins,
				// after the action's delay and over its duration, both in milliseconds.
				v.animate().x(scale(action.getDest_x())).y(scale(action.getDest_y())).setStartDelay(action.getDelay())
						.setDuration(action.getDuration());
			}
		}
	}

	/** 播放/暂停区域的媒体 */
	private void play(View v, RegionShowInfo region) {
		// Audio goes through the single shared AudioUtil by its content reference, which is what
		// lets pageChanged stop it.
		if (region.getResType() == ResourceType.RESOURCETYPE_AUDIO) {
			mAudioUtil.startPlayByIDF(region.getContent());
		} else if (v instanceof VideoView) {
			// A second tap or play action on a running video pauses it.
			if (((VideoView) v).isPlaying()) {
				((VideoView) v).pause();
			} else {
				((VideoView) v).start();
			}
		} else if (v instanceof ZineGSFView) {
			((ZineGSFView) v).startPlay();
		} else if (v instanceof ZineViewPagerV4) {
			((ZineViewPagerV4) v).startPlay();
		} else if (v instanceof ZineEllipticorbitView) {
			((ZineEllipticorbitView) v).startPlay();
		}
	}

	private void doLink(ActionInfo action) {
		String url = action.getUrl();
		// A URL with no recognised scheme has no link type and is ignored.
		if (url == null || action.getLinkType() == null) {
			return;
		}
		// 去掉scheme和?后的参数，得到电话号码/地址
		String address = url.substring(url.indexOf(':') + 1);
		// For "sms:123?body=hi%20there" the address becomes "123" and the query "body=hi%20there",
		// which the SMS case decodes to the body "hi there". With no '?' the query is empty.
		String query = address.indexOf('?') < 0 ? "" : address.substring(address.indexOf('?') + 1);
		address = address.indexOf('?') < 0 ? address : address.substring(0, address.indexOf('?'));
		try {
			switch (action.getLinkType()) {
			case LINKTYPE_TEL:
				ActionUtil.callPhone(this, address, true);
				break;
			case LINKTYPE_SMS:
				// Only a query starting with body= is decoded; any other query is passed through
				// unchanged as the message text.
				ActionUtil.sendSMS(this, address, query.startsWith("body=") ? Uri.decode(query.substring(5)) : query);
				break;
			case LINKTYPE_EMAIL:
				ActionUtil.sendEmail(this, address, "", "");
				break;
			// Links to another magazine do nothing in this reader.
			case LINKTYPE_ZINE:
				break;
			case LINKTYPE_LHTTP:
				url = url.substring(1);
			default:
				// http, app and any other link type open through the system ACTION_VIEW intent. A
				// failure such as no matching activity is caught below and only logged.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 横向：每个section一项 */
	private class SectionAdapter extends PagerAdapter {
		/**
		 * One pager item per parsed section; zero when the package failed to load.
		 */
		@Override
		public int getCount() {
			return mParse.getSectionCount();
		}

		/**
		 * instantiateItem returns the view itself as the key object, so an identity comparison is
		 * enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SectionView view = new SectionView(ZineActivity.this, position);
			// This Integer tag is what onPageSelected looks up with findViewWithTag.
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((SectionView) object).destroyPage();
			// The page's media and widgets are released first, then the view leaves the pager.
			container.removeView((View) object);
		}
	}

	/** 一个section：显示一页，纵向滑动换页 */
	private class SectionView extends FrameLayout {
		private final int mSection;
		/**
		 * Index of the page on screen. It is -1 until showPage succeeds and stays -1 for a section
		 * with no pages.
		 */
		private int mPage = -1;
		private float mDownX, mDownY;

		SectionView(Context context, int section) {
			super(context);
			mSection = section;
			// A new section view always opens on its first page.
			showPage(0);
		}

		private boolean showPage(int page) {
			// An out-of-range request returns false and leaves the current page in place, so
			// swiping past the first or last page does nothing.
			if (page < 0 || page >= mParse.getPageCount(mSection)) {
				return false;
			}
			// The old page's media is stopped and its views removed before the new page is built,
			// so the view always holds exactly one child.
			destroyPage();
			addView(buildPage(mParse.getPage(mSection, page)));
			mPage = page;
			return true;
		}

		private void destroyPage() {
			// The page layout is always the only child; this is null when no page has been shown
			// yet.
			ViewGroup page = (ViewGroup) getChildAt(0);
			for (int i = 0; page != null && i < page.getChildCount(); i++) {
				View v = page.getChildAt(i);
				if (v instanceof ZineFlagView) {
					((ZineFlagView) v).destory();
				} else if (v instanceof ZineGSFView) {
					((ZineGSFView) v).stopPlay();
					((ZineGSFView) v).destory();
				} else if (v instanceof ZineViewPagerV4) {
					((ZineViewPagerV4) v).destory();
				} else if (v instanceof ZineEllipticorbitView) {
					((ZineEllipticorbitView) v).destory();
				} else if (v instanceof VideoView) {
					((VideoView) v).stopPlayback();
				} else if (v instanceof WebView) {
					((WebView) v).destroy();
				}
			}
			removeAllViews();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// The press is recorded here because once this view intercepts, onTouchEvent never
			// sees the ACTION_DOWN.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				mDownY = ev.getY();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float dy = Math.abs(ev.getY() - mDownY);
				// Takes over the gesture only for a vertical drag that passes the touch slop and
				// is steeper than it is wide. Horizontal drags are left to the ViewPager and short
				// ones to the region's tap listener.
				return dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
			}
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				mDownY = ev.getY();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				// A negative dy means the finger moved up. A move up by more than Const.SLIDE_DIS
				// shows the next page, a move down by more shows the previous page, and anything
				// shorter keeps the page.
				float dy = ev.getY() - mDownY;
				int page = dy < -Const.SLIDE_DIS ? mPage + 1 : dy > Const.SLIDE_DIS ? mPage - 1 : mPage;
				// pageChanged runs only when showPage actually switched pages, so a swipe at
				// either end records nothing.
				if (page != mPage && showPage(page)) {
					pageChanged(mSection, page);
				}
			}
			return true;
		}
	}
}
