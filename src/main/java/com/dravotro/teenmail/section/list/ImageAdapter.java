package com.dravotro.teenmail.section.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dravotro.teenmail.R;

import java.util.ArrayList;

/**
 * Grid adapter that shows one category thumbnail for each position.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
 
	private ArrayList<Integer> mCategories;
	 AQuery aq;
	private Activity activity;
	
	public ImageAdapter(Activity context, ArrayList<Integer>categories){
		aq= new AQuery(context);
		
		mCategories = categories;
		this.activity = context;
	}
	public ImageAdapter(Context c){
		aq=new AQuery(c);
		mContext = c;
		// no list given: the grid shows no cell
		mCategories = new ArrayList<Integer>();
	}
	@Override
	public int getCount() {
		return  mCategories.size();
	}
 
	@Override
	public Object getItem(int position) {

		return mCategories.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// Every row reports id 0. This is fine only while hasStableIds() stays false, which is
		// BaseAdapter's default.
		return 0;
	}

    static public class ViewHolder {
    	public ImageView imgView1;
    	public ImageView imgView2;
    } 
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflator = activity.getLayoutInflater();

        // Inflate only when there is no recycled row. Otherwise reuse the holder stored in its
        // tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflator.inflate(R.layout.gridview_row, null);
            holder.imgView1 = (ImageView) convertView.findViewById(R.id.image_GridView);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The image call caches in memory and on file. 0.75f makes the height 0.75 of the width,
        // so 200px wide shows 150px tall.
        // download and show the category thumbnail for this position
        aq.id(holder.imgView1).image("http://api.shop-host.example/shop/thumb?key="+position+"&type=category",  true, true,0, 0, null,0,0.75f);

        
        return convertView;
        
        
    }

}
