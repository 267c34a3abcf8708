/*
 * Base for screen actions that own a root view. A subclass creates rootView and then calls
 * initBaseView to find the title text and the two nav buttons. setTitleText and setViewVisible
 * then work on those views. The click and nav-button handlers are empty defaults for subclasses to
 * override.
 */
package cn.drasatia.jiaxiaotong.action;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.core.IViewAction;
import cn.drasatia.jiaxiaotong.core.Loading;

/**
 * 抽象父类
 */
public abstract class BaseViewAction implements IViewAction,View.OnClickListener{
	
	protected final Context context;
	protected View rootView;
	protected String theUrl;
	/**
	 * Stays null until initBaseView runs, and is kept apart from the activity passed to the
	 * constructor.
	 */
	protected Activity theActivity;
	protected final Activity activity;
	protected final Loading loading;
	protected TextView titleText;
	public ImageView nav_left_ll;
	public ImageView nav_right_ll;

	public BaseViewAction(Context context, Activity activity, Loading loading) {
		this.context = context;
		this.activity = activity;
		this.loading = loading;
	}

    @Override
	public View getView() {
		// Null until a subclass assigns rootView.
		return rootView;
	}
    
    @Override
	public void onClick(View view) {
		
	}
    
    /**
     * Ignores ids that are not in the layout. Because it is private, subclasses must declare their
     * own copy.
     */
    private void setButtonOnClickListener(View rootView,int id){
    	View view = rootView.findViewById(id);
    	if(view != null){
    		view.setOnClickListener(this);
    	}
    }
    
    /**
     * 父类方法：初始化子类页面的基本元素
	 * @param activity
	 * @param rootView
	 */
    public void initBaseView(Activity activity,View rootView) {
    	this.theActivity = activity;
    	// findViewById returns null for ids the layout lacks. setTitleText checks for this, but
    	// direct use of the nav fields does not.
    	titleText = (TextView)rootView.findViewById(R.id.nav_center_tv);
        nav_left_ll = (ImageView)rootView.findViewById(R.id.nav_left_btn);
        nav_right_ll = (ImageView)rootView.findViewById(R.id.nav_right_btn);
    }
    
    /**
 	 * 设置View的visible
 	 * @param view
 	 * @param visible
 	 */
 	public void setViewVisible(View view, boolean visible) {
 		if (view != null) {
 			// Hides with INVISIBLE rather than GONE, so a hidden view still takes up its space in
 			// the layout.
 			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
 		}
 	}
    
 	@Override
 	public void setTitleText(String title) {
 		if(this.titleText != null) {
 			this.titleText.setText(title);
 		}
 	} 	
    
    @Override
    public void onNavLeftBtnClick(View v){
    }

    @Override
    public void onNavRightBtnClick(View v){
    }

}
