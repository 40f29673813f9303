/*
 * Shows Picture items in a GridView as centre-cropped thumbnails with zone name, date and time,
 * framed red for a PictureAlarm and light blue otherwise. Images are loaded through Glide into
 * each cell's ImageView. Tapping a thumbnail asks the pictures listener to open a large view.
 * Drawing the cell that starts the final block of the grid asks that listener for the next page of
 * events, as long as Picture.nextPage is not the text "null". The parent must be a GridView,
 * because checkLastLine casts it to read the column count.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.Picture;
import com.galvinix.gatewaymobile.classes.PictureAlarm;
import com.galvinix.gatewaymobile.fragments.FragmentPictures;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.interfaces.CallToPicturesInterface;

import java.util.ArrayList;

public class PicturesAdapter extends ArrayAdapter<Picture> {

    /**
     * The list passed to the constructor, which is also the list handed to ArrayAdapter.
     */
    private ArrayList<Picture> pictures;
    private Context context;
    private int resourceId;
    private CallToMainInterface mListener;
    private CallToPicturesInterface mPicListener;


    /**
     * The fragment is stored as a CallToPicturesInterface, so FragmentPictures must implement that
     * interface.
     */
    public PicturesAdapter(Context context, ArrayList<Picture> objects, int resourceId, CallToMainInterface listener, FragmentPictures listenerPics) {
        super(context, resourceId, objects);
        this.mListener = listener;
        this.pictures = objects;
        this.context = context;
        this.resourceId = resourceId;
        mPicListener = listenerPics;
    }

    /**
     * Replaces the contents through ArrayAdapter's clear and addAll. Passing the adapter's own
     * backing list would empty it before the copy, so nothing would be added back.
     */
    public void setPictures(ArrayList<Picture> myPictures) {
        this.clear();
        this.addAll(myPictures);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any failure while binding is logged and the row is returned as it stands. That row can
        // be null if no view was inflated.
        try {
            final Picture mPicture = super.getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // If the inflater is null, convertView stays null and the holder stays empty, so
                // the first holder access throws and the catch returns null.
                if (layoutInflater != null) {
                    convertView = layoutInflater.inflate(resourceId, parent, false);
                    holder.rlBorder = convertView.findViewById(R.id.rlBorder);
                    holder.ibPicture = convertView.findViewById(R.id.ibPicture);
                    holder.tvDate = convertView.findViewById(R.id.tvDate);
                    holder.tvTime = convertView.findViewById(R.id.tvTime);
                    holder.tvZoneName = convertView.findViewById(R.id.tvZoneName);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mPicture != null) {
                holder.tvZoneName.setText(mPicture.getZoneName());
                holder.tvDate.setText(mPicture.getPicDate());
                holder.tvTime.setText(mPicture.getPicTime());
                // The frame colour marks alarm pictures apart from ordinary ones by their runtime
                // type.
                if (mPicture instanceof PictureAlarm) {
                    holder.rlBorder.setBackgroundColor(Color.parseColor("#FF0000"));
                } else {
                    holder.rlBorder.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_light));
                }

                LoadImgByGlideWithSize(mPicture.getPath(), holder.ibPicture, mPicture);

                // The picture keeps a link to the ImageView it was last bound into. Because cells
                // are recycled, that view may later show a different picture.
                mPicture.setMyView(holder.ibPicture);

                holder.ibPicture.setOnClickListener(v -> mPicListener.openLargePic(mPicture));
            }
            checkLastLine(parent, position, getCount());

            return convertView;
        } catch (Exception e) {
            Log.e("PicturesAdapter", "error in getView()", e);
            return convertView;
        }
    }

    /**
     * Glide loads the image off the main thread and ties the request to the context's lifecycle. A
     * new into() on the same ImageView replaces its pending request, so a recycled cell does not
     * end up with the old image.
     */
    public void LoadImgByGlideWithSize(final String path, final ImageView imgview, final Picture mypicture) {
        try {
            RequestOptions options = new RequestOptions();

            Glide.with(context)
                    .load(path)
                    .apply(options.centerCrop())
                    .into(imgview);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * lastRow counts the cells from this position to the end, and the test passes only when
     * lastRow equals numColumns. Example: with 12 items in 3 columns, position 9 gives 3, which
     * passes. Position 10 gives 2 and position 8 gives 4, so neither passes. With fewer items than
     * columns it never passes.
     */
    private void checkLastLine(ViewGroup parent, int position, int count) {
        int lastRow = count - position;
        int numColumns = ((GridView) parent).getNumColumns();

        if ((lastRow / numColumns == 1) && lastRow % numColumns == 0 && !Picture.nextPage.equals("null")) {

            mPicListener.addNextEvents();
            Log.d("checkLastRow", "lastRow");
        }
    }

    private static class ViewHolder {
        TextView tvDate;
        TextView tvTime;
        TextView tvZoneName;
        ImageView ibPicture;
        ViewGroup rlBorder;
    }
}
