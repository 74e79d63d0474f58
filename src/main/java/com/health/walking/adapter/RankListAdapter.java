/*
 * Supplies the rows of a member ranking list. Each row shows the rank, a profile picture loaded
 * through AQuery from the member image URL, the nickname, a flag, the country name and the steps.
 * Tapping the picture opens CommonPictureActivity with that URL. The picture frame depends on
 * position: the first three rows get the rank_1 to rank_3 frames, and the rest alternate between
 * rank_5 and rank_4 by parity.
 */
package com.health.walking.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.health.walking.CommonPictureActivity;
import com.health.walking.object.RankData;
import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

/**
 * 
 * 랭킹 화면 list adapter.
 */
public class RankListAdapter extends ArrayAdapter<RankData> {
	
	// / memeber variables.
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<RankData> rankingLists = new ArrayList<RankData>();
	
	// / ajax query.
	private AQuery ajaxQuery = null;
	
	/**
	 * constructor.
	 * @param context
	 * @param textViewResourceId
	 * @param rankLists
	 */
	public RankListAdapter(Activity context, int textViewResourceId, ArrayList<RankData> rankLists) {
		super(context, textViewResourceId, rankLists);
		this.context = context;
		this.rankingLists = rankLists;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View v = inflater.inflate(R.layout.row_ranking, null);

		TextView rankTextView = (TextView) v.findViewById(R.id.row_rank_textview);
		ImageView pictureImageView = (ImageView) v.findViewById(R.id.row_picture_default_icon);
		ImageView pictureFrameView = (ImageView) v.findViewById(R.id.row_picture_frame_icon);
		TextView nickTextView = (TextView) v.findViewById(R.id.row_info_nick_textview);
		ImageView nationImageView = (ImageView) v.findViewById(R.id.row_nation_icon);
		TextView nationTextView = (TextView) v.findViewById(R.id.row_info_rank_nation_textview);
		TextView stepTextView = (TextView) v.findViewById(R.id.row_info_rank_steps_textview);
		
		ajaxQuery = new AQuery(v);

		// Even rows get quick_row_bg_one with frame 5 and odd rows get quick_row_bg_zero with
		// frame 4, the reverse colours of CountryRankListAdapter.
		if (position % 2 == 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.quick_row_bg_one));
			ajaxQuery.id(pictureFrameView).image(context.getResources().getDrawable(R.drawable.rank_5_mypicture_frame));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.quick_row_bg_zero));
			ajaxQuery.id(pictureFrameView).image(context.getResources().getDrawable(R.drawable.rank_4_mypicture_frame));
		}
		
		final RankData rankData = rankingLists.get(position);
		
		// Must come after the parity step, because these calls replace the frame set there. For
		// example, position 2 is even and first gets frame 5, which is then replaced by frame 3.
		switch (position) {
		case 0:
			ajaxQuery.id(pictureFrameView).image(context.getResources().getDrawable(R.drawable.rank_1_mypicture_frame));
			break;
			
		case 1:
			ajaxQuery.id(pictureFrameView).image(context.getResources().getDrawable(R.drawable.rank_2_mypicture_frame));
			break;
			
		case 2:
			ajaxQuery.id(pictureFrameView).image(context.getResources().getDrawable(R.drawable.rank_3_mypicture_frame));
			break;

		default:
			break;
		}
		
		// AQuery loads the URL with memory caching off and file caching on, and tags the view with
		// the URL. rankData is final so the listener opens this row's picture.
		ajaxQuery.id(pictureImageView).image(rankData.getMemberImg(), false, true).tag(rankData.getMemberImg()).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommonPictureActivity.class);
				intent.putExtra(CommonPictureActivity.INTENT_EXTRA_URL, rankData.getMemberImg());
				context.startActivity(intent);
			}
			});
		
		ajaxQuery.id(rankTextView).text("" + (position + 1));
		ajaxQuery.id(nickTextView).text(rankData.getNickName());
		
		
		// Same flag naming as the country list: f plus the two-digit country code, so country 12
		// gives f12.
		String uri = 	"f"+ String.format("%02d",rankData.getCountry());
		int drawableId = context.getResources().getIdentifier(uri , "drawable",context.getPackageName());  
		LogUtil.e("uri="+uri+",drawableId="+drawableId);
		ajaxQuery.id(nationImageView).image(context.getResources().getDrawable(drawableId));
		
		// The country code also indexes the country_code string array for the displayed name.
		ajaxQuery.id(nationTextView).text(context.getResources().getStringArray(R.array.country_code)[rankData.getCountry()]);
		// Steps are shown as a plain number with no formatting.
		ajaxQuery.id(stepTextView).text("" + rankData.getSteps());
		return v;
	}
}
