/*
 * Turns a flat list of magazines into list rows of three covers each: a fashion section first,
 * then a special section, each capped at six magazines. The first row of each section shows a
 * banner whose button opens the category screen. Each cover cell is a ZineView whose title and
 * download state come from its Magazine record and from the files on disk, and findings from disk
 * are written back through the DAO. Clicks on a cell go to OnShelfItemClick, which opens the
 * reader, pauses, resumes or asks before downloading through the MagazineManager. Cells tied to a
 * download are registered in the shared viewMap by magazine id.
 */
package cn.prirator.magazinegirl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownLoadInfo;
import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.model.Magazine.MagazineType;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.ui.StartActivity;
import cn.prirator.magazinegirl.ui.ZineCategoryActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.widget.PublicDialog;
import cn.prirator.magazinegirl.widget.ZineView;
import cn.prirator.magazinegirl.widget.ZineView.IClickCallback;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EzineAdapter extends BaseAdapter {
	
	private final String TAG = "EzineAdapter";
	
	private LayoutInflater mInflater;
	/**
	 * The full list as given by the caller; getCount and bindView treat it as empty when it is
	 * null or has no items.
	 */
	private List<Magazine> mDatalist;
	/**
	 * Built by setLists from mDatalist and holding at most six magazines each; bindView reads both
	 * lists by row and column index.
	 */
	private List<Magazine> fashionMagazines;
	private List<Magazine> specialMagazines;
	
	private int mItemLayout = -1;
	private Context context;
	/**
	 * Shared with the caller and filled here with magazine id to cell entries, so code holding the
	 * same map can find the cell that shows a given magazine.
	 */
	private HashMap<String, ZineView> viewMap;
	/**
	 * Only read by the H5 click path, which posts a message to it, so setHandler must be called
	 * before such a click.
	 */
	private Handler mHandler;
	/**
	 * The click and status paths call viewMap and mManager, and only the four-argument constructor
	 * sets them, so the shorter constructors suit only a list that is never clicked or
	 * downloading.
	 */
	private MagazineManager mManager;
 
	public EzineAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayout = getItemLayout();
        this.context = context;
	}
	
	public EzineAdapter(Context context, List<Magazine> datalist) {
		this(context);
		setDataSource(datalist);
	}
	
	public EzineAdapter(Context context, List<Magazine> datalist, HashMap<String, ZineView> viewMap, MagazineManager mManager) {
		this(context, datalist);
		this.viewMap = viewMap;
		this.mManager = mManager;
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setDataSource(List<Magazine> datalist) {
		this.mDatalist = datalist;
		// A null or empty list is stored without rebuilding the sections; the list is told either way.
		if (mDatalist != null && mDatalist.size() > 0) {
			setLists();
		}
		this.notifyDataSetChanged();
	}
	
	private void setLists() {
		// Caps each section at six magazines, which is two rows of three.
		final int ZINENUM = 6;
		fashionMagazines = new ArrayList<Magazine>();
		specialMagazines = new ArrayList<Magazine>();
		
		Magazine magazine = null;
		int i = 0;
		// Scans in list order and keeps the first six of the type. FASHION and SPECIAL magazines
		// (without the GIRL_ prefix) go into neither section, so they never appear on the shelf.
		for (i = 0; i < mDatalist.size(); i++) {
			if (fashionMagazines.size()==ZINENUM) {
				break;
			}
			magazine = mDatalist.get(i);
			if (magazine.getMagazineType() == MagazineType.GIRL_FASHION) {
				fashionMagazines.add(magazine);
			}
		}
		
		// A second full pass picks special magazines independently, so their order in the source
		// list does not depend on where the fashion ones sit.
		for (i = 0; i < mDatalist.size(); i++) {
			if (specialMagazines.size()==ZINENUM) {
				break;
			}
			magazine = mDatalist.get(i);
			if (magazine.getMagazineType() == MagazineType.GIRL_SPECIAL) {
				specialMagazines.add(magazine);
			}
		}
	}

	private int getItemLayout() {
		return R.layout.zine_shelf_list_item;
	}
	
	@Override
	public int getCount() {
		return calculate();
	}

	private static final int BASECOUNT = 3;
	/**
	 * Cached row counts that bindView uses to tell which section a position falls in. They are
	 * refreshed on every getCount call.
	 */
	private int fashionCount;
	private int specialCount;
	/**
	 * Rows per section are ceil(size / 3): for example 5 fashion and 4 special magazines give
	 * (5+2)/3 = 2 and (4+2)/3 = 2, so 4 rows. A section with no magazines has no rows.
	 */
	private int calculate() {
		int count = 0;
		if (null != mDatalist && mDatalist.size() != 0) {
			
			if (fashionMagazines != null) {
				// Rounds up to whole rows: 6 magazines give (6+2)/3 = 2 rows, and 1 magazine gives
				// 1 row.
				fashionCount = (fashionMagazines.size() + BASECOUNT -1) / BASECOUNT;
			}
			
			if (specialMagazines != null) {
				specialCount = (specialMagazines.size() + BASECOUNT -1) / BASECOUNT;
			}
			
			count = fashionCount + specialCount;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so initView's reset
		// of the header and shade to GONE applies to every row before binding.
		View v = mInflater.inflate(mItemLayout, parent, false);
		initView(v);
		bindView(v, position);
		return v;
	}
	
	private class ViewHolder {
		RelativeLayout vRelativeLayoutType;
		ImageView vImageType;
		ImageView vImageMore;
		ZineView shelfItem0;
		ZineView shelfItem1;
		ZineView shelfItem2;
		ImageView vImageShade;
	}

	/**
	 * Finds the row's sub-views once and stores them as the view's tag, which bindView reads back.
	 * The header and bottom shade start hidden and are shown only for the rows that need them.
	 */
	protected void initView(View v) {
		ViewHolder holder = new ViewHolder();
		holder.vRelativeLayoutType = (RelativeLayout) v.findViewById(R.id.relativelayout_type);
		holder.vImageType = (ImageView) v.findViewById(R.id.image_type);
		holder.vImageMore = (ImageView) v.findViewById(R.id.imagemore);
		holder.shelfItem0 = (ZineView) v.findViewById(R.id.shelfitem0);
		holder.shelfItem1 = (ZineView) v.findViewById(R.id.shelfitem1);
		holder.shelfItem2 = (ZineView) v.findViewById(R.id.shelfitem2);
		holder.vImageShade = (ImageView) v.findViewById(R.id.image_shelf_item_shade);
		
		v.setTag(holder);

		holder.vRelativeLayoutType.setVisibility(View.GONE);
		holder.vImageShade.setVisibility(View.GONE);
	}

	/**
	 * Fills one row: it chooses the section, shows the header on the section's first row, and
	 * picks up to three magazines and the matching cell visibility. Then, for each chosen
	 * magazine, it sets the cover, the height flag, the click callback and the status. With 5
	 * fashion and 4 special magazines, the rows are fashion 0..2, fashion 3..4, special 0..2 and
	 * special 3.
	 */
	protected void bindView(View v, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		
		Magazine magazine0 = null;
		Magazine magazine1 = null;
		Magazine magazine2 = null;
		
		// Calling getCount here also refreshes fashionCount and specialCount before the section
		// test below, so the branch always uses the current lists. Only the last row of the whole
		// list gets the shade.
		if (position == getCount()-1) {
			holder.vImageShade.setVisibility(View.VISIBLE);
		}
		// Positions 0 to fashionCount-1 are fashion rows; every later position is a special row.
		if (position < fashionCount) {
			if (position == 0) {
				holder.vImageType.setImageResource(R.drawable.shared_yohoetext);
				holder.vRelativeLayoutType.setVisibility(View.VISIBLE);
				holder.vImageMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ZineCategoryActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("magazineType", Magazine.MagazineType.intOf(MagazineType.GIRL_FASHION) + "");
						intent.putExtra("bundle", bundle);
						// The context must be an Activity, because the cast on the next line fails
						// otherwise. The category is passed as a string in a nested bundle under
						// the key "bundle".
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
					}
				});
			}
			// Rows before the section's last row are always full, so indices position*3, +1 and +2
			// all exist.
			if (position != fashionCount-1) {
				holder.shelfItem0.setVisibility(View.VISIBLE);
				holder.shelfItem1.setVisibility(View.VISIBLE);
				holder.shelfItem2.setVisibility(View.VISIBLE);
				magazine0 = fashionMagazines.get(position*BASECOUNT);
				magazine1 = fashionMagazines.get(position*BASECOUNT + 1);
				magazine2 = fashionMagazines.get(position*BASECOUNT + 2);
			} else {
				// The remainder of the section size decides how many cells the last row fills. For
				// 5 magazines, 5 % 3 = 2, so cells 0 and 1 show items 3 and 4 and cell 2 is
				// INVISIBLE, keeping its space so the covers stay aligned.
				switch (fashionMagazines.size() % BASECOUNT) {
				case 0:
					holder.shelfItem0.setVisibility(View.VISIBLE);
					holder.shelfItem1.setVisibility(View.VISIBLE);
					holder.shelfItem2.setVisibility(View.VISIBLE);
					magazine0 = fashionMagazines.get(position*BASECOUNT);
					magazine1 = fashionMagazines.get(position*BASECOUNT + 1);
					magazine2 = fashionMagazines.get(position*BASECOUNT + 2);
					break;
				case 1:
					holder.shelfItem0.setVisibility(View.VISIBLE);
					holder.shelfItem1.setVisibility(View.INVISIBLE);
					holder.shelfItem2.setVisibility(View.INVISIBLE);
					magazine0 = fashionMagazines.get(position*BASECOUNT);
					break;
				case 2:
					holder.shelfItem0.setVisibility(View.VISIBLE);
					holder.shelfItem1.setVisibility(View.VISIBLE);
					holder.shelfItem2.setVisibility(View.INVISIBLE);
					magazine0 = fashionMagazines.get(position*BASECOUNT);
					magazine1 = fashionMagazines.get(position*BASECOUNT + 1);
					break;
				default:
					break;
				}
			}
		} else {
			// The first special row sits at position fashionCount and is the only special row that
			// gets the header.
			if (position == fashionCount) {
				holder.vImageType.setImageResource(R.drawable.shared_specialtext);
				holder.vRelativeLayoutType.setVisibility(View.VISIBLE);
				holder.vImageMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ZineCategoryActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("magazineType", Magazine.MagazineType.intOf(MagazineType.GIRL_SPECIAL) + "");
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
					}
				});
			}
			// Because special is the last section, its last row is the last row of the whole list.
			if (position != getCount()-1) {
				holder.shelfItem0.setVisibility(View.VISIBLE);
				holder.shelfItem1.setVisibility(View.VISIBLE);
				holder.shelfItem2.setVisibility(View.VISIBLE);
				// Subtracting fashionCount turns the list position into a row index within the
				// special section. With 2 fashion rows, position 3 is special row 1 and starts at
				// index 3.
				magazine0 = specialMagazines.get((position-fashionCount)*BASECOUNT);
				magazine1 = specialMagazines.get((position-fashionCount)*BASECOUNT + 1);
				magazine2 = specialMagazines.get((position-fashionCount)*BASECOUNT + 2);
			} else {
				switch (specialMagazines.size() % BASECOUNT) {
				case 0:
					holder.shelfItem0.setVisibility(View.VISIBLE);
					holder.shelfItem1.setVisibility(View.VISIBLE);
					holder.shelfItem2.setVisibility(View.VISIBLE);
					magazine0 = specialMagazines.get((position-fashionCount)*BASECOUNT);
					magazine1 = specialMagazines.get((position-fashionCount)*BASECOUNT + 1);
					magazine2 = specialMagazines.get((position-fashionCount)*BASECOUNT + 2);
					break;
				case 1:
					holder.shelfItem0.setVisibility(View.VISIBLE);
					holder.shelfItem1.setVisibility(View.INVISIBLE);
					holder.shelfItem2.setVisibility(View.INVISIBLE);
					magazine0 = specialMagazines.get((position-fashionCount)*BASECOUNT);
					break;
				case 2:
					holder.shelfItem0.setVisibility(View.VISIBLE);
					holder.shelfItem1.setVisibility(View.VISIBLE);
					holder.shelfItem2.setVisibility(View.INVISIBLE);
					magazine0 = specialMagazines.get((position-fashionCount)*BASECOUNT);
					magazine1 = specialMagazines.get((position-fashionCount)*BASECOUNT + 1);
					break;
				default:
					break;
				}
			}
		}
		// A cell with no magazine keeps the visibility set above and gets no callback, cover or
		// status.
		if (magazine0 != null) {
			holder.shelfItem0.setIclickCallback(new OnShelfItemClick(magazine0, holder.shelfItem0));
			holder.shelfItem0.setImageZine(magazine0.getCover());
			holder.shelfItem0.setImageHeight(magazine0.getIsH5());
			
			initial(holder.shelfItem0, magazine0);
		}
		
		if (magazine1 != null) {
			holder.shelfItem1.setIclickCallback(new OnShelfItemClick(magazine1, holder.shelfItem1));
			holder.shelfItem1.setImageZine(magazine1.getCover());
			holder.shelfItem1.setImageHeight(magazine1.getIsH5());
			
			initial(holder.shelfItem1, magazine1);
		}
		
		if (magazine2 != null) {
			holder.shelfItem2.setIclickCallback(new OnShelfItemClick(magazine2, holder.shelfItem2));
			holder.shelfItem2.setImageZine(magazine2.getCover());
			holder.shelfItem2.setImageHeight(magazine2.getIsH5());
			
			initial(holder.shelfItem2, magazine2);
		}
	}
	
	/**
	 * Sets the cell title from the magazine type, then sets the cell's visual state from the
	 * stored status, checking files on disk in the INIT case. Fashion types show "ISSUE " plus the
	 * journal. Special types show the journal when the magazine is H5 and the title otherwise.
	 */
	private void initial(ZineView shelfItem, Magazine magazine) {
		if (magazine != null) {
			MagazineType magazineType = magazine.getMagazineType();
			if (magazineType == MagazineType.GIRL_FASHION || magazineType == MagazineType.FASHION) {
				shelfItem.setMagazineTitle("ISSUE " + magazine.getJournal());
			} else if (magazineType == MagazineType.GIRL_SPECIAL || magazineType == MagazineType.SPECIAL) {
				if (magazine.getIsH5() == 1) {
					shelfItem.setMagazineTitle(magazine.getJournal());
				} else {
					shelfItem.setMagazineTitle(magazine.getTitle());
				}
			}
		}
		
		int isUnCompressFlag = magazine.getIsUncompress();
		Magazine.DownloadStatus status = magazine.getDownLoadStatus();
	    
		// An uncompress flag of 1 overrides the download status, so such a cell shows as ready
		// whatever the stored status says.
		if (isUnCompressFlag == 1) {
			shelfItem.finishUnCompress();
		} else {
			switch (status) {
			case INIT: 
				// A magazine still marked INIT may already have complete files on disk, for
				// example from an earlier run. In that case the record is promoted to FINISHED
				// both in memory and in the database instead of offering a new download.
				if (magazine.getIsH5() == 1) {
					if (!isH5FileExists(magazine)) {
						shelfItem.initStatus();
					} else {
						// A bare Magazine holding only the id and the new status is handed to the
						// DAO, so the update call is given no other fields.
						Magazine magazineTemp = new Magazine();
						magazineTemp.setId(magazine.getId());
						magazineTemp.setDownLoadStatus(DownloadStatus.FINISHED);
						magazine.setDownLoadStatus(DownloadStatus.FINISHED);
						DAOFactory.getIMagazineDAOInstance(context).updateDownloadStatus(magazineTemp);
						shelfItem.finishUnCompress();
					}
				} else {
					if (!isNoH5FileExists(magazine)) {
						shelfItem.initStatus();
					} else {
						// For a non-H5 magazine, a zip of the expected size is also treated as
						// unpacked, so the uncompress flag is set to 1 along with FINISHED.
						Magazine magazineTemp = new Magazine();
						magazineTemp.setId(magazine.getId());
						magazineTemp.setDownLoadStatus(DownloadStatus.FINISHED);
						magazineTemp.setIsUncompress(1);
						magazine.setDownLoadStatus(DownloadStatus.FINISHED);
						magazine.setIsUncompress(1);
						DAOFactory.getIMagazineDAOInstance(context).updateCompressStatus(magazineTemp);
						DAOFactory.getIMagazineDAOInstance(context).updateDownloadStatus(magazineTemp);
						shelfItem.finishUnCompress();
					}
				}
				break;
			// Connecting and downloading cells are registered by id so that progress updates for
			// that magazine can reach this cell.
			case CONNECTING:
				shelfItem.startConneting();
				viewMap.put(magazine.getId(), shelfItem);
				break;
			case DOWNLOADING:
				shelfItem.startDownload();
				viewMap.put(magazine.getId(), shelfItem);
				// H5 progress comes from the per-section byte counts stored in the database.
				// Non-H5 progress comes from the size of the partial zip file.
				if (magazine.getIsH5()==1) {
					List<MagazineSession> lsMagazineSection = DAOFactory.getIMagazineDAOInstance(context).findMagazineSectionsByMagId(magazine.getId());
					shelfItem.updateBarValue(getH5Progress(caculateH5DownBytes(lsMagazineSection), magazine.getTotalBytes()));
				} else {
					shelfItem.updateBarValue(getProgress(magazine));
				}
				break;
			// A paused cell gets its last known progress before being switched to the paused look,
			// so the bar does not reset to zero.
			case PAUSED:
				if (magazine.getIsH5()==1) {
					List<MagazineSession> lsMagazineSection = DAOFactory.getIMagazineDAOInstance(context).findMagazineSectionsByMagId(magazine.getId());
					shelfItem.setProgress(getH5Progress(caculateH5DownBytes(lsMagazineSection), magazine.getTotalBytes()));
					shelfItem.pauseDownload();
				} else {
					shelfItem.setProgress(getProgress(magazine));
					shelfItem.pauseDownload();
				}
				break;
			case FINISHED:
				if (magazine.getIsH5() == 1) {
					// 需要更新时显示为初始状态
					if (magazine.getIsNeedUpdate() == 1 ) {
						shelfItem.initStatus();
					} else {
						shelfItem.finishUnCompress();
					}
				} else {
					// A finished non-H5 magazine is shown as downloaded but not unpacked, because
					// unpacked ones were already handled by the uncompress flag above. It is
					// registered so a later unpack can update this cell.
					shelfItem.finishDownload();
					viewMap.put(magazine.getId(), shelfItem);
				}
				break;
			}
		}
	}
	
	/**
	 * Reports whether the non-H5 zip exists and its size equals getmIdfBytes exactly. A missing
	 * file gives false through the caught FileNotFoundException.
	 */
	private boolean isNoH5FileExists(Magazine magazine) {
		try {
			String filePath = Const.SOURCE + magazine.getId() + ConfigManager.ZINE_SUFFIX;
			long fileSize = FileUtil.getFileSize(filePath);
			if (fileSize == magazine.getmIdfBytes()) {
				return true;
			} else {
				return false;
			}
		} catch (FileNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * One instance per bound cell, holding the magazine and cell it was built for. Clicks are
	 * routed to the H5 or the zip flow by the magazine's isH5 flag.
	 */
	class OnShelfItemClick implements IClickCallback {
		
		private ZineView view;
		private Magazine magazine;

		public OnShelfItemClick(Magazine magazine, ZineView view) {
			this.magazine = magazine;
			this.view = view;
		}

		@Override
		public void onZineClick() {
			if (this.magazine.getIsH5() == 1) {
				h5MagzineClick();
			} else {
				isNoH5MagzineClick();
			}
		};
		
		/**
		 * Shows a confirmation dialog describing the magazine, and on confirm starts the download
		 * through mManager. Special magazines show the journal and size when H5, or the title and
		 * idf size otherwise. Other types show title, journal and whichever size matches the
		 * format.
		 */
		public void download() {

			TextView textView = new TextView(context);
			textView.setTextSize(16);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			if (magazine.getMagazineType() == MagazineType.GIRL_SPECIAL) {
				if (magazine.getIsH5() == 1) {
					textView.setText(String.format(context.getResources().getString(R.string.downloadinfo_special), magazine.getJournal(),magazine.getSize()));
				} else {
					textView.setText(String.format(context.getResources().getString(R.string.downloadinfo_special), magazine.getTitle(),magazine.getIdfSize()));
				}
			} else {
				textView.setText(String.format(context.getResources().getString(R.string.downloadinfo),magazine.getTitle(),magazine.getJournal(),magazine.getIsH5()==1?magazine.getSize():magazine.getIdfSize()));
			}

			final PublicDialog publicDialog = new PublicDialog(context, textView, true, true, false);
			publicDialog.setDailogTitle(R.string.remind);
			publicDialog.setPositiveButtonText(R.string.download);
			publicDialog.setNegativeButtonText(R.string.cancel);
			publicDialog.setPositiveButtonClickClicklistener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					publicDialog.dismiss();
					// Any network type other than the exact string "WiFi" adds a second
					// confirmation dialog before downloading, and a null type counts as not WiFi.
					if (!"WiFi".equals(ConfigManager.NET_TYPE)) {
						TextView textView = new TextView(context);
						textView.setTextSize(16);
						textView.setTextColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER);
						textView.setText(R.string.net_work_not_wifi);
						final PublicDialog dialog = new PublicDialog(context, textView, true, true, false);
						dialog.setDailogTitle(R.string.remind);
						dialog.setPositiveButtonText(R.string.ok);
						dialog.setNegativeButtonText(R.string.cancel);
						dialog.setPositiveButtonClickClicklistener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The cell is put in viewMap before the download starts, so it is
								// already registered when the manager begins reporting on that id.
								viewMap.put(magazine.getId(), view);
								Log.v(TAG, "viewMap---->" + magazine.getId());
								mManager.downLoadMagazine(magazine);
							}
						});
						dialog.show();
					} else {
						viewMap.put(magazine.getId(), view);
						Log.v(TAG, "viewMap---->" + magazine.getId());
						mManager.downLoadMagazine(magazine);
					}
				}
			});
			publicDialog.show();
		}
		
		/**
		 * Acts on the stored H5 download status. INIT asks to download. PAUSED resumes without
		 * asking. DOWNLOADING or CONNECTING pauses, or resyncs when no worker thread exists.
		 * FINISHED opens the reader or downloads again when an update is flagged or files are
		 * incomplete.
		 */
		public void h5MagzineClick() {
			// The sections are loaded up front but only the DOWNLOADING branch uses them, to show
			// progress when no thread is found.
			List<MagazineSession> lsMagazineSection = DAOFactory.getIMagazineDAOInstance(context).findMagazineSectionsByMagId(magazine.getId());
			if (magazine.getDownLoadStatus() == DownloadStatus.INIT) {
				if (!ConfigManager.isNetAvailable) {
					Toast.makeText(context, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(context, "H5ZineDownload");
					download();
				}
			} else if (magazine.getDownLoadStatus() == DownloadStatus.PAUSED) {
				// Resuming skips the confirmation dialog and the network check that INIT goes
				// through.
				viewMap.put(magazine.getId(), view);
				mManager.downLoadMagazine(magazine);
			} else if (magazine.getDownLoadStatus() == DownloadStatus.DOWNLOADING || magazine.getDownLoadStatus() == DownloadStatus.CONNECTING) {
				// A running worker thread for this id means the click pauses it. Without one, the
				// stored status is stale, so the bar is set from the database and message 6
				// carrying only the magazine id is posted to mHandler.
				if (DownloadManager.checkThreadExist(magazine.getId())) {
					mManager.pausedDownLoad(magazine,false);
				} else {
					view.setProgress(getH5Progress(caculateH5DownBytes(lsMagazineSection), magazine.getTotalBytes()));
					Message msg6 = new Message();
					DownLoadInfo downloadInfo = new DownLoadInfo();
					msg6.what = 6;
					downloadInfo.setMagazineId(magazine.getId());
					msg6.obj = downloadInfo;
					
					mHandler.sendMessage(msg6);
				}
			} else if (magazine.getDownLoadStatus() == DownloadStatus.FINISHED) {
				// A flagged update clears every section folder and its download state before
				// asking to download again, so the new issue is fetched from scratch.
				if (magazine.getIsNeedUpdate() == 1) {
					if (ConfigManager.isNetAvailable) {
						resetH5MagazineSection(magazine);
						download();
					} else {
						Toast.makeText(context, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					// isH5FileExists also rewrites each section's state in the database and in
					// memory as a side effect. When the files are complete, the reader opens on
					// the magazine's unzip folder. After that the cell is also registered and
					// downLoadMagazine is called.
					if (isH5FileExists(magazine)) {
						Intent intent = new Intent(context, StartActivity.class);
						intent.putExtra("path", getH5UnzipPath(magazine.getId()));
						intent.putExtra("magazine", magazine);
						context.startActivity(intent);
						
						viewMap.put(magazine.getId(), view);
						mManager.downLoadMagazine(magazine);
					} else {
						// When the record says FINISHED but the sections on disk do not match, it
						// is handled like an update: reset the sections and ask to download.
						if (ConfigManager.isNetAvailable) {
							resetH5MagazineSection(magazine);
							download();
						} else {
							Toast.makeText(context, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		
		/**
		 * Handles a non-H5 click in this order. A complete zip opens the reader at once. A running
		 * thread is paused. Otherwise the uncompress flag and the state of the zip on disk decide
		 * between opening, asking to reinstall, asking to redownload, or resuming.
		 */
		public void isNoH5MagzineClick() {
			if (isNoH5FileExists(magazine)) {
				String sourcePath = Const.SOURCE + magazine.getId() + ConfigManager.ZINE_SUFFIX;
	    		Intent intent = new Intent(context, StartActivity.class);
	    		intent.putExtra("path", sourcePath);
	    		intent.putExtra("magazine", magazine);
	    		context.startActivity(intent);
	    		
			} else if (DownloadManager.checkThreadExist(magazine.getId())) {
				// A FINISHED magazine that is not yet unpacked with a live thread is left alone,
				// so a click does not pause that thread.
				if (magazine.getIsUncompress() == 0 && magazine.getDownLoadStatus() == DownloadStatus.FINISHED) {
					return;
				}
				mManager.pausedDownLoad(magazine,false);
				
			} else {
				if (magazine.getIsUncompress() == 1) {
					String sourcePath = Const.SOURCE + magazine.getId() + ConfigManager.ZINE_SUFFIX;
					if (FileUtil.isFileExist(sourcePath)) {
						File zipFile = new File(sourcePath);
						long downloadedSize = FileUtil.getFileSize(zipFile);
						// Even with the uncompress flag set, the zip must match getTotalBytes and
						// the unpacked folder under Const.ZINE must exist before the reader opens.
						// If either check fails, the flag is cleared in the database and the user
						// is asked to reinstall.
						if (downloadedSize == magazine.getTotalBytes()) {
							String path = Const.ZINE + magazine.getId();
							File file = new File(path);
							if (file.exists()) {
								Intent intent = new Intent(context, StartActivity.class);
								intent.putExtra("path", sourcePath);
								intent.putExtra("magazine", magazine);
					    		context.startActivity(intent);
								((Activity) context).overridePendingTransition(R.anim.zine_right_in, R.anim.zine_left_out);
							} else {
								magazine.setIsUncompress(0);
								DAOFactory.getIMagazineDAOInstance(context).updateCompressStatus(magazine);
								TextView textView = new TextView(context);
								textView.setTextSize(16);
								textView.setTextColor(Color.WHITE);
								textView.setGravity(Gravity.CENTER);
								textView.setText(R.string.reinstall);
								final PublicDialog publicDialog = new PublicDialog(context, textView, true, true, false);
								publicDialog.setDailogTitle(R.string.remind);
								publicDialog.setPositiveButtonText(R.string.ok);
								publicDialog.setNegativeButtonText(R.string.cancel);
								publicDialog.setPositiveButtonClickClicklistener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										publicDialog.dismiss();
										viewMap.put(magazine.getId(), view);
										mManager.downLoadMagazine(magazine);
									}
								});
								publicDialog.setNegativeButtonClickClicklistener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										publicDialog.dismiss();
										// Cancelling leaves the cell in the paused look, and the
										// uncompress flag stays cleared.
										view.pauseDownload();
									}
								});
								publicDialog.show();
							}
						} else {
							// A zip whose size differs from getTotalBytes counts as incomplete, so
							// the flag is cleared. This dialog checks for network before
							// downloading again, unlike the missing-folder dialog above.
							magazine.setIsUncompress(0);
							DAOFactory.getIMagazineDAOInstance(context).updateCompressStatus(magazine);
							TextView textView = new TextView(context);
							textView.setTextSize(16);
							textView.setTextColor(Color.WHITE);
							textView.setGravity(Gravity.CENTER);
							textView.setText(R.string.reinstall);
							final PublicDialog publicDialog = new PublicDialog(context, textView, true, true, false);
							publicDialog.setDailogTitle(R.string.remind);
							publicDialog.setPositiveButtonText(R.string.ok);
							publicDialog.setNegativeButtonText(R.string.cancel);
							publicDialog.setPositiveButtonClickClicklistener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									publicDialog.dismiss();
									if (ConfigManager.isNetAvailable) {
										viewMap.put(magazine.getId(), view);
										mManager.downLoadMagazine(magazine);
									} else {
										Toast.makeText(context, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
									}
								}
							});
							publicDialog.setNegativeButtonClickClicklistener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									publicDialog.dismiss();
									view.pauseDownload();
								}
							});
							publicDialog.show();
						}
					} else {
						// With the zip missing entirely, the record is reset to a fresh INIT
						// state: total bytes -1, deleted 1, not unpacked. It is saved through
						// updateOperation and the cell is shown as new before the redownload
						// prompt.
						magazine.setDownLoadStatus(DownloadStatus.INIT);
						magazine.setTotalBytes(-1);
						magazine.setIsDeleted(1);
						magazine.setIsUncompress(0);
						DAOFactory.getIMagazineDAOInstance(context).updateOperation(magazine);
						view.initStatus();
						TextView textView = new TextView(context);
						textView.setTextSize(16);
						textView.setTextColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER);
						textView.setText(R.string.redownload);
						final PublicDialog publicDialog = new PublicDialog(context, textView, true, true, false);
						publicDialog.setDailogTitle(R.string.remind);
						publicDialog.setPositiveButtonText(R.string.ok);
						publicDialog.setNegativeButtonText(R.string.cancel);
						publicDialog.setPositiveButtonClickClicklistener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								publicDialog.dismiss();
								if (ConfigManager.isNetAvailable) {
									download();
								} else {
									Toast.makeText(context, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
								}
							}
						});
						publicDialog.setNegativeButtonClickClicklistener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								publicDialog.dismiss();
								view.initStatus();
							}
						});
						publicDialog.show();
					}
				} else {
					// INIT needs network and then the confirmation dialog. Any other status
					// resumes directly without a dialog.
					if (magazine.getDownLoadStatus() == DownloadStatus.INIT) {
						if (!ConfigManager.isNetAvailable) {
							Toast.makeText(context, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
						} else {
							download();
						}
					} else {
						// A missing zip counts as 0 bytes downloaded. The network warning appears
						// only when the zip is incomplete and the device is offline. A complete
						// zip, or an online device, lets downLoadMagazine run.
						String zipPath = Const.SOURCE + magazine.getId() + ConfigManager.ZINE_SUFFIX;
						File zipFile = new File(zipPath);
						long downloadedSize = 0;
						if (!zipFile.exists()) {
							downloadedSize = 0;
						} else {
							downloadedSize = FileUtil.getFileSize(zipFile);
						}
						if (downloadedSize != magazine.getTotalBytes() && !ConfigManager.isNetAvailable) {
							Toast.makeText(context, R.string.zine_network_error, Toast.LENGTH_SHORT).show();
						} else {
							viewMap.put(magazine.getId(), view);
							mManager.downLoadMagazine(magazine);
						}
					}
				}
			}
		}
		
		/**
		 * Deletes each section folder and marks the section undownloaded with 0 bytes, both in the
		 * database and in memory. It uses the magazine's in-memory section list, not a fresh
		 * database query.
		 */
		private void resetH5MagazineSection(Magazine magzine) {
			List<MagazineSession> lsMagazineSection = magzine.getLsMagSession();
			for (int i=0; i<lsMagazineSection.size(); i++) {
				MagazineSession section = lsMagazineSection.get(i);
				// Each section is reset in its own try, so a failure on one section does not stop
				// the others from being cleared.
				try {
					FileUtil.deleteFolder(FileUtil.getSectionFilePath(magzine.getId(), section.getSectionId() + ""));
					DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), 
							section.getSectionId() + "", "0", 0l);
					section.setDownLoadState(0);
				} catch (Exception e) {
				}
			}
		}
		 
		/**
		 * The H5 reader is given the magazine's folder under Const.SOURCE with a trailing
		 * separator, whereas non-H5 magazines pass the zip file path.
		 */
		private String getH5UnzipPath(String magId) {
			return Const.SOURCE + magId + File.separator;
		}
		
		@Override
		public void onDeleteClick() {
		}
	}
	
	/**
	 * 计算H5杂志的下载进度百分比
	 */
	private int getH5Progress(long downLoadBytes, long totalData) {
		// Computed in double before the cast, so 3000 of 12000 bytes gives 25 with no integer
		// overflow on large byte counts.
		return (int) (downLoadBytes * 100.0 / totalData);
	}
	
	/**
	 * 判断杂志上下期文件是否存在 章节的数量不同做不同的处理
	 */
	private boolean isH5FileExists(Magazine magzine) {
		// Checks each section folder's size against the recorded fold size and writes the
		// resulting state (1 or 0) to the database and to the in-memory section. It returns true
		// only if the magazine has sections and each of the first six matches.
		boolean flag = true;
		List<MagazineSession> lsMagazineSection = magzine.getLsMagSession();
		// No sections means nothing to read, so the result is false; both loops below then run
		// zero times.
		if (lsMagazineSection.size() == 0) {
			flag = false;
		}
		
		if (lsMagazineSection.size() <= 6) {
            for (MagazineSession section : lsMagazineSection) {
                try {
                    long foldSize = FileUtil.getFolderSize(FileUtil.getSectionFilePath(magzine.getId(), String.valueOf(section.getSectionId())));
                    // A folder counts as complete only when its size equals the recorded fold size
                    // exactly. A missing folder is caught below and counts as incomplete.
                    if (foldSize == section.getFoldSize()) {
                    	DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "1", 0l);
                    	section.setDownLoadState(1);
                    } else {
                    	DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "0", 0l);
                    	section.setDownLoadState(0);
                    	flag = false;
                    }
                } catch (FileNotFoundException e) {
                	DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "0", 0l);
                	section.setDownLoadState(0);
                	flag = false;
					continue;
				}
            }
		} else {
            // With more than six sections, every section's state is still refreshed, but only the
            // first six can make the result false. With 8 sections where only the seventh is
            // missing, the method returns true.
            for (int i = 0; i < lsMagazineSection.size(); i++) {
        		MagazineSession section = lsMagazineSection.get(i);
        		if (i<6) {
        			try {
	                    long foldSize = FileUtil.getFolderSize(FileUtil.getSectionFilePath(magzine.getId(), String.valueOf(section.getSectionId())));
	                    if (foldSize == section.getFoldSize()) {
	                    	DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "1", 0l);
	                    	section.setDownLoadState(1);
	                    } else {
	                    	DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "0", 0l);
	                    	section.setDownLoadState(0);
	                    	flag = false;
	                    }
                	} catch (FileNotFoundException e) {
                		DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "0", 0l);
                		section.setDownLoadState(0);
                		flag = false;
					}
        		} else {
        			try {
	                    long foldSize = FileUtil.getFolderSize(FileUtil.getSectionFilePath(magzine.getId(), String.valueOf(section.getSectionId())));
	                    if (foldSize == section.getFoldSize()) {
	                    	DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "1", 0l);
	                    	section.setDownLoadState(1);
	                    } else {
	                    	DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "0", 0l);
	                    	section.setDownLoadState(0);
	                    }
                	} catch (FileNotFoundException e) {
                		DAOFactory.getIMagazineDAOInstance(context).updateMagazineSectionDownStates(magzine.getId(), String.valueOf(section.getSectionId()), "0", 0l);
                		section.setDownLoadState(0);
					}
        		}
        	}
		}
		
		return flag;
	}
	
	/**
	 * 计算H5已经下载多少
	 */
	private long caculateH5DownBytes(List<MagazineSession> lsMagazineSection) {
		// Counts full bytes for leading completed sections, adds the partial bytes of the first
		// incomplete one, then stops. Sections of 100 and 200 bytes with states 1 and 0 and 50
		// bytes done in the second give 150.
		long downByte = 0l;
		// Sections after the sixth are never counted, matching the six-section rule in
		// isH5FileExists.
		if (lsMagazineSection.size() <= 6) {
           for (MagazineSession section : lsMagazineSection) {
        	   if (section.getDownLoadState() == 0) {
        		   downByte += section.getDownLoadBytes();
        		   break;
           		}
        		downByte += section.getSectionBytes();
           }
		} else {
           for (int i = 0; i < lsMagazineSection.size(); i++) {
        	   if (i>=6) {
        		   break;
        	   }
        	   if (lsMagazineSection.get(i).getDownLoadState() == 0) {
        		   downByte += lsMagazineSection.get(i).getDownLoadBytes();
        		   break;
           		} else {
           		   downByte += lsMagazineSection.get(i).getSectionBytes();
           		}
           	}
		}
        return downByte;
	}
	
	/**
	 * 计算非H5杂志的下载进度百分比
	 */
	private int getProgress(Magazine magazine) {
		// Progress of a non-H5 download is the partial zip's length over getTotalBytes. A missing
		// file counts as 0 bytes.
		String magazineId = magazine.getId();

		int value = 0;
		long fileSize = 0;
		String filePath = Const.SOURCE + magazineId + ConfigManager.ZINE_SUFFIX;
		File file = new File(filePath);
		if (file.exists()) {
			fileSize = file.length();
		}
		long totalData = magazine.getTotalBytes();
		// A total of 0 or less, or a file larger than the total, gives 0 instead of a bad
		// percentage. For example, 512 of 2048 bytes gives 25.
		if (totalData > 0 && totalData >= fileSize) {
			value = (int) (fileSize * 100.0 / totalData);
		}
		return value;
	}
}
