/*
 * Shows a walking ranking screen with three tabs (daily, monthly, nation), each listing data from
 * a server request, and a header that shows the user's own rank figures when logged in.
 * onCreateView binds the views and sets the header to its logged-in or logged-out state. onResume
 * then reselects the remembered tab, and each tab handler stores currentTabPosition and calls
 * netRankDataInfo. That request's callback parses the JSON into a RankDataResponse or a
 * CountryDataResponse, puts a new adapter on the shared ListView or shows the empty-list text, and
 * calls initLoginedData to fill the header from the response that matches the current tab. Clicks
 * on the tabs, share, login and profile pictures all go through one onClick.
 */
package com.health.walking.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.health.walking.AccountActivity;
import com.health.walking.App;
import com.health.walking.CommonPictureActivity;
import com.health.walking.adapter.CountryRankListAdapter;
import com.health.walking.adapter.RankListAdapter;
import com.health.walking.object.CountryDataResponse;
import com.health.walking.object.RankDataResponse;
import com.health.walking.ui.LoadingDialog;
import com.health.walking2015.R;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RankingFragment extends BaseTabChildFragment implements View.OnClickListener {
    /**
     * Used only by initLoginedData, to load images and set text in the header and my-rank views;
     * network requests create their own AQuery instead.
     */
    private AQuery ajaxQuery;

    private ImageView topProfileImageView;
    private TextView topNickTextView;
    private LinearLayout notLoginLayout;
    private LinearLayout infoLayout;
    private Button loginButton;

    private TextView dailyRankTextView;
    private TextView dailyRankTopTextView;
    private TextView monthlyRankTextView;
    private TextView monthlyRankTopTextView;

    private Button dailyButton;
    private Button monthlyButton;
    private Button nationButton;

    private RelativeLayout shareLayout;
    private Button shareButton;

    private RelativeLayout myRankLayout;
    private ImageView rowProfileMyrankImageView;
    private TextView rowMyRankTextView;
    private TextView rowMyNickTextView;
    private ImageView rowMyNationImageView;
    private TextView rowMyNationTextView;
    private TextView rowMyStepTextView;

    private ListView rankingListView;
    private TextView noHaveListText;

    private RankListAdapter rankAdapter;
    private CountryRankListAdapter countryRankAdapter;
    /**
     * Last parsed results for the daily/monthly tabs and for the nation tab; each is replaced by
     * every successful response of its kind and kept across tab switches, so onClick can still
     * read one loaded on an earlier tab.
     */
    private RankDataResponse response;
    private CountryDataResponse countryResponse;
    /**
     * 1 = daily, 2 = monthly, 3 = nation; it starts at 0, which onResume treats as daily because 0
     * falls into its default branch.
     */
    private int currentTabPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ranking, container, false);

        try {
            LogUtil.e("************************************************************");
            topProfileImageView = (ImageView) v.findViewById(R.id.fragment_ranking_top_profile_thumbnail);
            topNickTextView = (TextView) v.findViewById(R.id.fragment_ranking_top_profile_textview);
            notLoginLayout = (LinearLayout) v.findViewById(R.id.fragment_ranking_top_profile_info_notlogin_layout);
            infoLayout = (LinearLayout) v.findViewById(R.id.fragment_ranking_top_profile_info_rank_layout);
            loginButton = (Button) v.findViewById(R.id.fragment_ranking_top_profile_info_login_button);
            dailyRankTextView = (TextView) v.findViewById(R.id.fragment_ranking_top_profile_info_d_rank_textview);
            dailyRankTopTextView = (TextView) v.findViewById(R.id.fragment_ranking_top_profile_info_t_rank_textview);
            monthlyRankTextView = (TextView) v.findViewById(R.id.fragment_ranking_top_profile_info_lm_rank_textview);
            monthlyRankTopTextView = (TextView) v.findViewById(R.id.fragment_ranking_top_profile_info_t1_rank_textview);

            dailyButton = (Button) v.findViewById(R.id.fragment_ranking_tab_day_button);
            monthlyButton = (Button) v.findViewById(R.id.fragment_ranking_tab_month_button);
            nationButton = (Button) v.findViewById(R.id.fragment_ranking_tab_nation_button);
            shareLayout = (RelativeLayout) v.findViewById(R.id.fragment_ranking_share_button_layout);
            shareButton = (Button) v.findViewById(R.id.fragment_ranking_share_button);


            myRankLayout = (RelativeLayout) v.findViewById(R.id.fragment_row_ranking_my_layout);
            rowProfileMyrankImageView = (ImageView) v.findViewById(R.id.row_picture_default_icon);
            rowMyRankTextView = (TextView) v.findViewById(R.id.row_info_rank_my_textview);
            rowMyNickTextView = (TextView) v.findViewById(R.id.row_info_nick_my_textview);
            rowMyNationImageView = (ImageView) v.findViewById(R.id.row_nation_my_icon);
            rowMyNationTextView = (TextView) v.findViewById(R.id.row_info_rank_nation_my_textview);
            rowMyStepTextView = (TextView) v.findViewById(R.id.row_info_rank_steps_my_textview);


            rankingListView = (ListView) v.findViewById(R.id.ranking_listview);
            noHaveListText = (TextView) v.findViewById(R.id.no_have_ranking_list);

            // Both adapters start empty and are not set on the ListView here; the request callback
            // replaces them with new instances that hold the received data.
            rankAdapter = new RankListAdapter(getActivity(), R.layout.row_ranking, new ArrayList<>());
            countryRankAdapter = new CountryRankListAdapter(getActivity(), R.layout.row_ranking_nation, new ArrayList<>());

            topProfileImageView.setOnClickListener(this);
            rowProfileMyrankImageView.setOnClickListener(this);
            loginButton.setOnClickListener(this);
            dailyButton.setOnClickListener(this);
            monthlyButton.setOnClickListener(this);
            nationButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            // Both rows stay hidden until a response arrives: the share row appears only for the
            // nation tab, and the my-rank row appears only through initLoginedData on the daily or
            // monthly tab.
            shareLayout.setVisibility(View.GONE);
            myRankLayout.setVisibility(View.GONE);

            // No request is made here; onResume, which runs after the view is created, picks the
            // tab and starts loading.
            initRankData();

        } catch (Throwable e) {
            // If binding fails, the header toggle is tried again and the empty-list text is shown
            // in place of the list.
            LogUtil.e(e);
            initRankData();
            showNoHaveRankList();
        }

        return v;
    }

    /**
     * Only switches between the login prompt and the rank header, and hides the my-rank row when
     * logged out. The header values are filled later by initLoginedData after a response arrives.
     */
    private void initRankData() {
        if (App.isLogin()) {
            notLoginLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            notLoginLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            myRankLayout.setVisibility(View.GONE);
            topNickTextView.setText(getString(R.string.string_login_title));
            topProfileImageView.setImageBitmap(null);
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the header reflects a login made in
        // AccountActivity and the current tab's data is loaded again. For example, after the
        // nation tab was chosen currentTabPosition is 3, so case 3 reruns onClickNationButton and
        // requests the nation list again.
        super.onResume();
        try {
            initRankData();
            switch (currentTabPosition) {
                case 2:
                    onClickMonthlyButton();
                    break;
                case 3:
                    onClickNationButton();
                    break;
                default:
                    onClickDailyButton();
                    break;
            }
        } catch (Exception e) {
            LogUtil.e();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        // ajaxQuery is created on attach, so it already exists when onCreateView runs and whenever
        // initLoginedData later uses it.
        ajaxQuery = new AQuery(getActivity());

        super.onAttach(activity);
    }

    /***
     * 取得排名資料
     */
    private void netRankDataInfo(final int tabPosition) {
        try {
            // The request is sent only when AndroidUtil.getNetworkState reports a state other than
            // UNKNOWN; otherwise a toast appears and the empty-list text replaces the list without
            // any request being made.
            if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
                // show popup
                LoadingDialog.show(getActivity(), false);

                String apiUrl;
                // Tabs 1 and 2 share one endpoint and are told apart by the ranktype parameter
                // added below; only tab 3 uses the nation endpoint, and it gets no ranktype.
                switch (tabPosition) {
                    case 3:
                        apiUrl = getString(R.string.url_api_ranking_list_nation);
                        break;
                    default:
                        apiUrl = getString(R.string.url_api_ranking_list);
                }

                LogUtil.d("app info url = " + apiUrl);
                Map<String, Object> params = new HashMap<String, Object>();

                // A logged-out user still gets a request, sent with an empty CK_NickIdx, so the
                // list loads while the header's personal fields stay unfilled, because
                // initLoginedData runs only when App.isLogin() is true.
                if (App.getCookieNickIdx() != null) {
                    params.put("CK_NickIdx", App.getCookieNickIdx());
                } else {
                    params.put("CK_NickIdx", "");
                }

                switch (tabPosition) {
                    case 1:
                        params.put("ranktype", "D");
                        break;
                    case 2:
                        params.put("ranktype", "M");
                        break;

                    default:
                        break;
                }

                // A new AQuery is made for each request, and the callback captures tabPosition, so
                // the parsing branch follows the tab that started the request rather than any tab
                // chosen later.
                new AQuery(getActivity())
                        .ajax(apiUrl, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json,
                                                 AjaxStatus status) {

                                try {
                                    LogUtil.d("url = " + url + "\n json = " + json);
                                    LogUtil.d(status);

                                    // check response
                                    if (status.getCode() == 200) {
                                        switch (tabPosition) {
                                            case 3:
                                                countryResponse = CountryDataResponse.fromJson(json);
                                                // A null or empty country list shows the empty-list
                                                // text, but the response is still stored and the
                                                // header is still filled below.
                                                if (countryResponse.getCountryDatas() != null && countryResponse.getCountryDatas().size() != 0) {
                                                    showRankList();
                                                    // A new adapter is built around the parsed list and
                                                    // set on the ListView, replacing whatever adapter
                                                    // the other tab left there.
                                                    countryRankAdapter = new CountryRankListAdapter(getActivity(), R.layout.row_ranking_nation, countryResponse.getCountryDatas());
                                                    rankingListView.setAdapter(countryRankAdapter);
                                                    countryRankAdapter.notifyDataSetChanged();
                                                } else {
                                                    LogUtil.i("showNoHaveCastList()");
                                                    showNoHaveRankList();
                                                }

                                                // initLoginedData reads the field
                                                // currentTabPosition, not the captured tabPosition,
                                                // to decide which response fills the header.
                                                if (App.isLogin()) {
                                                    initLoginedData();
                                                }

                                                // On the nation tab the share row is shown and the
                                                // my-rank row hidden, since only RankDataResponse
                                                // supplies that row's personal data.
                                                shareLayout.setVisibility(View.VISIBLE);
                                                myRankLayout.setVisibility(View.GONE);
                                                break;
                                            default:
                                                response = RankDataResponse.fromJson(json);
                                                if (response.getRankData() != null && response.getRankData().size() != 0) {
                                                    showRankList();
                                                    rankAdapter = new RankListAdapter(getActivity(), R.layout.row_ranking, response.getRankData());
                                                    rankingListView.setAdapter(rankAdapter);
                                                    rankAdapter.notifyDataSetChanged();
                                                } else {
                                                    LogUtil.i("showNoHaveCastList()");
                                                    showNoHaveRankList();
                                                }

                                                if (App.isLogin()) {
                                                    initLoginedData();
                                                }

                                                // The my-rank row is not changed here; it becomes
                                                // visible only inside initLoginedData, so for a
                                                // logged-out user it stays hidden as initRankData
                                                // left it.
                                                shareLayout.setVisibility(View.GONE);
                                                break;
                                        }

                                        LoadingDialog.hide();
                                    } else {
                                        throw new NullPointerException();
                                    }
                                } catch (Exception e) {
                                    // Errors thrown while parsing or updating views in the success
                                    // branch also land here and end in the same empty-list state.
                                    LogUtil.e(e);
                                    LoadingDialog.hide();
                                    showNoHaveRankList();
                                }

                            }
                        });

            } else {
                Toast.makeText(getActivity(), getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
                showNoHaveRankList();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            Toast.makeText(getActivity(), getString(R.string.network_unknown), Toast.LENGTH_SHORT).show();
            showNoHaveRankList();
        }

    }


    /**
     * Fills the header from response for the daily and monthly tabs and from countryResponse for
     * the nation tab; only the first case also fills and shows the my-rank row. Any exception
     * silently ends the filling, so views not yet reached keep their previous values.
     */
    protected void initLoginedData() {
        try {

            if (response != null && currentTabPosition != 3) {
                ajaxQuery.id(topProfileImageView).image(response.getMyThumbUrl(), false, true);
                topNickTextView.setText(response.getMyNickName());
                // Concatenating with "" makes the value a String, so a numeric value is shown as
                // text instead of being passed to the setText(int) overload, which takes a
                // resource id.
                dailyRankTextView.setText("" + response.getDailyPrevRank());


                dailyRankTopTextView.setText("" + response.getDailyTopRank());
                monthlyRankTextView.setText("" + response.getMonthlyPrevRank());
                monthlyRankTopTextView.setText("" + response.getMonthlyTopRank());

                // The row is made visible before its fields below are set, so if a later step
                // throws, the row shows with partly earlier values.
                myRankLayout.setVisibility(View.VISIBLE);
                // 設定 我的排名

                //Profile
                ajaxQuery.id(rowProfileMyrankImageView).image(response.getMyThumbUrl(), false, true);
                // The string_ranking_my_rank format receives the user's rank as its only argument.
                rowMyRankTextView.setText(String.format(getString(R.string.string_ranking_my_rank), response.getRanking()));
                rowMyNickTextView.setText(response.getMyNickName());

                //國旗
                String uri = "f" + String.format("%02d", response.getCountry());
                int drawableId = getResources().getIdentifier(uri, "drawable", getActivity().getPackageName());
                LogUtil.e("uri=" + uri + ",drawableId=" + drawableId);
                ajaxQuery.id(rowMyNationImageView).image(getResources().getDrawable(drawableId));
                // The same country number indexes the country_code array directly, so it must lie
                // within that array's bounds or the exception ends the method here, before the
                // step count is set.
                ajaxQuery.id(rowMyNationTextView).text(getResources().getStringArray(R.array.country_code)[response.getCountry()]);

                rowMyStepTextView.setText("" + response.getSteps());

            }

            // Nation responses fill only the header, so the my-rank row keeps the hidden state the
            // callback gave it.
            if (countryResponse != null && currentTabPosition == 3) {
                ajaxQuery.id(topProfileImageView).image(countryResponse.getMyThumbUrl(), false, true);
                topNickTextView.setText(countryResponse.getMyNickName());
                dailyRankTextView.setText("" + countryResponse.getDailyPrevRank());
                dailyRankTopTextView.setText("" + countryResponse.getDailyTopRank());
                monthlyRankTextView.setText("" + countryResponse.getMonthlyPrevRank());
                monthlyRankTopTextView.setText("" + countryResponse.getMonthlyTopRank());
            }


        } catch (Exception e) {
            LogUtil.e();
        }
    }


    /**
     * The list and the empty-list text are always toggled together, so exactly one of them is
     * visible.
     */
    private void showNoHaveRankList() {
        noHaveListText.setVisibility(View.VISIBLE);
        rankingListView.setVisibility(View.GONE);
    }

    private void showRankList() {
        rankingListView.setVisibility(View.VISIBLE);
        noHaveListText.setVisibility(View.GONE);
    }

    /**
     * Each tab handler makes its own button selected and non-clickable, so tapping the active tab
     * again does nothing; it then stores the tab number and requests that tab's data.
     */
    private void onClickDailyButton() {
        dailyButton.setClickable(false);
        monthlyButton.setClickable(true);
        nationButton.setClickable(true);

        dailyButton.setSelected(true);
        monthlyButton.setSelected(false);
        nationButton.setSelected(false);

        currentTabPosition = 1;
        netRankDataInfo(currentTabPosition);
    }

    private void onClickMonthlyButton() {
        dailyButton.setClickable(true);
        monthlyButton.setClickable(false);
        nationButton.setClickable(true);

        dailyButton.setSelected(false);
        monthlyButton.setSelected(true);
        nationButton.setSelected(false);

        currentTabPosition = 2;
        netRankDataInfo(currentTabPosition);
    }

    private void onClickNationButton() {
        dailyButton.setClickable(true);
        monthlyButton.setClickable(true);
        nationButton.setClickable(false);

        dailyButton.setSelected(false);
        monthlyButton.setSelected(false);
        nationButton.setSelected(true);

        currentTabPosition = 3;
        netRankDataInfo(currentTabPosition);

    }

    @Override
    public void onClick(View v) {
        LogUtil.d("v = " + v.toString());
        // Views are matched with equals against the stored fields, and a view that matches none of
        // them is ignored.
        if (v.equals(dailyButton)) {
            onClickDailyButton();
        } else if (v.equals(monthlyButton)) {
            onClickMonthlyButton();
        } else if (v.equals(nationButton)) {
            onClickNationButton();
        } else if (v.equals(shareButton)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "]");
            // The shared text is entry 22 of the message_code array, followed on a new line by the
            // ranking share URL, sent as plain text through a chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getStringArray(R.array.message_code)[22] + "\n" + getString(R.string.url_share_ranking));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.string_share)));

        } else if (v.equals(loginButton)) {
            startActivity(new Intent(getActivity(), AccountActivity.class));
        } else if (v.equals(topProfileImageView) || v.equals(rowProfileMyrankImageView)) {

            // The picture opened uses response's thumbnail whenever a daily or monthly response
            // has been loaded, even on the nation tab; if neither response has been loaded, the
            // click does nothing.
            if (response != null || countryResponse != null) {
                Intent intent = new Intent(getActivity(), CommonPictureActivity.class);

                String url = "";
                if (response != null) {
                    url = response.getMyThumbUrl();
                } else if (countryResponse != null) {
                    url = countryResponse.getMyThumbUrl();
                }
                intent.putExtra(CommonPictureActivity.INTENT_EXTRA_URL, url);
                startActivity(intent);
            }
        }
    }


}
