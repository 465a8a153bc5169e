/*
 * Holds the two text views of a date header row. render writes the time as given and puts
 * timemember inside the "appointed patients (…)" label.
 */
package com.evralio.doctorpublic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;

public class DateHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView tv_time;
    private TextView tv_member;

    public DateHeaderViewHolder(View itemView) {
        super(itemView);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_member = (TextView) itemView.findViewById(R.id.tv_member_time);
    }


    public void render(String time,String timemember) {
        tv_time.setText(time);
        tv_member.setText("预约的患者(" + timemember + ")");
    }
}
