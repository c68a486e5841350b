/*
 * Binds each Website to a list_item row, showing the full name in one TextView and its capitalised
 * first letter in a circle TextView with a gray background. Rows are recycled through convertView.
 * Every bind resets the text, colours, layout params and background, so values from a row's
 * previous position don't carry over. getRandomColor maps a random index to a colour resource.
 */
package com.fendano.africannews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

public class WebsiteAdapter extends ArrayAdapter<Website> {
    private Context mContext;

    public WebsiteAdapter(Context context, List<Website> websites) {
        // Resource 0 is passed because getView inflates list_item itself instead of using
        // ArrayAdapter's default view.
        super(context, 0, websites);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        // convertView is null when there is no row to reuse. A new row is then inflated without
        // attaching it to parent, because the list adds it itself.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item, parent, false);
        }

        Website currentWebsite = getItem(position);

        TextView newspaperView = (TextView) listItemView.findViewById(R.id.newspaper);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newspaperView.setLayoutParams(params);
        newspaperView.setTextColor(mContext.getResources().getColor(R.color.black));
        newspaperView.setText(currentWebsite.getNewspaperName());

        TextView circleView = (TextView) listItemView.findViewById(R.id.circle);
        circleView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        // Takes the first character after uppercasing, so a name starting with "daily" shows "D".
        // An empty name would make substring(0,1) throw StringIndexOutOfBoundsException.
        circleView.setText(currentWebsite.getNewspaperName().toUpperCase().substring(0,1));

        // The cast requires the circle's background to be a GradientDrawable; setColor then
        // repaints its fill gray.
        GradientDrawable circleBackground = (GradientDrawable) circleView.getBackground();
        circleBackground.setColor(ContextCompat.getColor(getContext(), R.color.gray));

        return listItemView;
    }

    private int getRandomColor() {
        Random rand = new Random();
        // nextInt(10) yields 0 to 9, so color1 is picked for both 0 and 1 (2 in 10), and color2 to
        // color9 each for one value (1 in 10).
        int firstIndex = rand.nextInt(10);
        int colorResourceId;
        switch (firstIndex) {
            case 0:
            case 1:
                colorResourceId = R.color.color1;
                break;
            case 2:
                colorResourceId = R.color.color2;
                break;
            case 3:
                colorResourceId = R.color.color3;
                break;
            case 4:
                colorResourceId = R.color.color4;
                break;
            case 5:
                colorResourceId = R.color.color5;
                break;
            case 6:
                colorResourceId = R.color.color6;
                break;
            case 7:
                colorResourceId = R.color.color7;
                break;
            case 8:
                colorResourceId = R.color.color8;
                break;
            case 9:
                colorResourceId = R.color.color9;
                break;
            case 10:
                colorResourceId = R.color.color10;
                break;
            default:
                colorResourceId = R.color.colorAccent;
        }
        return colorResourceId;
    }
}
