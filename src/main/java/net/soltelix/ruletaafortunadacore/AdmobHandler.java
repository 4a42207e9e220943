/*
 * Shows, hides or moves an ad view in answer to integer message codes that other screens post with
 * sendEmptyMessage. The no-argument Handler constructor binds to the Looper of the thread that
 * creates it, so the view changes run on that thread and not on the caller's thread. A code that
 * no case matches is ignored.
 */
package net.soltelix.ruletaafortunadacore;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

public class AdmobHandler extends Handler {
	
    public static final int ADVIEW_SHOW         = 0x01;
    public static final int ADVIEW_HIDE         = 0x02;
    public static final int ADVIEW_TOP_LEFT     = 0x0a;
    public static final int ADVIEW_TOP_RIGHT    = 0x0b;
    public static final int ADVIEW_BOTTOM_LEFT  = 0x0c;
    public static final int ADVIEW_BOTTOM_RIGHT = 0x0d;
	
    /**
     * Set once in the constructor. It is used on every message without a null check, so the
     * constructor must receive a real view.
     */
    private AdView adView = null;
    
	public AdmobHandler(AdView adView) {
		super();
		
        this.adView = adView;
	}
	
    @Override
    public void handleMessage(Message msg) 
    {
        switch(msg.what)
        {
            case ADVIEW_SHOW:
            	// Calls setVisibility only when the state would actually change, so repeated SHOW
            	// or HIDE messages do nothing.
            	if (adView.getVisibility() != AdView.VISIBLE)
            		adView.setVisibility(AdView.VISIBLE);
                break;
            case ADVIEW_HIDE:
            	if (adView.getVisibility() != AdView.GONE)
            		adView.setVisibility(AdView.GONE);
                break;
            case ADVIEW_TOP_LEFT:
        		// Each corner case builds new wrap-content params with exactly one vertical and
        		// one horizontal parent-alignment rule. Replacing the whole params object means
        		// rules from an earlier corner, such as ALIGN_PARENT_TOP, are not kept alongside
        		// the new ones.
        		RelativeLayout.LayoutParams paramsTL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		paramsTL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        		paramsTL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);        		
        		adView.setLayoutParams(paramsTL);
                break;
            case ADVIEW_TOP_RIGHT:
        		RelativeLayout.LayoutParams paramsTR = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		paramsTR.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        		paramsTR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);        		
        		adView.setLayoutParams(paramsTR);
                break;
            case ADVIEW_BOTTOM_LEFT:
        		RelativeLayout.LayoutParams paramsBL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		paramsBL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        		paramsBL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);        		
                adView.setLayoutParams(paramsBL);
                break;
            case ADVIEW_BOTTOM_RIGHT:
        		RelativeLayout.LayoutParams paramsBR = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		paramsBR.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        		paramsBR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);        		
                adView.setLayoutParams(paramsBR);
                break;
        }
    }
}
