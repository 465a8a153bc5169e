/*
 * A RecyclerView form of the letter-sorted people list, where each row shows a letter header on
 * the first row of its letter, a name, an avatar and a checkbox. Header placement uses the same
 * first-matching-position test over mData. Checkbox state is read from a static map of row
 * positions to booleans, which the four-argument constructor fills with true for every row. Every
 * instance shares that map, so building another adapter with that constructor replaces it for all
 * of them.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.ExampleModel;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;

import java.util.HashMap;
import java.util.List;

public class SortListAdapterTwoAdapter extends BaseRecyclerListAdapter<ExampleModel> {

    private boolean isShowCheckBox;
    /**
     * Keyed by row position, not by model, so it must be rebuilt whenever rows are added, removed
     * or reordered.
     */
    public static HashMap<Integer, Boolean> isSelected;
    public SortListAdapterTwoAdapter(Context mContext, int layoutId, List<ExampleModel> mData) {
        super(mContext, layoutId, mData);
    }

    public SortListAdapterTwoAdapter(Context mContext, int layoutId, List<ExampleModel> mData,boolean isShowCheckBox) {
        super(mContext, layoutId, mData);
        this.isShowCheckBox = isShowCheckBox;
        // The three-argument constructor skips this step, which leaves isSelected as it was,
        // possibly null.
        init();
    }

    public void init(){
        isSelected = new HashMap<>();
        for (int i=0;i<mData.size();i++){
            // Example: three rows give {0=true, 1=true, 2=true}; nothing in this adapter writes to
            // the map after this.
            isSelected.put(i,true);
        }
    }

    @Override
    public void getView(RecyclerViewHoler viewHolder, final ExampleModel exampleModel, final int position) throws Exception {
        final ExampleModel mContent = mData.get(position);
        /**
         * 根据position获取分类的首字母的Char ascii值
         */
        int section = getSectionForPosition(position);
        /**
         * 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
         */
        if(position == getPositionForSection(section)){
            viewHolder.setVisible(R.id.ui_adapter_sortlist_topletter);
            viewHolder.setText(R.id.ui_adapter_sortlist_topletter,mContent.getSortLetters());
        }else{
            viewHolder.setGone(R.id.ui_adapter_sortlist_topletter);
        }
        viewHolder.setText(R.id.ui_adapter_sortlist_name, TextUtils.isEmpty(mData.get(position).getRealName()) ? "": mData.get(position).getRealName());
        CheckBox checkBoxMember = (CheckBox) viewHolder.getView(R.id.member_checked);
        // A missing map, or a position missing from it, counts as unchecked.
        checkBoxMember.setChecked(isSelected == null || isSelected.get(position)==null ? false : isSelected.get(position));

        // With checkboxes off, the box is hidden but has still been checked from the map.
        if(!isShowCheckBox){
            checkBoxMember.setVisibility(View.GONE);
        }
        ImageView headimg = (ImageView) viewHolder.getView(R.id.ui_adapter_sortlist_headimg);
        setHeadImage(headimg,mData.get(position).getHeadIcon());
    }

    public int getSectionForPosition(int position) {
        // Returns the first sort letter's character code, so "C" gives 67; the letters must be
        // non-empty.
        return mData.get(position).getSortLetters().charAt(0);
    }

    public int getPositionForSection(int section) {

        // Scans rows up to getItemCount(), upper-casing each first letter, and returns the first
        // match or -1.
        for (int i =0; i< getItemCount(); i++) {

            String sortStr = mData.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public void setHeadImage(ImageView view, String headicon){
        // Null, empty text and the literal "null" load the placeholder; any other id is requested
        // through the signed thumbnail URL at the loader's default size.
        if(headicon != null && !TextUtils.isEmpty(headicon) && !"null".equals(headicon)){
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35") + "?A="+ HttpMethodPublicConstants.getAppId()+"&S="+secretKey+"&T="+ UserInfo.getInstance().getToken()+"&objectID="+headicon;
            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext,view,url);
        }else{
            GlideImageLoaderUtils.getInstance().loadResIdImage(mContext,view,GlideImageLoaderUtils.getInstance().getPlaceholderResId());
        }
    }
}
