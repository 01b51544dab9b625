/*
 * Shows one image, loaded from the file path passed in the "path" extra, and closes on a tap on
 * the image, the back key or a rightward swipe, each time with a slide-out animation.
 */
package cn.prirator.magazinegirl.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.widget.AsyncImageView;

public class ShowContentImageActivity extends Activity implements View.OnClickListener {

	private AsyncImageView mImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_content_image);
		
		mImageView = (AsyncImageView)findViewById(R.id.show_image);
		String filePath = this.getIntent().getStringExtra("path");
		mImageView.setSource(filePath, 0, false);
		mImageView.setOnClickListener(this);
	}

	public void onClick(View v) {
		ShowContentImageActivity.this.finish();
		ShowContentImageActivity.this.overridePendingTransition(R.anim.zine_left_in,R.anim.zine_right_out);
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowContentImageActivity.this.finish();
			ShowContentImageActivity.this.overridePendingTransition(R.anim.zine_left_in,R.anim.zine_right_out);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}
	 
	 
	 
	 /**
	  * Gesture start (x1, y1) and latest point (x2, y2), in pixels, filled in by
	  * dispatchTouchEvent.
	  */
	 int  x1  =  0 ;  
	 int  x2  =  0 ;  
	 int  y1  =  0 ;  
	 int  y2  =  0 ;  
	 
	public boolean dispatchTouchEvent(MotionEvent event)  
     {  
         switch  (event.getAction()) {  
         // ACTION_DOWN has no break and falls into the move case; since both points are equal
         // there, both distances are 0 and the event goes to super.
         case  MotionEvent.ACTION_DOWN:  
            x1  =  ( int ) event.getX();  
            y1  =  ( int ) event.getY();  
         case  MotionEvent.ACTION_MOVE:  
         	x2  =  ( int ) event.getX();  
            y2  =  ( int ) event.getY();  
            int  dtX=Math.abs(x2-x1);  
            int  dtY=Math.abs(y2-y1);  
         	// A move that is more horizontal than vertical is consumed here and never reaches the
         	// views.
         	if(dtX>dtY){  
                 return  true ;  
         	}
        	break;
        	
         case MotionEvent.ACTION_UP:
        	 x2  =  ( int ) event.getX();
        	 y2  =  ( int ) event.getY();
        	 dtX=Math.abs(x2-x1);  
             dtY=Math.abs(y2-y1);  
             // Closes when the horizontal distance beats the vertical by more than 60 px and the
             // finger moved right. Example: down at (100, 200) and up at (250, 220) give 150 - 20
             // = 130.
             if(dtX-dtY>60){
            	 if(x1<x2){
             		finish();
     				overridePendingTransition(0,R.anim.zine_right_out);
     				return true; 
            	 }
        	 }
        	 break;
         default: return super.dispatchTouchEvent(event);
         }
     return super.dispatchTouchEvent(event);  
     }
}
