/*
 * Shows a sectioned list by flattening AccountCategory groups into one run of positions. A
 * category's first position is a header row, which is disabled and whose item getView casts to
 * String. The rest are MAccount rows. getCount sums every category's item count, while getItem and
 * getItemViewType walk the categories and subtract a running offset to find the category and the
 * index inside it. getView picks a layout and holder by view type. Type 1 records show a fixed
 * icon and a red amount with a plus sign, and type 4 records show the cover or a default image
 * with a green amount after a dash.
 */
package com.cytano.youhuobusiness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuobusiness.R;
import com.cytano.youhuobusiness.bean.MAccount;
import com.cytano.youhuobusiness.custom.AccountCategory;
import com.cytano.youhuobusiness.custom.RoundAngleImageview;
import com.cytano.youhuobusiness.ui.MyAccountActivity;
import com.cytano.youhuobusiness.util.DateUtil;
import com.cytano.youhuobusiness.util.StringUtil;

import java.util.ArrayList;

public class AccountCategoryAdapter extends BaseAdapter {

	private MyAccountActivity mcontext;
	
	private LayoutInflater mInflater;
	private ArrayList<MAccount> accounts=new ArrayList<MAccount>();
	private ArrayList<AccountCategory> mListData;
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Returning false makes ListView ask isEnabled for each row, which keeps headers from being
	 * clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int itemViewType = this.getItemViewType(position);
        if (itemViewType == TYPE_CATEGORY_ITEM) {
            return false;
        }
		return true;
	}

	public AccountCategoryAdapter(MyAccountActivity myAccountActivity,
			ArrayList<AccountCategory> pData,ArrayList<MAccount> accounts) {
		this.mcontext = myAccountActivity;
		this.accounts = accounts;
		this.mListData= pData;
		this.mInflater = LayoutInflater.from(myAccountActivity);
	}

	/**
	 * For example, categories with item counts 3 and 2 give 5 positions.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (mListData != null){
			for (AccountCategory category : mListData){
				count += category.getItemCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
        if ( mListData == null || position < 0 || position > this.getCount()) {
            return item;
        }
        int categroyFirstIndex = 0;
        for (AccountCategory category : mListData){
        	int size = category.getItemCount();
        	int categoryIndex = position - categroyFirstIndex;
        	if (categoryIndex < size) {
        		return category.getItem(categoryIndex);
        	}
        	categroyFirstIndex += size;
        }
        return item;
	}

	@Override
	public int getItemViewType(int position) {
         if (mListData == null || position < 0 || position > this.getCount()) {
             return TYPE_ITEM;
         }
         int categroyFirstIndex = 0;
         for (AccountCategory category : mListData){
         	int size = category.getItemCount();
         	int categoryIndex = position - categroyFirstIndex;
         	if (categoryIndex == 0) {
         		return TYPE_CATEGORY_ITEM;
         	}
         	categroyFirstIndex += size;
         }
         return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		  return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	      int itemViewType = getItemViewType(position);   
	           switch (itemViewType) {  
	               case TYPE_CATEGORY_ITEM:  
	            	   ViewHolderTitle viewHolderTitle = null;  
	                   if (convertView == null) {  
	                	   viewHolderTitle = new ViewHolderTitle();
	                       convertView = mInflater.inflate(  
	                               R.layout.item_employ_header, null);  
	                       viewHolderTitle.tv_header = (TextView) convertView  
	                               .findViewById(R.id.tv_header);  
	                       convertView.setTag(viewHolderTitle);  
	                   } else {  
	                       viewHolderTitle = (ViewHolderTitle) convertView.getTag();  
	                   } 
	                   String itemValue =(String) getItem(position);  
	                   viewHolderTitle.tv_header.setText(itemValue);  
	                   break;  
	               case TYPE_ITEM:  
	            	   ViewHolder viewHolder = null;  
	                   if (convertView == null) {  
	                	   viewHolder = new ViewHolder();
	                       convertView = mInflater.inflate(R.layout.item_my_account, null);  
	                       viewHolder.item_img = (RoundAngleImageview) convertView.findViewById(R.id.item_img);
	                       viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
	                       viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
	                       viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
	                       viewHolder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);

	                       convertView.setTag(viewHolder);
	                   } else {  
	                       viewHolder = (ViewHolder) convertView.getTag();  
	                   }
	                   MAccount  mAccount = (MAccount) getItem(position);
	                   String keyword = mAccount.getKeyword();
	                  keyword = StringUtil.getKeyword(keyword);
	                  String imguri = mAccount.getCover();

	                    String title = mAccount.getTitle();
	                    Integer start_time = mAccount.getWork_time();
	                    Integer end_time = mAccount.getWork_over();
	                    // Only the end time is shown, formatted to the minute and prefixed with
	                    // the time label.
	                    String work_over = DateUtil.timestampToString(end_time,"yyyy-MM-dd HH:mm");

	                    String money = mAccount.getMoney();
	                
	                  viewHolder.tv_title.setText(title);
	                    viewHolder.tv_time.setText("时间："+work_over);
	                    int type = mAccount.getType();
	                    // Only types 1 and 4 set the image, keyword, amount text and color.
	                    switch(type){
	                   
	                    case 1:
	                    	  viewHolder.tv_keyword.setText("");
	                    	  // Recharge rows always show the same remote icon and clear the
	                    	  // keyword.
	                    	  ImageLoader.getInstance().displayImage("http://files.example/file/finance_recharge_icon.png", viewHolder.item_img);
	                          viewHolder.tv_money.setText("+" + money);
	                          viewHolder.tv_money.setTextColor(mcontext.getResources().getColor(R.color.red));
	                    	break;
	                    case 4:
		                    // An empty cover shows the default image with the keyword. Otherwise
		                    // the keyword is cleared and the cover is loaded with the file host
		                    // prefix and the avatar suffix.
		                    if (imguri.equals("")) {
		                    	viewHolder.item_img.setImageResource(R.drawable.task_item_img);
		                        viewHolder.tv_keyword.setText(keyword);
		                    } else {
		                    	viewHolder.tv_keyword.setText("");
		                    	imguri = "http://files.example" + imguri + "!avatar";
		                        ImageLoader.getInstance().displayImage(imguri,viewHolder. item_img);
		                    }
		                      viewHolder.tv_money.setTextColor(mcontext.getResources().getColor(R.color.account_green));
		                      viewHolder.tv_money.setText("—" + money);
	                	   break;
	                    
	                    }
	                   
	                   break;  
	           }  
	       return convertView;  
	   }  

	 static class ViewHolder{
        private RoundAngleImageview item_img;
        private TextView tv_keyword;
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_money;

    }
	 static class ViewHolderTitle {
	        private TextView tv_header;

	 }
}
