/*
 * Removes a magazine's downloaded data from storage: the archive at Const.SOURCE + id +
 * ZINE_SUFFIX, if it exists, and the folder Const.ZINE + id. A non-empty ID list takes priority; a
 * null or empty list falls back to the single ID. It does file work only, so it is meant to run on
 * a background thread.
 */
package cn.prirator.magazinegirl.controller;

import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;

import java.util.List;

public class DeleteFilesThread implements Runnable {
	private String mID = null;
	private List<String> needDeletedIds;

	public DeleteFilesThread(String ID) {
		mID = ID;
	}

	public DeleteFilesThread(List<String> ids) {
		needDeletedIds = ids;
	}

	@Override
	public void run() {
		if (needDeletedIds != null && needDeletedIds.size() > 0) {
			for (String id : needDeletedIds) {
				if (FileUtil.isFileExist(Const.SOURCE + id + ConfigManager.ZINE_SUFFIX)) {
					FileUtil.deleteFile(Const.SOURCE + id + ConfigManager.ZINE_SUFFIX);
				}
				FileUtil.delFolder(Const.ZINE + id);
			}
		} else {
			if (FileUtil.isFileExist(Const.SOURCE + mID + ConfigManager.ZINE_SUFFIX)) {
				FileUtil.deleteFile(Const.SOURCE + mID + ConfigManager.ZINE_SUFFIX);
			}
			FileUtil.delFolder(Const.ZINE + mID);
		}
	}
}
