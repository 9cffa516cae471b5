/*
 * Abstract base for the app's screens. It sets up a shared menu bar (a title plus six optional
 * buttons) found under R.id.menu in each screen's layout, and makes those buttons square once the
 * window has focus. It also sends the hardware Back key to each subclass's buttonBack_click and
 * looks up the route number for an inspection point. Subclasses must call setContentView before
 * setMenuState, since the menu views are looked up in the current layout.
 */
package uk.co.syvemex.CardVibroBase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.syvemex.CardVibroBase.Database.InspectRouteMaster;
import uk.co.syvemex.CardVibroBase.Utility.CoreSettings;

public abstract class ActivityBase extends Activity {

	Handler mHandler = new Handler();
	
	/**
	 * Hidden removes a button's layout, NoSelect keeps it but disables the button, and Active
	 * makes its layout visible.
	 */
	protected enum MenuState { Hidden, NoSelect, Active }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Title-only overloads pass Hidden for all six buttons, which removes the whole button row.
	 */
	protected void setMenuState(int menuMsg)
    {
    	this.setMenuState(menuMsg, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, 
    						MenuState.Hidden, MenuState.Hidden);
    }
	
	protected void setMenuState(String menuMsg)
    {
    	this.setMenuState(menuMsg, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, MenuState.Hidden, 
    						MenuState.Hidden, MenuState.Hidden);
    }
	
	protected void setMenuState(int menuMsg, MenuState dispHierachy, MenuState dispSetting, MenuState dispWave, 
									MenuState dispFFT, MenuState dispInfo, MenuState dispHelp)
    {
    	this.setMenuState(getString(menuMsg), dispHierachy, dispSetting, dispWave, dispFFT, dispInfo, dispHelp);
    }
	
    private void setMenuState(String menuMsg, MenuState dispHierachy, MenuState dispSetting, MenuState dispWave, 
    							MenuState dispFFT, MenuState dispInfo, MenuState dispHelp)
    {
    	LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menu);
    	
    	TextView title = (TextView)menuLayout.findViewById(R.id.form_title);
	    title.setText(menuMsg);
		
        // When all six are Hidden, the entire menu_buttons container is hidden rather than each
        // button separately; otherwise each button is configured on its own.
        if(dispHierachy == MenuState.Hidden && dispSetting == MenuState.Hidden && dispWave == MenuState.Hidden && dispFFT == MenuState.Hidden  
        		&& dispInfo == MenuState.Hidden && dispHelp == MenuState.Hidden)
        	((LinearLayout)menuLayout.findViewById(R.id.menu_buttons)).setVisibility(View.GONE);
        else
        {
        	setMenuState(dispHierachy, R.id.LayoutHierachy, R.id.ButtonHierachy);
        	setMenuState(dispSetting, R.id.LayoutSettings, R.id.ButtonSettings);
        	setMenuState(dispWave, R.id.LayoutWave, R.id.ButtonWave);
        	setMenuState(dispFFT, R.id.LayoutFFT, R.id.ButtonFFT);
        	setMenuState(dispInfo, R.id.LayoutInfo, R.id.ButtonInfo);
        	setMenuState(dispHelp, R.id.LayoutHelp, R.id.ButtonHelp);
        }
    }
    
    /**
     * NoSelect only disables the button and leaves its layout's visibility as the layout file
     * declares it.
     */
    private void setMenuState(MenuState state, int layoutID, int buttonID)
    {
    	LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menu);
    	LinearLayout layout = (LinearLayout)menuLayout.findViewById(layoutID);
    	Button btn = (Button)menuLayout.findViewById(buttonID);
    	
    	if(state == MenuState.Hidden)
    		layout.setVisibility(View.GONE);
    	else if(state == MenuState.NoSelect)
    		btn.setEnabled(false);
    	else
    		layout.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Button heights are known only after layout, so widths are set here by copying each button's
	 * height into its width to make it square. The null check covers layouts without a menu, but a
	 * menu that is present must contain all six buttons.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
		super.onWindowFocusChanged(hasFocus);
		
    	LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menu);

    	if(menuLayout != null)
		{
	    	Button btn;
	    	
	    	btn = (Button)menuLayout.findViewById(R.id.ButtonHierachy);
	    	btn.setWidth(btn.getHeight());
	    	btn = (Button)menuLayout.findViewById(R.id.ButtonSettings);
	    	btn.setWidth(btn.getHeight());
	    	btn = (Button)menuLayout.findViewById(R.id.ButtonWave);
	    	btn.setWidth(btn.getHeight());
	    	btn = (Button)menuLayout.findViewById(R.id.ButtonFFT);
	    	btn.setWidth(btn.getHeight());
	    	btn = (Button)menuLayout.findViewById(R.id.ButtonInfo);
	    	btn.setWidth(btn.getHeight());
	    	btn = (Button)menuLayout.findViewById(R.id.ButtonHelp);
	    	btn.setWidth(btn.getHeight());
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Subclasses receive a null View here, and the event still goes on to the default handler
        // after buttonBack_click runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	buttonBack_click(null);
        }
        return super.onKeyDown(keyCode, event); 
    }
	
    public abstract void buttonBack_click(View view);

    /**
     * Linear search of CoreSettings.inspectList that parses each PointID as a long and returns the
     * RouteNo of the first match. It returns 0 when no point matches, and throws
     * NumberFormatException if a PointID is not numeric.
     */
    public long getRouteNo(long pointNo)
    {
    	long routeNo = 0;

    	for(InspectRouteMaster row : CoreSettings.inspectList)
    	{
    		if(Long.parseLong(row.PointID) == pointNo)
    		{
    			routeNo = row.RouteNo;
    			break;
    		}
    	}
    	
    	return routeNo;
    }
}
