/*
 * Adapter that shows each user as a row with the username, a home-location label followed by the
 * city, and an arrow icon that is hidden when the flag is 0. It keeps a reference to the list it
 * is given, so when the owning activity changes that list and calls notifyDataSetChanged, the rows
 * update. Row views are reused through a holder stored in each view's tag.
 */
package com.elbetia.ecu_r.EmaAccount.LoginAndCreater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.R;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<YNAUserInfo> users = new ArrayList<YNAUserInfo>();

    UserListAdapter(Context context, List<YNAUserInfo> users) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not the database id; callers look the user up in their own
        // list by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserRowHolder holder;
        // A new row is inflated only when there is no view to reuse; the holder in the tag saves
        // repeating findViewById on reuse.
        if (convertView == null) {
            holder = new UserRowHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ynaad_item_list_user, null);
            holder.nameText = convertView.findViewById(R.id.tv_user_name);
            holder.icon = convertView.findViewById(R.id.iv_arrow_defult);
            holder.cityText = convertView.findViewById(R.id.tv_location);
            convertView.setTag(holder);
        } else {
            holder = (UserRowHolder) convertView.getTag();
        }
        holder.nameText.setText(users.get(position).getUsername());
        // setText resets the text before the two appends, so a reused row never builds up old city
        // text; the result reads as label, ": ", then the city.
        holder.cityText.setText(R.string.label_home_Location);
        holder.cityText.append(": ");
        holder.cityText.append(users.get(position).getCity());

        // Flag 0 hides the arrow and any other value shows it, so the setting is applied on every
        // call to clear what a reused row had before.
        if (users.get(position).getFlag() == 0)// flag  0可修改/删除 1 不可修改和删除
            holder.icon.setVisibility(View.GONE);
        else
            holder.icon.setVisibility(View.VISIBLE);


        return convertView;
    }

    private class UserRowHolder {
        private TextView nameText, cityText;
        private ImageView icon;
    }
}
