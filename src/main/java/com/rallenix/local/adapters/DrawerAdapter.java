/*
 * Builds the navigation drawer rows from an array of TabTitle. Every row shows its title. Row 0
 * uses its own layout and shows the user's photo or a gender placeholder, while the other rows
 * show the tab's icon resource.
 */
package com.rallenix.local.adapters;

import android.app.Activity;
import android.content.Context;
import com.squareup.picasso.Picasso;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.R;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.navigation.TabTitle;
import com.rallenix.local.objects.Person;

public class DrawerAdapter extends ArrayAdapter<TabTitle> {

	private Context context;
    private TabTitle[] items = null;
    private int rowLayoutId = R.layout.drawer_list_row;
    private int firstRowLayoutId = R.layout.drawer_list_first_row;
     
    public DrawerAdapter(Context context, TabTitle[] items) {
        super(context, R.layout.drawer_list_row, items);
        this.context = context;
        this.items = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // The context must be an Activity, since its inflater is reached through a cast.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Each call inflates a new row and convertView is not reused, so row 0's separate layout
        // never appears at another position.
        if (position == 0)
            row = inflater.inflate(firstRowLayoutId, parent, false);
        else
            row = inflater.inflate(rowLayoutId, parent, false);
         
        ImageView icon = (ImageView)row.findViewById(R.id.imageViewIcon);
        TextView name = (TextView)row.findViewById(R.id.textViewName);
        TabTitle tabItem = items[position];
        name.setText(tabItem.title);

        if (position == 0) {
            // The stored small photo URL and the full profile are read each time row 0 is built.
            final String photo = PreferencesStore.getSmallPhoto(icon.getContext());
            final Person me = new Person();
            PreferencesStore.loadPersonFull(context, me);
            int placeholder;
            // The placeholder follows the user's own gender: exactly "male" gives the man icon,
            // and anything else gives the woman icon.
            if (me.getGender().equals("male"))
                placeholder = R.drawable.man_small;
            else
                placeholder = R.drawable.women_small;
            // A URL of 10 characters or fewer counts as no photo, and the placeholder is shown
            // directly.
            if (photo != null && photo.length() > 10)
                Picasso.with(context)
                        .load(photo)
                        .placeholder(placeholder)
                        .into(icon);
            else
                icon.setImageResource(placeholder);
        } else {
            // For tab rows, iconRes is used directly as a drawable resource id.
            icon.setImageResource(tabItem.iconRes);
        }
         
        return row;
    }
}
