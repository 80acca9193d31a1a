/*
 * Holds a private copy of the face list, replaced whole by setFaceList, and builds each grid cell
 * from it. The picture is fetched by the URL ApiUris gives for this adapter's nemo and the face
 * id. The on/off badge appears only when showState was set at construction. The click listener may
 * be set or changed at any time, because each cell's handler reads the field when tapped.
 */
package com.valvirex.vulture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.rest.model.FaceMetaData;
import com.valvirex.android.utils.ImageLoader;
import com.valvirex.vulture.audio.ApiUris;
import com.zaijia.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's faces as grid cells: the face's picture from the server, its name and, when asked
 * for, whether it is switched on. A tap on a cell goes to the OnFaceClickListener.
 */
public class FaceListAdapter extends BaseAdapter {

    public interface OnFaceClickListener {
        void onFaceClick(FaceMetaData face);
    }

    private final Context context;
    private final long nemoId;
    private final boolean showState;
    private final ImageLoader imageLoader;
    /**
     * Starts empty, so the grid shows no cells until setFaceList is called.
     */
    private List<FaceMetaData> faces = new ArrayList<>();
    private OnFaceClickListener listener;

    public FaceListAdapter(Context context, long nemoId, boolean showState) {
        this.context = context;
        this.nemoId = nemoId;
        this.showState = showState;
        this.imageLoader = new ImageLoader(context);
    }

    public void setOnFaceClickListener(OnFaceClickListener listener) {
        this.listener = listener;
    }

    public void setFaceList(List<FaceMetaData> faces) {
        // The list is copied, so later changes to the caller's list do not reach the grid until
        // setFaceList is called again.
        this.faces = new ArrayList<>(faces);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public FaceMetaData getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return faces.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_face, parent, false);
        final FaceMetaData face = faces.get(position);
        ImageView picture = (ImageView) cell.findViewById(R.id.face_image);
        // The placeholder goes in first so a recycled cell shows no stale picture while this
        // face's picture loads.
        picture.setImageResource(R.drawable.face_placeholder);
        imageLoader.displayImage(ApiUris.faceUri(nemoId, face.getId()).toString(), picture);
        ((TextView) cell.findViewById(R.id.face_name)).setText(face.getDisplayName());
        TextView state = (TextView) cell.findViewById(R.id.face_state);
        state.setVisibility(showState ? View.VISIBLE : View.GONE);
        state.setText(face.isEnabled() ? R.string.face_state_on : R.string.face_state_off);
        state.setBackgroundResource(face.isEnabled() ? R.drawable.face_state_on : R.drawable.face_state_off);
        // A new handler is made on each bind and captures this row's face, so a recycled cell
        // never reports the face it showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFaceClick(face);
                }
            }
        });
        return cell;
    }
}
