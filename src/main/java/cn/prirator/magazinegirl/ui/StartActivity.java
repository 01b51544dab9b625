/*
 * Splash screen that reads an IDF file path and an optional Magazine from the launching intent,
 * stores reading state in the shared ZineStaticVariable fields and in per-magazine shared
 * preferences, and then starts a SysLoadThread that opens the reader. The reading position is
 * restored from the "zinebookmark" preference only while the magazine's "finish" flag reads 0. The
 * flag is then written as 1, so a later open starts at section 0 unless that flag is set back to
 * 0.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.IDFParse;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.ZineStaticVariable;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class StartActivity extends Activity {

	private String sdCardState;

	public void onCreate(Bundle savedInstanceState) {
		sdCardState = Environment.getExternalStorageState();
		if(!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
		}
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);

		ZineStaticVariable.clearCurInfo(this, false, 0);

		Intent intent = getIntent();
		String filePath = intent.getStringExtra("path");
		File file = new File(filePath);
		// A missing file ends the activity at once and shows the redownload message. No state is
		// set and no thread is started.
		if (!file.exists()) {
			finish();
			Toast.makeText(getApplicationContext(), R.string.redownload,
					Toast.LENGTH_SHORT).show();
		} else {
			ZineStaticVariable.mIDFFilePath = filePath;
			Magazine magazine = (Magazine) intent
					.getSerializableExtra("magazine");

			String magazineName = "";
			String journal = "";
			if (magazine != null) {

				// The magazine ID keys both preference reads and the write below, so it must be
				// set before them.
				ZineStaticVariable.mMagazineID = magazine.getId();
				int finish = PublicFunction
						.getIntDataFromSharedPreferences(this, "finish",
								ZineStaticVariable.mMagazineID);
				if (0 == finish) {
					ZineStaticVariable.mCurSectionIndex = PublicFunction
							.getIntDataFromSharedPreferences(this,
									"zinebookmark",
									ZineStaticVariable.mMagazineID);
				} else {
					ZineStaticVariable.mCurSectionIndex = 0;
				}
				PublicFunction.saveIntDataBySharedPreferences(this, "finish",
						ZineStaticVariable.mMagazineID, 1);

				magazineName = magazine.getTitle();
				journal = magazine.getJournal();
				float idfVer = IDFParse.getFormatVer(filePath);
				// Versions are compared as whole thousandths, which keeps three decimal places.
				// For example, a file at 1.5 and a reader at 1.25 give 1500 > 1250, so the warning
				// toast is shown.
				int verF = (int) (idfVer * 1000);
				int curVerF = (int) (Const.ZINE_VER * 1000);
				if (verF > curVerF) {
					Toast.makeText(
							getApplicationContext(),
							"杂志阅读器版本较低，可能导致区域区域无法显示，请下载最新版本",
							Toast.LENGTH_LONG).show();
				}
			}
			// Without a magazine, the share text is built with empty name and journal strings.
			ZineStaticVariable.mShareString = getString(
					R.string.zine_share_message, magazineName, journal);

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.magazine_jiazai_icon);
			if (null != bitmap) {
				ImageView imageview = (ImageView) findViewById(R.id.logo);
				imageview.setImageBitmap(bitmap);
			}
			// H5 magazines (getIsH5() == 1) pass the magazine and path so the thread routes to
			// ZineHActivity. Every other case uses the one-argument constructor, which leads to
			// ZineActivity.
			if (magazine != null && magazine.getIsH5() == 1) {
				new SysLoadThread(this,magazine,filePath).start();
			} else {
				new SysLoadThread(this).start();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Walks every section of the file at ZineStaticVariable.mIDFFilePath in the background and
	 * requests page 0 of each.
	 */
	private class LoadPagesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			IDFParse pageManger = new IDFParse(ZineStaticVariable.mIDFFilePath);
			if (null != pageManger) {
				int countSection = pageManger.getSectionCount();

				for (int i = 0; i < countSection; i++) {
					pageManger.getPage(i, 0);
				}
			}
			return null;
		}

	}
}
