/*
 * Looks up a member row's seven child views once in the constructor and keeps them in protected
 * fields with getter and setter pairs. Binding code can then reach them without calling
 * findViewById again, and subclasses can use the fields directly.
 */
package com.evralio.doctorpublic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.view.CircleImageView;
import com.evralio.doctorpublic.R;

public class MemberViewHolder extends RecyclerView.ViewHolder {


    protected CircleImageView circleview;

    public MemberViewHolder(View itemView) {
        super(itemView);

        // The field declarations below the constructor carry no initializers, so they don't reset
        // the values assigned here.
        circleview = (CircleImageView) itemView.findViewById(R.id.civ_member_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_times = (TextView) itemView.findViewById(R.id.tv_times);
        tv_clinic_flag = (TextView) itemView.findViewById(R.id.tv_clinic_flag);
        none_prescription = (TextView) itemView.findViewById(R.id.none_prescription);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
        huiyuanMark = (ImageView) itemView.findViewById(R.id.huiyuanMark);
    }

    public CircleImageView getCircleview() {
        return circleview;
    }

    /**
     * The setters only replace the stored reference; they don't add the new view to itemView.
     */
    public void setCircleview(CircleImageView circleview) {
        this.circleview = circleview;
    }

    protected TextView tv_name;

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }

    public TextView getTv_times() {
        return tv_times;
    }

    public void setTv_times(TextView tv_times) {
        this.tv_times = tv_times;
    }

    public TextView getTv_clinic_flag() {
        return tv_clinic_flag;
    }

    public void setTv_clinic_flag(TextView tv_clinic_flag) {
        this.tv_clinic_flag = tv_clinic_flag;
    }

    protected TextView tv_times, tv_clinic_flag;
    protected TextView none_prescription;

    public TextView getNone_prescription() {
        return none_prescription;
    }

    public void setNone_prescription(TextView none_prescription) {
        this.none_prescription = none_prescription;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public void setRootLayout(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    protected RelativeLayout rootLayout;

    protected ImageView huiyuanMark;

    public ImageView getHuiyuanMark() {
        return huiyuanMark;
    }

    public void setHuiyuanMark(ImageView huiyuanMark) {
        this.huiyuanMark = huiyuanMark;
    }
}
