/*
 * A ListView subclass that runs the city-management screen. init finds the drag-and-drop list and
 * the buttons in the host activity's layout, binds the adapter to the city list, and sets up
 * back/add navigation through ScreenManager. Removing and reordering cities must keep several
 * static lists in ForecastActivity and ForecastPage aligned by index, so every change touches each
 * list at the same position. init needs the layout holding these views to be showing, and
 * removeCity calls it again to rebind the list.
 */
package com.prividex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.windows.ForecastPage;
import com.galrevex.common.windows.CityInfo;
import com.galrevex.wwj.R;
import com.galrevex.wwj.ScreenManager;

import java.util.ArrayList;

public class InfoActivity extends ListView {

    CustomBaseAdapter adapter;
	Activity mActivity;
    Bundle b;
    ScreenManager mScreenManager;
    Button back;
    Button add;
    EditText cityInput;
	InputMethodManager mgr;
    /**
     * The city list is fetched once, when this object is built; onDrop assigns it back to
     * ForecastActivity.cities after each reorder.
     */
    ArrayList<CityInfo> cities = ForecastActivity.getCities();
    String lookup_url = NetworkHandler.Lookup_URL;
    String zip_to_latlon = NetworkHandler.ZIP_To_Lat_Lon;
    public DragNDropListView itemlist;
    
	public InfoActivity(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	/**
	 * The adapter is built before the list view is looked up. mScreenManager is only set after
	 * that, and the button handlers and drop listener depend on it.
	 */
	public void init()
	{
		Log.d("cities", ForecastActivity.cities.toString());
		Log.d("viewlist", ForecastPage.view_list.toString());
		
        /*For List Items*/
        updateAdapter();

        itemlist = (DragNDropListView)mActivity.findViewById(R.id.InfoListViewMenu);
        itemlist.setAdapter(adapter);
    
        mScreenManager = ScreenManager.mScreenManager;
        
        /*Back Button*/
        back = (Button) mActivity.findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mScreenManager.changeScreen(R.layout.forecast);
			}
		});
        
        /*Add Button*/
        add = (Button) mActivity.findViewById(R.id.addButton);
		mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        /*Add Button action, simply go to selectcitypage*/
        add.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				mScreenManager.changeScreen(R.layout.selectcitypage);
    			}
    		});
		
		// The drop, drag and remove listeners are attached only after the adapter is set on the
		// same list view.
		itemlist.setDropListener(mDropListener);
		itemlist.setDragListener(mDragListener);
		itemlist.setRemoveListener(mRemoveListener);

	}

    /*For City Info List*/
    private void updateAdapter() {
        // Each call builds a new adapter over the same cities list, so init can rebind after a
        // removal.
        adapter = new CustomBaseAdapter(mActivity, R.layout.info_list_item, new int[]{ R.id.table_list_item }, cities);
    }
    
    @SuppressWarnings("unused")
	private void addCity(RSSFeed feed) {
    	// City and state come from the feed's first item, joined as "City, ST".
    	CityInfo cityInfo = new CityInfo();
    	cityInfo.setCityState(feed.getItem(0).getCity() + ", " + feed.getItem(0).getStateAbbr());
    	cityInfo.setZip("ZIP CODE");
        cities.add(cityInfo);
	}

    /**
     * Removes index pos from each parallel list and deletes the zip from the database, but only
     * while more than one city remains; otherwise a centered toast refuses. In both cases init
     * runs again and binds a new adapter.
     */
    public void removeCity(int pos, String zip) {
    	if (ForecastActivity.cities.size() > 1)
    	{
    	    ForecastActivity.cities.remove(pos);
    	    ForecastActivity.CURRENTCOND_URL_LIST.remove(pos);
    	    ForecastActivity.DAILY_URL_LIST.remove(pos);
    	    ForecastPage.view_list.remove(pos);
    	    ForecastPage.zip.remove(pos);
    	    ForecastPage.citystate.remove(pos);
	    	
	    	ForecastActivity.removeFromDB(zip);
	    	// At least one city remains here, so the modulo never divides by zero. For example,
	    	// location 2 with 3 cities left gives (2+1)%3 = 0.
	    	ForecastActivity.location = (ForecastActivity.location + 1) % ForecastActivity.cities.size();
    	}
		else
		{
    		Toast msg = Toast.makeText(ScreenManager.mActivity,
    		        "Sorry. Atleast one city must be stored.", Toast.LENGTH_SHORT);
			// Gravity.CENTER is combined with half of the toast's default offsets.
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
    		msg.show();
		}
    	
    	
    	init();
    }
    
	/**
	 * Each list is moved by removing at from and then inserting at to, so to indexes the shortened
	 * list. For example, [A,B,C] with from 0 and to 2 becomes [B,C,A]. The same move is applied to
	 * all six lists so their entries stay aligned.
	 */
	public void onDrop(int from, int to)
	{
		CityInfo tempCI = cities.get(from);
		cities.remove(from);
		cities.add(to,tempCI);
		
		View tempV = ForecastPage.view_list.get(from);
		ForecastPage.view_list.remove(from);
		ForecastPage.view_list.add(to,tempV);

		String tempZ = ForecastPage.zip.get(from);
		ForecastPage.zip.remove(from);
		ForecastPage.zip.add(to,tempZ);

		String tempCS = ForecastPage.citystate.get(from);
		ForecastPage.citystate.remove(from);
		ForecastPage.citystate.add(to,tempCS);

		String tempCC = ForecastActivity.CURRENTCOND_URL_LIST.get(from);
		ForecastActivity.CURRENTCOND_URL_LIST.remove(from);
		ForecastActivity.CURRENTCOND_URL_LIST.add(to,tempCC);

		String tempD = ForecastActivity.DAILY_URL_LIST.get(from);
		ForecastActivity.DAILY_URL_LIST.remove(from);
		ForecastActivity.DAILY_URL_LIST.add(to,tempD);

		ForecastActivity.cities = cities;
	}

	/**
	 * The reorder goes through the InfoActivity registered in ScreenManager, not necessarily this
	 * instance. invalidateViews then redraws the rows from the reordered list, after which
	 * ForecastActivity.sortDB is called.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			Log.d("FROMTO",from + " " + to);
			mScreenManager.IA.onDrop(from, to);
			itemlist.invalidateViews();
			ForecastActivity.sortDB();
		}
	};
	
	private RemoveListener mRemoveListener =
		new RemoveListener() {
		public void onRemove(int which) {
			// adapter is declared as CustomBaseAdapter, so this test is false only when adapter is
			// null.
			if (adapter instanceof CustomBaseAdapter) {
				((CustomBaseAdapter) adapter).onRemove(which);
				itemlist.invalidateViews();
			}
		}
	};
	
	private DragListener mDragListener = new DragListener() {

		// An opaque grey ARGB value used as the highlight while an item is dragged.
		int backgroundColor = 0xFFCCCCCC;
		int defaultBackgroundColor;
		
		public void onStartDrag(View itemView)
		{
			itemView.setVisibility(View.INVISIBLE);
			// The original color is saved before it is overwritten so onStopDrag can restore it;
			// with only one field, just one drag can be tracked at a time.
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView)itemView.findViewById(R.id.delete);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
			iv = (ImageView)itemView.findViewById(R.id.move);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		// No feedback is given while the item moves.
		public void onDrag(int x, int y, ListView listView) {
		}

		public void onStopDrag(View itemView)
		{
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView)itemView.findViewById(R.id.delete);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
			iv = (ImageView)itemView.findViewById(R.id.move);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}
	};
}
