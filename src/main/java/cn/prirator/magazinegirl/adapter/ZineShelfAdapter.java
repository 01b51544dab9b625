/*
 * Lays out magazines as shelf rows of three covers each, and handles each cover's open, download,
 * pause and delete actions. getCount and bindView map a row position to up to three entries of the
 * shared data list. For each magazine, initial reads the uncompress flag and download status,
 * checks the files on disk, writes any corrected status back through the DAO, and sets the
 * ZineView state to match. Views of active downloads go into the caller's viewMap, keyed by
 * magazine id, so the MagazineManager's progress updates can reach them. Cover clicks go to
 * OnShelfItemClick and do nothing while switcher is odd; setHandler must be called before an H5
 * click on a stalled download, because that path posts to the handler.
 */
package cn.prirator.magazinegirl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.controller.DeleteFilesThread;
import cn.prirator.magazinegirl.controller.MagazineManager;
import cn.prirator.magazinegirl.download.DownLoadInfo;
import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.model.Magazine.MagazineType;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.ui.StartActivity;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.widget.PublicDialog;
import cn.prirator.magazinegirl.widget.ZineView;
import cn.prirator.magazinegirl.widget.ZineView.IClickCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

/**
 * A row holds up to BASECOUNT covers, and ids are row positions, not magazine ids.
 */
public class ZineShelfAdapter extends BaseAdapter {

	private final String TAG = "ZineShelfAdapter";

	private Context context;
	private LayoutInflater mInflater;

	/**
	 * The caller's list itself is kept, not a copy, so the delete confirmation's remove shows up
	 * in the caller's list as well.
	 */
	private List<Magazine> mDatalist;
	private int mItemLayout;

	/**
	 * Number of covers per shelf row; both the row count and the index of each cover within the
	 * list are derived from it.
	 */
	private static final int BASECOUNT = 3;

	/**
	 * Supplied by the caller and written by this adapter: maps a magazine id to the cover view
	 * showing its progress, and is filled on bind and before each download starts.
	 */
	private HashMap<String, ZineView> viewMap;
	/**
	 * Null until setHandler is called; only the H5 click path for a download marked running with
	 * no live thread uses it.
	 */
	private Handler mHandler;

	private MagazineManager mManager;

	/**
	 * Gate for cover clicks: odd values make both click handlers return at once, and even values,
	 * including the default 0, let them run.
	 */
	private int switcher;

	/**
	 * This constructor leaves the list, viewMap and manager null; getCount then returns 0, but
	 * binding a row or handling a click needs the four-argument constructor.
	 */
	public ZineShelfAdapter(Context context) {

		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemLayout = getItemLayout();
	}

