/*
 * Supplies the rows for a list of CityInfo entries; each row shows the city/state, the zip and a
 * delete button. Releasing a touch on delete opens a confirmation dialog, and its Yes button calls
 * removeCity on the InfoActivity held by ScreenManager. onRemove and onDrop are hooks for the
 * drag-and-drop list, and onDrop forwards the reorder to that same InfoActivity. The adapter reads
 * the list passed in by the caller directly, so changes made to it elsewhere appear after the list
 * redraws.
 */
package com.prividex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galrevex.common.windows.CityInfo;
import com.galrevex.wwj.R;
import com.galrevex.wwj.ScreenManager;

import java.util.ArrayList;

public class CustomBaseAdapter extends ArrayAdapter<CityInfo>{
	/**
	 * pos and ci are overwritten on every getView call, so the touch listener copies them into its
	 * own fields when it is created; that way each row keeps its own position and city.
	 */
	int pos;
	CityInfo ci;
	ScreenManager mScreenManager;

	private int[] mIds;

	ArrayList<CityInfo> items;
	View row;
	
	public CustomBaseAdapter(Context context, int textViewResourceId, int[] ids, ArrayList<CityInfo> items) {
		super(context, textViewResourceId, items);
		this.items=items;
		mIds=ids;
		// Taken from the static ScreenManager when the adapter is built; the dialog's Yes handler
		// and onDrop reach InfoActivity through it.
		mScreenManager = ScreenManager.mScreenManager;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CityInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when one is given and otherwise inflates info_list_item. A new holder is
	 * tagged on the row on every call, and its table lookup uses only the first id in mIds.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		row = convertView;
		pos=position;

		if(row == null){
			LayoutInflater inflater = (LayoutInflater)this.getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.info_list_item, null);
		}

        ViewHolder holder = new ViewHolder();
        holder.table = (TableLayout)row.findViewById(mIds[0]);

			row.setTag(holder);


			ci = items.get(position);

			TextView city = ((TextView) row.findViewById(R.id.infoListItemCity));
			city.setText(ci.getCityState());

			TextView zip = ((TextView) row.findViewById(R.id.infoListItemZip));
			zip.setText(ci.getZip());

			ImageButton delete_ib = ((ImageButton) row.findViewById(R.id.delete));
			// Returning false leaves the touch unconsumed. ACTION_DOWN gives the button its
			// pressed look, and ACTION_UP shows the dialog and clears the selection at once,
			// without waiting for the answer.
			delete_ib.setOnTouchListener(new View.OnTouchListener() {

				// Field initializers run when this listener is created, so they freeze this row's
				// position and city.
				int itemPos = pos;
				CityInfo info = ci;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					    
					    case MotionEvent.ACTION_DOWN: 
					        delete_ib.setSelected(true);
					        break;
					    case MotionEvent.ACTION_UP: 
		                    AlertDialog.Builder builder = new AlertDialog.Builder(ScreenManager.mActivity);
		                    builder.setMessage("Are you sure you want to delete " + info.getCityState() + "?")
		                    .setCancelable(false)
		                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                        	// Removal uses the position captured when the row was built,
		                        	// together with the zip used for the database delete.
		                        	InfoActivity IA = mScreenManager.IA;
									IA.removeCity(itemPos, info.getZip());
		                        }
		                    })
		                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                            dialog.cancel();
		                        }
		                    });
		                    AlertDialog alert = builder.create();
		                    alert.show();
		                    delete_ib.setSelected(false);
		              
					        break;
					}
					return false;
				}
			});

		return row;
	}
	
    static class ViewHolder {
    	TableLayout table;
    }
    
	/**
	 * Indices outside 0..size-1 are ignored; for example, with 3 items, which=3 returns without
	 * any change.
	 */
	public void onRemove(int which) {
		if (which < 0 || which >= items.size())
			return;
		items.remove(which);
	}
	
	/**
	 * Reordering is delegated to the InfoActivity held by ScreenManager, which moves the entry in
	 * all of its parallel lists.
	 */
	public void onDrop(int from, int to) {
		InfoActivity IA = mScreenManager.IA;
		IA.onDrop(from, to);
	}
}
