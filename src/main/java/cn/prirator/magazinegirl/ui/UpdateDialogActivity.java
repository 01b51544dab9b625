/*
 * Dialog-style activity that offers an app update described by a VersionBaseInfo passed as the
 * "newVersion" extra. onCreate binds the views, fills them in init, and then attaches the button
 * listeners. The confirm button opens the version's URL through an ACTION_VIEW intent and closes
 * the dialog, while cancel only closes it. If there is no version info, it shows a failure toast
 * and finishes.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.yohoutils.Model.VersionBaseInfo;

public class UpdateDialogActivity  extends Activity{
	private Button mPositiveButton;
	private Button mNegativeButton;
	private VersionBaseInfo newVersionInfo;
	private TextView vTextTitle;
	private LinearLayout customerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicdialog);
		findViews();
		init();
		setListeners();
	}

	private void findViews(){
		vTextTitle = (TextView) findViewById(R.id.title);
		customerLayout= (LinearLayout) findViewById(R.id.customView);
		mPositiveButton = (Button)findViewById(R.id.btnOK);
		mNegativeButton = (Button)findViewById(R.id.btncancel);
	}

	private void init(){
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				newVersionInfo = (VersionBaseInfo) bundle.getSerializable("newVersion");
			}
		}

		// A missing intent, missing extras, or a missing "newVersion" entry all reach this branch.
		if(newVersionInfo == null){
			Toast.makeText(this,"获取更新失败", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			this.vTextTitle.setText(R.string.zine_checkversion_update);
			this.mPositiveButton.setText(R.string.zine_update_immediately);
			this.mNegativeButton.setText(R.string.cancel);
			this.mPositiveButton.setVisibility(View.VISIBLE);
			this.mNegativeButton.setVisibility(View.VISIBLE);

			// The message body is a TextView built in code and added to the customView container,
			// filling it. Its padding comes from one dimension resource: the full value on the
			// left and bottom, half of it on top, and none on the right.
			TextView contentView = new TextView(this);
			contentView.setTextSize(16f);
			contentView.setTextColor(Color.WHITE);
			int padding = this.getResources().getDimensionPixelSize(R.dimen.zine_title_ico_padding);
			contentView.setPadding(padding, padding/2, 0, padding);
			customerLayout.addView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// For example, mVerName "2.1" with mVerCode 21 gives the app name followed by "
			// v2.1(21)". After that come the update text, a newline, the function heading, a
			// newline, and mUpdateContent.
			String message = this.getText(R.string.app_name) + " v" + newVersionInfo.mVerName + "(" + newVersionInfo.mVerCode +")"
			+this.getText(R.string.zine_version_update) + "\n"
			+this.getText(R.string.zine_version_function) + "\n"
			+newVersionInfo.mUpdateContent;
			contentView.setText(message);
		}
	}

	private void setListeners(){
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands mUrl to whichever app handles ACTION_VIEW for it, then closes this dialog.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String url = newVersionInfo.mUrl;
				intent.setData(Uri.parse(url));
				startActivity(intent);
				finish();
			}
		});

		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