	/**
	 * The list is set and notified before viewMap and the manager are stored.
	 */
	public ZineShelfAdapter(Context context, List<Magazine> dataList,
			HashMap<String, ZineView> viewMap, MagazineManager mManager) {
		this(context);
		setDataSource(dataList);
		this.viewMap = viewMap;
		this.mManager = mManager;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setDataSource(List<Magazine> dataList) {
		mDatalist = dataList;
		// A null or empty list notifies too, so a list that showed rows drops them.
		notifyDataSetChanged();
	}

	private int getItemLayout() {
		return R.layout.zine_shelf_list_item;
	}

	@Override
	public int getCount() {
		return calculate();
	}

	/**
	 * Ceiling division of list size by BASECOUNT: 7 magazines give (7+2)/3 = 3 rows, 6 give 8/3 =
	 * 2, and a null or empty list gives 0.
	 */
	private int calculate() {
		int count = 0;
		if (mDatalist != null && mDatalist.size() != 0) {
			count = (mDatalist.size() + BASECOUNT - 1) / BASECOUNT;
		}
		return count;
	}

	/**
	 * Returns the boxed row position rather than a Magazine; callers must index mDatalist
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused, so initView always runs
	 * and sets the tag before bindView reads it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		v = mInflater.inflate(mItemLayout, parent, false);
		initView(v);
		bindView(v, position);
		return v;
	}

	/**
	 * The shade starts hidden in every new row; bindView shows it only on the last row.
	 */
	protected void initView(View v) {
		ViewHolder holder = new ViewHolder();
		holder.shelfItem0 = (ZineView) v.findViewById(R.id.shelfitem0);
		holder.shelfItem1 = (ZineView) v.findViewById(R.id.shelfitem1);
		holder.shelfItem2 = (ZineView) v.findViewById(R.id.shelfitem2);
		holder.vImageShade = (ImageView) v
				.findViewById(R.id.image_shelf_item_shade);
		holder.vImageShade.setVisibility(View.GONE);
		v.setTag(holder);
	}

	/**
	 * Maps row position to list indexes position*3, +1, +2; only the last row can be partial, and
	 * its size comes from the list size modulo BASECOUNT. Example: 7 magazines, last row 2, 7 % 3
	 * = 1, so only index 6 is bound, and cells 1 and 2 are INVISIBLE, which keeps their layout
	 * space so the lone cover stays in its slot.
	 */
	protected void bindView(View v, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		// 数据归类
		Magazine magazine0 = null;
		Magazine magazine1 = null;
		Magazine magazine2 = null;
		// Any row before the last is full, so all three indexes exist.
		if (position != getCount() - 1) {
			holder.shelfItem0.setVisibility(View.VISIBLE);
			holder.shelfItem1.setVisibility(View.VISIBLE);
			holder.shelfItem2.setVisibility(View.VISIBLE);
			magazine0 = mDatalist.get(position * BASECOUNT);
			magazine1 = mDatalist.get(position * BASECOUNT + 1);
			magazine2 = mDatalist.get(position * BASECOUNT + 2);
		} else {
			// 添加填充阴影效果
			holder.vImageShade.setVisibility(View.VISIBLE);
			// Remainder 0 means the last row is also full; 1 and 2 fill only the first one or two
			// cells and leave the other magazine variables null.
			switch (mDatalist.size() % BASECOUNT) {
			case 0:
				holder.shelfItem0.setVisibility(View.VISIBLE);
				holder.shelfItem1.setVisibility(View.VISIBLE);
				holder.shelfItem2.setVisibility(View.VISIBLE);
				magazine0 = mDatalist.get(position * BASECOUNT);
				magazine1 = mDatalist.get(position * BASECOUNT + 1);
				magazine2 = mDatalist.get(position * BASECOUNT + 2);
				break;
			case 1:
				holder.shelfItem0.setVisibility(View.VISIBLE);
				holder.shelfItem1.setVisibility(View.INVISIBLE);
				holder.shelfItem2.setVisibility(View.INVISIBLE);
				magazine0 = mDatalist.get(position * BASECOUNT);
				break;
			case 2:
				holder.shelfItem0.setVisibility(View.VISIBLE);
				holder.shelfItem1.setVisibility(View.VISIBLE);
				holder.shelfItem2.setVisibility(View.INVISIBLE);
				magazine0 = mDatalist.get(position * BASECOUNT);
				magazine1 = mDatalist.get(position * BASECOUNT + 1);
				break;
			}
		}
		// Each bound cell gets a new click callback tied to this magazine and this view, so clicks
		// act on the magazine shown at bind time.
		if (magazine0 != null) {
			holder.shelfItem0.setIclickCallback(new OnShelfItemClick(magazine0,
					holder.shelfItem0));
			holder.shelfItem0.setImageZine(magazine0.getCover());
			holder.shelfItem0.setImageHeight(magazine0.getIsH5());
			initial(holder.shelfItem0, magazine0);
		}
		if (magazine1 != null) {
			holder.shelfItem1.setIclickCallback(new OnShelfItemClick(magazine1,
					holder.shelfItem1));
			holder.shelfItem1.setImageZine(magazine1.getCover());
			holder.shelfItem1.setImageHeight(magazine1.getIsH5());
			initial(holder.shelfItem1, magazine1);

		}
		if (magazine2 != null) {
			holder.shelfItem2.setIclickCallback(new OnShelfItemClick(magazine2,
					holder.shelfItem2));
			holder.shelfItem2.setImageZine(magazine2.getCover());
			holder.shelfItem2.setImageHeight(magazine2.getIsH5());
			initial(holder.shelfItem2, magazine2);

		}
	}

	/**
	 * Sets the title, then derives the cover state. An uncompress flag of 1 wins over any download
	 * status; otherwise the stored status selects the branch. Some branches check files on disk
	 * and write the result back to the database, so binding a row can change stored state.
	 */
	private void initial(ZineView shelfItem, Magazine magazine) {
		Log.v(TAG, "view inital");
		// 设置图册标题
		if (magazine != null) {
			// Fashion types show "ISSUE " plus the journal; special types show the journal for H5
			// and the title otherwise; any other type keeps whatever title the view already has.
			if (magazine.getMagazineType() == MagazineType.GIRL_FASHION
					|| magazine.getMagazineType() == MagazineType.FASHION) {
				shelfItem.setMagazineTitle("ISSUE " + magazine.getJournal());
			} else if (magazine.getMagazineType() == MagazineType.GIRL_SPECIAL
					|| magazine.getMagazineType() == MagazineType.SPECIAL) {
				if (magazine.getIsH5() == 1) {
					shelfItem.setMagazineTitle(magazine.getJournal());
				} else {
					shelfItem.setMagazineTitle(magazine.getTitle());
				}
			}
		}
		// 已解压的图册直接显示为完成状态
		int isUnCompressFlag = magazine.getIsUncompress();
		DownloadStatus status = magazine.getDownLoadStatus();
		if (isUnCompressFlag == 1) {
			shelfItem.finishUnCompress();
		} else {
			switch (status) {
			case INIT:
				// 未下载和下载不完整
				if (magazine.getIsH5() == 1) {
					// H5上有解压文件表示下载完成
					if (isH5FileExists(magazine)) {
						// The DAO gets a fresh Magazine carrying only the id and FINISHED; the
						// displayed magazine is changed in memory too, so later binds and clicks
						// see FINISHED without reloading.
						Magazine magazineTemp = new Magazine();
						magazineTemp.setId(magazine.getId());
						magazineTemp.setDownLoadStatus(DownloadStatus.FINISHED);
						magazine.setDownLoadStatus(DownloadStatus.FINISHED);
						DAOFactory
								.getIMagazineDAOInstance(context)
								.updateDownloadStatus(magazineTemp);
						shelfItem.finishUnCompress();
					} else {
						shelfItem.initStatus();
					}
				} else if (isNoH5FileExists(magazine)) {
					// 压缩包和下载的图册完整性一致时，设置图册的下载状态为下载完成，并且不进行解压
					Magazine magazineTemp = new Magazine();
					// An archive whose size equals the expected idf byte count is marked both
					// finished and uncompressed, in memory and in both DAO updates, and is shown
					// as complete.
					magazineTemp.setId(magazine.getId());
					magazineTemp.setDownLoadStatus(DownloadStatus.FINISHED);
					magazineTemp.setIsUncompress(1);
					magazine.setDownLoadStatus(DownloadStatus.FINISHED);
					magazine.setIsUncompress(1);
					DAOFactory.getIMagazineDAOInstance(context)
							.updateCompressStatus(magazineTemp);
					DAOFactory.getIMagazineDAOInstance(context)
							.updateDownloadStatus(magazineTemp);
					shelfItem.finishUnCompress();
				} else {
					shelfItem.initStatus();
				}
				break;
			// Registering the view lets later progress updates for this id reach the cover.
			case CONNECTING:
				// 正在连接网络状态
				shelfItem.startConneting();
				shelfItem.setProgress(getProgress(magazine));
				viewMap.put(magazine.getId(), shelfItem);
				break;
			// A finished H5 magazine that needs an update goes back to the initial look so it can
			// be downloaded again; a finished non-H5 archive shows the download-finished state and
			// is registered for later updates.
			case FINISHED:
				// 下载完成
				if (magazine.getIsH5() == 1) {
					// h5杂志更新
					if (magazine.getIsNeedUpdate() == 1) {
						shelfItem.initStatus();
					} else {
						shelfItem.finishUnCompress();
					}
				} else {
					shelfItem.finishDownload();
					viewMap.put(magazine.getId(), shelfItem);
				}
				break;
			// H5 progress comes from the section rows stored in the database; non-H5 progress
			// comes from the archive size on disk.
			case DOWNLOADING:
				// 正在下载
				shelfItem.startDownload();
				viewMap.put(magazine.getId(), shelfItem);
				if (magazine.getIsH5() == 1) {
					List<MagazineSession> lsMagazineSection = DAOFactory
							.getIMagazineDAOInstance(context)
							.findMagazineSectionsByMagId(magazine.getId());
					shelfItem.updateBarValue(getH5Progress(
							caculateH5DownBytes(lsMagazineSection),
							magazine.getTotalBytes()));
				} else {
					shelfItem.updateBarValue(getProgress(magazine));
				}
				break;
			case PAUSED:
				// 暂停下载
				// 暂停状态时，直接更新UI，不需要放进map里更新
				if (magazine.getIsH5() == 1) {
					// Progress is recomputed from database sections here, not from the magazine's
					// in-memory section list.
					List<MagazineSession> lsMagazineSection = DAOFactory
							.getIMagazineDAOInstance(context)
							.findMagazineSectionsByMagId(magazine.getId());
					shelfItem.setProgress(getH5Progress(
							caculateH5DownBytes(lsMagazineSection),
							magazine.getTotalBytes()));
					shelfItem.pauseDownload();
				} else {
					shelfItem.setProgress(getProgress(magazine));
					shelfItem.pauseDownload();
				}
				break;
			}
		}
		// 初始化删除状态
		shelfItem.showDelete(magazine.isNeedDeleted());

	}

	/**
	 * 非H5刊操作
	 * 
	 * @param magazine
	 * @return
	 */
	private boolean isNoH5FileExists(Magazine magazine) {
		// True only when the archive exists and its size equals getmIdfBytes; a 10,000-byte file
		// against 12,000 expected gives false, and a missing file (FileNotFoundException) also
		// gives false.
		try {
			String filePath = Const.SOURCE + magazine.getId()
					+ ConfigManager.ZINE_SUFFIX;
			if (FileUtil.getFileSize(filePath) == magazine.getmIdfBytes()) {
				return true;
			}
		} catch (FileNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * H5刊操作
	 * 
	 * @param magzine
	 * @return
	 */
	private boolean isH5FileExists(Magazine magzine) {

		// Starts true and turns false for an empty section list or for any of the first six
		// sections whose folder size differs from its stored fold size or whose folder is missing.
		// Every section, including those past the sixth, has its state written to the DAO ("1" or
		// "0") and to the in-memory section. Example: with 8 sections, where only section 8 is
		// incomplete, the result is still true, but section 8 is stored as 0.
		boolean flag = true;
		List<MagazineSession> lsMagazineSection = magzine.getLsMagSession();
		// An empty list leaves both loops with nothing to do, so false is returned with no DAO
		// writes.
		if (lsMagazineSection.size() == 0) {
			flag = false;
		}
		// Six or fewer sections: every section counts toward the result.
		if (lsMagazineSection.size() <= 6) {
			for (MagazineSession section : lsMagazineSection) {
				try {
					if (FileUtil.getFolderSize(FileUtil.getSectionFilePath(
							magzine.getId(),
							String.valueOf(section.getSectionId()))) == section
							.getFoldSize()) {
						DAOFactory
								.getIMagazineDAOInstance(context)
								.updateMagazineSectionDownStates(
										magzine.getId(),
										String.valueOf(section.getSectionId()),
										"1", 0);
						section.setDownLoadState(1);
					} else {
						DAOFactory
								.getIMagazineDAOInstance(context)
								.updateMagazineSectionDownStates(
										magzine.getId(),
										String.valueOf(section.getSectionId()),
										"0", 0);
						section.setDownLoadState(0);
						flag = false;
					}
				} catch (FileNotFoundException e) {
					DAOFactory
							.getIMagazineDAOInstance(context)
							.updateMagazineSectionDownStates(
									magzine.getId(),
									String.valueOf(section.getSectionId()),
									"0", 0);
					section.setDownLoadState(0);
					flag = false;
				}
			}
		} else {
			// More than six sections: indexes 0 to 5 decide the result; the rest only get their
			// state refreshed.
			for (int i = 0; i < lsMagazineSection.size(); i++) {
				MagazineSession section = lsMagazineSection.get(i);
				if (i < 6) {// 简单判断前六个文件夹的完整性
					try {
						if (FileUtil.getFolderSize(FileUtil.getSectionFilePath(
								magzine.getId(),
								String.valueOf(section.getSectionId()))) == section
								.getFoldSize()) {
							DAOFactory
									.getIMagazineDAOInstance(context)
									.updateMagazineSectionDownStates(
											magzine.getId(),
											String.valueOf(section
													.getSectionId()), "1", 0);
							section.setDownLoadState(1);
						} else {
							DAOFactory
									.getIMagazineDAOInstance(context)
									.updateMagazineSectionDownStates(
											magzine.getId(),
											String.valueOf(section
													.getSectionId()), "0", 0);
							section.setDownLoadState(0);
							flag = false;
						}
					} catch (FileNotFoundException e) {
						DAOFactory
								.getIMagazineDAOInstance(context)
								.updateMagazineSectionDownStates(
										magzine.getId(),
										String.valueOf(section.getSectionId()),
										"0", 0);
						section.setDownLoadState(0);
						flag = false;
					}
				} else {// 六个后的文件夹只更新状态，不影响结果
					try {
						if (FileUtil.getFolderSize(FileUtil.getSectionFilePath(
								magzine.getId(),
								String.valueOf(section.getSectionId()))) == section
								.getFoldSize()) {
							DAOFactory
									.getIMagazineDAOInstance(context)
									.updateMagazineSectionDownStates(
											magzine.getId(),
											String.valueOf(section
													.getSectionId()), "1", 0);
							section.setDownLoadState(1);
						} else {
							DAOFactory
									.getIMagazineDAOInstance(context)
									.updateMagazineSectionDownStates(
											magzine.getId(),
											String.valueOf(section
													.getSectionId()), "0", 0);
							section.setDownLoadState(0);
						}
					} catch (FileNotFoundException e) {
						DAOFactory
								.getIMagazineDAOInstance(context)
								.updateMagazineSectionDownStates(
										magzine.getId(),
										String.valueOf(section.getSectionId()),
										"0", 0);
						section.setDownLoadState(0);
					}
				}

			}
		}
		return flag;
	}

	/**
	 * 计算H5杂志的的下载量
	 * 
	 * @param lsMagazineSection
	 * @return
	 */
	private long caculateH5DownBytes(List<MagazineSession> lsMagazineSection) {
		// Walks sections in order, adding each finished section's full byte size, then adds the
		// partial byte count of the first unfinished one and stops; only the first six are ever
		// looked at. Example: states 1, 1, 0 with section sizes 100 and 200 and 50 partial bytes
		// give 350. Finished sections after the first unfinished one are not counted.
		long downByte = 0;
		if (lsMagazineSection.size() <= 6) {
			for (MagazineSession section : lsMagazineSection) {
				if (section.getDownLoadState() == 0) {
					downByte = downByte + section.getDownLoadBytes();
					break;
				} else {
					downByte = downByte + section.getSectionBytes();
				}
			}
		} else {
			for (int i = 0; i < lsMagazineSection.size(); i++) {
				if (i >= 6) {
					break;
				}
				if (lsMagazineSection.get(i).getDownLoadState() == 0) {
					downByte = downByte
							+ lsMagazineSection.get(i).getDownLoadBytes();
					break;
				} else {
					downByte = downByte
							+ lsMagazineSection.get(i).getSectionBytes();
				}
			}
		}
		return downByte;
	}

	/**
	 * 计算进度条的进度
	 * 
	 * @param fileSize
	 * @param totalBytes
	 * @return
	 */
	private int getH5Progress(long fileSize, long totalBytes) {
		// Whole percent, truncated by the int cast: 350 of 1,000 bytes gives 35, and 999 of 1,000
		// gives 99.
		return (int) ((double) fileSize * 100 / (double) totalBytes);
	}

	/**
	 * 获取下载图册的进度条
	 * 
	 * @param magazine
	 * @return
	 */
	private int getProgress(Magazine magazine) {
		// Percent of the archive size on disk against totalBytes. It returns 0 when the file is
		// missing, when totalBytes is 0 or negative (such as the -1 set on delete), or when the
		// file is larger than totalBytes. Example: 2,500 of 10,000 bytes gives 25.
		String magazineId = magazine.getId();
		int value = 0;
		long fileSize = 0;
		String filePath = Const.SOURCE + magazineId + ConfigManager.ZINE_SUFFIX;
		File file = new File(filePath);
		if (file.exists()) {
			fileSize = file.length();
		}
		long totalBytes = magazine.getTotalBytes();
		if (totalBytes > 0 && totalBytes >= fileSize) {
			value = (int) ((double) fileSize * 100 / (double) totalBytes);

		}
		return value;
	}

	/**
	 * item的点击事件监听类
	 */
	class OnShelfItemClick implements IClickCallback {
		/**
		 * The magazine and cover view captured at bind time; the view is what gets put into
		 * viewMap before a download starts.
		 */
		private Magazine magazine;
		private ZineView view;

		public OnShelfItemClick(Magazine magazine, ZineView view) {
			this.magazine = magazine;
			this.view = view;
		}

		@Override
		public void onZineClick() {
			if (magazine.getIsH5() == 1) {
				h5MagzineClick();
			} else {
				isNoH5MagzineClick();
			}

		}

		@Override
		public void onDeleteClick() {
			TextView textView = new TextView(context);
			textView.setTextSize(16.0F);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);

			if (magazine.getMagazineType() == MagazineType.GIRL_SPECIAL) {
				textView.setText(String.format(context.getResources()
						.getString(R.string.deletemagazine_special),
						magazine.getTitle()));
			} else {
				textView.setText(String.format(context.getResources()
						.getString(R.string.deletemagazine),
						magazine.getTitle(), magazine.getJournal()));
			}

			final PublicDialog publicDialog = new PublicDialog(context,
					textView, true, true, false);
			publicDialog.setDailogTitle(R.string.remind);
			publicDialog.setPositiveButtonText(R.string.delete);
			publicDialog.setNegativeButtonText(R.string.cancel);

			publicDialog
					.setPositiveButtonClickClicklistener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Order on confirm: pause the download, remove the archive, clear the
							// bookmark, delete the magazine's files on a new background thread,
							// drop the entry from the list and refresh, then save the reset
							// record.
							mManager.pausedDownLoad(magazine, true);
							// 删除下载过程中产生的临时文件
							if (FileUtil.isFileExist(Const.SOURCE
									+ magazine.getId()
									+ ConfigManager.ZINE_SUFFIX)) {
								FileUtil.deleteFile(Const.SOURCE
										+ magazine.getId()
										+ ConfigManager.ZINE_SUFFIX);
							}

							// 删除书签
							PublicFunction.clearZinebookmark(context,
									magazine.getId());

							// 后台删除图册文件
							DeleteFilesThread deleteTask = new DeleteFilesThread(
									magazine.getId());
							Thread thread = new Thread(deleteTask);
							thread.start();

							// 删除更新UI
							mDatalist.remove(magazine);
							notifyDataSetChanged();

							// 更新数据库操作
							magazine.setDownLoadStatus(DownloadStatus.INIT);
							magazine.setTotalBytes(-1);
							magazine.setIsUncompress(0);
							magazine.setIsDeleted(1);
							DAOFactory.getIMagazineDAOInstance(context)
									.updateOperation(magazine);
							// H5 section folders are removed and their states set to 0, so a later
							// download starts from empty sections.
							if (magazine.getIsH5() == 1) {
								resetH5MagazineSection(magazine);
							}

							// 用户行为落地
							SystemLogUtils.writeLog(context, "del",
									new String[] { magazine.getId() });
							// The dialog closes only after every step above has run.
							publicDialog.dismiss();
						}
					});

			publicDialog.show();

		}

