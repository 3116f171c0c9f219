/*
 * Lists Sign records in a popup, each row showing a round avatar loaded through ImageLoader, the
 * user name and the credit. The adapter keeps the caller's list and treats a null list as empty.
 */
package com.cytano.youhuobusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.Sign;
import com.cytano.youhuobusiness.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PopuwidowSignAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Set to the caller's list in the constructor; it may be null, which getCount turns into zero
     * rows so no row is requested.
     */
    private List<Sign> date = new ArrayList<>();

    public PopuwidowSignAdapter(Context context, List<Sign> sign) {
        this.context = context;
        date = sign;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return date == null ? 0 : date.size();
    }

    @Override
    public Sign getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_popuwindow_sign, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.civ_userphoto = (CircleImageView) convertView.findViewById(R.id.civ_userphoto);
            viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            viewHolder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Sign sign = date.get(position);

        String imguri = sign.getAvatar();
        //使用又拍云的图片服务功能
        imguri = "http://img-cdn.example" + imguri + "!avatar";
        String uname = sign.getUname();
        // Converted to text so setText does not take the number as a resource id.
        String credit = String.valueOf(sign.getCredit());

        ImageLoader.getInstance().displayImage(imguri, viewHolder.civ_userphoto);
        viewHolder.tv_userName.setText(uname);
        viewHolder.tv_credit.setText(credit);

        return convertView;
    }


    static class ViewHolder {
        public CircleImageView civ_userphoto;
        public TextView tv_userName;
        public TextView tv_credit;
        public TextView tv_delete;
    }

}
