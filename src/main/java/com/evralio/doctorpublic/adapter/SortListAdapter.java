/*
 * Backs a ListView of people ordered by sort letter, with a letter header above the first row of
 * each letter, a name, an avatar and an optional checkbox. A row shows its header when its
 * position equals the first position whose upper-cased letter matches its own letter code. With
 * checkboxes on, tapping a row toggles its model in a selection list that starts with every item,
 * can be reset with setSelectAll and is read through getSelectList.
 */
package com.evralio.doctorpublic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.ExampleModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SortListAdapter extends BaseAdapter implements SectionIndexer{
	
	private List<ExampleModel> list = null;
	private Context mContext;
	private boolean isShowCheckBox;

	/**
	 * Holds the selected models, matched by equals; it starts as a copy of the constructor's list,
	 * so every row begins selected.
	 */
	private List<ExampleModel> selectList = new ArrayList<ExampleModel>();
	
	public SortListAdapter(Context mContext, List<ExampleModel> list,boolean isShowCheckBox) {
		
		this.mContext = mContext;
		this.list = list;
		this.isShowCheckBox = isShowCheckBox;
		// The list passed in must not be null here, or addAll throws.
		selectList.addAll(list);
	}
	
	/**
	 * Only the rows change; the selection list is kept as it was.
	 */
	public void updateListView(List<ExampleModel> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list == null?0:this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final ExampleModel mContent = list.get(position);
		ViewHolder viewHolder = null;
		// A new row has its views looked up once and cached in the tag, and a recycled row reuses
		// them.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.ui_adapter_sortlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.initView(view,mContext);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		/**
		 * 根据position获取分类的首字母的Char ascii值
		 */
		int section = getSectionForPosition(position);
		/**
		 * 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		 */
		if(position == getPositionForSection(section)){
			viewHolder.topLetter.setVisibility(View.VISIBLE);
			viewHolder.topLetter.setText(mContent.getSortLetters());
		}else{
			viewHolder.topLetter.setVisibility(View.GONE);
		}
		viewHolder.name.setText(this.list.get(position).getRealName());
		if(!isShowCheckBox){
			viewHolder.checkBoxMember.setVisibility(View.GONE);
		}else{
			if(selectList.contains(this.list.get(position))){
				viewHolder.checkBoxMember.setChecked(true);
			}else{
				viewHolder.checkBoxMember.setChecked(false);
			}
			// Tapping the row toggles its model in selectList, then redraws so the checkbox
			// follows the list.
			viewHolder.itemRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectList.contains(list.get(position))){
						selectList.remove(list.get(position));
					}else{
						selectList.add(list.get(position));
					}
					notifyDataSetChanged();
				}
			});
		}
		setHeadImage(viewHolder.headimg,this.list.get(position).getHeadIcon());
		return view;

	}

	public static class ViewHolder {
		ImageView headimg;
		TextView name;
		TextView topLetter;
		CheckBox checkBoxMember;
		LinearLayout itemRootView;

		public void initView(View convertView,Context context){
			headimg = (ImageView) convertView.findViewById(R.id.ui_adapter_sortlist_headimg);
			name = (TextView) convertView.findViewById(R.id.ui_adapter_sortlist_name);
			topLetter = (TextView) convertView.findViewById(R.id.ui_adapter_sortlist_topletter);
			checkBoxMember = (CheckBox) convertView.findViewById(R.id.member_checked);
			itemRootView = (LinearLayout) convertView.findViewById(R.id.itemRootView);
		}

	}


	@Override
	public Object[] getSections() {
		// No section objects are offered; only the position and section lookups are used.
		return null;
	}

	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, so "B" gives 66; the sort letters
		// must be non-empty.
		return list.get(position).getSortLetters().charAt(0);
	}

	@SuppressLint("DefaultLocale") 
	public int getPositionForSection(int section) {
		// A linear scan over every row, run once for each bound row; -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}

	public void setHeadImage(ImageView view,String headicon){
		// Null, empty text and the literal "null" take the placeholder; otherwise the signed
		// thumbnail URL is loaded at the loader's default size.
		if(headicon != null && !TextUtils.isEmpty(headicon) && !"null".equals(headicon)){
			String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
			String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?A="+HttpMethodPublicConstants.getAppId()+"&S="+secretKey+"&T="+ UserInfo.getInstance().getToken()+"&objectID="+headicon;
			GlideImageLoaderUtils.getInstance().loadUrlImage(mContext,view,url);
		}else{
			GlideImageLoaderUtils.getInstance().loadResIdImage(mContext,view,GlideImageLoaderUtils.getInstance().getPlaceholderResId());
		}
	}

	public void setSelectAll(boolean isSelectAll){
		// Does not notify, so the caller must refresh the list for the checkboxes to change;
		// false, or a null or empty list, leaves nothing selected.
		selectList.clear();
		if(list != null && !list.isEmpty() && isSelectAll){
			selectList.addAll(list);
		}
	}

	public List<ExampleModel> getSelectList(){
		// Returns the live list, so later taps show up in it and the caller's changes affect the
		// adapter.
		return selectList;
	}
}
