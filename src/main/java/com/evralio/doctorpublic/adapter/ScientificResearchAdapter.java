/*
 * Binds research project rows and routes taps by project status. A project whose status is PUBLISH
 * shows its participant count and opens its survey page in a web view, passing its url and
 * projectID. Any other status shows the audit marker and opens a separate screen with no extras.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.ScientificSuccessActivity;
import com.evralio.doctorpublic.activity.ScientificWebViewActivity;
import com.evralio.doctorpublic.bean.ProjectItem;

import java.util.List;

public class ScientificResearchAdapter extends BaseRecyclerListAdapter<ProjectItem> {
    public ScientificResearchAdapter(Context mContext, int layoutId, List mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, final ProjectItem projectItem, int position) throws Exception {
        holer.setText(R.id.tv_title, projectItem.getName());


        // Each branch hides one view and shows the other, so a recycled row never shows both the
        // participant count and the audit marker.
        if (!TextUtils.isEmpty(projectItem.getStatus()) && "PUBLISH".equals(projectItem.getStatus())) {
            holer.setGone(R.id.audit);
            holer.setVisible(R.id.tv_pepolenum);
            holer.setText(R.id.tv_pepolenum, projectItem.getPeople() + "人参与调查");
        } else {
            holer.setGone(R.id.tv_pepolenum);
            holer.setVisible(R.id.audit);
        }


        // The publish date is appended raw after a fixed label, with no formatting.
        holer.setText(R.id.tv_time,"发布时间" + projectItem.getPublishDate());

        holer.getView(R.id.itemRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status is read again at tap time from the same item, so the screen opened
                // matches the state shown when the row was bound.
                if (!TextUtils.isEmpty(projectItem.getStatus()) && "PUBLISH".equals(projectItem.getStatus())) {
                    Intent intent = new Intent(mContext, ScientificWebViewActivity.class);
                    intent.putExtra("url", projectItem.getUrl());
                    intent.putExtra("projectID", projectItem.getProjectID());
                    mContext.startActivity(intent);
                } else {
                    Intent intent=new Intent(mContext, ScientificSuccessActivity.class);
                    mContext.startActivity(intent);
                }


            }
        });
    }
}
