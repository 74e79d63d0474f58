/*
 * Supplies the six quick-menu rows. A static list of six empty strings fixes the row count. Icons
 * come from LIST_IMAGES and labels from LIST_TEXT, which each constructor loads from the
 * quick_menu array. Rows reuse recycled views through ViewHolder.
 */
package com.health.walking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

/**
 * 
 *	빠른 메뉴  adapter.
 */
public class QuickListAdapter extends ArrayAdapter<String>{
	

	//// memeber variables.
	private Context context;
	
	private LayoutInflater inflater;
	/**
	 * The six placeholder entries only set the count that ArrayAdapter reports; the visible labels
	 * come from LIST_TEXT. The size must match LIST_IMAGES.
	 */
	private static  ArrayList<String> list = new ArrayList<String>(){{
		add("");
		add("");
		add("");
		add("");
		add("");
		add("");
	}};
	
	public static final int[] LIST_IMAGES = {
		R.drawable.setup_ico_myinfo, 
		R.drawable.setup_ico_sensitivity, 
		R.drawable.setup_ico_distance, 
		R.drawable.setup_ico_weight, 
		R.drawable.setup_ico_reset,
		R.drawable.setup_ico_sns
		};
	/**
	 * Static and shared, so each new adapter overwrites it with a freshly loaded quick_menu array.
	 */
	public static String[] LIST_TEXT = null;
	/**
	 * resource id.
	 */
	private static final int RESOURCE_ID = R.layout.row_quickmenu_list;
	
	/**
	 * holder.
	 */
	public static class ViewHolder {
		LinearLayout rowLayout;
		ImageView imageView;
		TextView textView;			
	}
	

	public QuickListAdapter(Context context){
		super(context, RESOURCE_ID, list);
		try{
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LIST_TEXT = context.getResources().getStringArray(R.array.quick_menu);
		}catch (Throwable e){
			LogUtil.e(e);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.d("position = " + position + ", convertView " + convertView + ", parent = " + parent);
	    View view = convertView;
	    try{
		    final ViewHolder holder;
		    
		    // A fresh view stores its looked-up children in a ViewHolder tag, and a recycled view
		    // reads them back instead of searching again.
		    if( convertView == null ) {
		         view = inflater.inflate(RESOURCE_ID, null);
		         	holder = new ViewHolder();
			         holder.rowLayout = (LinearLayout)view.findViewById(R.id.row_quick_layout);
			         holder.imageView =(ImageView)view.findViewById(R.id.row_quick_layout_icon);
			         holder.textView = (TextView) view.findViewById(R.id.row_quick_layout_menutext);
			         view.setTag( holder );
		     } else {
		         holder = (ViewHolder) view.getTag();
		     }
	    
		    // Positions past LIST_IMAGES keep whatever the view already shows. LIST_TEXT must be
		    // at least as long as LIST_IMAGES.
		    if(position  < LIST_IMAGES.length ){
			    // Even positions get quick_row_bg_zero and odd positions get quick_row_bg_one.
			    int backgroundColor = position % 2 == 0 ? context.getResources().getColor(R.color.quick_row_bg_zero) : context.getResources().getColor(R.color.quick_row_bg_one);
			    holder.rowLayout.setBackgroundColor(backgroundColor);
			    holder.imageView.setImageResource(LIST_IMAGES[position]);
			    holder.textView.setText(LIST_TEXT[position]);
		    }
	
	    }catch (Exception e) {
			LogUtil.e(e.toString());
		}
	    return view;
	}
	
	/**
	 * Returns the size of the static list, which is six.
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}
	

	
}
