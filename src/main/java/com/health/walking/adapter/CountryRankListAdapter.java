/*
 * Supplies the rows of a country ranking list. Each row shows its rank as position plus one, a
 * flag drawable looked up by name, the country name, the total steps and a member-count line. The
 * background colour alternates with the row's parity. Every call inflates a new row, and
 * convertView is never reused.
 */
package com.health.walking.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.health.walking.object.CountryData;
import com.health.walking2015.R;

import java.util.ArrayList;

/**
 * 
 * 국가별 랭킹 화면 list adapter.
 */
public class CountryRankListAdapter extends ArrayAdapter<CountryData> {

	// / memeber variables.
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<CountryData> rankingLists = new ArrayList<CountryData>();

	// / ajax query.
	private AQuery ajaxQuery = null;

	/**
	 * constructor.
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param rankLists
	 */
	public CountryRankListAdapter(Activity context, int textViewResourceId,
			ArrayList<CountryData> rankLists) {
		super(context, textViewResourceId, rankLists);
		this.context = context;
		this.rankingLists = rankLists;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View v = inflater.inflate(R.layout.row_ranking_nation, null);

		TextView rankTextView = (TextView) v.findViewById(R.id.row_rank_textview);
		ImageView flagImageView = (ImageView) v.findViewById(R.id.row_picture_default_icon);
		TextView nationTextView = (TextView) v.findViewById(R.id.row_info_nation_textview);
		TextView stepTextView = (TextView) v.findViewById(R.id.row_info_rank_steps_textview);
		TextView nationStepTextView = (TextView) v.findViewById(R.id.row_info_rank_nation_textview);

		ajaxQuery = new AQuery(v);

		// Even rows use quick_row_bg_zero and odd rows use quick_row_bg_one, the reverse of
		// RankListAdapter.
		if (position % 2 == 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.quick_row_bg_zero));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.quick_row_bg_one));
		}

		final CountryData rankData = rankingLists.get(position);

		ajaxQuery.id(rankTextView).text("" + (position + 1));

		// The flag name is f plus the country code padded to two digits, so country 7 gives f07.
		// getIdentifier then finds that name among this package's drawables.
		String uri = 	"f"+ String.format("%02d",rankData.getCountry());
		int drawableId = context.getResources().getIdentifier(uri , "drawable",context.getPackageName());
		ajaxQuery.id(flagImageView).image(context.getResources().getDrawable(drawableId));

		// The same country code is used as the index into the country_code string array.
		ajaxQuery.id(nationTextView).text(context.getResources().getStringArray(R.array.country_code)[rankData.getCountry()]);
		ajaxQuery.id(stepTextView).text("" + rankData.getSteps());
		// The member count is formatted into the string_total_walk_info template.
		ajaxQuery.id(nationStepTextView).text(String.format(context.getString(R.string.string_total_walk_info), rankData.getMemberCount()));
		return v;
	}
}
