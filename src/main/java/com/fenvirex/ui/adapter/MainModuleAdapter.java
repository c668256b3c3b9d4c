/*
 * Fills a grid with one cell per XmlVo entry, showing its name, its id and an icon decoded from
 * the file at AppConstants.targetDir plus the entry's image path. A recycled convertView is reused
 * as it is, and a new cell is inflated only when none is passed in.
 */
package com.fenvirex.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.datamodle.AppConstants;
import com.fenvirex.datamodle.XmlVo;
import com.fenvirex.goldensunshine_b.R;

import java.util.List;
import java.util.Map;

public class MainModuleAdapter extends BaseAdapter{
	
	private List<XmlVo> list;
	private Map<String, String> map;
	private Activity activity;
	
	public MainModuleAdapter(Activity activity,List<XmlVo> list) {
		super();
		this.list = list;
		this.activity=activity;
		this.map=map;
		
	}
	@Override
	public int getCount() {
		
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		// With no list the item is the boxed Integer 0 rather than null.
		return list!=null?list.get(position):0;
		
	}

	@Override
	public long getItemId(int position) {
		
		return list==null? 0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			LayoutInflater lif=activity.getLayoutInflater();
			// Inflated with a null parent, so layout parameters on the item's root are not
			// resolved against the grid.
			convertView=lif.inflate(R.layout.main_gridview_item, null);
		}
		TextView name=(TextView)convertView.findViewById(R.id.textView_main_gvItem_name);
		ImageView icon=(ImageView)convertView.findViewById(R.id.imageView_main_gvItem_icon);
		TextView id=(TextView)convertView.findViewById(R.id.textView_main_gvItem_id);
		Bitmap bitmap=BitmapFactory.decodeFile(AppConstants.targetDir+list.get(position).getImagePath());
		// A missing or undecodable file gives null. The image is then cleared and the platform
		// default app icon is set as the background, so a recycled cell does not keep the previous
		// entry's bitmap.
		if(bitmap==null){
			
			icon.setImageDrawable(null);
			icon.setBackgroundResource(android.R.drawable.sym_def_app_icon);
		}else{
			icon.setImageBitmap(bitmap);
		}
		icon.setFocusable(false);
		name.setText(list.get(position).getName());
		id.setText(list.get(position).getId());
		
		
		return convertView;
	}

}
