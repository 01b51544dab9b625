/*
 * A dialog that puts a caller-supplied view into a fixed frame with an optional icon, a title and
 * up to three buttons. The setters only store values and onCreate reads them, so they must be
 * called before the dialog is first shown. A button is made visible only when its flag was passed
 * as true, and a button with no listener dismisses the dialog. The window is widened to the full
 * screen width.
 */
package cn.prirator.magazinegirl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prirator.magazinegirl.R;

public class PublicDialog extends Dialog  {
	private View mView = null;// 自定义的View
	private Button mPositiveButton = null;// 正按钮
	private Button mNegativeButton = null;// 负按钮
	private Button mNeutralButton = null;// 取消按钮
	/**
	 * Set by the second constructor; the first constructor leaves all three false.
	 */
	boolean bPositiveButton = false;// 是否显示确定按钮
	boolean bNegativeButton = false;// 是否显示负按钮
	boolean bNeutralButton = false;// 是否显示取消按钮
	private View.OnClickListener mPositiveButtonClick = null;// 正按钮点击事件
	private View.OnClickListener mNegativeButtonClick = null;// 负按钮点击事件
	private View.OnClickListener mNeutralButtonClick = null;// 取消按钮点击事件
	/**
	 * Zero means no resource ID was set; Android resource IDs are never 0, so it works as the
	 * unset marker.
	 */
	private int mTitleResID = 0;
	private CharSequence mTitle = null;
	private int mTitleIconResID = 0;
	private String mPositiveButtonText = null;// 确定按钮的text
	private String mNegativeButtonText = null;// 负按钮的text
	private String mNeutralButtonText = null;// 取消按钮的text
	private int mPositiveButtonTextResID = 0;// 确定按钮的text
	private int mNegativeButtonTextResID = 0;// 负按钮的text
	private int mNeutralButtonTextResID = 0;// 取消按钮的text
	private Context mContext;

    /**
     * Makes the whole custom view clickable with the given listener; no button flags are set, so
     * the button visibility is not changed.
     */
    public PublicDialog(Context context, View view, View.OnClickListener customViewOnClickListener) {
        super(context, R.style.publicdialog);
        mContext = context;
        this.mView = view;
        mView.setOnClickListener(customViewOnClickListener);
    }
	public PublicDialog(Context context, View view, boolean positivebutton,
			boolean negativebutton, boolean neutralbutton) {
		super(context, R.style.publicdialog);
		mContext = context;
		this.mView = view;
		this.bPositiveButton = positivebutton;
		this.bNegativeButton = negativebutton;
		this.bNeutralButton = neutralbutton;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publicdialog);
		TextView title = (TextView) findViewById(R.id.title);// 标题
		// 设置标题
		if (mTitleResID != 0) {
			title.setText(mTitleResID);
		}
		// Applied after the resource title, so a CharSequence title wins when both are set.
		if (null != mTitle) {
			title.setText(mTitle);
		}
		ImageView icon = (ImageView) findViewById(R.id.icon);// 标题前的图片
		if (0 != mTitleIconResID) {
			icon.setImageResource(mTitleIconResID);
		}
		mNegativeButton = (Button) findViewById(R.id.btncancel);
		mPositiveButton = (Button) findViewById(R.id.btnOK);
		mNeutralButton = (Button) findViewById(R.id.btn);
		// 设置显示
		if (bPositiveButton == true) {
			mPositiveButton.setVisibility(View.VISIBLE);
		}
		if (bNegativeButton == true) {
			mNegativeButton.setVisibility(View.VISIBLE);
		}
		if (bNeutralButton == true) {
			mNeutralButton.setVisibility(View.VISIBLE);
		}
		// 设置文本
		if (mPositiveButtonTextResID != 0) {
			mPositiveButton.setText(mPositiveButtonTextResID);
		}
		// Strings are applied after resource IDs, so a string wins when both are set; the other
		// two buttons follow the same rule.
		if (mPositiveButtonText != null) {
			mPositiveButton.setText(mPositiveButtonText);
		}
		if (mNegativeButtonTextResID != 0) {
			mNegativeButton.setText(mNegativeButtonTextResID);
		}
		if (mNegativeButtonText != null) {
			mNegativeButton.setText(mNegativeButtonText);
		}
		if (mNeutralButtonTextResID != 0) {
			mNeutralButton.setText(mNeutralButtonTextResID);
		}
		if (mNeutralButtonText != null) {
			mNeutralButton.setText(mNeutralButtonText);
		}
		// 设置按钮的监听
		if (mPositiveButtonClick != null) {
			mPositiveButton.setOnClickListener(mPositiveButtonClick);
		} else {
			// A button without its own listener closes the dialog.
			mPositiveButton.setOnClickListener(buttonDefaultClick);
		}
		if (mNegativeButtonClick != null) {
			mNegativeButton.setOnClickListener(mNegativeButtonClick);
		} else {
			mNegativeButton.setOnClickListener(buttonDefaultClick);
		}
		if (mNeutralButtonClick != null) {
			mNeutralButton.setOnClickListener(mNeutralButtonClick);
		} else {
			mNeutralButton.setOnClickListener(buttonDefaultClick);
		}
		// 改变Dialog大小
		DisplayMetrics disMetrice;
		disMetrice = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// The factor 1.0 makes the width exactly the screen width in pixels; the height keeps the
		// window's own value.
		p.width = (int) (disMetrice.widthPixels *1.0); // 宽度
		getWindow().setAttributes(p); // 设置生效
		// The custom view is added to fill the customView container.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.customView);
		// Add the custom view.
		linearLayout.addView(mView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	//设置标题
	public void setDailogTitle(int iResID) {
		// Read only in onCreate, so a call after the dialog is created does not change its title.
		mTitleResID = iResID;
	}
	public void setDailogTitle(CharSequence iTitle) {
		mTitle = iTitle;
	}
	public void setIconIamge(int iResID) {
		mTitleIconResID = iResID;
	}
	public void setPositiveButtonClickClicklistener(
			View.OnClickListener PositiveButtononClicklistener) {
		mPositiveButtonClick = PositiveButtononClicklistener;
	}
	public void setNegativeButtonClickClicklistener(
			View.OnClickListener NegativeButtonClicklistener) {
		mNegativeButtonClick = NegativeButtonClicklistener;
	}
	public void setNeutralButtonClickClicklistener(
			View.OnClickListener NeutralButtonClicklistener) {
		mNeutralButtonClick = NeutralButtonClicklistener;
	}
	public void setPositiveButtonText(String iPositiveButtonText) {
		this.mPositiveButtonText = iPositiveButtonText;
	}
	public void setPositiveButtonText(int resid) {
		this.mPositiveButtonTextResID = resid;
	}
	public void setNegativeButtonText(String iNegativeButtonText) {
		this.mNegativeButtonText = iNegativeButtonText;
	}
	public void setNegativeButtonText(int resid) {
		this.mNegativeButtonTextResID = resid;
	}
	public void setNeutralButtonText(String iNeutralButtonText) {
		this.mNeutralButtonText = iNeutralButtonText;
	}
	public void setNeutralButtonText(int resid) {
		this.mNeutralButtonTextResID = resid;
	}

	/**
	 * 点击按钮的默认动作
	 */
	private View.OnClickListener buttonDefaultClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
    @Override
    protected void onStop() {
      // Only writes a debug log line; nothing else is done on stop.
      Log.d("TAG","+++++++++++++++++++++++++++");
    }
	
}
