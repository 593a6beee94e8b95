/*
 * Shows TextItem objects in a list, inflating the given layout and writing each item's text into
 * the view with id textView. A recycled row reuses the ViewHolder stored as its tag, so
 * findViewById runs only when a row is first inflated. When useColors is set, the text colour
 * comes from textColors at the same position and is resolved through the stored context.
 */
package com.elbetia.ecu_r.BasePackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elbetia.ecu_r.R;

import java.util.List;

public class ItemArrayAdapter extends ArrayAdapter<TextItem> {
    private Context context;

    /**
     * Colour resource ids, indexed by item position; read only when useColors is true.
     */
    private List<Integer> textColors;

    private int layoutResId;

    private boolean useColors;

    public ItemArrayAdapter(@NonNull Context context,
                            @LayoutRes int resource,
                            @NonNull List<TextItem> objects) {
        super(context, resource, objects);
        this.layoutResId = resource;
        this.context = context;
    }

    public int getColor(int colorResId)
    {
        // Turns a colour resource id into a colour int, using the context passed to the
        // constructor.
        return ContextCompat.getColor(context, colorResId);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextItem t = getItem(position);
        ViewHolder vh = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId,parent,false);
            vh = new ViewHolder();
            vh.label  = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if(useColors) {
            vh.label.setText(t.getText());
            // textColors must have an entry at every displayed position, holding a colour resource
            // id rather than a colour value.
            vh.label.setTextColor(getColor(textColors.get(position)));
        } else {
            vh.label.setText(t.getText());
        }


        return convertView;
    }

    private class ViewHolder {
        TextView label;
    }
}