		/**
		 * 下载图册
		 */
		public void download() {
			// Confirmation before downloading; H5 magazines show getSize and others show
			// getIdfSize in the message.
			TextView textView = new TextView(context);
			textView.setTextSize(16.0F);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);

			if (magazine.getMagazineType() == MagazineType.GIRL_SPECIAL) {
				textView.setText(String.format(context.getResources()
						.getString(R.string.downloadinfo_special),
						magazine.getTitle(),
						magazine.getIsH5() == 1 ? magazine.getSize() : magazine
								.getIdfSize()));
			} else {
				textView.setText(String.format(context.getResources()
						.getString(R.string.downloadinfo),
						magazine.getTitle(), magazine.getJournal(),
						magazine.getIsH5() == 1 ? magazine.getSize() : magazine
								.getIdfSize()));
			}

			final PublicDialog publicDialog = new PublicDialog(context,
					textView, true, true, false);
			publicDialog.setDailogTitle(R.string.remind);
			publicDialog.setPositiveButtonText(R.string.download);
			publicDialog.setNegativeButtonText(R.string.cancel);

			publicDialog
					.setPositiveButtonClickClicklistener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							publicDialog.dismiss();
							// The network type is compared by exact string. On "WiFi" the download
							// starts at once; otherwise a second dialog must be confirmed. In both
							// cases the view is put into viewMap before downLoadMagazine so
							// progress can find it.
							if ("WiFi".equals(ConfigManager.NET_TYPE)) {
								viewMap.put(magazine.getId(), view);
								Log.v(TAG, "viewMap---->" + magazine.getId());
								mManager.downLoadMagazine(magazine);
							} else {
								TextView textView = new TextView(context);
								textView.setTextSize(16.0F);
								textView.setTextColor(Color.WHITE);
								textView.setGravity(Gravity.CENTER);
								textView.setText(R.string.net_work_not_wifi);

								final PublicDialog dialog = new PublicDialog(
										context, textView, true, true, false);
								dialog.setDailogTitle(R.string.remind);
								dialog.setPositiveButtonText(R.string.ok);
								dialog.setNegativeButtonText(R.string.cancel);

								dialog.setPositiveButtonClickClicklistener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										viewMap.put(magazine.getId(), view);
										Log.v(TAG,
												"viewMap---->"
														+ magazine.getId());
										mManager.downLoadMagazine(magazine);
									}
								});

								dialog.show();
							}

						}
					});
			publicDialog.show();
		}

		/**
		 * 非H5图册的点击处理
		 */
		public void isNoH5MagzineClick() {
			// Odd switcher: the click is ignored.
			if (switcher % 2 == 1) {
				return;
			}
			// 如果文件存在
			if (isNoH5FileExists(magazine)) {
				{
					// A complete archive opens the reader with the archive path and the magazine
					// as extras; unlike the uncompressed path below, no transition animation is
					// set.
					String sourcePath = Const.SOURCE + magazine.getId()
							+ ConfigManager.ZINE_SUFFIX;
					Intent intent = new Intent(context, StartActivity.class);
					intent.putExtra("path", sourcePath);
					intent.putExtra("magazine", magazine);
					context.startActivity(intent);
				}
				return;
			} else {
				String sourcePath = "";

				if (DownloadManager.checkThreadExist(magazine.getId())) {
					// 下载线程存在时暂停下载
					if (magazine.getIsUncompress() != 0
							|| magazine.getDownLoadStatus() != DownloadStatus.FINISHED) {
						// Reached unless the uncompress flag is 0 and the status is FINISHED; in
						// that case the click only returns and leaves the running thread alone.
						mManager.pausedDownLoad(magazine, false);
					}
					return;
				} else {
					// Uncompress flag 1 with no live thread: the archive must exist, match
					// totalBytes, and have an unpacked folder before the reader opens.
					if (magazine.getIsUncompress() == 1) {
						// 解压缩文件
						sourcePath = Const.SOURCE + magazine.getId()
								+ ConfigManager.ZINE_SUFFIX;
						// 判断文件是否存在，如果不存在，清空数据库下载信息
						if (FileUtil.isFileExist(sourcePath)) {
							// 判断文件是否完整,如果完整继续，如果不完整则初始化
							boolean iscomplete;
							// Complete only on an exact size match: 9,999 bytes against 10,000
							// counts as incomplete and leads to the reinstall prompt.
							File zipFile = new File(sourcePath);
							long downloadedSize = FileUtil.getFileSize(zipFile);
							if (downloadedSize == magazine.getTotalBytes()) {
								iscomplete = true;
							} else {
								iscomplete = false;
							}
							if (iscomplete) {
								// The unpacked folder sits under Const.ZINE, named by magazine id;
								// if it is missing, the flag is reset and a reinstall is offered.
								String path = Const.ZINE + magazine.getId();
								File file = new File(path);
								// 检查解压的文件是否存在
								if (file.exists()) {
									// 跳转
									Intent intent = new Intent(context,
											StartActivity.class);
									intent.putExtra("path", sourcePath);
									intent.putExtra("magazine", magazine);
									context.startActivity(intent);
									((Activity) context)
											.overridePendingTransition(
													R.anim.zine_right_in,
													R.anim.zine_left_out);
								} else {
									// 重置解压缩标识符
									magazine.setIsUncompress(0);
									// The flag is reset in memory first, and then that object is
									// saved.
									DAOFactory
											.getIMagazineDAOInstance(context)
											.updateCompressStatus(magazine);
									TextView textView = new TextView(context);
									textView.setTextSize(16.0F);
									textView.setTextColor(Color.WHITE);
									textView.setGravity(Gravity.CENTER);
									textView.setText(R.string.reinstall);

									final PublicDialog publicDialog = new PublicDialog(
											context, textView, true, true,
											false);
									publicDialog.setDailogTitle(R.string.remind);
									publicDialog
											.setPositiveButtonText(R.string.ok);
									publicDialog
											.setNegativeButtonText(R.string.cancel);

									publicDialog
											.setPositiveButtonClickClicklistener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													publicDialog.dismiss();
													viewMap.put(
															magazine.getId(),
															view);
													mManager.downLoadMagazine(magazine);
												}
											});
									publicDialog
											.setNegativeButtonClickClicklistener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													publicDialog.dismiss();
													// Cancel leaves the cover in the paused look.
													view.pauseDownload();
												}
											});
									publicDialog.show();
								}
							} else {
								// 重置解压缩标识符
								magazine.setIsUncompress(0);
								DAOFactory.getIMagazineDAOInstance(context)
										.updateCompressStatus(magazine);

								TextView textView = new TextView(context);
								textView.setTextSize(16.0F);
								textView.setTextColor(Color.WHITE);
								textView.setGravity(Gravity.CENTER);
								textView.setText(R.string.reinstall);

								final PublicDialog publicDialog = new PublicDialog(
										context, textView, true, true, false);
								publicDialog.setDailogTitle(R.string.remind);
								publicDialog
										.setPositiveButtonText(R.string.ok);
								publicDialog
										.setNegativeButtonText(R.string.cancel);

								publicDialog
										.setPositiveButtonClickClicklistener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												publicDialog.dismiss();
												// This reinstall dialog checks the network before
												// downloading; the missing-folder dialog above does
												// not.
												if (ConfigManager.isNetAvailable) {
													viewMap.put(
															magazine.getId(),
															view);
													mManager.downLoadMagazine(magazine);
												} else {
													Toast.makeText(
															context,
															R.string.zine_network_error,
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
								publicDialog
										.setNegativeButtonClickClicklistener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												publicDialog.dismiss();
												view.pauseDownload();
											}
										});
								publicDialog.show();
							}
						} else {
							// 更新数据库，设置下载状态为初始状态
							magazine.setDownLoadStatus(DownloadStatus.INIT);
							// Missing archive: the record is reset like a deletion and the cover
							// is shown as not downloaded before asking to download again.
							magazine.setTotalBytes(-1);
							magazine.setIsDeleted(1);
							magazine.setIsUncompress(0);
							DAOFactory.getIMagazineDAOInstance(context)
									.updateOperation(magazine);
							view.initStatus();

							TextView textView = new TextView(context);
							textView.setTextSize(16.0F);
							textView.setTextColor(Color.WHITE);
							textView.setGravity(Gravity.CENTER);
							textView.setText(R.string.redownload);

							final PublicDialog publicDialog = new PublicDialog(
									context, textView, true, true, false);
							publicDialog.setDailogTitle(R.string.remind);
							publicDialog.setPositiveButtonText(R.string.ok);
							publicDialog.setNegativeButtonText(R.string.cancel);

							publicDialog
									.setPositiveButtonClickClicklistener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											publicDialog.dismiss();
											if (ConfigManager.isNetAvailable) {
												// download() shows its own confirmation, so the user
												// confirms twice on this path.
												download();
											} else {
												Toast.makeText(
														context,
														R.string.zine_network_error,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
							publicDialog
									.setNegativeButtonClickClicklistener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											publicDialog.dismiss();
											view.initStatus();
										}
									});
							publicDialog.show();
						}
					} else {
						// Uncompress flag 0 with no live thread: INIT needs a network to start;
						// any other status resumes through the manager.
						if (magazine.getDownLoadStatus() == DownloadStatus.INIT) {
							// 未下载
							if (ConfigManager.isNetAvailable) {
								download();
							} else {
								Toast.makeText(context,
										R.string.zine_network_error,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							boolean iscomplete;
							String zipPath = Const.SOURCE + magazine.getId()
									+ ConfigManager.ZINE_SUFFIX;
							File zipFile = new File(zipPath);
							// A missing archive counts as 0 bytes, so it is complete only when
							// totalBytes is also 0.
							long downloadedSize = 0;
							if (!zipFile.exists()) {
								downloadedSize = 0;
								iscomplete = downloadedSize == magazine
										.getTotalBytes();
							} else {
								downloadedSize = FileUtil.getFileSize(zipFile);
								if (downloadedSize == magazine.getTotalBytes()) {
									iscomplete = true;
								} else {
									iscomplete = false;
								}
							}
							// A complete archive is handed to the manager even without a network;
							// an incomplete one needs a network, otherwise a toast is shown.
							if (iscomplete || ConfigManager.isNetAvailable) {
								// 下载已经完整了，只需要等待解压缩线程启动即可，两个都不完整且有网
								// 可以考虑进行下载操作
								viewMap.put(magazine.getId(), view);
								mManager.downLoadMagazine(magazine);
							} else {
								Toast.makeText(context,
										R.string.zine_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}

		/**
		 * h5MagzineClick方法的功能为判断H5杂志是否由于某些原因未下载完成
		 */
		public void h5MagzineClick() {

			// Odd switcher: the click is ignored.
			if (switcher % 2 == 1) {
				return;
			}
			// Sections are read fresh from the database; only the stalled-download branch uses
			// them, for its progress value.
			List<MagazineSession> lsMagazineSection = DAOFactory
					.getIMagazineDAOInstance(context)
					.findMagazineSectionsByMagId(magazine.getId());
			if (magazine.getDownLoadStatus() == DownloadStatus.INIT) {
				// 未下载
				if (ConfigManager.isNetAvailable) {
					download();
				} else {
					Toast.makeText(context, R.string.zine_network_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (magazine.getDownLoadStatus() == DownloadStatus.PAUSED) {// 暂停
				// A paused H5 download resumes through the manager after its view is registered.
				viewMap.put(magazine.getId(), view);
				mManager.downLoadMagazine(magazine);
			} else if (magazine.getDownLoadStatus() == DownloadStatus.DOWNLOADING
					|| magazine.getDownLoadStatus() == DownloadStatus.CONNECTING) {// 下载中
				// A live thread is paused. Without one, the status says running but nothing is, so
				// the cover shows stored progress and a message with what 6, carrying only the
				// magazine id, goes to mHandler.
				if (DownloadManager.checkThreadExist(magazine.getId())) {
					// 执行暂停操作
					mManager.pausedDownLoad(magazine, false);
				} else {
					view.setProgress(getH5Progress(
							caculateH5DownBytes(lsMagazineSection),
							magazine.getTotalBytes()));

					Message msg6 = new Message();
					DownLoadInfo downloadInfo = new DownLoadInfo();
					msg6.what = 6;
					downloadInfo.setMagazineId(magazine.getId());
					msg6.obj = downloadInfo;
					mHandler.sendMessage(msg6);
				}
			} else if (magazine.getDownLoadStatus() == DownloadStatus.FINISHED) {// 下载完成
				// 判断需不需要更新
				if (magazine.getIsNeedUpdate() == 1) {
					if (ConfigManager.isNetAvailable) {
						resetH5MagazineSection(magazine);
						download();
						return;
					} else {
						Toast.makeText(context, R.string.zine_network_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// 判断文件是否存在
				if (isH5FileExists(magazine)) {
					// 跳转
					Intent intent = new Intent(context, StartActivity.class);
					// The H5 reader path is the source folder plus the id and a trailing
					// separator. After the reader starts, the view is registered and the manager
					// is still called for this magazine.
					intent.putExtra("path", getH5UnzipPath(magazine.getId()));
					intent.putExtra("magazine", magazine);
					context.startActivity(intent);
					// 重置状态
					viewMap.put(magazine.getId(), view);
					mManager.downLoadMagazine(magazine);
				} else {
					// 判断是否有网路
					if (ConfigManager.isNetAvailable) {
						// Sections failed the size check: they are cleared and a new download is
						// offered, or a toast is shown when offline.
						resetH5MagazineSection(magazine);
						download();
					} else {
						Toast.makeText(context, R.string.zine_network_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

		}

		/**
		 * 重置图册数据库及相应设置
		 */
		private void resetH5MagazineSection(Magazine magzine) {
			// Uses the magazine's in-memory section list, not a database query. For each section,
			// the folder is deleted and the state is set to 0 in the DAO and in memory. Any
			// exception skips the rest of that section's updates and moves on to the next one.
			List<MagazineSession> lsMagazineSection = magzine.getLsMagSession();
			// 删除文件夹， 将数据库的值修改成0，为下载未完成
			for (int i = 0; i < lsMagazineSection.size(); i++) {
				MagazineSession section = lsMagazineSection.get(i);

				try {
					// 删除文件夹及文件
					FileUtil.deleteFolder(FileUtil.getSectionFilePath(
							magzine.getId(),
							String.valueOf(section.getSectionId())));
					DAOFactory
							.getIMagazineDAOInstance(context)
							.updateMagazineSectionDownStates(magzine.getId(),
									String.valueOf(section.getSectionId()),
									"0", 0);
					section.setDownLoadState(0);
				} catch (Exception e) {
					continue;
				}
			}
		}

		/**
		 * 获取文件保存路径
		 * 
		 * @return
		 */
		private String getH5UnzipPath(String ID) {
			// Example: id "42" gives Const.SOURCE + "42" + File.separator.
			return Const.SOURCE + ID + File.separator;
		}
	}

	/**
	 * ViewHolder类
	 */
	private class ViewHolder {
		/**
		 * One holder per inflated row, stored as the row's tag by initView and read back by
		 * bindView.
		 */
		ZineView shelfItem0;
		ZineView shelfItem1;
		ZineView shelfItem2;
		ImageView vImageShade;
	}

	/**
	 * Odd values block both cover-click handlers, and even values allow them; delete confirmations
	 * are not affected.
	 */
	public void setSwitcher(int switcher) {
		this.switcher = switcher;

	}

}
