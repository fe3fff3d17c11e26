/*
 * Backs a track picker list. updateTracks rebuilds the rows as an optional audio header with its
 * tracks, an optional text header with its tracks, and then one close row. getView reuses recycled
 * views through a RowHolder stored in the view's tag and binds each row's icon, label, colour and
 * divider. isEnabled makes headers and failed tracks unselectable.
 */
package com.garrobex.mobile.sdk.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.sdk.controls.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class TrackListAdapter extends BaseAdapter {

	/**
	 * One list row; kind and trackIndex tell a click handler what the row stands for.
	 */
	public static final class TrackRow {

		public boolean hasIcon;
		public boolean enabled = true;

		public int visibility;
		public String label;
		public Drawable icon;
		public int color;

		public final int kind;
		public final int trackIndex;

		public static final class RowKind {
			public static final int TRACK = 1;
			public static final int TEXT_TRACK = 2;
			public static final int HEADER = 3;
			public static final int CLOSE = 4;
			public static final int[] VALUES = { TRACK, TEXT_TRACK, HEADER, CLOSE };

			/**
			 * Returns a copy, so editing the result leaves VALUES unchanged.
			 */
			public static int[] values() {
				return VALUES.clone();
			}
		}

		/**
		 * The check icon is INVISIBLE rather than GONE for unselected tracks, which keeps their
		 * space and keeps them clickable; failed tracks are disabled.
		 */
		public TrackRow(int color, ContentControls.ViewModel.TrackOptionVM track, Drawable icon, int rowKind, int trackIndex) {
			this.color = color;
			this.visibility = track.isSelected ? View.VISIBLE : View.INVISIBLE;
			this.icon = icon;
			this.label = track.title;
			this.kind = rowKind;
			this.trackIndex = trackIndex;
			this.enabled = !track.isFailed;
		}

		/**
		 * Header rows use GONE visibility, which isEnabled treats as not clickable, and have no
		 * track index (-1).
		 */
		public TrackRow(int color, String label) {
			this.color = color;
			this.visibility = View.GONE;
			this.label = label;
			this.kind = RowKind.HEADER;
			this.trackIndex = -1;
		}

		/**
		 * Only this constructor sets hasIcon, so the close row is the only row that shows the
		 * divider.
		 */
		public TrackRow(int color, String label, Drawable icon) {
			this.color = color;
			this.visibility = View.VISIBLE;
			this.label = label;
			this.icon = icon;
			this.hasIcon = true;
			this.kind = RowKind.CLOSE;
			this.trackIndex = -1;
		}

	}

	/**
	 * Set by updateTracks and used by getView for the text of disabled rows.
	 */
	public int failedColor;
	public final List<TrackRow> items = new ArrayList<TrackRow>();
	
	public TrackRow getItemAt(int position) {
		return items.get(position);
	}

	public void updateTracks(Context context, LinkedList<ContentControls.ViewModel.TrackOptionVM> audioTracks, LinkedList<ContentControls.ViewModel.TrackOptionVM> textTracks) {
		Resources res = context.getResources();
		int headerColor = res.getColor(R.color.tracks_header_color);
		int rowColor = res.getColor(R.color.track_title_color);
		failedColor = res.getColor(R.color.failed_track_title_color);
		Drawable trackIcon = res.getDrawable(R.drawable.ic_track_selected);
		Drawable closeIcon = res.getDrawable(R.drawable.ic_tracks_close);
		// Example: 2 audio and 1 text track give 6 rows: header, audio 0, audio 1, header, text 0,
		// close. With both lists empty only the close row remains.
		items.clear();
		if (!audioTracks.isEmpty()) {
			items.add(new TrackRow(headerColor, res.getString(R.string.audio_tracks_title)));
			for (ContentControls.ViewModel.TrackOptionVM vm : audioTracks) {
				// indexOf returns the first equal element, so duplicate entries share the earlier
				// index.
				items.add(new TrackRow(rowColor, vm, trackIcon, TrackRow.RowKind.TRACK, audioTracks.indexOf(vm)));
			}
		}
		if (!textTracks.isEmpty()) {
			items.add(new TrackRow(headerColor, res.getString(R.string.text_tracks_title)));
			for (ContentControls.ViewModel.TrackOptionVM vm : textTracks) {
				items.add(new TrackRow(rowColor, vm, trackIcon, TrackRow.RowKind.TEXT_TRACK, textTracks.indexOf(vm)));
			}
		}
		items.add(new TrackRow(rowColor, res.getString(R.string.track_close_title), closeIcon));
		// Invalidated rather than changed, so the list rebuilds its views from scratch.
		notifyDataSetInvalidated();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Must be false, or the list would ignore isEnabled for header and failed rows.
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates and caches view lookups only for a new view; recycled views already carry their
		// RowHolder.
		if (v == null) {
			v = View.inflate(parent.getContext(), R.layout.track_item_view, null);
			TextView title = (TextView) ViewUtils.findView(v, R.id.track_title);
			ImageView check = (ImageView) ViewUtils.findView(v, R.id.track_check_image);
			View divider = ViewUtils.findView(v, R.id.track_divider);
			RowHolder holder = new RowHolder(title, check, divider);
			v.setTag(holder);
		}
		RowHolder holder = (RowHolder) v.getTag();
		TrackRow item = getItemAt(position);
		holder.checkImage.setVisibility(item.visibility);
		holder.checkImage.setImageDrawable(item.icon);
		holder.title.setText(item.label);
		holder.title.setEnabled(item.enabled);
		// Disabled (failed) rows ignore their own colour and use failedColor.
		holder.title.setTextColor(item.enabled ? item.color : failedColor);
		holder.divider.setVisibility(item.hasIcon ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled only for GONE visibility (headers) or failed tracks; whether a track is
		// selected plays no part.
		return getItemAt(position).visibility != View.GONE && getItemAt(position).enabled;
	}
	
	public static final class RowHolder {
		public final TextView title;
		public final ImageView checkImage;
		public final View divider;

		public RowHolder(TextView title, ImageView checkImage, View divider) {
			this.title = title;
			this.checkImage = checkImage;
			this.divider = divider;
		}
	}

}
